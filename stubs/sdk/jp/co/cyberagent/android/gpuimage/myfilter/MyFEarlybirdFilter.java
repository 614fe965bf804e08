// Stand-in for GPUImage's "Earlybird" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFEarlybirdFilter extends GPUImageFilter {

    public MyFEarlybirdFilter(Context context) {
    }
}
