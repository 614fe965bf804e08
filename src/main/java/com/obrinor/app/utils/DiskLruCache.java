/*
 * Stores each cache entry as valueCount files in one directory and keeps the least recently used
 * order in memory, rebuilt from file modification times on open. A write goes through edit, which
 * locks the key, then Editor streams into ".tmp" files, and commit renames them into place,
 * registers the entry and trims to maxSize. get returns a Snapshot that opens the committed files
 * and touches their times to mark the entry as recently used. All of this shared state is guarded
 * by the cache's monitor.
 */
package com.obrinor.app.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 磁盘LRU缓存
 *
 * Each value of an entry is the file "key.index" in the cache directory; the file "journal" holds
 * the app version and value count, and a change of either empties the cache on open. Recency is
 * kept in the files' modification times, so it survives a restart. Once the files pass maxSize,
 * the least recently used entries are deleted.
 */
public final class DiskLruCache implements Closeable {

    private static final String JOURNAL = "journal";
    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** Complete entries, least recently used first. */
    private final LinkedHashMap<String, Boolean> entries = new LinkedHashMap<String, Boolean>(16, 0.75f, true);
    /**
     * Keys with an Editor open; a second edit of the same key gets null until commit or abort
     * removes it.
     */
    private final Set<String> editing = new HashSet<String>();
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        directory.mkdirs();
        File journal = new File(directory, JOURNAL);
        // Any change of appVersion or valueCount makes these bytes differ from the stored journal,
        // and the whole directory is wiped.
        byte[] header = ("libcore.io.DiskLruCache\n1\n" + appVersion + "\n" + valueCount + "\n").getBytes();
        if (!journal.exists() || !Arrays.equals(header, readFile(journal))) {
            // Deletes every file, the old journal included, before writing the new header.
            for (File file : directory.listFiles()) {
                file.delete();
            }
            OutputStream out = new FileOutputStream(journal);
            out.write(header);
            out.close();
        }
        File[] files = directory.listFiles();
        // Oldest modification time first, so the puts below recreate the least recently used
        // order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(TMP)) {
                file.delete();// an edit that was never committed
            } else if (!name.equals(JOURNAL)) {
                // Key is the name before its last dot, e.g. "abc.1" gives "abc"; each file of a
                // key puts it again, so its newest file sets its place.
                String key = name.substring(0, name.lastIndexOf('.'));
                // Entries missing any of their valueCount files are not registered, though their
                // files stay on disk.
                if (cache.isComplete(key)) cache.entries.put(key, true);
            }
        }
        return cache;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return InputStreamUtils.InputStreamTOByte(in);
        } finally {
            in.close();
        }
    }

    private File getFile(String key, int index, String suffix) {
        // E.g. key "abc", index 1, suffix ".tmp" gives "abc.1.tmp"; an empty suffix names the
        // committed file.
        return new File(directory, key + "." + index + suffix);
    }

    private boolean isComplete(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!getFile(key, i, "").exists()) return false;
        }
        return true;
    }

    /**
     * Returns null when there is no complete entry for the key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        // get() on the access-ordered map also moves the key to the most recently used end.
        if (entries.get(key) == null) return null;
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            // Touching the files records this use on disk, so the order survives a restart.
            getFile(key, i, "").setLastModified(now);
        }
        return new Snapshot(key);
    }

    /**
     * Returns null while another edit of the same key is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return editing.add(key) ? new Editor(key) : null;
    }

    private synchronized void completeEdit(String key) throws IOException {
        try {
            for (int i = 0; i < valueCount; i++) {
                File dirty = getFile(key, i, TMP);
                // Renames each written temp file over the committed one; an index with no temp
                // file keeps its old value.
                if (dirty.exists() && !dirty.renameTo(getFile(key, i, ""))) {
                    throw new IOException("rename failed: " + dirty);
                }
            }
        } finally {
            // Frees the key even when a rename fails, so the key can be edited again.
            editing.remove(key);
        }
        // Only a complete entry is registered; putting an existing key also marks it as most
        // recently used.
        if (isComplete(key)) entries.put(key, true);
        trimToSize();
    }

    private void trimToSize() {
        // Recomputes the total from file lengths on every commit, because no running size is kept.
        long size = 0;
        for (String key : entries.keySet()) {
            for (int i = 0; i < valueCount; i++) size += getFile(key, i, "").length();
        }
        Iterator<String> iterator = entries.keySet().iterator();
        // E.g. maxSize 100 with A (60 bytes, oldest) and B (50): total 110 deletes A, leaving 50,
        // and the loop stops.
        while (size > maxSize && iterator.hasNext()) {
            String key = iterator.next();
            // An entry being edited is skipped and stays, even if that leaves the cache over
            // maxSize.
            if (editing.contains(key)) continue;
            for (int i = 0; i < valueCount; i++) {
                File file = getFile(key, i, "");
                size -= file.length();
                file.delete();
            }
            iterator.remove();
        }
    }

    /**
     * Every committed value is already in its own file, so there is nothing buffered to write.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        // Only sets the flag; files and in-memory state stay, and later get, edit or flush calls
        // throw IllegalStateException.
        closed = true;
    }

    private void checkNotClosed() {
        if (closed) throw new IllegalStateException("cache is closed");
    }

    /** 一个条目的值 */
    public final class Snapshot {
        private final String key;

        private Snapshot(String key) {
            this.key = key;
        }

        public InputStream getInputStream(int index) throws IOException {
            // Opens the committed file as it is now, so a later commit of the same key can change
            // what this stream reads.
            return new FileInputStream(getFile(key, index, ""));
        }
    }

    /** 编辑一个条目，commit后生效 */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            directory.mkdirs();
            // Writes to the ".tmp" file, so readers keep seeing the old value until commit renames
            // it.
            return new FileOutputStream(getFile(key, index, TMP));
        }

        public void commit() throws IOException {
            completeEdit(key);
        }

        /** 放弃编辑，删除未提交的文件 */
        public void abort() {
            // Locks the cache so temp files go and the key is released in one step with respect to
            // other edits.
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    getFile(key, i, TMP).delete();
                }
                editing.remove(key);
            }
        }
    }
}
