/*
 * Static current map and zone, both -1 until the first map line arrives, plus the list of map
 * names.
 */
package trade4;

public final class MapData
{

    public static int mapId = -1;
    public static int zoneId = -1;
    public static String[] mapNames = new String[0];
}
