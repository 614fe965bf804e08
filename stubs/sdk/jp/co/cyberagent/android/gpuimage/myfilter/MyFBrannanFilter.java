// Stand-in for GPUImage's "Brannan" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFBrannanFilter extends GPUImageFilter {

    public MyFBrannanFilter(Context context) {
    }
}
