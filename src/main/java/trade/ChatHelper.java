/*
 * Static helpers for the trade bot. They split text on a literal separator, send private chat,
 * wait for the server, wait for a trade window, close the connection, and guard item checks
 * against null. waitForServer and pong share the private pongs counter under the class monitor.
 * DialogManager calls pong for each "pong" line, which releases a pending wait. waitForTrade polls
 * PlayerState.tradeOpen, which DialogManager sets on "trade open" and clears on "trade cancel" or
 * "trade done".
 */
package trade;

import java.util.regex.Pattern;

public final class ChatHelper {
    public static String str;
    public static boolean alo;
    public static TradeBase currentTask;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    /**
     * Grows by one per pong. Waiters compare it against the value they noted before pinging.
     */
    private static int pongs = 0;

    public static String[] split(String s, String sep) {
        // Quoting makes the separator literal, and the -1 limit keeps trailing empty fields. For
        // example, "x|y|" split on "|" gives "x", "y" and "".
        return s.split(Pattern.quote(sep), -1);
    }

    public static void reply(String name, String text) {
        // Goes out as the line "chat <name> <text>".
        PacketSender.getInstance().sendPrivateMessage(name, text);
    }

    // Gửi ping rồi chờ pong: mọi gói gửi trước đó đã được trả lời
    public static void waitForServer() {
        synchronized (ChatHelper.class) {
            // wait releases the monitor, so DialogManager's reader thread can enter pong, raise
            // the counter and wake this loop. The loop ends on that change, after five seconds, or
            // at once on interrupt.
            int seen = ChatHelper.pongs;
            PacketSender.getInstance().send("ping");
            long start = System.currentTimeMillis();
            while (ChatHelper.pongs == seen && System.currentTimeMillis() - start < 5000L) {
                try {
                    ChatHelper.class.wait(100L);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * DialogManager.apply calls this for each "pong" line it reads.
     */
    static void pong() {
        synchronized (ChatHelper.class) {
            ChatHelper.pongs++;
            ChatHelper.class.notifyAll();
        }
    }

    public static boolean waitForTrade(long ms) {
        long start = System.currentTimeMillis();
        // Polled every 100 ms. The result is the flag's value at the moment the loop stops.
        while (!PlayerState.tradeOpen && System.currentTimeMillis() - start < ms) {
            vth1.Sleep(100L);
        }
        return PlayerState.tradeOpen;
    }

    public static void disconnect() {
        // close clears the socket field before closing, so the reader thread treats this as a
        // deliberate close and does not exit the process.
        DialogManager.getInstance().close();
    }

    /**
     * A null item gives false without reaching TradeManager.
     */
    public static boolean canSellItem(InventoryItem item) {
        return item != null && TradeManager.canSellItem(item);
    }

    public static boolean isFreeItem(InventoryItem item) {
        return item != null && TradeManager.isFreeItem(item);
    }
}
