// Stand-in for pl.aprilapps.switcher.Switcher: switches between content, progress, error and empty views,
// showing the views of one group and hiding the others.
package pl.aprilapps.switcher;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Switcher {
	private final List<View> mContent, mError, mEmpty, mProgress;

	private Switcher(Builder b) {
		mContent = b.content;
		mError = b.error;
		mEmpty = b.empty;
		mProgress = b.progress;
	}

	public void showContentView() {
		show(mContent);
	}

	public void showProgressView() {
		show(mProgress);
	}

	private void show(List<View> group) {
		hideOthers(mContent, group);
		hideOthers(mError, group);
		hideOthers(mEmpty, group);
		hideOthers(mProgress, group);
		for (View v : group) v.setVisibility(View.VISIBLE);
	}

	private static void hideOthers(List<View> views, List<View> shown) {
		for (View v : views) {
			if (!shown.contains(v)) v.setVisibility(View.GONE);
		}
	}

	public static class Builder {
		final List<View> content = new ArrayList<View>(), error = new ArrayList<View>(),
				empty = new ArrayList<View>(), progress = new ArrayList<View>();

		public Builder(Context context) {
		}

		public Builder addContentView(View v) {
			content.add(v);
			return this;
		}

		public Builder addErrorView(View v) {
			error.add(v);
			return this;
		}

		public Builder addEmptyView(View v) {
			empty.add(v);
			return this;
		}

		public Builder addProgressView(View v) {
			progress.add(v);
			return this;
		}

		public Switcher build() {
			return new Switcher(this);
		}
	}
}
