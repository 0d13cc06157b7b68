/*
 * Static helpers and shared fields used by the trading loop. The helpers split text on a literal
 * separator, send chat, and check items, returning false for null. waitResponse sends a ping and
 * blocks until pong() raises the counter. Both methods use the class monitor, so they coordinate
 * through the pongs counter.
 */
package trade2;

import java.util.regex.Pattern;

public final class GameUtil
{

	public static String str;
	public static boolean alo;
	public static BaseTrade currentTask;
	public static int map;
	public static int khu;
	public static int xvt;
	public static int yvt;
	public static final String vth = "vth";
	public static final String lock = "vth";
	public static final String vthalalala = "vthalalala";
	/**
	 * Counts pongs received. Read and written only while holding the GameUtil.class monitor.
	 */
	static int pongs = 0;

	/**
	 * Quoting makes sep literal, and limit -1 keeps trailing empty fields: split("a||", "|") gives
	 * "a", "", "".
	 */
	public static String[] split(String s, String sep)
	{
		return s.split(Pattern.quote(sep), -1);
	}

	public static void sendMessage(String name, String text)
	{
		NetworkClient.getInstance().chatTo(name, text);
	}

	/**
	 * Returns early after five seconds or on interrupt. wait(100) releases the monitor, so pong()
	 * can get in and bump the counter.
	 */
	public static void waitResponse()
	{
		synchronized (GameUtil.class)
		{
			int seen = pongs;
			NetworkClient.getInstance().send("ping");
			long start = System.currentTimeMillis();
			while (pongs == seen
					&& System.currentTimeMillis() - start < 5000)
			{
				try
				{
					GameUtil.class.wait(100);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	static void pong()
	{
		synchronized (GameUtil.class)
		{
			pongs++;
			GameUtil.class.notifyAll();
		}
	}

	/**
	 * Polls every 100 ms and returns the final flag, so an open trade seen at the deadline still
	 * counts.
	 */
	public static boolean waitTradeAccept(int ms)
	{
		long start = System.currentTimeMillis();
		while (!GameSession.tradeOpen
				&& System.currentTimeMillis() - start < ms)
		{
			vth1.Sleep(100);
		}
		return GameSession.tradeOpen;
	}

	public static void stopAuto()
	{
		GameSession.getInstance().close();
	}

	public static boolean canSellItem(InventorySlot item)
	{
		return item != null && TradeSession.canSellItem(item);
	}

	public static boolean isFreeItem(InventorySlot item)
	{
		return item != null && TradeSession.isFreeItem(item);
	}
}
