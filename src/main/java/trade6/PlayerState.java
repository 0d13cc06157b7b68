/*
 * Trade and surroundings state: static fields hold whether a trade window is open, both sides'
 * offered slots and the nearby players, while the singleton holds xu amounts and trade progress.
 * ClientCore fills the partner side and the player list from server lines; openPanel and showPanel
 * only send requests.
 */
package trade6;

import java.util.Vector;

public final class PlayerState {
    private static PlayerState instance;
    public static boolean tradeOpen = false;
    public static InventoryItem[] myTradeItems = new InventoryItem[12];
    public static InventoryItem[] partnerTradeItems = new InventoryItem[12];
    /**
     * Holds GameState entries added by "enter" lines, removed by "leave" and cleared on each "map"
     * line.
     */
    public static Vector players = new Vector();
    public int myXu;
    public int partnerXu;
    public int myTradeState;
    public int partnerTradeState;

    public static PlayerState getInstance() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }

    public final void openPanel(int panel) {
        PacketSender.getInstance().send("panel " + panel);
    }

    // menu rương
    public final void showPanel(int a, int b, int c) {
        PacketSender.getInstance().send("menu " + a + " " + b + " " + c);
    }
}
