/*
 * Current map id and zone, which stay -1 until a map line arrives, plus the map names.
 */
package game.trade;

public final class MapInfo {
    public static int mapId = -1;
    public static int zone = -1;
    public static String[] mapNames = new String[0];
}
