/*
 * Entry point. It reads host, port, character name and an optional "reconnect" flag, loads the
 * catalogue, connects, and waits for a ping reply. It stores the start position and ticks the
 * active task every 100 ms, printing the bot's status when it changes. It exits once activeTask
 * becomes null.
 */
package trade3.main;

public final class MainApp {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("java trade3.main.MainApp <host> <port> <character> [reconnect]");
            return;
        }

        trade3.GameState.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        trade3.TradeList.load("data/offers.txt");
        trade3.AutoTrade bot = new trade3.AutoTrade();
        trade3.GameClient.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        // Server lines are applied in order on one thread. If the server sent "me" before its
        // pong, the player is set when this returns; otherwise getPlayer() below is null.
        trade3.TradeUtil.waitForServer();
        trade3.TradeUtil.xvt = trade3.GameState.getPlayer().x;
        trade3.TradeUtil.yvt = trade3.GameState.getPlayer().y;
        trade3.TradeUtil.alo = true;
        bot.onEnterMap();
        String status = "";
        while (trade3.TradeUtil.activeTask != null) {
            trade3.TradeUtil.activeTask.tickTrade();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }

            trade3.vth1.Sleep(100L);
        }

        System.exit(0);
    }

    /**
     * Clears registered state before closing the socket, then ends the process.
     */
    public static void onDisconnected() {
        trade3.Static.clear();
        trade3.GameClient.getInstance().close();
        System.exit(0);
    }
}
