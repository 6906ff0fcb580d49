/*
 * Three fixed lists decide the kind, checked photo, audio, then video. No extension appears in two
 * lists, so the order does not change any result.
 */
package com.fm1031.app.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Kind of media from a file extension.
 */
public class MediaUtils {

    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("amr", "mp3", "wav", "aac", "m4a", "ogg");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "rmvb", "wmv");

    /**
     * "photo", "audio" or "video" for the extension (without the dot, any case); "" otherwise.
     */
    public static String getContentType(String ext) {
        // null gives "" like an unknown extension, so callers only need to test for "".
        if (ext == null) {
            return "";
        }
        // Locale.US keeps lower-casing stable under a Turkish locale, where "I" would otherwise
        // become a dotless i. A leading dot, as in ".jpg", still matches nothing.
        String e = ext.toLowerCase(Locale.US);
        if (PHOTO.contains(e)) {
            return "photo";
        }
        if (AUDIO.contains(e)) {
            return "audio";
        }
        if (VIDEO.contains(e)) {
            return "video";
        }
        return "";
    }
}
