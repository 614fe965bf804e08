// Stand-in for GPUImage's "Rise" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFRiseFilter extends GPUImageFilter {

    public MyFRiseFilter(Context context) {
    }
}
