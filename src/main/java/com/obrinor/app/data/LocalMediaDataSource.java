/*
 * Scans MediaStore for either images or videos, as chosen by the type given at construction, and
 * groups the rows into one set of everything plus one set per parent folder. provideMediaItems
 * runs loadImageSets on a fresh thread and hands the list to the listener on the main thread.
 * loadImageSets uses newImageSet for every set. Each ImageItem object is added to both the all set
 * and its folder set, so a change to one, such as selected, shows in both.
 */
package com.obrinor.app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.ImageSet;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地图片/视频数据源(MediaStore)
 */
public class LocalMediaDataSource implements MediaDataSource {

    public enum LocalMediaType {
        IMAGE, VIDEO
    }

    private Context context;
    private LocalMediaType type;

    public LocalMediaDataSource(Context context) {
        this(context, LocalMediaType.IMAGE);
    }

    public LocalMediaDataSource(Context context, LocalMediaType type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Queries MediaStore on a new thread and reports on the main thread. The first set holds every
     * item, newest first, followed by one set per folder; the list is empty when there is no media.
     */
    @Override
    public void provideMediaItems(final OnMediaLoadedListener onMediaLoadedListener) {
        // Bound to the main looper, so the listener runs on the UI thread whatever thread called
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ImageSet> imageSets = loadImageSets();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMediaLoadedListener.onImagesLoaded(imageSets);
                    }
                });
            }
        }).start();
    }

    private ArrayList<ImageSet> loadImageSets() {
        boolean video = type == LocalMediaType.VIDEO;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Column order matters: the loop reads index 0 as the path, index 1 as the size and, for
        // video only, index 2 as the duration.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        ArrayList<ImageSet> imageSets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) return imageSets;

        ImageSet all = newImageSet(video ? "所有视频" : "所有图片", null);
        // Insertion order is kept, so folders appear in the order of their newest item.
        Map<String, ImageSet> folders = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null) continue;
            ImageItem item = new ImageItem(path);
            item.time = cursor.getLong(1);// the file size in bytes
            if (video) item.duration = cursor.getLong(2);
            all.imageItems.add(item);

            File folder = new File(path).getParentFile();
            ImageSet folderSet = folders.get(folder.getAbsolutePath());
            if (folderSet == null) {
                folderSet = newImageSet(folder.getName(), folder.getAbsolutePath());
                folders.put(folder.getAbsolutePath(), folderSet);
            }
            folderSet.imageItems.add(item);
        }
        cursor.close();

        // An empty scan adds no set, so the cover loop never calls get(0) on an empty list. Folder
        // sets are created only when an item goes in.
        if (!all.imageItems.isEmpty()) {
            imageSets.add(all);
            imageSets.addAll(folders.values());
        }
        for (ImageSet imageSet : imageSets) {
            // With the DATE_ADDED DESC sort, index 0 is the newest item of the set.
            imageSet.cover = imageSet.imageItems.get(0);
            imageSet.count = imageSet.imageItems.size();
        }
        return imageSets;
    }

    private static ImageSet newImageSet(String name, String path) {
        ImageSet imageSet = new ImageSet();
        imageSet.name = name;
        // The all set gets a null path, which tells it apart from the folder sets.
        imageSet.path = path;
        imageSet.imageItems = new ArrayList<>();
        return imageSet;
    }
}
