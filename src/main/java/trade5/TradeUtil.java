/*
 * Static helpers and globals for the bot: literal string splitting, chat replies, a ping/pong
 * barrier that blocks until the server answers, a poll for an opened trade, and null-guarded item
 * checks that defer to TradeHandler. The session field holds the active bot, and the main loop
 * keeps ticking it while it is non-null.
 */
package trade5;

import java.util.regex.Pattern;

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
    /**
     * Number of pongs received so far; read and written only under the TradeUtil class monitor,
     * where waitServer compares it against a snapshot.
     */
    static int pongs = 0;

    public static String[] split(final String s, final String sep) {
        // Quoting makes sep a literal, and limit -1 keeps trailing empty fields, so "a,,b," split
        // on "," gives four fields: "a", "", "b", "".
        return s.split(Pattern.quote(sep), -1);
    }

    public static void reply(final String name, final String text) {
        ActionSender.instance().sendChat(name, text);
    }

    public static void waitServer() {
        synchronized (TradeUtil.class) {
            // The snapshot is taken before the ping goes out, so the matching pong is always
            // counted; wait releases the monitor so pong can run, and the method returns on a new
            // pong, after about 5 seconds, or at once on interruption, without saying which.
            int seen = pongs;
            ActionSender.instance().send("ping");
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

    public static boolean waitTradeAccepted(final long ms) {
        long start = System.currentTimeMillis();
        while (!GameClient.tradeOpen && System.currentTimeMillis() - start < ms) {
            Sleeper.Sleep(100L);
        }
        return GameClient.tradeOpen;
    }

    public static void disconnect() {
        GameClient.instance().close();
    }

    public static boolean isNormalItem(final Item item) {
        return item != null && TradeHandler.isNormalItem(item);
    }

    public static boolean isNotEquipped(final Item item) {
        return item != null && TradeHandler.isNotEquipped(item);
    }
}
