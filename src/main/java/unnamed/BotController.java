/*
 * Stops or restarts the connection. stop clears the current bot before closing the socket. restart
 * closes, reconnects with the host, port and name that GameClient.connect saved, exits with status
 * 1 if that fails, waits for a ping reply and then resets the current bot, which it casts to
 * TradeBot.
 */
package unnamed;

import java.io.IOException;

public final class BotController {

    private static BotController instance;

    public static BotController getInstance() {
        if (instance == null) {
            instance = new BotController();
        }
        return instance;
    }

    public final void stop() {
        TradeUtil.currentBot = null;
        GameClient.getInstance().close();
    }

    public final void restart() {
        final GameClient client = GameClient.getInstance();
        client.close();
        try {
            client.connect(client.host, client.port, TradeUtil.str);
        } catch (IOException e) {
            System.out.println(new StringBuffer("Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c: ").append(e.getMessage()).toString());
            System.exit(1);
        }
        TradeUtil.waitForResponse();
        ((TradeBot) TradeUtil.currentBot).resetState();
    }
}
