// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter: a filter with a second bitmap input.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
	private Bitmap mBitmap;

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
