/*
 * Supplies the photo-filter picker. getFilterModes pairs a label from the filter_effect_texts
 * string array with a preview drawable and a FilterType, and createFilterForType turns a chosen
 * FilterType into a new GPUImage filter. The two private arrays are parallel, so index i of each
 * describes the same choice, and their order is the order of the returned list. Only types with a
 * case in the switch can be built; every other FilterType constant makes createFilterForType
 * throw.
 */
package com.obrinor.app.utils;

import android.content.Context;

import com.obrinor.app.R;
import com.obrinor.app.model.FilterEffectMode;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyF1977Filter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFAmaroFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFBrannanFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFEarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFHefeFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFHudsonFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFInkwellFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFLomoFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFLordKelvinFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFNashvilleFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFRiseFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFSierraFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFSutroFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFToasterFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFValenciaFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFWaldenFilter;
import jp.co.cyberagent.android.gpuimage.myfilter.MyFXprollFilter;

public class GPUImageFilterTools {

    /**
     * Preview drawables, one per picker entry. This array must keep the same length and order as
     * mFilterTypes, because getFilterModes reads both with the same index.
     */
    private static int[] mFilterEffectResId = {
            R.drawable.filter_normal,
            R.drawable.filter_amaro,
            R.drawable.filter_hudson,
            R.drawable.filter_brannan,
            R.drawable.filter_hefe,
            R.drawable.filter_in1977,
            R.drawable.filter_early_bird,
            R.drawable.filter_lomofi,
            R.drawable.filter_rise,
            R.drawable.filter_toaster,
            R.drawable.filter_walden,
            R.drawable.filter_xproii,
            R.drawable.filter_inkwell
    };

    /**
     * Filter type for each picker entry, matched to mFilterEffectResId by index; for example,
     * index 1 pairs filter_amaro with I_AMARO.
     */
    private static FilterType[] mFilterTypes = {  //滤镜效果
            FilterType.NORMAL,
            FilterType.I_AMARO,
            FilterType.I_HUDSON,
            FilterType.I_BRANNAN,
            FilterType.I_HEFE,
            FilterType.I_1977,
            FilterType.I_EARLYBIRD,
            FilterType.I_LOMO,
            FilterType.I_RISE,
            FilterType.I_TOASTER,
            FilterType.I_WALDEN,
            FilterType.I_XPROII,
            FilterType.I_INKWELL
    };


    /**
     * 返回滤镜效果
     *
     * @param mContext
     * @return
     */
    public static List<FilterEffectMode> getFilterModes(Context mContext) {
        List<FilterEffectMode> modeList = new ArrayList<>();
        // The string array needs at least 13 entries in the same order as the drawables; a shorter
        // array throws ArrayIndexOutOfBoundsException inside the loop.
        String[] modeTextArray = mContext.getResources().getStringArray(R.array.filter_effect_texts);
        // The loop length comes from the drawable array alone, so adding a filter means extending
        // the drawables, the types and the string resource together.
        for (int i = 0; i < mFilterEffectResId.length; i++) {
            FilterEffectMode effect = new FilterEffectMode(modeTextArray[i], mFilterEffectResId[i], mFilterTypes[i]);
            modeList.add(effect);
        }
        return modeList;
    }

    /**
     * Builds a new filter on every call and passes the Context to each custom filter, so callers
     * never share an instance.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        GPUImageFilter filter = null;
        // A null type throws NullPointerException here, because Java cannot switch on a null enum.
        switch (type) {
            case I_1977: //gpu1977
                filter = new MyF1977Filter(context);
                break;
            case I_AMARO:  //gpuamaro
                filter = new MyFAmaroFilter(context);
                break;
            case I_BRANNAN:  //gpubrannan
                filter = new MyFBrannanFilter(context);
                break;
            case I_EARLYBIRD:  //gpuearlybird
                filter = new MyFEarlybirdFilter(context);
                break;
            case I_HEFE: //gpuhefe
                filter = new MyFHefeFilter(context);
                break;
            case I_HUDSON: //gpuhudson
                filter = new MyFHudsonFilter(context);
                break;
            case I_INKWELL: //gpuinkwell
                filter = new MyFInkwellFilter(context);
                break;
            case I_LOMO: //gpulomo
                filter = new MyFLomoFilter(context);
                break;
            // I_LORDKELVIN, I_NASHVILLE, I_SIERRA, I_SUTRO and I_VALENCIA can be built here even
            // though getFilterModes never offers them.
            case I_LORDKELVIN:
                filter = new MyFLordKelvinFilter(context);
                break;
            case I_NASHVILLE:
                filter = new MyFNashvilleFilter(context);
                break;
            case I_RISE:
                filter = new MyFRiseFilter(context);
                break;
            case I_SIERRA:
                filter = new MyFSierraFilter(context);
                break;
            case I_SUTRO:
                filter = new MyFSutroFilter(context);
                break;
            case I_TOASTER:
                filter = new MyFToasterFilter(context);
                break;
            case I_VALENCIA:
                filter = new MyFValenciaFilter(context);
                break;
            case I_WALDEN:
                filter = new MyFWaldenFilter(context);
                break;
            case I_XPROII:
                filter = new MyFXprollFilter(context);
                break;
            case NORMAL:   //原帧
                // The library's base GPUImageFilter, used for the unfiltered original frame.
                filter = new GPUImageFilter();
                break;
            default:
                // Reached by every FilterType constant without a case above, such as CONTRAST or
                // BLEND_ADD.
                throw new IllegalStateException("No filter of that type!");
        }
        return filter;
    }

    /**
     * Only the I_ constants and NORMAL have a case in createFilterForType; any other constant
     * passed there throws IllegalStateException.
     */
    public static enum FilterType {
        CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA, BRIGHTNESS, INVERT, HUE, PIXELATION, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE, VIGNETTE, TONE_CURVE, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD, BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA, BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY, BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY, BLEND_NORMAL, LOOKUP_AMATORKA, I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII, NORMAL
    }
}
