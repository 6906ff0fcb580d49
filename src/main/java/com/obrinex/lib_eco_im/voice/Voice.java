/*
 * Carries one play request through the manager's queue: the kind of source, what was asked for,
 * the callback to notify and the options.
 */
package com.obrinex.lib_eco_im.voice;

/**
 * One clip to play: a local file, a url or a text to speak. getContent() is what the caller
 * asked to play (path, url or text), and tells the callbacks of different clips apart.
 */
public class Voice {

    enum Type {
        FILE, URL, TEXT
    }

    final Type type;
    final String content;
    final VoiceManager.PlayCallback callback;
    final VoiceManager.PlayOptions options;
    /** the local file that is played: the path itself, the download of the url or the speech of the text */
    String filePath;

    Voice(Type type, String content, VoiceManager.PlayCallback callback, VoiceManager.PlayOptions options) {
        this.type = type;
        this.content = content;
        this.callback = callback;
        this.options = options;
        // Only a file source is playable as given; for a url or text, filePath stays null until
        // the manager sets it on its worker thread after download or synthesis.
        if (type == Type.FILE) {
            filePath = content;
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Voice{type=" + type + ", content='" + content + "', filePath='" + filePath + "'}";
    }
}
