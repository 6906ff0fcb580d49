// Stand-in for the Baidu speech SDK's SpeechLogger: keeps the log level.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechLogger {

    private static int sLogLevel;

    private SpeechLogger() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
