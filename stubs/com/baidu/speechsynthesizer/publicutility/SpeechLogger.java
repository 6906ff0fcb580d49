// Stand-in for the Baidu speech SDK's SpeechLogger: the app sets its log level; nothing logs here.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechLogger {

    private SpeechLogger() {
    }

    public static void setLogLevel(int level) {
    }
}
