// Stand-in for the Wemart SDK's Logger: keeps the log level the app sets.
package cn.wemart.sdk.app;

public class Logger {

    private static int sLogLevel;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
