/*
 * Map and zone ids, -1 until a "map" line; names come from "maps".
 */
package trade3;

public final class MapInfo {
    public static int mapId = -1;
    public static int zoneId = -1;
    public static String[] mapNames = new String[0];
}
