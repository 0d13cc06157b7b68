/*
 * Holds trade-window state. The static flag and slot arrays are shared by all callers, while the
 * singleton holds the xu amounts and state codes. DialogManager fills the partner side from
 * "trade" lines: state 0 when the window opens, 1 on lock and 2 on confirm. openPanel and openMenu
 * only send "panel" and "menu" lines.
 */
package trade;

import java.util.Vector;

public final class PlayerState {
    private static PlayerState instance;
    /**
     * Set by "trade open" and cleared by "trade cancel" or "trade done".
     */
    public static boolean tradeOpen = false;
    public static InventoryItem[] myTradeItems = new InventoryItem[12];
    /**
     * Twelve empty slots at start and on each open. After a lock, the length follows the server's
     * slot list.
     */
    public static InventoryItem[] partnerTradeItems = new InventoryItem[12];
    public static Vector players = new Vector();
    public int myTradeXu;
    public int partnerTradeXu;
    public int myTradeState;
    public int partnerTradeState;

    public static PlayerState getInstance() {
        if (instance == null) {
            instance = new PlayerState();
        }
        return instance;
    }

    public final void openPanel(int panel) {
        PacketSender.getInstance().send(new StringBuffer().append("panel ").append(panel).toString());
    }

    public final void openMenu(int a, int b, int c) {
        PacketSender.getInstance().send(new StringBuffer().append("menu ").append(a).append(" ").append(b).append(" ").append(c).toString());
    }
}
