/*
 * Base for a bot that the main loop drives through update. enterMap makes this
 * TradeUtil.activeBot. goTo sends a goto line and checks MapInfo every 100 ms until map and zone
 * match or 5 seconds pass, and it returns either way. revive sends revive and then calls
 * TradeUtil.pause.
 */
package game.trade;

public abstract class TradeBase {
    protected int mapId;
    protected int zoneId;

    public void enterMap() {
        TradeUtil.activeBot = this;
    }

    public void goTo(int map, int zone, int x, int y) {
        ActionSender.instance().send(new StringBuffer().append("goto ").append(map).append(" ").append(zone).append(" ").append(x).append(" ").append(y).toString());
        long start = System.currentTimeMillis();
        while ((MapInfo.mapId != map || MapInfo.zone != zone) && System.currentTimeMillis() - start < 5000L) {
            vth1.Sleep(100L);
        }
    }

    public void revive() {
        ActionSender.instance().send("revive");
        TradeUtil.pause();
    }

    public abstract void update();
}
