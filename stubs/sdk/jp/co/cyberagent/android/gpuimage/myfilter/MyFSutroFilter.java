// Stand-in for GPUImage's "Sutro" filter: carries no shader; the picture stays unfiltered.
package jp.co.cyberagent.android.gpuimage.myfilter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MyFSutroFilter extends GPUImageFilter {

    public MyFSutroFilter(Context context) {
    }
}
