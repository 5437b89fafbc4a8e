package unnamed;

/**
 * Where the station server is and how the lists and ads are spaced.
 */
public class AppConstants {

    /** The station server; by default the one that stubs/server starts on this machine. */
    public static String serverUrl = "http://localhost:8080";
    public static final String trendsPath = "trends";
    /** A plain ad slot stands after every this many trends (at least 1). */
    public static final int nativeAdInterval = 4;
    /** An interstitial is asked for when a pick from 1..50 is above this: about 20% of plays. */
    public static final int adFrequency = 40;
    /** The first play after the start always goes through the interstitial. */
    public static boolean firstAdPending = true;
    /** When false, Back on the home screen asks to quit instead of popping fragments. */
    public static boolean backNavigationEnabled = false;
}
