package com.obrinor.app.business.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The phone's gallery in tests: MediaStore's provider holding what the camera and the media scanner
 * left (rows inserted through the ContentResolver), real files on external storage, and for videos
 * what the phone's decoder reports (metadata, and the frame a thumbnail is taken from).
 */
public class Gallery extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private static Uri scan(Uri table, File f, long addedSec, Long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, f.length());
        v.put(MediaStore.MediaColumns.DATE_ADDED, addedSec);
        if (durationMs != null) v.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
    }

    private static File file(String name) {
        File f = new File(Environment.getExternalStorageDirectory(), name.contains("/") ? name : "DCIM/Camera/" + name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A JPEG photo taken by the camera (or saved in the folder its name gives), added addedSec into the epoch. */
    public static File photo(String name, int rgb, long addedSec) throws Exception {
        return photo(name, rgb, addedSec, new Uri[1]);
    }

    /** The same, giving its content URI in uri[0] (what a gallery app hands back for a picked photo). */
    public static File photo(String name, int rgb, long addedSec, Uri[] uri) throws Exception {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
        File f = file(name);
        ImageIO.write(img, "jpg", f);
        uri[0] = scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f, addedSec, null);
        return f;
    }

    /** A video the phone recorded: ffmpeg's test picture, w x h, seconds long; a grainy one takes about 4 MB a second. */
    public static File video(String name, int w, int h, int seconds, boolean grainy, long addedSec) throws Exception {
        File f = file(name);
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc2=size=" + w + "x" + h + ":rate=25", "-t", "" + seconds, "-vf", grainy ? "noise=alls=40:allf=t" : "null",
                "-c:v", "mpeg4", "-q:v", "8", f.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) throw new AssertionError("ffmpeg failed");
        String path = f.getAbsolutePath();
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        Object[] values = {w, h, seconds * 1000, 0};
        for (int i = 0; i < 4; i++) ShadowMediaMetadataRetriever.addMetadata(path, keys[i], "" + values[i]);
        ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000L * 1000 / 2, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f, addedSec, seconds * 1000L);
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, rows.size() + 1);
        values.put("table", uri.toString());
        values.put("item", item.toString());
        rows.add(values);
        return item;
    }

    /** The rows of a table (or one row by its URI) with the asked columns, newest first (the only order the app asks for). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues v : rows) if (uri.toString().equals(v.getAsString("table")) || uri.toString().equals(v.getAsString("item"))) found.add(v);
        found.sort(Comparator.comparing((ContentValues v) -> v.getAsLong(MediaStore.MediaColumns.DATE_ADDED)).reversed());
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues v : found) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = v.get(projection[i]);
            c.addRow(row);
        }
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
