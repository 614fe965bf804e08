// Stand-in for GPUImage's "LordKelvin" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFLordKelvinFilter extends GPUImageFilter {

    public MyFLordKelvinFilter(Context context) {
    }
}
