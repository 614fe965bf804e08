package com.obrinor.app.component.media.camera;

import android.content.res.Configuration;
import android.hardware.Camera;

import java.util.List;

/**
 * Chooses camera preview and picture sizes for the screen.
 */
public class CamParaUtil {

    private static CamParaUtil camParaUtil;

    private CamParaUtil() {
    }

    public static synchronized CamParaUtil getInstance() {
        if (camParaUtil == null) {
            camParaUtil = new CamParaUtil();
        }
        return camParaUtil;
    }

    /**
     * Camera sizes are landscape, so they are matched with the screen's long side over its short
     * side. Of the sizes within 0.05 of that ratio, the smallest at least as wide as the long side
     * is taken; if none is, the size closest in ratio. E.g. on a 1080x1920 portrait screen, of
     * 1280x720, 1920x1080 and 4000x3000 it takes 1920x1080.
     */
    public Camera.Size getPropSize(List<Camera.Size> list, int screenW, int screenH, int orientation) {
        int longSide = orientation == Configuration.ORIENTATION_PORTRAIT ? screenH : screenW;
        float rate = orientation == Configuration.ORIENTATION_PORTRAIT ? (float) screenH / screenW : (float) screenW / screenH;
        Camera.Size best = null;
        Camera.Size closest = null;
        for (Camera.Size size : list) {
            float diff = Math.abs((float) size.width / size.height - rate);
            if (closest == null || diff < Math.abs((float) closest.width / closest.height - rate)) {
                closest = size;
            }
            if (diff <= 0.05f && size.width >= longSide && (best == null || size.width < best.width)) {
                best = size;
            }
        }
        return best != null ? best : closest;
    }
}
