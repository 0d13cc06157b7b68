package trade3;

public final class MapInfo {
    public static int mapId = -1;
    public static int zoneId = -1;
    public static java.lang.String[] mapNames = new java.lang.String[0];
}
