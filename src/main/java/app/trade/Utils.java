/*
 * Static state for the bot session: the character name, the current session and saved position
 * values, plus small helpers. waitServer and pong work as a pair on a counter guarded by
 * Utils.class. waitServer sends a ping and waits until the reader thread's pong raises the
 * counter, or until 5 seconds pass.
 */
package app.trade;

public final class Utils {
	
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
	
	public static String[] split(String s, String sep)
	{
		// The separator is quoted and trailing empty fields are kept, so split("a||", "|") gives
		// "a", "", "".
		return s.split(java.util.regex.Pattern.quote(sep), -1);
	}
	
	public static void reply(String name, String text)
	{
		ActionSender.getInstance().sendChat(name, text);
	}
	
	public static void waitServer()
	{
		synchronized (Utils.class)
		{
			// The count is taken before the ping, so only a pong that arrives after this point
			// ends the wait. An interrupt returns at once.
			int seen = pongs;
			ActionSender.getInstance().send("ping");
			long start = System.currentTimeMillis();
			while (pongs == seen && System.currentTimeMillis() - start < 5000L)
			{
				try {
					Utils.class.wait(100L);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	static void pong()
	{
		synchronized (Utils.class)
		{
			pongs++;
			Utils.class.notifyAll();
		}
	}
	
	public static boolean waitTradeOpen(long ms)
	{
		long start = System.currentTimeMillis();
		while (!GameState.trading && System.currentTimeMillis() - start < ms)
		{
			vth1.Sleep(100L);
		}
		return GameState.trading;
	}
	
	public static void disconnect()
	{
		ConnectionManager.getInstance().close();
	}
	
	public static boolean canSellItem(Item item)
	{
		return item != null && TradeBot.canSellItem(item);
	}
	
	public static boolean isFreeItem(Item item)
	{
		return item != null && TradeBot.isFreeItem(item);
	}
}
