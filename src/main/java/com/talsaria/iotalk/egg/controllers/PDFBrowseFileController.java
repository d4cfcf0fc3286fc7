/*
 * Finds PDF files and gives them to PDFBrowseFileView. initValue reads the mode_edit extra and
 * passes it to the view, so it needs mView from initView. In edit mode it walks the app's pdf
 * download folder on the calling thread. Otherwise it walks all of external storage in an
 * AsyncTask, with a loading dialog shown while the scan runs. Confirm-dialog results go straight
 * to the view.
 */
package com.talsaria.iotalk.egg.controllers;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.views.PDFBrowseFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class PDFBrowseFileController extends ASCoreController {
    PDFBrowseFileView mView;
    List<File> alls;

    /**
     * Read from the mode_edit intent extra, false when the extra is absent. It decides which
     * folder is scanned.
     */
    private boolean modeEdit;

    public PDFBrowseFileController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initView() {
        mView = new PDFBrowseFileView(this);
    }

    @Override
    protected void initValue() {
        modeEdit = act.getIntent().getBooleanExtra("mode_edit", false);

        File images = Environment.getExternalStorageDirectory();
        String path = EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(act.getApplicationContext());
        // The path is joined by plain string concatenation, so a download path of /x/ gives
        // /x/pdf/, but /x gives /xpdf/.
        final File pdfApp = new File(path + "pdf/");
        mView.setModeEdit(modeEdit);
        if (modeEdit) {
            List<File> alls = getListFiles(pdfApp);
            mView.setPDFImagePath(alls);
        } else {
            new ShowListFileTask().execute(images);
        }
    }

    /**
     * Depth-first walk that returns every file whose name ends in lowercase .pdf. For a.pdf, b.PDF
     * and sub/c.pdf it returns a.pdf and c.pdf. listFiles gives null for a missing or unreadable
     * directory, which yields an empty list.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));
                } else {
                    if (file.getName().endsWith(".pdf")) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    public void onConfirmDialogResult(int requestCode, int resultCode) {
        mView.onConfirmDialogResult(requestCode, resultCode);
    }

    /**
     * Scans a root directory off the UI thread, with a loading dialog shown from onPreExecute
     * until onPostExecute.
     */
    private class ShowListFileTask extends AsyncTask<File, Void, Void> {
        ArrayList<File> inFiles = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.loadingDialog(act, R.string.loading);
        }

        @Override
        protected Void doInBackground(File... data) {
            // Handles the top level of the root itself and hands each subdirectory to
            // getListFiles, collecting everything into this task's own list.
            File[] files = data[0].listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        inFiles.addAll(getListFiles(file));
                    } else {
                        if (file.getName().endsWith(".pdf")) {
                            inFiles.add(file);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so the dialog is dismissed there before the
            // view receives the list.
            DialogUtils.dismissLoadingDialog(act);
            mView.setPDFImagePath(inFiles);
        }
    }
}
