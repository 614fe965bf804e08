// Stand-in for GPUImage's "Sierra" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFSierraFilter extends GPUImageFilter {

    public MyFSierraFilter(Context context) {
    }
}
