/*
 * Resolves the app's directories, creating each one on request. It also saves and downloads
 * bitmaps, shrinks encoded images to a byte limit, deletes and sorts files, maps uris to file
 * paths and writes crash logs. saveImg chains loadImg, which fetches on a background thread with
 * one shared OkHttpClient built on first use, into saveBitmap and a toast posted to the main
 * thread. getPath sends each uri kind to getDocumentPath or queryDataColumn.
 */
package com.obrinor.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obrinor.app.BuildConfig;
import com.obrinor.app.IApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件工具：应用目录、图片保存与下载、崩溃日志
 *
 * The app's own directories lie under its external files directory (the internal files directory
 * when there is no external storage); saved photos go to the public Pictures/Obrinor album.
 */
public class FileUtils {

    /**
     * Built on first use by getHttpClient and then shared by every network load in loadImg.
     */
    private static OkHttpClient httpClient;

    public interface LoadImgListener {
        void onSuccess(Bitmap bitmap, String url);

        void onFaile(String url);
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and then the internal
     * files directory is used; every app subdirectory below is resolved under this root.
     */
    private static File getAppDir() {
        Context context = IApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * mkdirs returns false both when the directory exists and when it cannot be made, and the
     * result is ignored, so callers always get the File and a failure shows only when writing.
     */
    private static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    /** 本地对象缓存(LocalDataFactory的CACHE)目录，也放拍照和裁剪的临时图片 */
    public static String getCachDirPath() {
        return getDir(getAppDir(), "cache").getAbsolutePath();
    }

    /** 启动广告图片目录 */
    public static String getAdsDir() {
        return getDir(getAppDir(), "ads").getAbsolutePath();
    }

    /** 相册目录，保存的照片对系统相册可见 */
    public static File getDiskPicDir() {
        // Unlike the other directories, this one is under the shared public Pictures directory
        // rather than the app's own root.
        return getDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Obrinor");
    }

    public static File getDiskVideoDir() {
        return getDir(getAppDir(), "video");
    }

    /** 下载目录(DownloadManager写入) */
    public static File getDiskDownloadDir() {
        return getDir(getAppDir(), Environment.DIRECTORY_DOWNLOADS);
    }

    /** 应用文件根目录 */
    public static File getFileDirPath() {
        return getAppDir();
    }

    public static File getWatermarkDir() {
        return getDir(getAppDir(), "watermark");
    }

    /**
     * PNG when the path ends in .png, otherwise JPEG.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // The format follows the extension regardless of case, and PNG ignores the quality of
            // 100. An IOException from opening or closing is only logged, so callers check the
            // file themselves, as saveImg does with its length.
            bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.e("FileUtils", "saveBitmap " + path + " failed: " + e);
        }
    }

    /**
     * 下载图片保存到相册，并提示结果
     */
    public static void saveImg(final Context context, String url) {
        loadImg(url, new LoadImgListener() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                // The name is the current time in millis, and the .jpg ending makes saveBitmap
                // encode JPEG.
                File file = new File(getDiskPicDir(), System.currentTimeMillis() + ".jpg");
                saveBitmap(bitmap, file.getAbsolutePath());
                // saveBitmap only logs failures, and File.length is 0 for an empty or missing
                // file, so a length of 0 is how a failed write shows here.
                if (file.length() == 0) {
                    showToast(context, "照片保存失败");
                    return;
                }
                // The media scanner broadcast makes the new file appear in the system gallery.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                showToast(context, "照片保存成功");
            }

            @Override
            public void onFaile(String url) {
                showToast(context, "照片保存失败");
            }
        });
    }

    private static void showToast(final Context context, final String text) {
        // The listener callbacks run on loadImg's worker thread, so the toast is posted to the
        // main looper to be shown there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the image of an http(s) url or a local file url on a new thread and reports the
     * result on that thread.
     */
    public static void loadImg(final String url, final LoadImgListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (url.startsWith("http")) {
                        Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                        // decodeStream returns null for data it cannot decode, which ends in
                        // onFaile just like a thrown exception.
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        response.close();
                    } else {
                        bitmap = BitmapFactory.decodeFile(Uri.parse(url).getPath());
                    }
                } catch (Exception e) {
                    Logger.e("FileUtils", "loadImg " + url + " failed: " + e);
                }
                // Exactly one callback fires per call, on the worker thread, so a listener that
                // touches views must move to the main thread itself.
                if (bitmap != null) {
                    listener.onSuccess(bitmap, url);
                } else {
                    listener.onFaile(url);
                }
            }
        }).start();
    }

    /**
     * Synchronized so that concurrent loadImg threads create only one client.
     */
    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle, int quality, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // Recycling comes after compress has written the bytes, so the returned array stays valid;
        // with recycle true the caller must not use the bitmap afterwards.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Scales the image down until its encoded bytes are no more than maxSize.
     */
    public static byte[] compressBitmapBytes(byte[] data, float maxSize, Bitmap.CompressFormat format) {
        // Each pass decodes the current bytes, scales both sides by sqrt(maxSize/length)*0.9 so
        // the area falls a bit below the size ratio, and re-encodes at quality 90. For example,
        // 400000 bytes with maxSize 100000 gives a scale of 0.45, so 1000x800 becomes 450x360. The
        // loop repeats until the bytes fit.
        while (data.length > maxSize) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            double scale = Math.sqrt(maxSize / data.length) * 0.9;
            // Math.max keeps each side at least 1 px, since createScaledBitmap rejects a zero
            // width or height.
            int width = Math.max(1, (int) (bitmap.getWidth() * scale));
            int height = Math.max(1, (int) (bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can return the same bitmap when the size is unchanged, and
            // recycling it then would break the encode below.
            if (scaled != bitmap) bitmap.recycle();
            data = bitmapToByteArray(scaled, true, 90, format);
        }
        return data;
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteDir(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children go first
        // because a directory must be empty to be deleted. Their results are ignored, so the
        // return value reflects only the top file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Newest first by modification time.
     */
    public static List<File> sortFileList(File[] files) {
        // The copy leaves the caller's array in its order, since sorting an Arrays.asList view
        // would reorder the array itself.
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // The arguments are reversed so the newest file comes first, and Long.compare
                // avoids the overflow that subtracting timestamps could cause.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        return list;
    }

    /**
     * File path of a file, MediaStore, media document or external storage document uri; null for
     * any other uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document uris exist only from KitKat on. Before that, or for a content uri that is not a
        // document, the MediaStore data column is queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        return queryDataColumn(context, uri, null, null);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        // Document ids have the form type:rest, e.g. primary:DCIM/a.jpg or image:42. The rest is a
        // relative path for external storage and a row id for media.
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The rest of the id is resolved against the primary external storage directory, so
            // primary:DCIM/a.jpg gives that root plus /DCIM/a.jpg.
            return Environment.getExternalStorageDirectory() + File.separator + split[1];
        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Any media type other than video is looked up in the images table.
            Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the DATA column is requested. The first row's value is the path, and a cursor with
        // no rows leaves null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * 写崩溃日志到 getExternalFilesDir(null)/crash (工程模式页面读取这里)
     */
    public static void writeCrashLog(Context context, Throwable ex) {
        File dir = new File(context.getExternalFilesDir(null), "crash");
        dir.mkdirs();
        // The file name carries the local time to the second.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new File(dir, "crash_" + time + ".txt"));
            // The version and device lines come before the stack trace so that each log identifies
            // the build and the phone.
            writer.println("version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            Logger.e("FileUtils", "writeCrashLog failed: " + e);
        }
    }
}
