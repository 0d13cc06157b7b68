/*
 * Command-line entry point that needs host, port and character name; an optional fourth word
 * "reconnect" sets GameState.autoReconnect. It loads data/offers.txt, builds a TradeSession,
 * connects through SessionController and calls TradeHelper.waitServer. It then copies the
 * character's x and y into TradeHelper.xvt and yvt and calls enterTrade. The loop ticks
 * TradeHelper.currentTask every 100 ms, prints the bot's toString only when it changes, and exits
 * once the task is null.
 */
package d.main;

import trade4.GameState;
import trade4.SessionController;
import trade4.Static;
import trade4.TradeHelper;
import trade4.TradeManager;
import trade4.TradeSession;
import trade4.vth1;

public final class MainScreen
{

    public static void main(String[] args) throws Exception
    {
        if(args.length < 3)
        {
            System.out.println("java d.main.MainScreen <host> <port> <character> [reconnect]");
            return;
        }
        GameState.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        TradeManager.load("data/offers.txt");
        TradeSession bot = new TradeSession();
        SessionController.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        TradeHelper.waitServer();
        TradeHelper.xvt = GameState.getInstance().x;
        TradeHelper.yvt = GameState.getInstance().y;
        TradeHelper.alo = true;
        bot.enterTrade();
        String status = "";
        while(TradeHelper.currentTask != null)
        {
            TradeHelper.currentTask.tick();
            if(!bot.toString().equals(status))
            {
                status = bot.toString();
                System.out.println(status);
            }
            vth1.Sleep(100L);
        }
        System.exit(0);
    }

    /**
     * Runs Static.clear, closes the connection and then ends the process.
     */
    public static void exit()
    {
        Static.clear();
        SessionController.getInstance().close();
        System.exit(0);
    }
}
