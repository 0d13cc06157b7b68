/*
 * stop clears the active task, which ends MainApp's loop, and closes the socket. reconnect reopens
 * the socket with the stored host, port and name, then waits for a ping reply. It then calls
 * restoreSnapshot on the active task, which must be an AutoTrade or a ClassCastException follows.
 */
package trade3;

public final class BotController {
    private static BotController instance;

    public static BotController getInstance() {
        if (instance == null)
            instance = new BotController();
        return instance;
    }

    public final void stop() {
        TradeUtil.activeTask = null;
        GameClient.getInstance().close();
    }

    public final void reconnect() {
        GameClient client = GameClient.getInstance();
        // close() nulls the socket first. The old reader thread then sees that its socket is no
        // longer current and does not exit the process.
        client.close();
        try {
            client.connect(client.host, client.port, TradeUtil.str);
        } catch (java.io.IOException e) {
            // A failed reconnect ends the process with status 1.
            System.out.println("Không kết nối được: " + e.getMessage());
            System.exit(1);
        }

        TradeUtil.waitForServer();
        ((AutoTrade) TradeUtil.activeTask).restoreSnapshot();
    }
}
