/*
 * Base for trading tasks. onEnterMap makes this task the one MainApp's loop ticks. goTo and
 * handleDeath send a command and then block. Subclasses put one step of work in tickTrade.
 */
package trade3;

public abstract class TradeBase {
    protected int targetMap;
    protected int targetZone;

    public void onEnterMap() {
        TradeUtil.activeTask = this;
    }

    /**
     * Polls every 100 ms until both map and zone match, or five seconds pass. It returns without
     * error even if the move never happened.
     */
    public final void goTo(int map, int zone, int x, int y) {
        ActionSender.getInstance().send("goto " + map + " " + zone + " " + x + " " + y);
        long start = System.currentTimeMillis();
        while ((MapInfo.mapId != map || MapInfo.zoneId != zone)
                && System.currentTimeMillis() - start < 5000L)
            vth1.Sleep(100L);
    }

    /**
     * Blocks until a pong arrives or five seconds pass after the revive request.
     */
    public final void handleDeath() {
        ActionSender.getInstance().send("revive");
        TradeUtil.waitForServer();
    }

    public abstract void tickTrade();
}
