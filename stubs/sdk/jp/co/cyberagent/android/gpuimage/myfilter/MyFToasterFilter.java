// Stand-in for GPUImage's "Toaster" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFToasterFilter extends GPUImageFilter {

    public MyFToasterFilter(Context context) {
    }
}
