/*
 * Each key gets its own file, named after the key's hash code. A file holds an 8-byte expiry time
 * in milliseconds, then the raw value bytes. Strings go in as UTF-8 and objects through Java
 * serialization, and both routes end in write. getAsString and getAsObject both read through read.
 * Each get call builds a new instance over the same directory, so the synchronized write and read
 * lock only per instance. Every successful write ends in trim, which, apart from an expired read,
 * is the only place that deletes files.
 */
package com.fm1031.app.db;

import android.content.Context;

import com.fm1031.app.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A small file cache under the app's cache directory: one file per key holding an optional
 * expiry time and the value (text or a serialized object). An expired entry reads as null and is
 * removed. When the files exceed the size or count limit, the oldest are removed.
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final String DIR_NAME = "ACache";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, and each file's 8-byte header counts toward it.
     */
    private static final long MAX_SIZE = 50 * 1024 * 1024;
    /**
     * Integer.MAX_VALUE leaves the file count in practice unlimited by default, so the size limit
     * alone decides when trim evicts.
     */
    private static final int MAX_COUNT = Integer.MAX_VALUE;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * trim treats every file in this directory as an entry.
     */
    private final File dir;
    private final long maxSize;
    private final int maxCount;

    private ACache(File dir, long maxSize, int maxCount) {
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        // A failed mkdirs is not reported here; it shows up later as a logged write error when the
        // file cannot be opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static ACache get(Context ctx) {
        return get(ctx, MAX_SIZE, MAX_COUNT);
    }

    /**
     * maxSize is in bytes and maxCount in files, and trim checks both against the whole directory.
     */
    public static ACache get(Context ctx, long maxSize, int maxCount) {
        return new ACache(new File(ctx.getCacheDir(), DIR_NAME), maxSize, maxCount);
    }

    public void put(String key, String value) {
        put(key, value, 0);
    }

    /**
     * @param saveTime seconds the entry lives; 0 keeps it until it is replaced or evicted
     */
    public void put(String key, String value, int saveTime) {
        // value must be non-null, since getBytes is called on it directly.
        write(key, value.getBytes(UTF8), saveTime);
    }

    /**
     * Objects are always stored with saveTime 0, so they stay until they are overwritten or
     * evicted.
     */
    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing before toByteArray flushes the stream's buffered data, so the bytes are
            // complete.
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "serialize fail: " + key, e);
            return;
        }
        // On a serialization failure nothing is written, and any older entry under the key is left
        // as it was.
        write(key, bytes.toByteArray(), 0);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        // Any entry can be read as text, even one stored as an object; its bytes are then simply
        // decoded as UTF-8.
        return data == null ? null : new String(data, UTF8);
    }

    /**
     * Returns null for a missing, expired or undecodable entry, so callers cannot tell these cases
     * apart; casting to the stored type is up to the caller.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "deserialize fail: " + key, e);
            return null;
        }
    }

    /**
     * The key itself is never stored, so the file name is the only link between key and entry; for
     * example, key "a" maps to file "97".
     */
    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] value, int saveTimeSeconds) {
        // The deadline is absolute wall-clock milliseconds, and 0 (also for negative saveTime)
        // means it never expires. The multiply is done in long; for example, saveTime 3600 at time
        // T gives T + 3,600,000.
        long deadline = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        try {
            // FileOutputStream truncates, so a new put fully replaces the older file.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            try {
                out.writeLong(deadline);
                out.write(value);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write fail: " + key, e);
            return;
        }
        // Not reached when the write failed, so a failed put never evicts anything.
        trim();
    }

    private synchronized byte[] read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                long deadline = in.readLong();
                // Expiry is only checked when an entry is read; until then an expired file stays
                // on disk and counts toward the limits.
                if (deadline != 0 && System.currentTimeMillis() > deadline) {
                    in.close();
                    file.delete();
                    return null;
                }
                // The payload length is the file length minus the 8-byte header written by
                // writeLong.
                byte[] value = new byte[(int) file.length() - 8];
                in.readFully(value);
                return value;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "read fail: " + key, e);
            return null;
        }
    }

    /** Removes the oldest files until the cache is within its limits. */
    private void trim() {
        // listFiles returns null when the directory cannot be listed, and eviction is then
        // skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize && files.length <= maxCount) {
            return;
        }
        // Sorted oldest first by last-modified time; reads never touch the file, so this time
        // reflects the last put.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        // Deletes in age order until both limits hold. For example, with maxSize 100 and files of
        // 60, 30 and 40 bytes (oldest first), the total of 130 drops to 70 after one delete and
        // the loop stops.
        for (File f : files) {
            if (total <= maxSize && count <= maxCount) {
                break;
            }
            total -= f.length();
            count--;
            f.delete();
        }
    }
}
