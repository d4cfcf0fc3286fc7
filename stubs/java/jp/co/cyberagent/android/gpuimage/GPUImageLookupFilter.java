// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter: a colour lookup-table filter
// (the table is the second input bitmap).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
