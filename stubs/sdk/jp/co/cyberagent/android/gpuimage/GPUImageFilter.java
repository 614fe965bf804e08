// Stand-in for GPUImage's filter: carries no shader; a picture shown through it stays unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
