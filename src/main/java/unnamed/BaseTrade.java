/*
 * Base for trading bots: onEnterMap makes the instance TradeUtil.currentBot, which GameClient
 * reads to route chat and invites. goTo sends a goto line, then polls MapInfo every 100 ms for up
 * to 5 seconds and never reports whether it arrived; handleDeath sends revive and waits for a ping
 * reply.
 */
package unnamed;

public abstract class BaseTrade {

    protected int targetMap;
    protected int targetZone;

    public void onEnterMap() {
        TradeUtil.currentBot = this;
    }

    public void goTo(final int map, final int zone, final int x, final int y) {
        ActionSender.getInstance().send(new StringBuffer("goto ").append(map).append(" ").append(zone).append(" ").append(x).append(" ").append(y).toString());
        final long start = System.currentTimeMillis();
        while ((MapInfo.mapId != map || MapInfo.zoneId != zone) && System.currentTimeMillis() - start < 5000L) {
            vth1.Sleep(100L);
        }
    }

    public void handleDeath() {
        ActionSender.getInstance().send("revive");
        TradeUtil.waitForResponse();
    }

    public abstract void update();
}
