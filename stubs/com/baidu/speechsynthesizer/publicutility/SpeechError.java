// Stand-in for the Baidu speech SDK's SpeechError: what went wrong in a synthesis.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {

    public String errorDescription;
}
