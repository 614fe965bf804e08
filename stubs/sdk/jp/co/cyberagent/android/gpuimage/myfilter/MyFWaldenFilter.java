// Stand-in for GPUImage's "Walden" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFWaldenFilter extends GPUImageFilter {

    public MyFWaldenFilter(Context context) {
    }
}
