/*
 * Image filter option: a named icon from BaseRichPhoto plus the GPUImage filter type to apply.
 */
package com.obrinor.app.model;

import com.obrinor.app.utils.GPUImageFilterTools;

/**
 * Desc: 图片滤镜实体类
 */

public class FilterEffectMode extends BaseRichPhoto {
    private GPUImageFilterTools.FilterType mFilterType;

    /**
     * The icon resource id doubles as the item's id, so filters sharing an icon compare equal.
     */
    public FilterEffectMode(String name, int iconId, GPUImageFilterTools.FilterType mFilterType) {
        super(name, iconId);
        this.mFilterType = mFilterType;
    }

    public void setFilterType(GPUImageFilterTools.FilterType filterType) {
        mFilterType = filterType;
    }

    public GPUImageFilterTools.FilterType getFilterType() {
        return mFilterType;
    }

}
