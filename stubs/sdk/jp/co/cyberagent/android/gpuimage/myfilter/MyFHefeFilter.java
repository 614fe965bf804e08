// Stand-in for GPUImage's "Hefe" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFHefeFilter extends GPUImageFilter {

    public MyFHefeFilter(Context context) {
    }
}
