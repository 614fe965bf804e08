/*
 * Keeps each value as one file in the cache directory, named by its key and holding the value's
 * Java serialization. put writes the bytes from toBytes over any existing file, find reads the
 * whole file and rebuilds the object with fromBytes, and clear deletes the directory's entries. A
 * static lock serializes operations across manager objects. toBytes and fromBytes are also used by
 * DBManager.
 */
package com.obrinor.app.cache;

import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.InputStreamUtils;
import com.obrinor.app.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**文件缓存管理：每个key一个文件(FileUtils.getCachDirPath()下，文件名即key)，值为Java序列化的对象
 */
public class FileCacheManager<T> implements IDataManager<T> {

    /** Managers are made per call, so the files are guarded by one lock for all of them. */
    private static final Object LOCK = new Object();

    private static File getFile(String key) {
        // The key is used unchanged as the file name.
        return new File(FileUtils.getCachDirPath(), key);
    }

    /**
     * A null value deletes the entry.
     */
    @Override
    public void put(String key, T value) {
        synchronized (LOCK) {
            if (value == null) {
                // delete takes LOCK again; Java monitors are reentrant, so this does not block.
                delete(key);
                return;
            }
            try {
                // FileOutputStream truncates an existing file, so a put replaces the earlier
                // value.
                OutputStream out = new FileOutputStream(getFile(key));
                try {
                    out.write(toBytes(value));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Logger.e("FileCacheManager", "put " + key + " failed: " + e);
            }
        }
    }

    @Override
    public void delete(String key) {
        synchronized (LOCK) {
            // The result of delete is ignored, so a missing file is not an error.
            getFile(key).delete();
        }
    }

    @Override
    public void update(String key, T value) {
        put(key, value);
    }

    /**
     * Null when there is no entry or it can no longer be read.
     */
    @Override
    public T find(String key) {
        synchronized (LOCK) {
            File file = getFile(key);
            // A missing file gives null without logging. A file that cannot be read or
            // deserialized is logged below and also gives null.
            if (!file.exists()) return null;
            try {
                InputStream in = new FileInputStream(file);
                byte[] bytes;
                try {
                    bytes = InputStreamUtils.InputStreamTOByte(in);
                } finally {
                    in.close();
                }
                return (T) fromBytes(bytes);
            } catch (IOException | ClassNotFoundException e) {
                Logger.e("FileCacheManager", "find " + key + " failed: " + e);
                return null;
            }
        }
    }

    @Override
    public T find(String key, Class<T> clz) {
        return find(key);
    }

    @Override
    public void clear() {
        synchronized (LOCK) {
            for (File file : new File(FileUtils.getCachDirPath()).listFiles()) {
                // File.delete fails on a non-empty subdirectory, so only plain files and empty
                // directories are removed.
                file.delete();
            }
        }
    }

    static byte[] toBytes(Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        // Closing flushes the object stream's buffered data into the byte array before it is
        // copied out.
        out.close();
        return bytes.toByteArray();
    }

    static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
