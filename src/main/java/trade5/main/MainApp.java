/*
 * Command-line entry point: checks for host, port and character, loads offers, connects, waits for
 * one server round trip, stores the starting position and hands control to the bot. It then ticks
 * TradeUtil.session every 100 ms until something clears it, printing the bot's status only when
 * its text changes, and exits.
 */
package trade5.main;

import trade5.BotController;
import trade5.GameClient;
import trade5.GameState;
import trade5.Sleeper;
import trade5.Static;
import trade5.TradeHandler;
import trade5.TradeList;
import trade5.TradeUtil;

public final class MainApp {
    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("java trade5.main.MainApp <host> <port> <character> [reconnect]");
            return;
        }
        // Auto-reconnect is on only when a fourth argument equals "reconnect" exactly; any other
        // extra value leaves it off.
        GameState.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        TradeList.load("data/offers.txt");
        TradeHandler bot = new TradeHandler();
        BotController.instance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        // The round trip lets the server's login replies be handled before the position is read on
        // the next lines.
        TradeUtil.waitServer();
        TradeUtil.xvt = GameState.current().x;
        TradeUtil.yvt = GameState.current().y;
        TradeUtil.alo = true;
        bot.enterMap();
        String status = "";
        while (TradeUtil.session != null) {
            TradeUtil.session.updateTrade();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }
            Sleeper.Sleep(100L);
        }
        System.exit(0);
    }

    /** Trở về màn hình đăng nhập. */
    public static void onConnectionLost() {
        Static.clear();
        GameClient.instance().close();
        System.exit(0);
    }
}
