/*
 * Extends the Apache multipart entity in browser-compatible mode and wraps the output stream
 * during writeTo so that each write is counted. The listener, if set, receives the running byte
 * total after every write, so progress can be shown while the request is sent.
 */
package com.talsaria.iotalk.egg.httpservices.multipart;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that reports how many bytes have been written while it is sent.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private ProgressListener listener;

	public CustomMultiPartEntity() {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes the whole slice in one call; FilterOutputStream's inherited version would
				// pass it to write(int) one byte at a time.
				out.write(b, off, len);
				report(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				report(1);
			}

			private void report(int len) {
				// The total lives in the wrapper made by each writeTo call, so sending the entity
				// again counts from zero.
				transferred += len;
				if (listener != null) listener.transferred(transferred);
			}
		});
	}
}
