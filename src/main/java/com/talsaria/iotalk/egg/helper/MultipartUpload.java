/*
 * Builds a multipart/form-data body by hand and streams it straight into an HttpURLConnection. The
 * constructor sets up the connection, and addHeaderField must come before any part, because
 * writing the first part opens the output stream through writer(). addFormField and addFilePart
 * each append one boundary-delimited part. finish() writes the closing boundary, waits for the
 * reply and returns its body line by line. Text goes through the PrintWriter while file bytes go
 * directly to the raw stream beneath it, so each is flushed in turn to keep the parts in order.
 */
package com.talsaria.iotalk.egg.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A blocking multipart/form-data POST over HttpURLConnection; finish() sends it and returns the
 * response's lines.
 */
public class MultipartUpload {

	private static final String LINE = "\r\n";
	/**
	 * The part separator is built from the clock when the object is made; the body is only parsed
	 * correctly if this text never appears inside a field value or file.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private final HttpURLConnection connection;
	private OutputStream output;
	private PrintWriter writer;

	public MultipartUpload(String requestURL, String charset) throws IOException {
		this.charset = charset;
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	/** The body, opened at the first part: header fields can be added until then. */
	private PrintWriter writer() throws IOException {
		// output is set together with writer, so addFilePart can write file bytes to output only
		// after writer() has run.
		if (writer == null) {
			output = connection.getOutputStream();
			writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
		}
		return writer;
	}

	public void addHeaderField(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	public void addFormField(String name, String value) throws IOException {
		writer().append("--").append(boundary).append(LINE)
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
				.append("Content-Type: text/plain; charset=").append(charset).append(LINE)
				.append(LINE).append(value).append(LINE).flush();
	}

	/** position is the index of the file in a batch; it is not sent. */
	public void addFilePart(String fieldName, File uploadFile, int position) throws IOException {
		String fileName = uploadFile.getName();
		String type = URLConnection.guessContentTypeFromName(fileName);
		// Header of the file part. The content type is guessed from the file name's extension, for
		// example photo.png gives image/png, and it falls back to application/octet-stream when
		// the extension is unknown.
		writer().append("--").append(boundary).append(LINE)
				.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE)
				.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE)
				.append(LINE).flush();
		// The header text has already been flushed, so it reaches output before the raw bytes
		// written below.
		InputStream in = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Copies in 4096-byte chunks and writes only the count actually read, since the
				// last chunk is usually shorter.
				output.write(buffer, 0, read);
			}
			output.flush();
		} finally {
			in.close();
		}
		// Ends the part with CRLF so the next boundary starts on its own line.
		writer.append(LINE).flush();
	}

	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		// The closing boundary ends with two dashes. close() also closes the output stream, which
		// ends the request body; if no part was added, writer() opens the stream only now.
		writer().append("--").append(boundary).append("--").append(LINE).close();
		int status = connection.getResponseCode();
		// Any status other than 200, including other 2xx codes, is thrown as an IOException after
		// disconnecting, and no body is read.
		if (status != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("Server returned status " + status);
		}
		// The reply is decoded with the same charset as the request. readLine drops line endings,
		// so a caller joining the returned lines must add them back.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
		String line;
		while ((line = reader.readLine()) != null) {
			response.add(line);
		}
		reader.close();
		connection.disconnect();
		return response;
	}
}
