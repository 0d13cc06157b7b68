/*
 * Static helpers for the bot: splitting text on a literal separator, sending private chat, waiting
 * for the server, waiting for a trade window to open, and null-guarded item checks. pause and pong
 * form a handshake on the class monitor. pause notes the pong counter, sends "ping", and waits
 * until pong raises the counter or five seconds pass. waitForAccept instead polls
 * GameClient.tradeOpen every 100 ms until it is set or the given time runs out.
 */
package game.trade;

import java.util.regex.Pattern;

public final class TradeUtil {
    public static String str;
    public static boolean alo;
    public static TradeBase activeBot;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    static int pongs = 0;

    public static String[] split(String s, String sep) {
        // Quoting makes the separator literal, so "." or "|" are not read as regex. The -1 limit
        // keeps trailing empty fields, so "a,,b," split on "," gives four fields, the last one
        // empty.
        return s.split(Pattern.quote(sep), -1);
    }

    public static void tell(String name, String text) {
        ActionSender.instance().chat(name, text);
    }

    // waits until the server has answered everything sent before
    public static void pause() {
        synchronized (TradeUtil.class) {
            // wait releases the monitor, which lets pong take it on another thread, raise the
            // counter and wake this loop. The 100 ms slices also let the loop recheck the
            // five-second limit. An interrupt returns at once.
            int seen = TradeUtil.pongs;
            ActionSender.instance().send("ping");
            long start = System.currentTimeMillis();
            while (TradeUtil.pongs == seen && System.currentTimeMillis() - start < 5000L) {
                try {
                    TradeUtil.class.wait(100L);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    /**
     * The counter only grows, so any waiter sees a change against the value it noted before
     * sending its ping.
     */
    static void pong() {
        synchronized (TradeUtil.class) {
            ++TradeUtil.pongs;
            TradeUtil.class.notifyAll();
        }
    }

    public static boolean waitForAccept(long ms) {
        long start = System.currentTimeMillis();
        // Returns true as soon as the flag is seen set; after the timeout it returns the flag as
        // it then stands.
        while (!GameClient.tradeOpen && System.currentTimeMillis() - start < ms) {
            vth1.Sleep(100L);
        }
        return GameClient.tradeOpen;
    }

    public static void disconnect() {
        BotController.instance().close();
    }

    public static boolean isAllowedItem(Item item) {
        // A null item is rejected here before the check is handed on.
        return item != null && TradeSession.isAllowedItem(item);
    }

    public static boolean isNotBound(Item item) {
        return item != null && TradeSession.isNotBound(item);
    }
}
