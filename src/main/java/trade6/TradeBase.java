/*
 * Base for bots driven by main's loop: activate makes the instance TradeUtil.session, tick runs
 * every 100 ms, and the helpers travel or revive and then block on server replies.
 */
package trade6;

public abstract class TradeBase {
    protected int targetMap;
    protected int targetZone;

    public void activate() {
        TradeUtil.session = this;
    }

    public void goToMap(int map, int zone, int x, int y) {
        PacketSender.getInstance().send("goto " + map + " " + zone + " " + x + " " + y);
        long start = System.currentTimeMillis();
        // Polls every 100 ms until MapState shows the target map and zone or 5 seconds pass, and
        // returns either way, so callers must check MapState themselves.
        while ((MapState.mapId != map || MapState.zoneId != zone) && System.currentTimeMillis() - start < 5000L) {
            vth1.Sleep(100L);
        }
    }

    public void handleDeath() {
        PacketSender.getInstance().send("revive");
        TradeUtil.waitIdle();
    }

    public abstract void tick();
}
