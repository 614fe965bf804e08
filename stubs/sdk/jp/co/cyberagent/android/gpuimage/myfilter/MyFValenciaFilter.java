// Stand-in for GPUImage's "Valencia" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFValenciaFilter extends GPUImageFilter {

    public MyFValenciaFilter(Context context) {
    }
}
