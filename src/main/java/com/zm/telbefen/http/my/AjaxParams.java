/*
 * Collects the text fields and files of a form for MultiPartRequest, which reads the two
 * package-visible maps directly to write the body. Linked maps keep insertion order, so the parts
 * go out in the order they were put, with all text fields before all files. Putting a key again
 * replaces its value but keeps the key's first position.
 */
package com.zm.telbefen.http.my;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text fields and files of a multipart upload.
 */
public class AjaxParams {
    final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

    static class FilePart {
        final File file;
        final String contentType;

        FilePart(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /** Adds a file part; throws when the file cannot be read. */
    public void put(String key, File file, String contentType) throws FileNotFoundException {
        // The file is checked when it is added, not when the body is built, so a file that was
        // readable here can still fail to read later.
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        fileParams.put(key, new FilePart(file, contentType));
    }

    /** The text fields as key=value pairs joined by '&'; files as key=FILE. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (String key : fileParams.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // File contents are never read here. For example, field a=1 plus file f gives
            // "a=1&f=FILE".
            sb.append(key).append("=FILE");
        }
        return sb.toString();
    }
}
