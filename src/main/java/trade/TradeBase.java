/*
 * Base for bot tasks that GameController's loop drives through update. enterMap makes this the
 * current task, so DialogManager forwards chat and invites to it. goTo sends "goto" and then polls
 * for up to five seconds.
 */
package trade;

public abstract class TradeBase {
    protected int mapId;
    protected int zoneId;

    public void enterMap() {
        ChatHelper.currentTask = this;
    }

    public void goTo(int map, int zone, int x, int y) {
        PacketSender.getInstance().send(new StringBuffer().append("goto ").append(map).append(" ").append(zone).append(" ").append(x).append(" ").append(y).toString());
        long start = System.currentTimeMillis();
        // MapInfo is updated by the reader thread on a "map" line. The method returns after the
        // timeout whether or not it arrived.
        while ((MapInfo.currentMap != map || MapInfo.currentZone != zone) && System.currentTimeMillis() - start < 5000L) {
            vth1.Sleep(100L);
        }
    }

    public void handleDeath() {
        PacketSender.getInstance().send("revive");
        // Waiting for the pong means the server has handled the revive before the caller goes on.
        ChatHelper.waitForServer();
    }

    public abstract void update();
}
