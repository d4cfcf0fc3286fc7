// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services). There is no
// Play services app to bind to: connect() reports onConnected on the main thread at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	private final Runnable mNotify = new Runnable() {
		@Override
		public void run() {
			for (ConnectionCallbacks c : mCallbacks) c.onConnected(null);
		}
	};

	private GoogleApiClient(Builder b) {
		mContext = b.mContext;
		mCallbacks = b.mCallbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (mConnected) return;
		mConnected = true;
		mHandler.post(mNotify);
	}

	public void disconnect() {
		mConnected = false;
		mHandler.removeCallbacks(mNotify);
	}

	public static final class Builder {
		final Context mContext;
		final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		/**
		 * Drops the listener, so no failure is ever reported, unlike Play services.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * Ignores the API, so build() never throws for a client without one, as Play services
		 * does.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
