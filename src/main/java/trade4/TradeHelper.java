/*
 * Static helpers and shared state for trade tasks, including currentTask and the login name used
 * by reconnect. waitServer and pong form a ping round trip. waitServer takes the pong count, sends
 * ping and waits on the class monitor. It stops when the reader thread's pong raises the count or
 * after five seconds.
 */
package trade4;

import java.util.regex.Pattern;

public final class TradeHelper
{

    public static String[] split(String s, String sep)
    {
        // Quoting makes sep match literally, and limit -1 keeps trailing empty fields; e.g.
        // split("a||", "|") gives a, empty, empty.
        return s.split(Pattern.quote(sep), -1);
    }

    public static void reply(String nick, String text)
    {
        NetworkSender.getInstance().chatTo(nick, text);
    }

    public static void waitServer()
    {
        synchronized(TradeHelper.class)
        {
            // Comparing against this snapshot means only a pong that arrives after this point ends
            // the wait.
            int seen = pongs;
            NetworkSender.getInstance().send("ping");
            long start = System.currentTimeMillis();
            while(pongs == seen && System.currentTimeMillis() - start < 5000L)
            {
                try {
                    // wait releases the monitor, so pong can enter it and notify.
                    TradeHelper.class.wait(100L);
                }
                catch(InterruptedException e) {
                    return;
                }
            }
        }
    }

    static void pong()
    {
        synchronized(TradeHelper.class)
        {
            pongs++;
            TradeHelper.class.notifyAll();
        }
    }

    public static boolean waitTradeAccepted(long ms)
    {
        long start = System.currentTimeMillis();
        // Polls every 100 ms and returns whether the trade window opened within ms.
        while(!PlayerData.tradeOpen && System.currentTimeMillis() - start < ms)
            vth1.Sleep(100L);
        return PlayerData.tradeOpen;
    }

    public static void disconnect()
    {
        SessionController.getInstance().close();
    }

    public static boolean canSellItem(InventorySlot slot)
    {
        // Null slots are rejected before TradeSession is asked.
        return slot != null && TradeSession.canSellItem(slot);
    }

    public static boolean isFreeItem(InventorySlot slot)
    {
        return slot != null && TradeSession.isFreeItem(slot);
    }

    public static String str;
    public static boolean alo;
    public static TradeActionBase currentTask;
    public static int map;
    public static int khu;
    public static int xvt;
    public static int yvt;
    public static final String vth = "vth";
    public static final String lock = "vth";
    public static final String vthalalala = "vthalalala";
    static int pongs = 0;
}
