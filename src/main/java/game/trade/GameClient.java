/*
 * Holds trade-window state shared by the reader thread and the bot. Static fields keep the open
 * flag, 12-slot item arrays for both sides and the visible players list. Coin and progress numbers
 * live on a lazily created singleton. openPanel and sendAction only send "panel" and "menu" lines.
 */
package game.trade;

import java.util.Vector;

public final class GameClient {
    private static GameClient instance;
    public static boolean tradeOpen = false;
    public static Item[] myItems = new Item[12];
    public static Item[] partnerItems = new Item[12];
    public static Vector players = new Vector();
    public int myCoins;
    public int partnerCoins;
    public int myState;
    public int partnerState;

    public static GameClient instance() {
        if (GameClient.instance == null) {
            GameClient.instance = new GameClient();
        }
        return GameClient.instance;
    }

    public final void openPanel(int panel) {
        ActionSender.instance().send(new StringBuffer().append("panel ").append(panel).toString());
    }

    public final void sendAction(int a, int b, int c) {
        ActionSender.instance().send(new StringBuffer().append("menu ").append(a).append(" ").append(b).append(" ").append(c).toString());
    }
}
