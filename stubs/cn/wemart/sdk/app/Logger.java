// Stand-in for the Wemart SDK's Logger: there is no SDK log, so the level the app sets is not kept.
package cn.wemart.sdk.app;

public class Logger {

    private Logger() {
    }

    public static void setLogLevel(int level) {
    }
}
