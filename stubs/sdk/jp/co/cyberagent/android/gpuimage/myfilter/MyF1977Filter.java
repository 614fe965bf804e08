// Stand-in for GPUImage's "1977" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyF1977Filter extends GPUImageFilter {

    public MyF1977Filter(Context context) {
    }
}
