/*
 * Shows a PDF chat message as an icon inside a coloured bubble, uploads outgoing PDFs and handles
 * the actions on a received one. setPDF styles the row's layout and wires its listeners. A tap
 * passes the media URL to the chat listener, and a long press stores the message and opens an
 * options dialog whose choice comes back through onClick(DialogInterface,int). setLoadingProgress
 * starts an upload: it fetches and caches an encoded CDN key when none is cached, uploads the file
 * while driving a progress bar and close button, and on success sends the short URL over
 * ChatSocket and notifies the adapter. The current conversation, position, progress bar and close
 * button live in fields, so each call to setLoadingProgress replaces the references the upload
 * callbacks read.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.PdfViewActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.httpservices.CDNHttpService;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.listener.StatusMessage;
import com.talsaria.iotalk.egg.parsers.ParserUtil;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.FileDownloader;
import com.talsaria.iotalk.egg.utils.ImageScaler;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own dialog click listener, so the long-press dialog's item index arrives in
 * onClick below.
 */
public class ChatPDFView implements StatusMessage, DialogInterface.OnClickListener {
	private Context                mContext;
	private Activity               mAct;
	private OnChatListerner        mOnChatListerner;
	private ProgressBar            mProgressPercent;
	private ConversationData       mConversationData;
    String                         TAG = "ChatPDFView";
    private Bitmap                 bitmapThumbnail;
    private CoreChatAdapter        mCoreChatAdapter;
    private int                    mPosition;
    private CDNHttpService         mService;
    private ImageView              mCloseButton;
    /**
     * Set by the close button so that a completion arriving after cancel does not send the
     * message; reset when each upload starts and after a completion is suppressed.
     */
    private boolean                isCancel;
    /**
     * Encoded key cached after the first successful fetch; later uploads from this instance reuse
     * it without a key request.
     */
    private String                 mApiKey;
    
    /**
     * Message picked by the last long press; every dialog action reads it, so it must be set
     * before the dialog is shown.
     */
    private ConversationData       seletedConversation;
    /**
     * Shared by showProgressDialog and DownloadFile; null means no dialog has been created since
     * the last dismiss.
     */
    protected ProgressDialog progressDialog;
    /**
     * Message text copied when "save" is chosen; DownloadFile parses it as "fileName|size".
     */
    private String saveMsg;

	/**
	 * mOnChatListerner stays unset until setChatListener is called, and the tap handler depends on
	 * it.
	 */
	public ChatPDFView(Context context, HashMap<String, Bitmap> thumbnailCache,
			Activity act, CoreChatAdapter coreAdapter) {
		this.mContext = context;
		this.mAct = act;
		this.mCoreChatAdapter = coreAdapter;
	}
	
	public void setPDF(LinearLayout layout, final String mediaUrl,final String id,
					   final String channel, int width,boolean isSend, final ConversationData data, boolean enableOnLongClick, String message){
		setBackgroundView(layout, channel, isSend);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final ImageView imageViewPdf =(ImageView) LayoutInflater.from(mContext).inflate(R.layout.chat_imageview,null);
	    imageViewPdf.setLayoutParams(params);
	    imageViewPdf.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageViewPdf.setImageResource(R.drawable.ic_pdf);
	    
	    // Clearing the children ensures that a reused row layout shows only the PDF icon and no
	    // views from an earlier message.
	    layout.removeAllViews();
	    layout.addView(imageViewPdf);
	    
	    setOnClickPdf(imageViewPdf,mediaUrl,enableOnLongClick,data);
	}
	
	public void setChatListener(OnChatListerner listener) {
		mOnChatListerner = listener;
	}
	
	/**
	 * The channel is trimmed and compared without case, so " Mobile " with isSend true gives the
	 * green right bubble; any other channel gives a blue one.
	 */
	private void setBackgroundView(LinearLayout layout, String sendDevice,
			boolean isSend) {
		// green bubbles for messages from mobile, blue otherwise
		if (sendDevice.toString().trim().equalsIgnoreCase("mobile")) {
			if (isSend) {
				layout.setBackgroundResource(R.drawable.chat_bubble_green_right);
			} else {
				layout.setBackgroundResource(R.drawable.chat_bubble_green_left);
			}
		} else {
			if (isSend) {
				layout.setBackgroundResource(R.drawable.chat_bubble_blue_right);
			} else {
				layout.setBackgroundResource(R.drawable.chat_bubble_blue_left);
			}
		}
	}
	
	private void setOnClickPdf(ImageView imageView, final String mediaUrl
			,final boolean enableOnLong,final ConversationData conversationData) {
		// When long press is disabled, both listeners are cleared so that a recycled view does not
		// keep handlers from an earlier row.
		if(enableOnLong){
			imageView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mOnChatListerner.onOpenPDF("pdf", mediaUrl);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
	
				@Override
				public boolean onLongClick(View v) {
					// The dialog callback has no reference to the message, so it is stored here
					// first.
					seletedConversation = conversationData;
					showLongClickTextDialog();
					// Returning true consumes the press, so the tap handler does not also fire.
					return true;
				}
			});
		}else{
			imageView.setOnClickListener(null);
			imageView.setOnLongClickListener(null);
		}
	}
	
	public void setLoadingProgress(CoreChatAdapter coreChatAdapterProess, ConversationData data, ProgressBar pgPercent,
			ImageView closeButton,int position, PullToRefreshListView pullToRefresh) {
		
		// The adapter is updated, then the views and data are stored before the upload starts,
		// because the upload callbacks read these fields later.
		coreChatAdapterProess.updateProgressById(data.getMsgId());
		mProgressPercent = pgPercent;
		mCloseButton = closeButton;
        mPosition = position;
        mCoreChatAdapter=coreChatAdapterProess;
        
		mProgressPercent.setVisibility(View.VISIBLE); 
		mConversationData = data;
		uploadImageToServer(mConversationData.getMediaUrl(),mConversationData.getSubject());
	}
	
	public Bitmap scaleImage(Bitmap bm) throws FileNotFoundException {
		final int IMAGE_MAX_WIDTH = 960;
		final int IMAGE_MAX_HEIGHT = 1140;
		return ImageScaler.scaleFromBitmap(bm, IMAGE_MAX_WIDTH, IMAGE_MAX_HEIGHT);
	}
	
	/**
	 * The upload finishes later through callbacks; the returned 1 does not reflect its outcome.
	 */
	private long uploadImageToServer(String path,String name) {
		getApiKeyForUploadCDN(path,name);
		return 1;
	}
	
	private void getApiKeyForUploadCDN(final String path,final String name){
		// reuse the cached key when one was already fetched
		if(mApiKey != null && mApiKey.length() > 0){
			uploadToCDN(path,mApiKey,name);
		}else {
			final CDNHttpService service = new CDNHttpService();
			service.setServiceResponseHandler(new OnHttpResponse() {
			    @Override
			    public void onFail(Throwable throwable, String s) {
				     SendLog.getInstance(mAct.getApplicationContext()).sendError
					 ("UploadFile", "throwable : " + throwable.getCause() + " , content : " + throwable.getMessage());
				     // A failed key request is reported to the adapter as an upload failure for
				     // the stored conversation and position.
				     mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
			    }
	
			    @Override
			    public void onComplete(String jsonString) {
			    	try {
	    				JSONObject jObj = new JSONObject(jsonString);
	    				// The response is expected as {"data":{"key":...}}; the data value is read
	    				// as a string and parsed again.
	    				JSONObject dataJson = new JSONObject(ParserUtil.getString(jObj, "data"));
	    				String keyEncode = ParserUtil.getString(dataJson, "key");
	    				// The fetched key with a fixed suffix appended is encoded by the service
	    				// and cached before the upload, so the next upload skips the request.
	    				mApiKey = service.encode(keyEncode+"YOUR_CDN_KEY_SALT");
	    				uploadToCDN(path,mApiKey,name);
	    			} catch (JSONException e) {
				
	    				// A malformed key response is only logged; no upload starts and the
	    				// adapter is not told.
	    				e.printStackTrace();
	    			}
			    }
		    });

		    service.getKeyCDN();
		}
	}
	
	private void uploadToCDN(final String path,final String key,final String name){
		// The media URL holds a local path here; the file's name and length go into the sent
		// message.
		final File pdf=new File(path);
		isCancel = false;
		// The service is kept in a field so that the close button can cancel this request.
		mService = new CDNHttpService();
		// set api callback function
		mService.setServiceResponseHandler(new OnHttpResponse() {
	
			@Override
			public void onFail(Throwable error, String content) {
				SendLog.getInstance(mAct.getApplicationContext()).sendError("UploadFile",
						"throwable : " + error.getCause() + " , content : " + error.getMessage());
				Log.e(TAG, "Upload failed", error.getCause());
				mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
				mCloseButton.setVisibility(View.GONE);
			}
	
			@Override
			public void onComplete(String result) {
	
				try {
					JSONObject jObjTest = new JSONObject(result);
					JSONObject dataJson1 = new JSONObject(ParserUtil.getString(jObjTest, "data"));
					// The uploaded file's address is read from data.short_url and becomes the
					// message's media URL.
					final String mediaUrl = ParserUtil.getString(dataJson1, "short_url");
					boolean isGroup;
					// An action type of "send_pm" (trimmed, any case) marks a private message;
					// every other type is sent as a group message.
					if (mConversationData.getActionType().trim().equalsIgnoreCase("send_pm")) {
						isGroup = false;
					} else {
						isGroup = true;
					}
					if (!isCancel) {
						// The message body is "name|length", for example "report.pdf|20480", which
						// is the same format DownloadFile later splits.
						ChatSocket.getInstance().sendMessage(
								isGroup, 
								mConversationData.getMsgId(), 
								mConversationData.getReceiverId(), 
								mConversationData.getReceiverId(), 
								pdf.getName()+"|"+pdf.length(),
								"pdf", 
								mediaUrl);
	
						mCoreChatAdapter.onUploadFinish(mPosition);
	
					} else {
						// upload was cancelled
						isCancel = false;
					}
					// The close button is hidden whether the message was sent or the completion
					// was suppressed.
					mCloseButton.setVisibility(View.GONE);
	
				} catch (JSONException e) {
	
					e.printStackTrace();
				}
			}
	
			@Override
			public void onStart(long totalSize) {
				super.onStart(totalSize);
				// The close button appears only once the upload starts; its tap cancels the
				// request, flags the cancel and reports the message as failed.
				mCloseButton.setVisibility(View.VISIBLE);
				mCloseButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						mService.cancelRequests();
						isCancel = true;
						mCoreChatAdapter.onUploadFailByOne(mConversationData, mPosition);
						mCloseButton.setVisibility(View.GONE);
					}
				});
				mProgressPercent.setProgress(0);
			}
	
			@Override
			public void onProgress(float progress) {
				super.onProgress(progress);
				float fx;
				int x;
				// The progress is a fraction scaled to a percent and truncated: 0.427 gives 42.7
				// and then 42.
				fx = progress * 100;
				x = (int) fx;
				
				mProgressPercent.setProgress(x);
			}
		});

		mService.uploadCNDForPDF(pdf, key,name);
	}
	
	private void showLongClickTextDialog() {
		// The item order in the string array must match the case indexes in onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(mContext.getString(R.string.dialog_select_option))
				.setItems(
						mContext.getResources()
								.getStringArray(R.array.text_long_click_dialog_pdf_view), this)
				.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:// open
			
				// The app folder on external storage is created first; if mkdir fails, nothing is
				// downloaded.
				File folder = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.app_name));
				boolean success = true;
				if (!folder.exists()) { success =folder.mkdir();}
				if (success) {
				AsyncHttpClient client = new AsyncHttpClient();
				// The whole response is held in memory as a byte array and written in one call.
				client.get(seletedConversation.getMediaUrl(), new AsyncHttpResponseHandler() {
				    @Override
				    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
				    super.onPreProcessResponse(instance, response);
				    }
				    @Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody ) {
				    	try {
				    	    File directory = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getResources().getString(R.string.app_name)+"/pdf/");
				    	    if (!directory.exists())directory.mkdirs();
							// Each opened PDF is written to the same test.pdf path, replacing the
							// previous one, before the viewer is started with that path.
							File file = new File(Environment.getExternalStorageDirectory() + File.separator + mContext.getResources().getString(R.string.app_name)+"/pdf/"+"test.pdf");
							FileOutputStream fos=new FileOutputStream(file);
					        try {
					            fos.write(responseBody);
					        } finally {
					            fos.close();
					        }
					        
					        Intent i = new Intent(mContext, PdfViewActivity.class);
					        i.putExtra("path_file", file.getAbsolutePath());
					        // This flag lets startActivity work when mContext is not an Activity.
					        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        mContext.startActivity(i);
				    	} 
				    	catch (Exception e) {
				    	    e.printStackTrace();
				    	}
				    }
				
				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				    	// A failed download only shows a toast; no file is written.
				    	Toast.makeText(mContext, "Open Fail", Toast.LENGTH_LONG).show();
				    }
				
				    @Override
				    public void onProgress(long bytesWritten, long totalSize) {
				    super.onProgress(bytesWritten, totalSize);
				 
				    }
				});
			}
			break;
			
		case 1://saveFile
				// The text is captured on the UI thread before the background task reads it.
				saveMsg=seletedConversation.getMsg();
			new DownloadFile().execute(seletedConversation.getMediaUrl());
			break;
			
		case 2:// Forward
			mCoreChatAdapter.setForwardMode(true, seletedConversation);
			break;
			
		case 3:// Bookmark
			mCoreChatAdapter.saveBookmark(seletedConversation, true);
			break;
			
		case 4:// Cancel
			dialog.dismiss();
			break;
		default:
			break;
		}

	}
	
	public void showProgressDialog(String title,String message,boolean cancelable){
	    // An existing dialog is reused; a new one is created only after a dismiss has set the
	    // field back to null.
	    if( null == progressDialog ){
	    	progressDialog = ProgressDialog.show(mAct, title, message, true, cancelable);
	    }
	    
	    progressDialog.show();
	 }
	 
	public void dismissProgressDialog(){
		// Only a showing dialog is dismissed and cleared; a created but hidden dialog stays in the
		// field.
		if( isProgressDialogShowing() ){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	 
	public boolean isProgressDialogShowing(){
		if( null != progressDialog )
			return progressDialog.isShowing();
		else
			return false;
	 }
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background download, showing
	 * and then dismissing the shared progress dialog.
	 */
	private class DownloadFile extends AsyncTask<String,Boolean,Boolean>{
		private FileDownloader loader;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Downloading","please wait",true);
			loader = new FileDownloader();
			// The loader gets the dialog only when one exists, so that it can report progress on
			// it.
			if(progressDialog!=null) loader.setProgressDialog(progressDialog);
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			String fileUrl = urls[0];
			String extStorageDirectory= EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(mAct);
			
		    File folder = new File(extStorageDirectory+"/pdf");
		    if (!folder.exists())folder.mkdirs();
		    // message holds "fileName|size"
		    String[] str=saveMsg.split("\\|");
		    String fileName = str[0];
		    try {
		    	// The resolved file's parent must be the pdf folder itself; a name such as
		    	// "../x.pdf" or "a/b.pdf" resolves elsewhere and returns false without
		    	// downloading.
		    	File target = new File(folder, fileName).getCanonicalFile();
		    	if (!folder.getCanonicalFile().equals(target.getParentFile())) return false;
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	return false;
		    }
			// The loader's boolean result decides which toast onPostExecute shows.
			return loader.downloadFile(fileUrl,folder,fileName);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)Toast.makeText(mAct, "File Saved", Toast.LENGTH_LONG).show();
			else Toast.makeText(mAct, "Save Fail", Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			super.onPostExecute(result);
		}
	}
}
