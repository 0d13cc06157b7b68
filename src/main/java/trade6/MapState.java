/*
 * Current map and zone, -1 until the first "map" line, plus the names from the "maps" line.
 */
package trade6;

public final class MapState {
    public static int mapId = -1;
    public static int zoneId = -1;
    public static String[] mapNames = new String[0];
}
