/*
 * Static helpers and globals shared across the bot: literal splitting, chat replies, a ping/pong
 * barrier against the server, a poll for an opened trade, and null-guarded item checks that defer
 * to TradeController. session holds the active bot that main ticks; str keeps the login name for
 * reconnects.
 */
package trade6;

public final class TradeUtil {
    public static String str;
    public static boolean alo;
    public static TradeBase session;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    static int pongs = 0;

    public static String[] split(String s, String sep) {
        // Quoting makes sep a literal, and limit -1 keeps trailing empty fields, so "x|" split on
        // "|" gives "x" and "".
        return s.split(java.util.regex.Pattern.quote(sep), -1);
    }

    public static void reply(String name, String text) {
        PacketSender.getInstance().sendChat(name, text);
    }

    /**
     * The monitor is held while sending so the reply's pong cannot be counted before the snapshot;
     * wait(100) releases it so ClientCore's reader can run pong. Returns on a new pong, after
     * about 5 seconds, or at once if interrupted, without telling which.
     */
    public static void waitIdle() {
        synchronized (TradeUtil.class) {
            int seen = pongs;
            PacketSender.getInstance().send("ping");
            long start = System.currentTimeMillis();
            while (pongs == seen && System.currentTimeMillis() - start < 5000L) {
                try {
                    TradeUtil.class.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    static void pong() {
        synchronized (TradeUtil.class) {
            pongs++;
            TradeUtil.class.notifyAll();
        }
    }

    public static boolean waitTradeAccepted(long ms) {
        long start = System.currentTimeMillis();
        // Polls every 100 ms; returns true as soon as a "trade open" line arrives, otherwise the
        // flag's value once ms have passed.
        while (!PlayerState.tradeOpen && System.currentTimeMillis() - start < ms) {
            vth1.Sleep(100L);
        }
        return PlayerState.tradeOpen;
    }

    public static void prepareDisconnect() {
        ClientCore.getInstance().close();
    }

    public static boolean isTradeableItem(InventoryItem item) {
        return item != null && TradeController.isTradeableItem(item);
    }

    public static boolean isFreeItem(InventoryItem item) {
        return item != null && TradeController.isFreeItem(item);
    }
}
