// Stand-in for the ads SDK's consent step, whose form comes from the ad provider's server, which
// cannot be reached here: no form is ever required, so the start goes on.
package unnamed;

import android.app.Activity;

public class ConsentHelper {

    private static Config config;

    public static class Config {
        final int first;
        final int second;

        public Config(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    public static void setup(Config config) {
        ConsentHelper.config = config;
    }

    public static void checkConsent(Activity activity) {
    }

    public static void requestConsent(Activity activity) {
    }
}
