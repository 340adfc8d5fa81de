package unnamed;

/**
 * The suite's settings, read from the JAD by the MazeMidlet constructor.
 */
public final class AppConfig {

    public static String version;
    public static String vendor;
    public static String appName;
    public static String smid;
    public static String stats;
    public static String iofFlag;
    public static int smidId;
}
