/*
 * Entry point that needs host, port and character name, where an optional fourth word "reconnect"
 * sets Player.reconnectEnabled. It loads the offers, connects and waits for the first ping reply
 * before reading Player.me, then saves the start position in Utils.xvt and yvt. It then ticks the
 * current session every 100 ms, prints the bot's toString whenever it changes, and exits once no
 * session is set.
 */
package app.trade.main;

import app.trade.ConnectionManager;
import app.trade.Player;
import app.trade.Static;
import app.trade.TradeBot;
import app.trade.TradeOffers;
import app.trade.Utils;
import app.trade.vth1;

public final class GameMain {
	
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.out.println("java app.trade.main.GameMain <host> <port> <character> [reconnect]");
			return;
		}
		Player.reconnectEnabled = args.length > 3 && args[3].equals("reconnect");
		TradeOffers.load("data/offers.txt");
		TradeBot bot = new TradeBot();
		ConnectionManager.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
		Utils.waitServer();
		Utils.xvt = Player.getMe().x;
		Utils.yvt = Player.getMe().y;
		Utils.alo = true;
		bot.onMapChanged();
		String status = "";
		while (Utils.session != null)
		{
			Utils.session.tick();
			if (!bot.toString().equals(status))
			{
				status = bot.toString();
				System.out.println(status);
			}
			vth1.Sleep(100L);
		}
		System.exit(0);
	}
	
	public static void restart()
	{
		Static.clear();
		ConnectionManager.getInstance().close();
		System.exit(0);
	}
}
