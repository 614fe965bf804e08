/*
 * Wraps one shared DiskLruCache of up to 10 MiB in an http_temp_cache folder and exposes
 * byte-array reads and writes on it. getInstance opens the cache lazily and reopens it after it is
 * closed. getCache and cacheData call getInstance themselves and return quietly when the cache
 * cannot be opened. Keys are used as given; hashKeyForDisk offers an MD5-based name for an
 * arbitrary string.
 */
package com.obrinor.app.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obrinor.app.IApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据缓存
 */
public class DiskLruCacheUtil {

    private static final String HTTP_TEMP_CACHE = "http_temp_cache";
    private static volatile DiskLruCache mCache;
    /**
     * 10Mb
     */
    private static final long CACHE_MAXSIZE = 1024 * 1024 * 10;


    /**
     * 获取缓存文件夹对象
     */
    public static final DiskLruCache getInstance() {
        if (mCache == null || mCache.isClosed()) {
            synchronized (DiskLruCacheUtil.class) {
                if (mCache == null || mCache.isClosed()) {
                    try {
                        File file = getDiskCacheDir(IApplication.getInstance(),
                                HTTP_TEMP_CACHE);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The app version code serves as the cache version, so a different version
                        // code discards existing entries when the cache opens. Each entry holds
                        // one value.
                        mCache = DiskLruCache.open(file, AppInfo.getVersionCode(),
                                1, CACHE_MAXSIZE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mCache;
    }

    /**
     * 获取存储工文件dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // The external cache is chosen when storage is mounted or built in and getExternalCacheDir
        // is available; otherwise the internal cache dir is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 转化为缓存对应文件名称
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            // Gives the hex text of the 16-byte MD5 digest; if MD5 is unavailable, the key's
            // decimal hashCode is used instead.
            cacheKey = StringUtils.bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 回写到硬盘
     */
    public static void fluchCache() {
        if (mCache != null) {
            try {
                if (!mCache.isClosed()) {
                    // Flushing writes pending journal operations to disk; a closed cache is
                    // skipped.
                    mCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <LI>读取指定名称在磁盘中的数据</LI>
     *
     * @param key
     * @return
     */
    public static byte[] getCache(String key) {
        if (mCache == null || mCache.isClosed()) {
            mCache = getInstance();
        }
        
        if (mCache == null) {
            return null;
        }
        byte[] resp = null;
        InputStream is = null;
        try {
            // A miss yields a null snapshot and so a null result; read errors are printed and also
            // give null.
            DiskLruCache.Snapshot snapShot = mCache.get(key);
            if (snapShot != null) {
                is = snapShot.getInputStream(0);
                resp = InputStreamUtils.InputStreamTOByte(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return resp;
    }

    /**
     * <LI>存储服务器数据到磁盘中</LI>
     *
     * @param key
     * @param response
     * @throws Exception
     */
    public static void cacheData(String key, byte[] response) throws Exception {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mCache == null || mCache.isClosed()) {
            mCache = getInstance();
        }
        
        if (mCache == null) {
            return;
        }
        // edit returns null while another edit of the same key is open, and in that case the write
        // is skipped without notice.
        DiskLruCache.Editor edit = mCache.edit(key);
        if (edit != null) {
            OutputStream os = edit.newOutputStream(0);
            BufferedInputStream bis = new BufferedInputStream(InputStreamUtils.byteTOInputStream(response), 8 * 1024);
            BufferedOutputStream outputStream = new BufferedOutputStream(os, 8 * 1024);
            try {
                int bb;
                // Bytes are copied one at a time through 8 KiB buffers. The output is closed
                // before commit so that buffered bytes reach the entry file.
                while ((bb = bis.read()) != -1) {
                    outputStream.write(bb);
                }
                outputStream.close();
                edit.commit();
            } catch (IOException e) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                try {
                    edit.abort();
                } catch (Exception ignored) {
                }
                throw e;
            }
        }
    }
}
