package com.obrinor.app.data;

import com.obrinor.app.model.ImageSet;

import java.util.ArrayList;

/**
 * Listener for media loading result
 */
public interface OnMediaLoadedListener {
    /**
     * Receives every loaded folder as an ImageSet, and each set carries its own image list.
     */
    void onImagesLoaded(ArrayList<ImageSet> albums);
}
