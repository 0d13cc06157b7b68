/*
 * Entry point: after checking arguments it loads offers, connects, waits for a pong, stores the
 * starting x and y in TradeUtil.xvt and yvt, sets alo and activates the controller. It then calls
 * tick on TradeUtil.session every 100 ms until the session is cleared, printing the controller's
 * toString only when it changes, and exits.
 */
package trade6;

public final class main {
    public static main instance;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("java trade6.main <host> <port> <character> [reconnect]");
            return;
        }
        instance = new main();
        // Only a fourth argument equal to "reconnect" turns auto-reconnect on.
        GameState.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        TradeList.load("data/offers.txt");
        TradeController bot = new TradeController();
        ClientCore.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        TradeUtil.waitIdle();
        TradeUtil.xvt = GameState.getInstance().x;
        TradeUtil.yvt = GameState.getInstance().y;
        TradeUtil.alo = true;
        bot.activate();
        String status = "";
        while (TradeUtil.session != null) {
            TradeUtil.session.tick();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }
            vth1.Sleep(100L);
        }
        System.exit(0);
    }

    // về màn hình đăng nhập
    public final void exit() {
        // Registered cleanups run first, then the socket closes, then the JVM stops.
        Static.clear();
        ClientCore.getInstance().close();
        System.exit(0);
    }
}
