/*
 * Base for trade2 tasks driven through tick. enterMap makes this GameUtil.currentTask, so
 * GameSession forwards chat and invites to it. moveToMap sends "goto" and polls World for up to
 * five seconds. revive sends "revive" and waits for a pong.
 */
package trade2;

public abstract class BaseTrade
{

	protected int mapId;
	protected int zoneId;

	public void enterMap()
	{
		GameUtil.currentTask = this;
	}

	public void moveToMap(int map, int zone, int x, int y)
	{
		NetworkClient.getInstance().send(new StringBuffer().append("goto ")
				.append(map).append(" ").append(zone).append(" ").append(x)
				.append(" ").append(y).toString());
		long start = System.currentTimeMillis();
		// World.mapId and zoneId are set by GameSession's reader on a "map" line. The method
		// returns after the timeout whether or not that happened.
		while ((World.mapId != map || World.zoneId != zone)
				&& System.currentTimeMillis() - start < 5000)
		{
			vth1.Sleep(100);
		}
	}

	public void revive()
	{
		NetworkClient.getInstance().send("revive");
		GameUtil.waitResponse();
	}

	public abstract void tick();
}
