/*
 * Command-line entry point that needs host, port and character name; an optional fourth word
 * "reconnect" sets GameState.autoLogin. It loads the offers file, creates a TradeSession, connects
 * through BotController and calls TradeUtil.pause before reading GameState.self(). It saves the
 * start position in TradeUtil.xvt and yvt and calls enterMap. The loop updates TradeUtil.activeBot
 * every 100 ms, prints the bot's toString only on change, and exits once activeBot is null.
 */
package game.main;

import game.trade.BotController;
import game.trade.GameState;
import game.trade.Static;
import game.trade.TradeList;
import game.trade.TradeSession;
import game.trade.TradeUtil;
import game.trade.vth1;

public final class MainApp {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("java game.main.MainApp <host> <port> <character> [reconnect]");
            return;
        }
        GameState.autoLogin = args.length > 3 && args[3].equals("reconnect");
        TradeList.load("data/offers.txt");
        TradeSession bot = new TradeSession();
        BotController.instance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        TradeUtil.pause();
        TradeUtil.xvt = GameState.self().x;
        TradeUtil.yvt = GameState.self().y;
        TradeUtil.alo = true;
        bot.enterMap();
        String status = "";
        while (TradeUtil.activeBot != null) {
            TradeUtil.activeBot.update();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }
            vth1.Sleep(100L);
        }
        System.exit(0);
    }

    // back to login: the client ends
    public static void reset() {
        Static.clear();
        BotController.instance().close();
        System.exit(0);
    }
}
