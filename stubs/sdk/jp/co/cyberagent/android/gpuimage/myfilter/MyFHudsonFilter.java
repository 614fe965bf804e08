// Stand-in for GPUImage's "Hudson" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFHudsonFilter extends GPUImageFilter {

    public MyFHudsonFilter(Context context) {
    }
}
