/*
 * Current map and zone, both -1 until the first "map" line arrives, plus the names taken from the
 * "maps" line.
 */
package trade;

public final class MapInfo {
    public static int currentMap = -1;
    public static int currentZone = -1;
    public static String[] mapNames = new String[0];
}
