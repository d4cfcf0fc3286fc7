/*
 * Extracts zip archives into the folder _location, either from a given stream or from a URL
 * fetched with Apache HttpClient on a new thread. Start, byte progress, finish and failures are
 * reported as messages to an Android Handler. unzipUrl stores the Handler and a listener, then
 * connect passes the response stream to that listener, which extracts before the connection
 * closes. Extractions share the buffer, the progress count and the folder name, so an instance
 * should run one at a time.
 */
package com.talsaria.iotalk.egg.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Decompress {
	private String idSticker = "";
	/**
	 * Joined directly to entry names, so it must end with a path separator: "/x" plus "a.png"
	 * would give "/xa.png".
	 */
	private String _location;
	public static final int MSG_INPROGRESS = 222;
	public static final int MSG_START_EXTRACT_ZIP = 301;
	public static final int MSG_FIN_EXTRACT_ZIP = 302;
	public static final int MSG_IOException_TIMEOUT = 303;
	public static final int MSG_FileNotFoundException = 304;
	public static final int MSG_ClientProtocolException = 305;
	public static final int MSG_FIN_EXTRACT_ZIP_STICKER = 888;
	/**
	 * Static, so every instance shares it; it holds the last response's declared length, which is
	 * negative when the server gives none.
	 */
	public static long CONTENT_LENGTH = 0;
	private byte[] buf = new byte[1024 * 10];
	/**
	 * Counts bytes written and is never reset, so it keeps growing across entries and across calls
	 * on the same instance.
	 */
	private int progress = 0;
	private Handler mHan;
	private HttpEventListener httplistener;

	public interface HttpEventListener {
		void dataReceived(InputStream im, int code);
		void dataError(String e, int code);
	}

	public Decompress(String location) {
		_location = location;
		// Creates the target folder itself, since _location plus "" names it.
		_dirChecker("");
	}

	/**
	 * Runs the download and extraction off the calling thread, so every outcome, success or
	 * failure, arrives only as a Handler message.
	 */
	public void unzipUrl(final String url, ProgressBar dlg, final Handler han)
			throws IOException {
		mHan = han;
		httplistener = new HttpEventListener() {

			@Override
			public void dataReceived(InputStream im, int code) {
				try {
					ProcessZip(im);
				} catch (FileNotFoundException e) {
					mHan.sendEmptyMessage(MSG_FileNotFoundException);
					e.printStackTrace();
				} catch (IOException e) {
					mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
					e.printStackTrace();
				}
			}

			@Override
			public void dataError(String e, int code) {
				mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					connect(url);
				} catch (ClientProtocolException e) {
					mHan.sendEmptyMessage(MSG_ClientProtocolException);
					e.printStackTrace();
				} catch (IOException e) {
					mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Works like the other unzipUrl but extracts with ProcessZipSticker, so its messages carry
	 * sticker_id and it ends with MSG_FIN_EXTRACT_ZIP_STICKER.
	 */
	public void unzipUrl(final String url, final Handler han)
			throws IOException {
		mHan = han;
		httplistener = new HttpEventListener() {

			@Override
			public void dataReceived(InputStream im, int code) {
				try {
					ProcessZipSticker(im);
				} catch (FileNotFoundException e) {
					mHan.sendEmptyMessage(MSG_FileNotFoundException);
					e.printStackTrace();
				} catch (IOException e) {
					mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
					e.printStackTrace();
				}
			}

			@Override
			public void dataError(String e, int code) {
				mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					connect(url);
				} catch (ClientProtocolException e) {
					mHan.sendEmptyMessage(MSG_ClientProtocolException);
					e.printStackTrace();
				} catch (IOException e) {
					mHan.sendEmptyMessage(MSG_IOException_TIMEOUT);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the caller's thread and uses whatever Handler an earlier unzipUrl stored, or none if
	 * there was no such call; failures are only printed.
	 */
	public void unzipFile(InputStream in) {
		try {
			ProcessZip(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void ProcessZipSticker(InputStream in) throws IOException {
		if (mHan != null)
			mHan.sendEmptyMessage(MSG_START_EXTRACT_ZIP);

		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					// With a folder name set, every directory entry maps to that one folder
					// instead of its own path.
					if (idSticker.length() > 0)
						_dirChecker(idSticker);
					else
						_dirChecker(ze.getName());
				} else {
					// Without idSticker this creates only _location, and no parent folder is made
					// here. A file in a subfolder therefore needs an earlier directory entry for
					// that subfolder.
					_dirChecker(idSticker);
					String stickerName;
					// When a folder name is set, only the last path segment of each entry name is
					// kept, e.g. "a.png" becomes idSticker + "/a.png".
					if (idSticker.length() > 0)
						stickerName = idSticker + "/" + ze.getName().substring(ze.getName().lastIndexOf('/') + 1);
					else
						stickerName = ze.getName();
					File outFile = new File(_location + stickerName);
					// skip entries whose path would leave the target folder
					if (!outFile.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
						zin.closeEntry();
						continue;
					}
					FileOutputStream fout = new FileOutputStream(outFile);
					try {
						for (int c = zin.read(buf); c != -1; c = zin.read(buf)) {
							fout.write(buf, 0, c);
							Message msg;
							if (mHan != null) {
								msg = mHan.obtainMessage(MSG_INPROGRESS);
								Bundle d = new Bundle();
								// Counts bytes written, at most 10240 per read, and sends the
								// running total with every chunk.
								progress += c;
								d.putInt("progress", progress);
								d.putString("sticker_id", idSticker);
								msg.setData(d);
								mHan.sendMessage(msg);
							}
						}
						zin.closeEntry();
					} finally {
						fout.close();
					}
				}
			}
		} finally {
			zin.close();
		}
		// Sent after the stream is closed, even when the path check skipped some entries.
		if (mHan != null) {
			Message msg = mHan.obtainMessage(MSG_FIN_EXTRACT_ZIP_STICKER);
			Bundle d = new Bundle();
			d.putString("sticker_id", idSticker);
			msg.setData(d);
			mHan.sendMessage(msg);

		}
	}

	protected void ProcessZip(InputStream in) throws IOException {
		if (mHan != null)
			mHan.sendEmptyMessage(MSG_START_EXTRACT_ZIP);

		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					if (idSticker.length() > 0)
						_dirChecker(idSticker);
					else
						_dirChecker(ze.getName());
				} else {
					_dirChecker(idSticker);
					String stickerName;
					// lastIndexOf returns -1 for a name with no '/', so the whole name is kept.
					if (idSticker.length() > 0)
						stickerName = idSticker + "/" + ze.getName().substring(ze.getName().lastIndexOf('/') + 1);
					else
						stickerName = ze.getName();
					File outFile = new File(_location + stickerName);
					// skip entries whose path would leave the target folder
					if (!outFile.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
						zin.closeEntry();
						continue;
					}
					// Unlike ProcessZipSticker, parent folders are created here, so nested entry
					// paths keep their structure when no folder name is set.
					outFile.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(outFile);
					try {
						for (int c = zin.read(buf); c != -1; c = zin.read(buf)) {
							fout.write(buf, 0, c);
							Message msg;
							if (mHan != null) {
								msg = mHan.obtainMessage(MSG_INPROGRESS);
								Bundle d = new Bundle();
								progress += c;
								d.putInt("progress", progress);
								msg.setData(d);
								mHan.sendMessage(msg);
							}
						}
						zin.closeEntry();
					} finally {
						fout.close();
					}
				}
			}
		} finally {
			zin.close();
		}
		if (mHan != null)
			mHan.sendEmptyMessage(MSG_FIN_EXTRACT_ZIP);
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	public void connect(String url) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			if (entity != null)
				CONTENT_LENGTH = entity.getContentLength();
			// Only status 200 with a body counts as success; any other status, including other 2xx
			// codes, goes to dataError.
			if (entity != null && code == 200) {
				InputStream instream = entity.getContent();
				// The listener must consume the stream here, before the finally block shuts the
				// connection manager down. httplistener is set only by unzipUrl, so connect needs
				// an earlier unzipUrl call.
				httplistener.dataReceived(instream, code);
			} else {
				httplistener.dataError("error", code);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Call this before extraction: a non-empty name puts every file directly in _location plus
	 * that name and drops the entries' folder paths.
	 */
	public void setNameFolder(String idSticker) {
		this.idSticker = idSticker;
	}
}
