/*
 * Base for trade tasks. enterTrade makes this instance TradeHelper.currentTask, which the reader
 * thread uses to route chat and invites. goTo sends a goto line, then polls MapData every 100 ms
 * for up to five seconds until the map and zone match, and it returns either way.
 */
package trade4;

public abstract class TradeActionBase
{

    public void enterTrade()
    {
        TradeHelper.currentTask = this;
    }

    public void goTo(int map, int zone, int x, int y)
    {
        NetworkSender.getInstance().send("goto " + map + " " + zone + " " + x + " " + y);
        long start = System.currentTimeMillis();
        while((MapData.mapId != map || MapData.zoneId != zone) && System.currentTimeMillis() - start < 5000L)
            vth1.Sleep(100L);
    }

    public void handleDeath()
    {
        NetworkSender.getInstance().send("revive");
        TradeHelper.waitServer();
    }

    public abstract void tick();

    protected int targetMap;
    protected int targetZone;
}
