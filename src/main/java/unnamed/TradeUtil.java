/*
 * Static helpers and shared fields for the trade code: a literal-separator split, chat sending, a
 * ping/pong wait, a poll for an open trade, and null-guarded item checks that pass on to TradeBot.
 * waitForResponse and pong meet on the class monitor: pong raises a counter and wakes any waiter.
 */
package unnamed;

import java.util.regex.Pattern;

public final class TradeUtil {

    public static String str;
    public static boolean alo;
    public static BaseTrade currentBot;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    static int pongs = 0;

    /**
     * Pattern.quote makes the separator literal, and limit -1 keeps trailing empty fields, so
     * split("mv2vPotionv", "v") gives "m", "2", "Potion", "".
     */
    public static String[] split(final String s, final String sep) {
        return s.split(Pattern.quote(sep), -1);
    }

    public static void sendMessage(final String name, final String text) {
        ActionSender.getInstance().sendChat(name, text);
    }

    public static void waitForResponse() {
        synchronized (TradeUtil.class) {
            // The count is taken before the ping goes out, so a pong that arrives at once still
            // ends the wait.
            final int seen = pongs;
            ActionSender.getInstance().send("ping");
            final long start = System.currentTimeMillis();
            // Waits in 100 ms steps for at most 5000 ms. It returns quietly on a timeout and on an
            // interrupt alike, so callers can't tell either from a real reply.
            while (pongs == seen && System.currentTimeMillis() - start < 5000L) {
                try {
                    // wait releases the class monitor, which lets pong enter and notify.
                    TradeUtil.class.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    static void pong() {
        synchronized (TradeUtil.class) {
            ++pongs;
            TradeUtil.class.notifyAll();
        }
    }

    /**
     * Polls every 100 ms for up to ms. The last read decides the result, so a trade that opens
     * right at the deadline still counts.
     */
    public static boolean waitForTrade(final long ms) {
        final long start = System.currentTimeMillis();
        while (!GameClient.inTrade && System.currentTimeMillis() - start < ms) {
            vth1.Sleep(100L);
        }
        return GameClient.inTrade;
    }

    public static void resetConnection() {
        GameClient.getInstance().close();
    }

    public static boolean isSellable(final Item item) {
        return item != null && TradeBot.isSellable(item);
    }

    public static boolean isFree(final Item item) {
        return item != null && TradeBot.isFree(item);
    }
}
