// Stand-in for GPUImage's "Amaro" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFAmaroFilter extends GPUImageFilter {

    public MyFAmaroFilter(Context context) {
    }
}
