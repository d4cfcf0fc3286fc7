// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage: applies a GPUImageFilter to a bitmap with
// OpenGL ES, which does not run here, so the filtered bitmap is the input bitmap unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
	private Bitmap mImage;
	private GPUImageFilter mFilter;

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		mImage = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	public Bitmap getBitmapWithFilterApplied() {
		return mImage;
	}
}
