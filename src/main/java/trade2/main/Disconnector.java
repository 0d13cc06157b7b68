/*
 * Entry point. It reads host, port and character name, plus an optional "reconnect" flag. Then it
 * loads the offers, connects, waits for a ping reply and stores the start position. Every 100 ms
 * it calls tick on the current task and prints the bot's status whenever its toString changes. The
 * loop ends, and the process exits, once currentTask is null.
 */
package trade2.main;

import trade2.GameSession;
import trade2.GameUtil;
import trade2.Player;
import trade2.Static;
import trade2.TradeManager;
import trade2.TradeSession;
import trade2.vth1;

public final class Disconnector
{

	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.out.println(
					"Cách dùng: java trade2.main.Disconnector <máy chủ> <cổng> <nhân vật> [reconnect]");
			return;
		}
		Player.autoRestart = args.length > 3 && args[3].equals("reconnect");
		TradeManager.load("data/offers.txt");
		TradeSession bot = new TradeSession();
		GameSession.getInstance().connect(args[0],
				Integer.parseInt(args[1]), args[2]);
		// Blocks until a pong arrives or five seconds pass, before the player's position is read.
		GameUtil.waitResponse();
		GameUtil.xvt = Player.getInstance().x;
		GameUtil.yvt = Player.getInstance().y;
		GameUtil.alo = true;
		bot.enterMap();
		String status = "";
		while (GameUtil.currentTask != null)
		{
			GameUtil.currentTask.tick();
			if (!bot.toString().equals(status))
			{
				status = bot.toString();
				System.out.println(status);
			}
			vth1.Sleep(100);
		}
		System.exit(0);
	}

	/**
	 * Clears registered state before closing the connection, then ends the process.
	 */
	public static void disconnect()
	{
		Static.clear();
		GameSession.getInstance().close();
		System.exit(0);
	}
}
