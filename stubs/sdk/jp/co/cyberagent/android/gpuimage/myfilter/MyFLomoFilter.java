// Stand-in for GPUImage's "Lomo" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFLomoFilter extends GPUImageFilter {

    public MyFLomoFilter(Context context) {
    }
}
