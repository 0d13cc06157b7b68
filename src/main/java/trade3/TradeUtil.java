/*
 * Shared state and helpers for the trading loop. activeTask is the task MainApp ticks; setting it
 * to null ends the loop. waitForServer and pong share the class monitor and the pongs counter to
 * wait for one ping round-trip. The item checks return false for null before asking AutoTrade.
 */
package trade3;

public final class TradeUtil {
    public static String str;
    public static boolean alo;
    public static TradeBase activeTask;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    private static int pongs = 0;

    /**
     * Quoting makes sep literal and -1 keeps trailing empties: split("a||", "|") gives "a", "",
     * "".
     */
    public static String[] split(String text, String sep) {
        return text.split(java.util.regex.Pattern.quote(sep), -1);
    }

    public static void tell(String name, String text) {
        ActionSender.getInstance().sendChat(name, text);
    }

    /**
     * Returns after a pong, after five seconds, or on interrupt. wait(100) releases the monitor so
     * the reader thread's pong() can run.
     */
    public static void waitForServer() {
        synchronized (TradeUtil.class) {
            int seen = pongs;
            ActionSender.getInstance().send("ping");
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

    /**
     * Called from the reader thread on each "pong" line.
     */
    static void pong() {
        synchronized (TradeUtil.class) {
            ++pongs;
            TradeUtil.class.notifyAll();
        }
    }

    /**
     * Polls every 100 ms and returns the final flag, so an open seen at the deadline counts.
     */
    public static boolean waitTradeOpen(long ms) {
        long start = System.currentTimeMillis();
        while (!GameClient.tradeOpen && System.currentTimeMillis() - start < ms)
            vth1.Sleep(100L);
        return GameClient.tradeOpen;
    }

    public static void disconnect() {
        GameClient.getInstance().close();
    }

    public static boolean canSellItem(Item item) {
        return item != null && AutoTrade.isNotSpecial(item);
    }

    public static boolean isFreeItem(Item item) {
        return item != null && AutoTrade.isUnequipped(item);
    }
}
