/*
 * Downloads a URL over HttpURLConnection into a .pdf file in a given folder and picks a name that
 * does not clash with existing files. downloadFile streams the body in 1 MiB chunks and keeps a
 * percentage in mProgress. It posts that percentage to a ProgressDialog on the main thread, so
 * setProgressDialog must be called first. On success the new file is kept for getFile and true is
 * returned; any URL or I/O error is logged and gives false.
 */
package com.talsaria.iotalk.egg.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.zalralia.library.utils.ASLog;

public class FileDownloader {
    /**
     * Read buffer size, 1,048,576 bytes.
     */
    private final int MEGABYTE = 1024 * 1024;
    private File mFile;
    /**
     * Percentage from 0 to 100; it keeps its last value when the server sends no content length.
     */
    private long mProgress = 0;

    private ProgressDialog mProgressDialog;

    public FileDownloader() {
    }

    public boolean downloadFile(String fileUrl, File directory, String fileNamePath) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutput = null;
        try {

            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            String fileName = null;
            String disposition = urlConnection.getHeaderField("Content-Disposition");

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("=");
                if (index != -1) {
                    fileName = disposition.split("=")[1];
                }
            }

            // Uses fileNamePath, with a _n suffix when needed, so no existing file in directory is
            // overwritten.
            fileName = assignNameIndeed(fileNamePath, directory);

            File pdfFile = new File(directory.getAbsolutePath(), fileName);

            try {

                // A failure here is only logged. If the file still cannot be opened, the
                // FileOutputStream below throws FileNotFoundException and the method returns
                // false.
                pdfFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                ASLog.d("koko", "error " + e.getMessage());
            }
            inputStream = urlConnection.getInputStream();
            fileOutput = new FileOutputStream(pdfFile);

            // getContentLength returns -1 when the length is unknown, and the check below then
            // leaves mProgress unchanged.
            int totalSize = urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;

            long total = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                total += bufferLength;

                if (totalSize > 0) {
                    // Long arithmetic, so there is no int overflow: 3,000,000 bytes read of
                    // 12,000,000 gives 300,000,000 / 12,000,000 = 25.
                    mProgress = (total * 100 / totalSize);
                }

                // Views may only change on the main thread, so each chunk posts an update there.
                // The runnable reads mProgress when it runs, which may already be a later value.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.setMessage(mProgress + "%");

                    }
                });

            }
            fileOutput.close();
            setFile(pdfFile);

            return true;
        } catch (final FileNotFoundException e) {
            ASLog.d("koko", "exception not found //" + e.getMessage());
            e.printStackTrace();
        } catch (final MalformedURLException e) {
            ASLog.d("koko", "exception malform //" + e.getMessage());
            e.printStackTrace();
        } catch (final IOException e) {
            ASLog.d("koko", "exception io //" + e.getMessage());
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutput);
            closeQuietly(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Used in finally so that a close failure is logged instead of escaping and replacing the
     * method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips every ".pdf" from str and compares it with each folder entry stripped the same way
     * and trimmed. On a match it tries base_1, base_2 and so on, rescanning the whole folder each
     * time. For example, with report.pdf and report_1.pdf present, "report.pdf" becomes report_1,
     * then report_2, and report_2.pdf is returned. If the folder cannot be listed, the stripped
     * name is returned with .pdf added back.
     */
    public String assignNameIndeed(String str, File folder) {
        String o;
        String fileNameLoop = str.replace(".pdf", "");
        o = fileNameLoop;

        File[] directory = folder.listFiles();
        boolean duplicate = true;
        int nameTime = 1;
        while (duplicate) {
            duplicate = false;
            if (directory != null) {
                for (int i = 0; i < directory.length; i++) {
                    if (fileNameLoop.trim().equals(directory[i].getName().replace(".pdf", "").trim())) {
                        duplicate = true;
                        fileNameLoop = o + "_" + nameTime;

                        break;
                    }
                }

                nameTime++;
            }
        }

        fileNameLoop += ".pdf";


        return fileNameLoop;
    }

    public long getProgress() {
        return mProgress;
    }

    private void setFile(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.mProgressDialog = progressDialog;
    }
}
