package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.views.BookmarksView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

/**
 * Bookmarks screen: the list comes from BookmarksView; this adds the PDF files already
 * downloaded, so a bookmarked PDF that is on the phone opens without downloading again.
 */
public class BookmarksController extends ASCoreController {
	BookmarksView mView;

	public BookmarksController(ASCoreActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mView = new BookmarksView(this);
	}

	@Override
	protected void initValue() {
		List<File> pdfFiles = new ArrayList<File>();
		File[] files = new File(EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(act), "pdf").listFiles();
		if (files != null) {
			pdfFiles.addAll(Arrays.asList(files));
		}
		mView.setListPdfFile(pdfFiles);
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onClick(View v) {
	}
}
