/*
 * Lists the PDF files passed to setPDFImagePath, newest first, in one of two modes chosen by
 * setModeEdit. In picker mode a tap returns the file's path, name and size as RESULT_OK and
 * finishes the activity. In edit mode a tap opens PdfViewActivity, unless delete mode is on, where
 * taps add or remove files in pdfSelected. The Delete button shows a confirm dialog with request
 * code 16, and onConfirmDialogResult then removes the selected files from the list and from disk.
 * initValue must run before setDeleteMode, setPDFImagePath or setModeEdit, because they use the
 * adapter and selection list it creates.
 */
package com.talsaria.iotalk.egg.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.PdfViewActivity;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;
import net.zalralia.library.utils.ASLog;

public class PDFBrowseFileView extends ASCoreView {
	private PullToRefreshListView lvPDF;
	private ASTextView tvEdit, tvNavTitle, tvCancel;
	private PDFFileListAdapter pdfFileListAdapter;
	/**
	 * modeEdit chooses between manage and pick behaviour on tap. modeDel matters only while
	 * modeEdit is set, and it shows the selection icons.
	 */
	private boolean modeEdit;
	private boolean modeDel;
	/**
	 * Files marked for deletion. They are matched by name, ignoring case and surrounding spaces,
	 * not by object identity.
	 */
	private ArrayList<File> pdfSelected;
	/**
	 * Stays null until setPDFImagePath runs, and the adapter reports zero rows until then.
	 */
	private ArrayList<File> mPDFfileList;

	public PDFBrowseFileView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {

		act.setContentView(R.layout.pdf_browse_file);
		lvPDF = (PullToRefreshListView) act.findViewById(R.id.lv_pdf_list);
		// Pull gestures are turned off, so the list scrolls like a plain list.
		lvPDF.setMode(Mode.DISABLED);

		tvEdit = (ASTextView) act.findViewById(R.id.tv_edit);
		tvNavTitle = (ASTextView) act.findViewById(R.id.tv_nav_title);
		tvCancel = (ASTextView) act.findViewById(R.id.tv_cancel);

	}

	@Override
	protected void initValue() {
		// instantiate the PDFFileListAdapter

		pdfFileListAdapter = new PDFFileListAdapter();
		lvPDF.setAdapter(pdfFileListAdapter);
		pdfSelected = new ArrayList<>();

		tvEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first tap turns delete mode on, and setDeleteMode then replaces this
				// listener.
				setDeleteMode(!modeDel);
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setDeleteMode(false);
			}

		});

	}

	/**
	 * Each call replaces tvEdit's click listener. In delete mode the new listener opens the
	 * confirm dialog, and otherwise it toggles delete mode again. The selection is cleared in both
	 * directions, so every delete session starts empty.
	 */
	public void setDeleteMode(boolean isDel) {

		if (isDel) {
			tvEdit.setText("Delete");
			// Delete starts disabled and faded (alpha 100 of 255) until the row click handler
			// selects at least one file.
			tvEdit.setEnabled(false);

			tvEdit.setTextColor(tvEdit.getTextColors().withAlpha(100));
			modeDel = true;
			tvEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// onConfirmDialogResult matches request code 16 to run the deletion.
					act.showConfirmDialog(act.getResources().getString(R.string.app_name),
							act.getResources().getString(R.string.txt_confirm_msg_delete),
							act.getResources().getString(R.string.button_yes), act.getString(R.string.button_no), null,
							16, true);
				}
			});
			tvCancel.setVisibility(View.VISIBLE);
		} else {
			tvEdit.setEnabled(true);
			tvEdit.setTextColor(tvEdit.getTextColors().withAlpha(255));
			tvEdit.setText("Edit");
			modeDel = false;
			tvCancel.setVisibility(View.GONE);
			tvEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setDeleteMode(!modeDel);

				}
			});

		}
		pdfSelected.clear();
		pdfFileListAdapter.notifyDataSetChanged();
	}

	@Override
	public void cleanUp() {

	}

	public void setPDFImagePath(List<File> listOfFiles) {
		// Sorts an array copy, so the caller's list keeps its order, and the sorted result
		// replaces mPDFfileList as a whole.
		File[] file = listOfFiles.toArray(new File[listOfFiles.size()]);
		Arrays.sort(file, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// Files with a newer lastModified come first, so times 200 and 100 come out as
				// 200, 100. Equal times compare as 0, and because Arrays.sort on objects is stable
				// they keep their input order.
				return f1.lastModified() > f2.lastModified() ? -1
						: f1.lastModified() < f2.lastModified() ? 1 : 0;
			}
		});
		mPDFfileList = new ArrayList<File>(Arrays.asList(file));
		pdfFileListAdapter.notifyDataSetChanged();
	}

	/**
	 * Scans the list and returns true if any file has the same trimmed name ignoring case, so
	 * names that differ only in case count as a match.
	 */
	public boolean checkEqualFileName(ArrayList<File> allfiles, File file) {
		for (int i = 0; i < allfiles.size(); i++) {
			if (allfiles.get(i).getName().trim()
					.equalsIgnoreCase(file.getName().trim())) {
				return true;

			}

		}
		return false;

	}

	/**
	 * Removes only the first match. The entry's name is trimmed but fName is compared as given,
	 * ignoring case.
	 */
	public void removeFileListByName(ArrayList<File> files, String fName) {
		for (int i = 0; i < files.size(); i++) {
			if ((files.get(i)).getName().trim().equalsIgnoreCase(fName)) {

				files.remove(i);
				break;
			}

		}
	}

	/**
	 * Uses English month abbreviations whatever the device locale, in the form abbreviated month,
	 * two-digit day and four-digit year.
	 */
	private String formatDateByTimestamp(Long time) {
		String OLD_FORMAT = "MMM dd, yyyy";

		Date date = new Date(time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(OLD_FORMAT,
				Locale.ENGLISH);
		String result = simpleDateFormat.format(date);

		return result;
	}

	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tvPdfName;
		TextView tvPdfModifyDate;
		public ImageView ivPdfSelect;
		public TextView tvFileSize;
		public RelativeLayout rlParent;

	}

	public class PDFFileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size;
			if (mPDFfileList != null) {
				size = mPDFfileList.size();
			} else {
				size = 0;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			File pdfFile = null;
			if (mPDFfileList != null) {
				pdfFile = mPDFfileList.get(position);

			}
			return pdfFile;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;

			// Inflates a new row only when the list has none to recycle. Otherwise it reuses the
			// holder stored in the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) act
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.pdf_list_item, null);

				viewHolder = new ViewHolder();
				viewHolder.tvPdfName = (TextView) convertView
						.findViewById(R.id.tv_pdf_name);
				viewHolder.tvPdfModifyDate = (TextView) convertView
						.findViewById(R.id.tv_pdf_modify_date);
				viewHolder.tvFileSize = (TextView) convertView
						.findViewById(R.id.tv_file_size);
				viewHolder.rlParent = (RelativeLayout) convertView
						.findViewById(R.id.rl_parent);
				viewHolder.ivPdfSelect = (ImageView) convertView
						.findViewById(R.id.iv_pdf_select);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvPdfName.setText(mPDFfileList.get(position).getName());
			viewHolder
					.tvPdfModifyDate
					.setText(formatDateByTimestamp(mPDFfileList.get(position)
							.lastModified()));

			// Sizes under one MiB show as whole KB and larger ones as MB with two decimals. For
			// 512000 bytes the MB value is 0.49, below 1, so 512000/1024 = 500 gives Size: 500KB.
			// For 1572864 bytes the text is Size: 1.50MB.
			float fileSize = (mPDFfileList.get(position).length() / (float) (1024 * 1024));
			if (fileSize < 1) {
				// The integer division runs before the cast, so the KB figure is truncated: 1500
				// bytes shows as 1KB.
				fileSize = (float) (mPDFfileList.get(position).length() / 1024);
				viewHolder.tvFileSize.setText("Size: "
						+ String.format("%.0f", fileSize) + "KB");
			} else {
				viewHolder.tvFileSize.setText("Size: "
						+ String.format("%.2f", fileSize) + "MB");
			}

			// Selection icons show only in delete mode. Their selected or unselected image is
			// still set on every bind because rows are recycled.
			if (modeDel) {
				viewHolder.ivPdfSelect.setVisibility(View.VISIBLE);

			} else {
				viewHolder.ivPdfSelect.setVisibility(View.GONE);
			}

			if (checkEqualFileName(pdfSelected, mPDFfileList.get(position))) {
				viewHolder.ivPdfSelect
						.setImageResource(R.drawable.selector_msg_selected);
			} else {
				viewHolder.ivPdfSelect
						.setImageResource(R.drawable.selector_msg_unselect);
			}

			// A new listener on each bind captures this row's position, so a recycled row acts on
			// the file it now shows.
			viewHolder.rlParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (modeEdit) {

						if (modeDel) {
							if (checkEqualFileName(pdfSelected,
									mPDFfileList.get(position))) {
								removeFileListByName(pdfSelected,
										mPDFfileList.get(position).getName());

							} else {

								pdfSelected.add(mPDFfileList.get(position));

							}
							// The label and enabled state follow the selection count. Two selected
							// files show Delete (2), and dropping back to none disables the button
							// again.
							if (pdfSelected.size() == 0) {
								tvEdit.setText("Delete");
								tvEdit.setTextColor(tvEdit.getTextColors()
										.withAlpha(100));
								tvEdit.setEnabled(false);
							}

							else {
								tvEdit.setText("Delete (" + pdfSelected.size()
										+ ")");
								tvEdit.setTextColor(tvEdit.getTextColors()
										.withAlpha(255));
								tvEdit.setEnabled(true);
							}

							// Rebinds every row so the tapped row's selection image changes.
							pdfFileListAdapter.notifyDataSetChanged();
						}

						else {
							Intent i = new Intent(act, PdfViewActivity.class);
							i.putExtra("path_file", mPDFfileList.get(position)
									.getAbsolutePath());
							act.startActivity(i);
						}
					} else {

						String pdfName = mPDFfileList.get(position).getName();
						// In picker mode the caller receives pdf_path, pdf_name and pdf_size (the
						// length in bytes, as a long), and then this activity finishes.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("pdf_path", mPDFfileList.get(
								position).getAbsolutePath());
						returnIntent.putExtra("pdf_name", mPDFfileList.get(
								position).getName());
						returnIntent.putExtra("pdf_size", mPDFfileList.get(
								position).length());
						act.setResult(Activity.RESULT_OK, returnIntent);
						act.finish();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Must run after initValue because it refreshes the adapter. In picker mode Edit is INVISIBLE
	 * rather than GONE, so it still takes up its space in the layout.
	 */
	public void setModeEdit(boolean mode) {
		modeEdit = mode;
		if (modeEdit) {
			tvEdit.setVisibility(View.VISIBLE);
			tvEdit.setText("Edit");
			tvNavTitle.setText("Files");
		} else {
			tvEdit.setVisibility(View.INVISIBLE);
			tvNavTitle.setText("Choose a PDF File");
		}

		pdfFileListAdapter.notifyDataSetChanged();

	}

	/**
	 * Acts only on request code 16 with result code 101. Any other combination leaves the files
	 * and the selection unchanged.
	 */
	public void onConfirmDialogResult(int requestCode, int resultCode) {
		switch (requestCode) {
		case 16:
			switch (resultCode) {
			case 101:
				ASLog.d("koko", "delete files " + pdfSelected.size());
				for (int i = 0; i < pdfSelected.size(); i++) {
					String nameToDel = pdfSelected.get(i).getName();
					// Each selected file is first dropped from the displayed list by name and then
					// deleted from storage.
					removePDFArrayByName(nameToDel);
					pdfSelected.get(i).delete();
				}
				// after delete
				pdfSelected.clear();
				pdfFileListAdapter.notifyDataSetChanged();
				tvEdit.setText("Delete");
				tvEdit.setEnabled(false);
				tvEdit.setTextColor(tvEdit.getTextColors().withAlpha(100));

				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Removes every entry whose trimmed name equals nameToDel exactly, with case counted. The i--
	 * keeps the index on the element that shifted into the removed slot, so adjacent matches are
	 * not skipped.
	 */
	private void removePDFArrayByName(String nameToDel) {
		ASLog.d("koko", "remove func");
		for (int i = 0; i < mPDFfileList.size(); i++) {
			if (mPDFfileList.get(i).getName().trim().equals(nameToDel)) {
				ASLog.d("koko", "remove");
				mPDFfileList.remove(i--);
			}

		}
	}

}
