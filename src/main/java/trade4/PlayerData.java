/*
 * Singleton for trade-window state. The open flag, both twelve-slot offers and the nearby-player
 * list are static, while the xu amounts and state counters are per instance. SessionController
 * updates all of them from trade, map, enter and leave lines on its reader thread.
 */
package trade4;

import java.util.Vector;

public final class PlayerData
{

    public static PlayerData getInstance()
    {
        if(instance == null)
            instance = new PlayerData();
        return instance;
    }

    public final void openTab(int tab)
    {
        NetworkSender.getInstance().send("panel " + tab);
    }

    public final void openMenu(int a, int b, int c)
    {
        NetworkSender.getInstance().send("menu " + a + " " + b + " " + c);
    }

    private static PlayerData instance;
    public static boolean tradeOpen = false;
    public static InventorySlot[] myItems = new InventorySlot[12];
    public static InventorySlot[] partnerItems = new InventorySlot[12];
    public static Vector players = new Vector();
    public int myXu;
    public int partnerXu;
    public int myState;
    /**
     * SessionController sets partnerState to 0 on open, 1 on lock and 2 on confirm.
     */
    public int partnerState;
}
