/*
 * Entry point, taking host, port, character name and an optional "reconnect". It loads
 * data/offers.txt, connects, and waits for the login replies. It then stores the starting position
 * in ChatHelper.xvt and xvt's partner yvt, sets alo, and makes a TradeManager the current task.
 * After that it calls update every 100 ms, printing bot.toString() whenever it changes, until
 * currentTask becomes null, and then exits.
 */
package trade.main;

import trade.ChatHelper;
import trade.DialogManager;
import trade.GameWorld;
import trade.Static;
import trade.TradeManager;
import trade.TradeStore;
import trade.vth1;

public final class GameController {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Cách dùng: java trade.main.GameController <host> <port> <nhân vật> [reconnect]");
            return;
        }
        GameWorld.autoReconnect = args.length > 3 && args[3].equals("reconnect");
        // The store is loaded before connecting, so the list is ready when the first chat line
        // arrives.
        TradeStore.load("data/offers.txt");
        TradeManager bot = new TradeManager();
        DialogManager.getInstance().connect(args[0], Integer.parseInt(args[1]), args[2]);
        ChatHelper.waitForServer();
        // Reads GameWorld.me, which is set only if a "me" line was applied before the pong
        // arrived.
        ChatHelper.xvt = GameWorld.getInstance().posX;
        ChatHelper.yvt = GameWorld.getInstance().posY;
        ChatHelper.alo = true;
        bot.enterMap();
        String status = "";
        // The loop calls update on whatever the current task is, while the status print always
        // reads bot.
        while (ChatHelper.currentTask != null) {
            ChatHelper.currentTask.update();
            if (!bot.toString().equals(status)) {
                status = bot.toString();
                System.out.println(status);
            }
            vth1.Sleep(100L);
        }
        System.exit(0);
    }

    // Về màn hình đăng nhập: xoá các lớp đã đăng ký, đóng kết nối
    public static void returnToLogin() {
        Static.clear();
        DialogManager.getInstance().close();
        System.exit(0);
    }
}
