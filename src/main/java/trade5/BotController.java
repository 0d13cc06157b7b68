/*
 * Starts and restarts a bot session. connect records host, port and name, opens the socket through
 * GameClient and sends the login line. reconnect closes, connects again, waits up to five seconds
 * for the ping reply, then calls resetAfterMove on the current TradeHandler.
 */
package trade5;

import java.io.IOException;

public final class BotController {
    private static BotController instance;
    private String host;
    private int port;

    public static BotController instance() {
        if (instance == null) {
            instance = new BotController();
        }
        return instance;
    }

    public final void connect(final String host, final int port, final String name) throws IOException {
        this.host = host;
        this.port = port;
        // Stored so that reconnect can log in again under the same name.
        TradeUtil.str = name;
        GameClient.instance().connect(host, port);
        ActionSender.instance().send("login " + name);
    }

    public final void stop() {
        // Once the session is cleared, GameClient ignores incoming chat and invite lines.
        TradeUtil.session = null;
        GameClient.instance().close();
    }

    public final void reconnect() {
        GameClient.instance().close();
        try {
            connect(host, port, TradeUtil.str);
        } catch (IOException e) {
            System.out.println("Không kết nối được: " + e.getMessage());
            // If reconnecting fails, the process ends with status 1.
            System.exit(1);
        }
        TradeUtil.waitServer();
        ((TradeHandler) TradeUtil.session).resetAfterMove();
    }
}
