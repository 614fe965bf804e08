/*
 * Reports and clears the app's cache for the settings screen. getTotalCacheSize walks both the
 * internal and external cache directories and formats their total, and clearAllCache clears
 * Fresco's disk caches before deleting everything inside the two directories. Memory caches of
 * Fresco are cleared separately.
 */
package com.obrinor.app.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.Locale;

/**
 * 设置页的缓存：应用的内部和外部缓存目录(图片、网络数据等缓存)
 */
public class CacheUtil {

    /**
     * e.g. "0KB", "512.00KB", "3.25MB"
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can be null when external storage is missing; getFolderSize counts
        // that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // E.g. 3407872 bytes is 3328 KB, which fails the KB test and prints 3328 / 1024 as
        // "3.25MB"; anything under 1024 bytes prints "0KB".
        if (kb < 1) return "0KB";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        if (kb < 1024 * 1024) return String.format(Locale.US, "%.2fMB", kb / 1024);
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }

    /**
     * Empties both cache directories after clearing Fresco's disk caches, which live there.
     */
    public static void clearAllCache(Context context) {
        Fresco.getImagePipeline().clearDiskCaches();
        clearFolder(context.getCacheDir());
        clearFolder(context.getExternalCacheDir());
    }

    public static void clearFrescoMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    private static long getFolderSize(File file) {
        if (file == null) return 0;
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, so this is where a file's own length is added.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void clearFolder(File dir) {
        // Deletes only the children, so the cache directories themselves remain.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteDir(child);
            }
        }
    }
}
