// Stand-in for GPUImage's "Xproll" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFXprollFilter extends GPUImageFilter {

    public MyFXprollFilter(Context context) {
    }
}
