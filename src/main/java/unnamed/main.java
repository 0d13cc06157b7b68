/*
 * Entry point. It needs host, port and character, loads data/offers.txt and connects, then waits
 * for one ping round trip. It records the character's position as TradeUtil.xvt/yvt and calls
 * onEnterMap. After that it calls currentBot.update every 100 ms, prints the bot's toString
 * whenever it changes, and exits once currentBot becomes null.
 */
package unnamed;

public final class main {

    public static main instance;

    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("java unnamed.main <host> <port> <character> [reconnect]");
            return;
        }
        instance = new main();
        // Only a fourth argument that is exactly "reconnect" turns on autoReconnect.
        GameState.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        TradeList.load("data/offers.txt");
        final TradeBot bot = new TradeBot();
        GameClient.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        TradeUtil.waitForResponse();
        // Reads GameState after at most a 5 s wait; the position read here becomes the post the
        // bot keeps.
        TradeUtil.xvt = GameState.getInstance().x;
        TradeUtil.yvt = GameState.getInstance().y;
        TradeUtil.alo = true;
        bot.onEnterMap();
        String status = "";
        while (TradeUtil.currentBot != null) {
            TradeUtil.currentBot.update();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }
            vth1.Sleep(100L);
        }
        System.exit(0);
    }

    /**
     * Static.clear runs before the connection is closed, and the process exits after both.
     */
    public final void quit() {
        Static.clear();
        GameClient.getInstance().close();
        System.exit(0);
    }
}
