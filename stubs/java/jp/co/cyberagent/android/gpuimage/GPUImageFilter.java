// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter (GPUImage for Android): an OpenGL
// filter; no GL renderer runs here, so a filter only carries its inputs.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
