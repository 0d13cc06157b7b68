/*
 * Base for a bot session that the main loop ticks. onMapChanged makes this the current
 * Utils.session. goTo sends a goto line, then checks MapData every 100 ms until the map and zone
 * match or 5 seconds pass, and it returns either way. handleDeath sends revive and waits for a
 * ping reply.
 */
package app.trade;

public abstract class TradeBase {
	
	protected int mapId;
	protected int zoneId;
	
	public void onMapChanged()
	{
		Utils.session = this;
	}
	
	public void goTo(int map, int zone, int x, int y)
	{
		ActionSender.getInstance().send("goto " + map + " " + zone + " " + x + " " + y);
		long start = System.currentTimeMillis();
		while ((MapData.mapId != map || MapData.zoneId != zone) &&
				System.currentTimeMillis() - start < 5000L)
		{
			vth1.Sleep(100L);
		}
	}
	
	public void handleDeath()
	{
		ActionSender.getInstance().send("revive");
		Utils.waitServer();
	}
	
	public abstract void tick();
}
