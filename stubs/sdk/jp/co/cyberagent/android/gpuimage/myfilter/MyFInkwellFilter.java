// Stand-in for GPUImage's "Inkwell" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFInkwellFilter extends GPUImageFilter {

    public MyFInkwellFilter(Context context) {
    }
}
