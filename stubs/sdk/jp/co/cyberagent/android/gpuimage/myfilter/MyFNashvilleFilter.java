// Stand-in for GPUImage's "Nashville" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFNashvilleFilter extends GPUImageFilter {

    public MyFNashvilleFilter(Context context) {
    }
}
