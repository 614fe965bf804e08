/*
 * Event reporting that an image was selected or deselected, along with the count of selected
 * items.
 */
package com.obrinor.app.event;

import com.obrinor.app.model.ImageItem;

public class MediaSelectEvent extends BaseEvent {
    /**
     * Defaults the selected count to 1 when the caller does not supply it.
     */
    public MediaSelectEvent(boolean isSelect, ImageItem imageItem) {
        this(isSelect, imageItem, 1);
    }

    public MediaSelectEvent(boolean isSelect, ImageItem imageItem, int selectedSize) {
        this.isSelect = isSelect;
        this.imageItem = imageItem;
        this.selectedSize = selectedSize;
    }

    private boolean isSelect; // 是否选择

    private ImageItem imageItem; // save select img

    /**
     * Set only by the constructor, since there is no setter for it.
     */
    private int selectedSize; // save selected size

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }

    public int getSelectedSize() {
        return selectedSize;
    }
}
