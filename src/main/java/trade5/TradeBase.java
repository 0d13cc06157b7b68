/*
 * Base for trade sessions. enterMap makes this instance TradeUtil.session, which GameClient uses
 * to route chat and invites. goTo sends a goto line, then polls MapInfo every 100 ms for up to
 * five seconds until the map and zone match, and it returns either way.
 */
package trade5;

public abstract class TradeBase {
    protected int targetMap;
    protected int targetZone;

    public void enterMap() {
        TradeUtil.session = this;
    }

    public void goTo(final int map, final int zone, final int x, final int y) {
        ActionSender.instance().send("goto " + map + " " + zone + " " + x + " " + y);
        long start = System.currentTimeMillis();
        while ((MapInfo.mapId != map || MapInfo.zoneId != zone) && System.currentTimeMillis() - start < 5000L) {
            Sleeper.Sleep(100L);
        }
    }

    public void onDeath() {
        ActionSender.instance().send("revive");
        // Waits up to five seconds for the ping reply that follows the revive line.
        TradeUtil.waitServer();
    }

    public abstract void updateTrade();
}
