/*
 * Lists saved bookmarks as text, photo or file rows, each headed by the sender's name, a short
 * date and an avatar, and sends taps to editing, media viewing or PDF handling. getItemViewType
 * picks one of three row layouts from the bookmark type, and getView inflates that layout, fills
 * it and sets its click listeners. Long text is cut inside its third line with a blue "See More"
 * tail once the view has a layout. A PDF tap opens a local copy found by name in mListPdf, or else
 * downloads it with DownloadFile, stores the new name and size through BookmarksHelper and adds
 * the file to mListPdf. Deletion from the edit button or from the dialog removes the bookmark at
 * mPosition from both the helper and the list.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BookmarksEditActivity;
import com.talsaria.iotalk.egg.activities.PdfViewActivity;
import com.talsaria.iotalk.egg.activities.SaveMediaActivity;
import com.talsaria.iotalk.egg.activities.SocialActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.datamodels.BookmarksData;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.FileDownloader;
import com.talsaria.iotalk.egg.widgets.ASRelativeLayout;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.talsaria.iotalk.egg.widgets.EmoticonTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class for adapter bookmarks
 */

public class BookmarksAdapter extends BaseAdapter implements DialogInterface.OnClickListener {
    private Context mContext;
    private ArrayList<BookmarksData> mArrayListBookmark;
    private BookmarksHelper mBookmarksHelper;
    /**
     * Suffix added to cut text; setUpSeeMore colors all of it except the three leading dots.
     */
    private final String mSeeMore = "... See More";
    private OnClickDialogListener mOnClickDialogListener;
    /**
     * Row whose edit button was tapped last; the delete confirmations read it when OK is pressed,
     * not when they are shown.
     */
    private int mPosition = 0;
    /**
     * Index into mListPdf of the match found by checkPdfFile; it is read only right after that
     * method returns true.
     */
    private int mIndexFilePdf = -1;
    /**
     * Local PDF files known to the adapter, matched by file name; replaced by setListPdf and grown
     * after each successful download.
     */
    private List<File> mListPdf = new ArrayList<>();

    /**
     * Keeps the caller's list itself, so the removals and updates made here change that same list.
     */
    public BookmarksAdapter(Context context, ArrayList<BookmarksData> listItem) {
        this.mContext = context;
        this.mArrayListBookmark = listItem;
        mBookmarksHelper = new BookmarksHelper(context);
    }

    @Override
    public int getCount() {
        return mArrayListBookmark.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from mArrayListBookmark by position, so no item or id is exposed through
        // these two methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the bookmark type to a layout kind: text is 0, photo is 1, video or pdf is 2, and
        // any other type is -1.
        int typeMessages = -1;
        if (mArrayListBookmark.get(position).getType().equals("text")) {
            typeMessages = 0;
        } else if (mArrayListBookmark.get(position).getType().equals("photo")) {
            typeMessages = 1;
        } else if (mArrayListBookmark.get(position).getType().equals("video")
                | mArrayListBookmark.get(position).getType().equals("pdf")) {
            typeMessages = 2;
        }
        return typeMessages;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call builds a new holder and inflates a new row, so the convertView passed in is
        // replaced, not reused.
        BookmarksHolder holder = new BookmarksHolder();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int mViewType = getItemViewType(position);
        switch (mViewType) {
            case 0:
                convertView = inflater.inflate(R.layout.item_bookmarks_text, parent, false);
                holder.mTextViewText = (EmoticonTextView) convertView.findViewById(R.id.bookmark_text);
                holder.mLayoutRoot = (ASRelativeLayout) convertView.findViewById(R.id.item_bookmark_text_root);

                holder.mImageViewDisplay = (ImageView) convertView.findViewById(R.id.bookmarks_profile_display);
                holder.mTextViewName = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_name);
                holder.mTextViewDate = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_date);
                holder.mImageButtonEdit = (ImageButton) convertView.findViewById(R.id.bookmarks_profile_edit);
                // setTag with a key needs a resource id, so the layout id serves as the key for
                // the holder.
                convertView.setTag(R.layout.item_bookmarks_text, holder);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.item_bookmarks_photo, parent, false);
                holder.mLayoutRoot = (ASRelativeLayout) convertView.findViewById(R.id.item_bookmark_photo_root);

                holder.mImageViewPhoto = (ImageView) convertView.findViewById(R.id.bookmarks_photo);
                holder.mImageViewDisplay = (ImageView) convertView.findViewById(R.id.bookmarks_profile_display);
                holder.mTextViewName = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_name);
                holder.mTextViewDate = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_date);
                holder.mImageButtonEdit = (ImageButton) convertView.findViewById(R.id.bookmarks_profile_edit);
                convertView.setTag(R.layout.item_bookmarks_photo, holder);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.item_bookmarks_file, parent, false);
                holder.mLayoutRoot = (ASRelativeLayout) convertView.findViewById(R.id.item_bookmark_file_root);

                holder.mImageViewFileType = (ImageView) convertView.findViewById(R.id.bookmarks_image_file);
                holder.mTextViewFileName = (ASTextView) convertView.findViewById(R.id.bookmarks_file_name);
                holder.mTextViewFileSize = (ASTextView) convertView.findViewById(R.id.bookmarks_file_size);

                holder.mImageViewDisplay = (ImageView) convertView.findViewById(R.id.bookmarks_profile_display);
                holder.mTextViewName = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_name);
                holder.mTextViewDate = (ASTextView) convertView.findViewById(R.id.bookmarks_profile_date);
                holder.mImageButtonEdit = (ImageButton) convertView.findViewById(R.id.bookmarks_profile_edit);
                convertView.setTag(R.layout.item_bookmarks_file, holder);
                break;
        }

        holder.mTextViewName.setText(mArrayListBookmark.get(position).getSenderDisplayName());
        holder.mTextViewDate.setText(convertDateTimeToTimeMessages(mArrayListBookmark.get(position).getChatTime()));
        // 40dp converted to pixels as the avatar's width cap; at a density of 2.0 this gives 80
        // pixels.
        int sizeImage = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources()
                .getDisplayMetrics());
        holder.mImageViewDisplay.setMaxWidth(sizeImage);
        // The empty drawable is the placeholder shown for the avatar.
        ImageHelper.loadImage(mContext, mArrayListBookmark.get(position).getImageUrl(), R.drawable.empty,
                holder.mImageViewDisplay);

        holder.mImageButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPosition is set right after the dialog is shown but before any of its buttons
                // can be pressed, so OK deletes this row.
                showDialogEdit();
                mPosition = position;
            }
        });

        // Repeats the layout kind; for kind 2 it checks again that the type is video or pdf before
        // choosing file handling.
        int messagesType = -1;
        switch (mViewType) {
            case 0:
                messagesType = 0;
                break;
            case 1:
                messagesType = 1;
                break;
            case 2:
                boolean isVideo = mArrayListBookmark.get(position).getType().equals("video");
                isVideo = isVideo | (mArrayListBookmark.get(position).getType().equals("pdf"));
                if (isVideo) {
                    messagesType = 2;
                }
                break;
        }
        switch (messagesType) {
            case 0:
                // The message field holds the bookmark text for text rows.
                setBookmarkText(holder.mTextViewText, mArrayListBookmark.get(position).getMessage());
                // Tapping a text row opens the editor with the full message.
                holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, BookmarksEditActivity.class);
                        intent.putExtra("bookmark_text", mArrayListBookmark.get(position).getMessage());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 1:
                // For photo rows the message field holds the image URL, which is loaded here and
                // passed to the media screen on tap.
                setBookmarkPhoto(holder.mImageViewPhoto, mArrayListBookmark.get(position).getMessage());
                holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SaveMediaActivity.class);
                        intent.putExtra("picture", "picture");
                        intent.putExtra("url", mArrayListBookmark.get(position).getMessage());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:
                setBookmarkFile(holder.mImageViewFileType, holder.mTextViewFileName, holder.mTextViewFileSize,
                        mArrayListBookmark.get(position));
                holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Video rows open the media screen with the message URL; PDF rows are
                        // handled locally or downloaded.
                        if (mArrayListBookmark.get(position).getType().equals("video")) {
                            Intent intent = new Intent(mContext, SaveMediaActivity.class);
                            intent.putExtra("video", "video");
                            intent.putExtra("url", mArrayListBookmark.get(position).getMessage());
                            mContext.startActivity(intent);
                        } else if (mArrayListBookmark.get(position).getType().equals("pdf")) {
                            // checkPdfFile also sets mIndexFilePdf, which the next line uses to
                            // pick the file.
                            boolean check = checkPdfFile(mArrayListBookmark.get(position).getFileName());
                            if (check) {
                                intentOpenFilePdf(mListPdf.get(mIndexFilePdf));
                            } else {
                                // Parameters are, in order, the download URL kept in the message
                                // field, the row position as a string and the stored file name;
                                // doInBackground reads them by these indexes.
                                new DownloadFile().execute(mArrayListBookmark.get(position).getMessage(),
                                        Integer.toString(position),
                                        mArrayListBookmark.get(position).getFileName());
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Parses chatTime with the pattern yyyy-MM-dd HH:mm:ss and writes it as MMM dd, yyyy with
     * English month names; if parsing fails the input is returned unchanged.
     */
    private String convertDateTimeToTimeMessages(String chatTime) {
        try {
            String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
            String NEW_FORMAT = "MMM dd, yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(OLD_FORMAT, Locale.ENGLISH);
            Date oldDate = simpleDateFormat.parse(chatTime);
            simpleDateFormat.applyPattern(NEW_FORMAT);
            chatTime = simpleDateFormat.format(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return chatTime;
    }

    /**
     * Does nothing when either the text or the view is null; otherwise sets the text, makes links
     * tappable unless the view has link clicks turned off, and then schedules the See More check.
     */
    private void setBookmarkText(EmoticonTextView textView, String text) {
        if (text != null && textView != null) {
            textView.setEmoText(text);
            final MovementMethod movementMethod = textView.getMovementMethod();
            // Only swaps in LinkMovementMethod when another method, or none, is set, so an
            // existing link method is kept.
            if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                    && textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            handlerSeeMore(textView, text);
        }
    }

    private void setBookmarkPhoto(ImageView imageView, String mediaUrl) {
        ImageHelper.loadImage(mContext, mediaUrl, R.drawable.empty, imageView, 1000, 1000);
    }

    private void setBookmarkFile(ImageView imageView, ASTextView fileName, ASTextView fileSize, BookmarksData
            bookmarksData) {
        if (fileName != null && fileSize != null) {
            String fileNameString = bookmarksData.getFileName();
            fileName.setText(fileNameString);
            fileSize.setText(convertFileSize(bookmarksData.getFileSize()));
            if (bookmarksData.getType().equals("video")) {
                imageView.setImageResource(R.drawable.ic_video);
            } else if (bookmarksData.getType().equals("pdf")) {
                imageView.setImageResource(R.drawable.ic_file);
            }
        }
    }

    /**
     * Waits 100 ms so the text view has a layout to measure; with three or more lines the text is
     * cut, otherwise it is set again in full. Any exception is printed and the text stays as set
     * before.
     */
    private void handlerSeeMore(final EmoticonTextView textView, final String text) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (textView.getLayout().getLineCount() >= 3) {
                        setTextSeeMore(textView, text);
                    } else {
                        textView.setEmoText(text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Keeps lines one and two in full and judges the third: if it is over 20 characters its first
     * 20 are kept and mSeeMore added, so a 35-character third line becomes 20 characters plus "...
     * See More"; if it holds a newline it is cut there, and a third line that is only a newline
     * adds nothing before the suffix; otherwise the full text stays.
     */
    private void setTextSeeMore(final EmoticonTextView textView, final String text) {
        // Layout line offsets are used directly as indexes into text to take the third line and
        // everything before it.
        String lastLine = text.substring(textView.getLayout().getLineStart(2), textView
                .getLayout().getLineEnd(2));
        String textLine1 = text.substring(0, textView.getLayout().getLineStart(2));
        if (lastLine.length() > 20) {
            String textCut = textLine1 + lastLine.substring(0, 20) + mSeeMore;
            textView.setEmoText(setUpSeeMore(textCut));
        } else if (lastLine.contains("\n")) {
            String textCut;
            if (lastLine.equals("\n")) {
                textCut = textLine1 + mSeeMore;
            } else {
                int position = lastLine.indexOf("\n");
                textCut = textLine1 + lastLine.substring(0, position) + mSeeMore;
            }
            textView.setEmoText(setUpSeeMore(textCut));
        } else {
            textView.setEmoText(text);
        }
        // The full text, not the cut one, goes to the editor when the text is tapped.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call edit bookmarks activity
                Intent intent = new Intent(mContext, BookmarksEditActivity.class);
                intent.putExtra("bookmark_text", text);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Colors the last mSeeMore.length() - 3 characters, 12 - 3 = 9, so " See More" turns blue and
     * the dots keep the text color; text must end with mSeeMore for this to line up.
     */
    private SpannableStringBuilder setUpSeeMore(String text) {
        SpannableStringBuilder spanSeeMore = new SpannableStringBuilder(text);
        spanSeeMore.setSpan(new ForegroundColorSpan(Color.BLUE), text.length() - (mSeeMore.length() - 3), text
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanSeeMore;
    }

    /**
     * Reads size as a byte count, where a non-numeric value throws NumberFormatException, and
     * picks the unit from its megabyte value: "3145728" is 3.0 MB and gives "Size: 3.00MB";
     * "524288" is 0.5 MB, so it is redone as whole kilobytes by integer division, 512, giving
     * "Size: 512KB"; "500" gives "Size: 0KB"; "0" gives the unknown label.
     */
    private String convertFileSize(String size) {
        float x = (float) Long.parseLong(size) / (1024 * 1024);
        String fileSize = "";
        if (x != 0) {
            if (x < 1) {
                x = Long.parseLong(size) / 1024;
                fileSize = "Size: " + String.format("%.0f", x) + "KB";
            } else {
                fileSize = "Size: " + String.format("%.2f", x) + "MB";
            }
        } else {
            fileSize = "Size: Unknown File Size";
        }
        return fileSize;
    }

    /**
     * Asks for delete confirmation; on OK the bookmark at mPosition is deleted through the helper,
     * removed from the list and the rows are redrawn. The other two buttons do nothing here.
     */
    private void showDialogEdit() {
        DialogUtils.confirmDialog(mContext, R.string.confirm_delete_bookmarks, R.string.ok, R.string.cancel, new
                OnClickDialogListener() {
                    @Override
                    public void onClickDialogNatural() {

                    }

                    @Override
                    public void onClickDialogConfirm() {
                        // Deletes from storage first, while the item is still in the list and its
                        // id can be read.
                        mBookmarksHelper.delete(mArrayListBookmark.get(mPosition).getBookmarkId());
                        mArrayListBookmark.remove(mPosition);
                        // Redraws the list so rows after the removed one take their new positions.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onClickDialogCancel() {

                    }
                });
    }

    /**
     * Dialog button handler: which 0 asks for delete confirmation of the bookmark at mPosition,
     * which 1 closes the dialog, and other values do nothing.
     */
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                DialogUtils.confirmDialog(mContext, R.string.confirm_delete_bookmarks, R.string.ok, R.string.cancel,
                        new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {

                            }

                            @Override
                            public void onClickDialogConfirm() {
                                mBookmarksHelper.delete(mArrayListBookmark.get(mPosition).getBookmarkId());
                                mArrayListBookmark.remove(mPosition);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onClickDialogCancel() {
                                // Cancel in the confirmation also closes the dialog that opened
                                // it.
                                dialog.dismiss();
                            }
                        });
                break;
            case 1:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Views of one row; fields that the row's layout does not have stay null, such as the photo
     * view in a text row.
     */
    public class BookmarksHolder {

        public ASRelativeLayout mLayoutRoot;
        public ImageView mImageViewDisplay;
        public EmoticonTextView mTextViewText;
        public ImageView mImageViewPhoto;
        public ImageView mImageViewFileType;
        public ASTextView mTextViewFileName;
        public ASTextView mTextViewFileSize;
        public ASTextView mTextViewName;
        public ASTextView mTextViewDate;
        public ImageButton mImageButtonEdit;
    }

    /**
     * Downloads one PDF off the UI thread; onPostExecute either records and opens the file or
     * shows it through an online viewer.
     */
    private class DownloadFile extends AsyncTask<String, Long, Boolean> {

        private String fileUrl;
        private String fileName;
        private FileDownloader fileDownloader;
        private ProgressDialog progressDialog;
        private int indexFile;

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable progress dialog; FileDownloader is given it before the
            // download starts.
            progressDialog = ProgressDialog.show(mContext, "Downloading", "please wait", true, true);
            progressDialog.show();
            fileDownloader = new FileDownloader();
            fileDownloader.setProgressDialog(progressDialog);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            fileUrl = strings[0];
            // Row position of the tapped bookmark, used after the download to update that list
            // entry.
            indexFile = Integer.parseInt(strings[1]);
            fileName = strings[2];
            String extStorageDirectory = EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(mContext);
            // Files are saved in a "pdf" folder under the download path; mkdir creates only that
            // last folder.
            File folder = new File(extStorageDirectory, "pdf");
            if (!folder.exists()) {
                folder.mkdir();
            }
            return fileDownloader.downloadFile(fileUrl, folder, fileName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                // Name and size are taken from the file on disk and written to both the stored
                // bookmark and the row.
                File file = fileDownloader.getFile();
                mBookmarksHelper.updateBookmarkPdf(mArrayListBookmark.get(indexFile).getBookmarkId(),
                        file.getName(), Long.toString(file.length()));
                mArrayListBookmark.get(indexFile).setFileName(file.getName());
                mArrayListBookmark.get(indexFile).setFileSize(Long.toString(file.length()));
                notifyDataSetChanged();

                //open file
                intentOpenFilePdf(fileDownloader.getFile());

                //add new file into list
                mListPdf.add(fileDownloader.getFile());
            } else {
                // On failure the file URL is shown in SocialActivity through the Google Docs
                // viewer, titled "PDF".
                Intent intentSocial = new Intent(mContext, SocialActivity.class);
                intentSocial.putExtra("title", "PDF");
                String loadingUrl = "http://docs.google.com/gview?embedded=true&url=" + fileUrl;
                intentSocial.putExtra("url", loadingUrl);
                mContext.startActivity(intentSocial);
            }
            // The progress dialog is dismissed in both outcomes.
            progressDialog.dismiss();
        }
    }

    /**
     * Replaces the whole list rather than merging; later downloads are added to this same list
     * object.
     */
    public void setListPdf(List<File> listFile) {
        this.mListPdf = listFile;
    }

    /**
     * Linear search by exact file name; on the first match it stores the index in mIndexFilePdf
     * and returns true. A null list gives false.
     */
    private boolean checkPdfFile(String name) {
        if (mListPdf != null) {
            for (int i = 0; i < mListPdf.size(); i++) {
                if (mListPdf.get(i).getName().equals(name)) {
                    mIndexFilePdf = i;
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * PdfViewActivity receives the file's absolute path under the "path_file" extra.
     */
    private void intentOpenFilePdf(File file) {
        Intent i = new Intent(mContext, PdfViewActivity.class);
        i.putExtra("path_file", file.getAbsolutePath());
        mContext.startActivity(i);
    }
}
