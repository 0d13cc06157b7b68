/*
 * The current map and zone ids, -1 until set, plus the map names.
 */
package trade2;

public final class World
{

	public static int mapId = -1;
	public static int zoneId = -1;
	public static String[] mapNames = new String[0];
}
