/*
 * Keeps one shared watermark list for the picker: the built-in drawables first, then the logged-in
 * user's saved network watermarks from the cache, then a closing management entry. Network
 * watermarks are cached per user under the user id followed by "obj_net_water_marks". Every public
 * method calls syncWithUser first, so the middle section matches the current login. Adding or
 * removing a mark updates both the in-memory list and the cached list.
 */
package com.obrinor.app.utils;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.BaseRichPhoto;
import com.obrinor.app.model.NetWatermark;

import java.util.ArrayList;
import java.util.List;

public class WatermarkUtils {

    //水印
    private static int[] waterImgIds = {
            R.drawable.water_none, R.drawable.water_1, R.drawable.water_2,
            R.drawable.water_3, R.drawable.water_4, R.drawable.water_5,
            R.drawable.water_6, R.drawable.water_7, R.drawable.water_8,
            R.drawable.water_9, R.drawable.water_10, R.drawable.water_11, R.drawable.water_12
    };

    /**
     * Indices 0 to 12 hold the built-ins, the last index holds the management entry, and
     * everything between is network watermarks; syncWithUser and addNetWaterMark depend on this
     * layout.
     */
    private static final List<BaseRichPhoto> watermarks = new ArrayList<>();

    /** Id of the user whose cached network watermarks are currently in the list. */
    private static String watermarkUserId;

    static {
        watermarkUserId = currentUserId();
        BaseRichPhoto baseRichPhoto;
        for (int waterImgId : waterImgIds) {
            baseRichPhoto = new BaseRichPhoto("", waterImgId);
            watermarks.add(baseRichPhoto);
        }
        List<NetWatermark> netWatermarks = getNetWaterMarks();
        if (netWatermarks != null) {
            watermarks.addAll(netWatermarks);
        }
        // Appended last; later inserts go at size() - 1 so this entry stays at the end.
        watermarks.add(new BaseRichPhoto("管理", R.drawable.thumb_management));
    }

    public static List<BaseRichPhoto> getWatermarks() {
        syncWithUser();
        if (WatermarkUtils.watermarks != null) {
            // Clears the selection flags so each caller starts with nothing selected; the shared
            // static list itself is returned, so a caller's edits affect every other caller.
            for (BaseRichPhoto baseRichPhoto : WatermarkUtils.watermarks) {
                if (baseRichPhoto.isSelect) {
                    baseRichPhoto.isSelect = false;
                }
            }
            return WatermarkUtils.watermarks;
        } else return new ArrayList<>();
    }

    public static void addNetWaterMark(final NetWatermark netWatermark) {
        syncWithUser();
        if (netWatermark != null) {
            List<NetWatermark> list = getNetWaterMarks();
            if (list == null) {
                list = new ArrayList<>();
            }
            // Inserted just before the management entry: with 13 built-ins, one network mark and
            // the management entry (15 entries), the new mark goes to index 14.
            watermarks.add(watermarks.size() - 1, netWatermark);
            list.add(netWatermark);
            saveNetWaterMarks(list);
        }
    }

    public static void removeNetWaterMark(final NetWatermark netWatermark) {
        syncWithUser();
        if (netWatermark != null) {
            List<NetWatermark> list = getNetWaterMarks();
            if (list == null) {
                list = new ArrayList<>();
            }
            watermarks.remove(netWatermark);
            // Relies on NetWatermark equality to find the entry in both lists.
            list.remove(netWatermark);
            saveNetWaterMarks(list);
        }
    }

    private static String currentUserId() {
        if (IApplication.getInstance().getLoginUser() == null) {
            return null;
        }
        return String.valueOf(IApplication.getInstance().getLoginUser().getId());
    }

    private static void syncWithUser() {
        String userId = currentUserId();
        // When no one is logged in (null id), the previous user's entries stay in the list.
        if (userId != null && !userId.equals(watermarkUserId)) {
            watermarkUserId = userId;
            // Clears only the network section: 13 built-ins, 2 network marks and the management
            // entry make 16 entries, so subList(13, 15) is removed and 14 remain; the new user's
            // marks are then inserted at index 13.
            watermarks.subList(waterImgIds.length, watermarks.size() - 1).clear();
            List<NetWatermark> netWatermarks = getNetWaterMarks();
            if (netWatermarks != null) {
                watermarks.addAll(watermarks.size() - 1, netWatermarks);
            }
        }
    }

    private static void saveNetWaterMarks(List<NetWatermark> list) {
        if (list != null) {
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE)
                    .put(IApplication.getInstance().getLoginUser().getId() + "obj_net_water_marks", list);
        }
    }

    private static List<NetWatermark> getNetWaterMarks() {
        return (List<NetWatermark>) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE)
                .find(IApplication.getInstance().getLoginUser().getId() + "obj_net_water_marks");
    }

    public static boolean hasWaterMark(BaseRichPhoto baseRichPhoto) {
        syncWithUser();
        return watermarks.contains(baseRichPhoto);
    }
}
