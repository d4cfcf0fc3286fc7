/*
 * Builds the chat input bar and manages the panel under it: the text field, the send button, and
 * one pager that shows particle words, emoticons or sticker pages, plus an extra-media panel and a
 * video upload progress panel. The page builders fill the shared viewsList, initDot adds one dot
 * per page, and MyPagerAdapter reads that same list, so every switch rebuilds the list, then the
 * dots, then resets the adapter. A keyboard state value decides which panel is visible, and
 * setKeyboardState is the only place that changes it. Picked videos are read into memory and
 * uploaded in two steps: the code first asks for a CDN key, then uploads with it. Results go back
 * to the host through OnChatListerner.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BaseChatActivity;
import com.talsaria.iotalk.egg.activities.ImagePickerActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.PDFBrowseFileActivity;
import com.talsaria.iotalk.egg.activities.SpecialVdoActivity;
import com.talsaria.iotalk.egg.activities.StickerActivity;
import com.talsaria.iotalk.egg.activities.MusicLibraryActivity;
import com.talsaria.iotalk.egg.activities.TVLibraryActivity;
import com.talsaria.iotalk.egg.activities.VideoPickerActivity;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.httpservices.CDNHttpService;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.listener.OnPagerItemClickedListener;
import com.talsaria.iotalk.egg.parsers.ParserUtil;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.FileUtils;
import com.talsaria.iotalk.egg.utils.ImageScaler;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.WriterReadFile;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASImageButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a BaseChatActivity, because onAttach and onCreate cast the host to that
 * type. Text, stickers and media leave through the OnChatListerner set by setOnMessageListener.
 * Most click paths call it without a null check, so it has to be set before the user touches the
 * bar.
 */
public class ChatBottomBarFragment extends Fragment implements OnClickListener {

    public static final String TAG = "ChatBottomBarFragment";
    private static final int RC_SELECT_PICTURE = 100;
    private static final int RC_SELECT_VIDEO = 101;
    private ImageButton btBottomParticle, btnBottomShop, btnBottomEmo, btnBottomStick;
    private ASButton btnSend;
    private ASImageButton btnAdd, btnEmoStick;
    private Button btnCancelRetry;
    private EditText edtChat;
    private ViewPager viewPager;
    private LinearLayout rootGallery, rootDot, chatLine, llForwardLayout;
    private TableLayout rootExtraFeature;
    /**
     * Number of emoticon cells per row. onCreate and the emoticon tab reset it to the screen width
     * divided by sizeIcon, and each initEmoticon call then lowers it by one.
     */
    private float perRow = 8;
    /**
     * Page count of the last emoticon build. The particle and sticker builders use their own local
     * counts and leave this field as it is.
     */
    private int totalPage = 0;
    private int screenWidth, screenHeight;
    private MyPagerAdapter myPagerAdapter;
    private ASButton btForward, btForwardCancel;
    /**
     * Fills viewsList with pages of 3 by 3 text buttons, one per particle word. Clicking a button
     * sends its word as a message, followed by a space. Cells past the end of the list are still
     * added but left invisible, so the last page keeps the full grid.
     */
    private void initParticleView(String[] listName){
        viewsList.clear();
        int perRowParticle = 3;
        int rowofPage =3;
        // Integer division runs before the rounding. With 20 words, 20 / 9 gives 2, and the
        // remainder check below raises that to 3 pages.
        double result = Math.round(listName.length / 9);
        int totalPage = (int) result;
        if (listName.length % 9 != 0) {
            totalPage = totalPage + 1;
        }

        int index = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        for (int i = 0; i < totalPage; i++) {
            LinearLayout rootView = new LinearLayout(fragAct);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER_VERTICAL;
            rootView.setOrientation(LinearLayout.VERTICAL);
            viewsList.add(rootView);

            for (int j = 0; j < rowofPage; j++) {
                LinearLayout root_row = new LinearLayout(fragAct);
                root_row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER_VERTICAL;
                root_row.setLayoutParams(params);
                rootView.addView(root_row);

                // index runs across all pages, so with 20 words the third page shows words 18 and
                // 19 and seven invisible buttons.
                for (int k = 0; k < perRowParticle; k++) {
                    ASButton particleBt = new ASButton(getActivity());
                    // The font is loaded from assets again for each button, before any text is
                    // set.
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TLight.ttf");
                    particleBt.setTypeface(tf);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1);
                    // All sizes are in dp converted to pixels. On a density of 3, 90dp gives 270
                    // px, used as both the minimum and the maximum size.
                    float density = getResources().getDisplayMetrics().density;
                    particleBt.setBackgroundResource(R.drawable.bt_chat_send);
                    imgParams.setMargins(2, 2, 2, 2);
                    particleBt.setLayoutParams(imgParams);
                    particleBt.setMinimumWidth((int) (90f * density));
                    particleBt.setMinimumHeight((int) (90f * density));
                    particleBt.setMaxHeight((int) (90f * density));
                    particleBt.setMaxWidth((int) (90f * density));

                    if (index < listName.length) {
                        particleBt.setTag(listName[index]);
                        particleBt.setText(listName[index]);
                        particleBt.setTypeface(particleBt.getTypeface(), Typeface.BOLD);
                        particleBt.setTextColor(Color.parseColor("#ffffff"));
                        particleBt.setTextColorFromResource(getActivity(), "tv_color_button_send");
                        root_row.addView(particleBt);
                        // The word goes out only when both listeners are set. Sending then empties
                        // the text field and closes every panel and the soft keyboard through
                        // hideKeyboards.
                        particleBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pagerItemlistener != null) {
                                    String tag = v.getTag()+" ";

                                    if (onSendMessageListener != null) {
                                        onSendMessageListener
                                                .onSendMessage(
                                                        "message",
                                                        tag);
                                        edtChat.setText("");
                                        hideKeyboards();
                                    }
                                }
                            }
                        });
                        index++;
                    } else {
                        // Filler buttons have no tag and no click listener. They only hold the
                        // grid shape.
                        particleBt.setVisibility(View.INVISIBLE);
                        root_row.addView(particleBt);
                    }
                }
            }
        }
    }
    /**
     * Width in pixels of one emoticon column, found once in onCreate from the screen width and
     * perRow.
     */
    private int column_w = 0;
    private float density = 1;
    /**
     * Emoticon cell size, 50dp. onCreate turns it into pixels by multiplying by the density.
     */
    private int sizeIcon = 50;
    private LayoutInflater inflater;
    private RelativeLayout rootEmo, rootUploadProgress;
    /**
     * Folder id of the sticker set that the sticker tab button opens, added to
     * SharedInfo.PATH_STICKER.
     */
    private String idDefaultSticker = "1";
    private ImageView imgPreviewPicture;
    private View view;
    private BaseChatActivity fragAct;
    /**
     * Pages shown by the pager. Every builder clears and refills this list, and MyPagerAdapter
     * takes its count and its views from it.
     */
    private ArrayList<View> viewsList;

    /**
     * Size limit handed to the video picker: 128 * 1024 * 1024 = 134217728 bytes.
     */
    protected long MAX_VIDEO_SIZE = 128 * 1024 * 1024;
    /**
     * True from the upload's onStart until it finishes or the user cancels it. It decides whether
     * the extra panel shows the media grid or the progress view, and whether a late upload result
     * is still sent.
     */
    private boolean isUploading = false;

    private ProgressBar pgPercent;
    /**
     * File name and byte length joined by a bar, for example "clip.mp4|2048". It is sent together
     * with the uploaded video's URL.
     */
    private String mNameSize;
    // the video being uploaded, kept for a retry
    private InputStream mUploadStream;
    /**
     * CDN key. Once it is non-empty, getApiKeyForUploadCDN uploads at once and skips the key
     * request.
     */
    private String mApiKey;
    private RelativeLayout rootAll;
    /**
     * Last bitmap placed in the preview image, either a rotated photo or a video thumbnail.
     */
    private Bitmap bitmapThumbnail;

    private OnChatListerner onSendMessageListener;
    private OnPagerItemClickedListener pagerItemlistener;
    /**
     * Declared for later use. Nothing in this class reads or writes it.
     */
    private long idRequest;
    /**
     * Static and public, so it is shared by every instance. Both video options set it to true just
     * before the picker starts.
     */
    public static boolean IS_SELECT_VIDEO = false;
    private String[] particleWordingArray;

    /**
     * Keeps the host as a BaseChatActivity for the page builders and dialogs. A host of any other
     * type makes this cast throw.
     */
    @Override
    public void onAttach(Context activity) {
        fragAct = (BaseChatActivity) activity;
        super.onAttach(activity);
    }

    private boolean mIsGroup;
    /**
     * When true, findViewID hides the add button, so the extra media panel cannot be opened.
     */
    private boolean mIsExlusive;

    public ChatBottomBarFragment() {
    }

    /**
     * Takes the group and exclusive flags as plain fields. Neither is written to a Bundle.
     */
    public ChatBottomBarFragment(boolean isGroup, boolean isExcluive) {
        mIsGroup = isGroup;
        mIsExlusive = isExcluive;
    }

    /**
     * Works out screen metrics and grid sizes before any view exists. Later code depends on these
     * values: sizeIcon and perRow set the emoticon grid, and the particle word array feeds the
     * first page set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewsList = new ArrayList<View>();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = getResources().getDisplayMetrics().density;
        // 50dp becomes pixels. With a density of 3, sizeIcon goes from 50 to 150.
        sizeIcon = (int) (sizeIcon * density);
        // The division is done on ints and then stored as a float. A width of 1080 px with
        // sizeIcon 150 gives 7, not 7.2.
        perRow = screenWidth / sizeIcon;

        // Divides by the float perRow. 1080 / 7.0 gives 154.28, which is stored as 154.
        column_w = (int) (screenWidth / perRow);

        fragAct = ((BaseChatActivity) getActivity());
        particleWordingArray = this.getResources().getStringArray(R.array.particle_wording);
    }

    /**
     * Inflates the layout and wires the views. It builds the emoticon pages and the sticker tabs
     * through updateItemSticker, then rebuilds the pager with particle pages, so the particle tab
     * is the one shown first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_bottom, container,
                false);
        // Kept for updateItemSticker, which inflates one tab view per sticker set.
        this.inflater = inflater;
        findViewID();
        // A touch on the text field tells the host that the bar changed and switches to the text
        // state, which closes any open panel and shows the soft keyboard.
        edtChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onSendMessageListener.onSwitchChatBar();
                setKeyboardState(KEYBOARD_TEXT);
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        // Each page change moves the active dot, so the dot row must have one child per page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showActiveDot(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs before myPagerAdapter exists. On this first call the pager gets a null adapter, and
        // the null check inside updateItemSticker skips the notify.
        updateItemSticker();
        // Replaces the emoticon pages just built with particle pages. The dots and the adapter
        // below then follow that new list.
        initParticleView(particleWordingArray);
        initDot();
        showActiveDot(0);
        setActiveBackground(btBottomParticle);
        edtChat.requestFocus();
        // The adapter is created only once and reused. Each page switch only refills viewsList and
        // sets the same adapter again.
        myPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        myPagerAdapter.notifyDataSetChanged();
        return view;
    }

    public void setEnableSendButton(boolean isEnable) {
        btnSend.setEnabled(isEnable);
    }

    /**
     * Enables or disables the text field, the add, emoticon and send buttons together, and swaps
     * the hint between the normal and the blocked text.
     */
    public void setEnableEditChat(boolean isEnable) {
        edtChat.setEnabled(isEnable);
        btnAdd.setEnabled(isEnable);
        btnEmoStick.setEnabled(isEnable);
        btnSend.setEnabled(isEnable);
        if (isEnable) {
            edtChat.setHint(getString(R.string.chat_message_hint));
        } else {
            edtChat.setHint(getString(R.string.chat_message_block_hint));
        }
    }

    public void setTextSend(boolean status) {
    }

    /**
     * Looks up every view in the inflated layout, sends all button clicks to this fragment's
     * onClick, and hides the options that the flags turn off. It needs view to be set first, so
     * onCreateView inflates before calling it.
     */
    public void findViewID() {
        rootAll = (RelativeLayout) view.findViewById(R.id.root_all);
        rootDot = (LinearLayout) view.findViewById(R.id.root_dot);
        rootExtraFeature = (TableLayout) view
                .findViewById(R.id.root_extra_feature);
        // Clears the dot row before initDot adds one dot per page.
        rootDot.removeAllViews();

        rootAll.setDrawingCacheEnabled(true);

        rootEmo = (RelativeLayout) view.findViewById(R.id.root_emo);
        // The emoticon and sticker panel starts hidden. Only the emoticon keyboard state shows it.
        rootEmo.setVisibility(View.GONE);
        rootGallery = (LinearLayout) view.findViewById(R.id.mygallery);

        btnAdd = (ASImageButton) view.findViewById(R.id.bt_add);
        btnSend = (ASButton) view.findViewById(R.id.bt_send);
        btnEmoStick = (ASImageButton) view.findViewById(R.id.bt_emo);
        btBottomParticle = (ImageButton) view.findViewById(R.id.bt_bottom_particle);
        btnBottomShop = (ImageButton) view.findViewById(R.id.bt_bottom_shop);
        btnBottomEmo = (ImageButton) view.findViewById(R.id.bt_bottom_emo);
        btnBottomStick = (ImageButton) view.findViewById(R.id.bt_bottom_sticker);
        imgPreviewPicture = (ImageView) view
                .findViewById(R.id.img_preview);
        pgPercent = (ProgressBar) view.findViewById(R.id.pg_loading);
        btnCancelRetry = (Button) view.findViewById(R.id.btn_cancel_retry);
        rootUploadProgress = (RelativeLayout) view
                .findViewById(R.id.root_upload_progress);

        LinearLayout llPhoto = (LinearLayout) view
                .findViewById(R.id.ll_chat_photo);
        LinearLayout llCamera = (LinearLayout) view
                .findViewById(R.id.ll_chat_camera);
        LinearLayout llVideo = (LinearLayout) view
                .findViewById(R.id.ll_chat_video);
        LinearLayout llVideoFile = (LinearLayout) view
                .findViewById(R.id.ll_chat_video_file);

        LinearLayout llSpecialVideo = (LinearLayout) view
                .findViewById(R.id.ll_chat_special_video);
        LinearLayout llChatFile = (LinearLayout) view
                .findViewById(R.id.ll_chat_file);
        LinearLayout llTV = (LinearLayout) view
                .findViewById(R.id.ll_chat_tv);

        edtChat = (EditText) view.findViewById(R.id.edt_chat);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        chatLine = (LinearLayout) view.findViewById(R.id.chat_line);
        llForwardLayout = (LinearLayout) view.findViewById(R.id.ll_forward_layout);
        btForward = (ASButton) view.findViewById(R.id.bt_forward_seleted);
        btForwardCancel = (ASButton) view.findViewById(R.id.bt_forward_cancel);
        btForward.setOnClickListener(this);
        btForwardCancel.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnEmoStick.setOnClickListener(this);
        btnBottomShop.setOnClickListener(this);
        btnBottomEmo.setOnClickListener(this);
        btnBottomStick.setOnClickListener(this);
        llCamera.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
        llVideo.setOnClickListener(this);
        llVideoFile.setOnClickListener(this);
        llSpecialVideo.setOnClickListener(this);
        llChatFile.setOnClickListener(this);
        llTV.setOnClickListener(this);
        view.findViewById(R.id.ll_chat_music).setOnClickListener(this);
        btnCancelRetry.setOnClickListener(this);
        btBottomParticle.setOnClickListener(this);

        btBottomParticle.setVisibility(View.VISIBLE);
        btBottomParticle.setEnabled(true);

        // Exclusive chats lose the add button, and with it the way into the extra media panel.
        if (mIsExlusive) {
            btnAdd.setVisibility(View.GONE);
        }

        // The special video option is hidden by the music flag here, while the music row itself
        // stays on. INVISIBLE keeps its space in the table.
        if (SharedInfo.EXTRA_CHAT_MUSIC_HIDDEN) {
            llSpecialVideo.setEnabled(false);
            llSpecialVideo.setVisibility(View.INVISIBLE);
        }

        if (SharedInfo.EXTRA_CHAT_TV_HIDDEN) {
            llTV.setEnabled(false);
            llTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the input line for the forward bar. If the soft keyboard was up, it closes through the
     * state machine. An open panel is hidden directly instead, so the recorded keyboard state
     * stays as it was.
     */
    public void showForwardLayout(boolean isShow) {
        if (isShow) {
            chatLine.setVisibility(View.INVISIBLE);
            llForwardLayout.setVisibility(View.VISIBLE);
            if (getKeyboardState() == KEYBOARD_TEXT) {
                hideKeyboards();
            } else {
                rootEmo.setVisibility(View.GONE);
                rootExtraFeature.setVisibility(View.GONE);
                rootUploadProgress.setVisibility(View.GONE);
            }
        } else {
            chatLine.setVisibility(View.VISIBLE);
            llForwardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Label of the forward button with the selected count, for example 3 gives "FORWARD (3)".
     */
    public void showForwardAmount(int amount) {
        btForward.setText("FORWARD (" + amount + ")");
    }

    /**
     * Sets every dot to inactive and then marks one as active. position must be the index of an
     * existing dot, so callers run initDot on a non-empty page list first.
     */
    public void showActiveDot(int position) {
        for (int i = 0; i < rootDot.getChildCount(); i++) {
            ((ImageView) rootDot.getChildAt(i))
                    .setImageResource(R.drawable.dot_inact);
        }
        ((ImageView) rootDot.getChildAt(position))
                .setImageResource(R.drawable.dot_act);
    }

    /**
     * Adds one dot per entry in viewsList. It must run after a builder has refilled the list, or
     * the dot count will not match the pager.
     */
    public void initDot() {
        rootDot.removeAllViews();
        for (int i = 0; i < viewsList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            ImageView img = new ImageView(fragAct);
            img.setImageResource(R.drawable.dot_inact);
            img.setTag("" + i);
            img.setLayoutParams(params);
            rootDot.addView(img);
        }
    }

    public void setPageListennerClick(OnPagerItemClickedListener listener) {
        pagerItemlistener = listener;
    }

    public void setOnMessageListener(OnChatListerner listener) {
        onSendMessageListener = listener;
    }

    /**
     * Fills viewsList with emoticon pages of three rows, one image per name in the emotion array.
     * A click reports the name to the pager listener and appends the emoticon code to the text.
     * Because perRow is lowered by one on each call, callers reset perRow first.
     */
    public void initEmoticon() {
        String[] emoArr = getActivity().getResources().getStringArray(
                R.array.emotion);
        viewsList.clear();

        // With perRow at 7 this gives 6 icons per row.
        perRow = perRow - 1;

        // Pages needed for three rows per page. With 6 per row and 40 emoticons, 40 / 18 is 2.2,
        // which rounds up to 3 pages.
        double result = Math.ceil(emoArr.length
                / ((perRow) * (float) 3));
        totalPage = (int) result;
        int index = 0;
        for (int i = 0; i < totalPage; i++) {
            LinearLayout rootView = new LinearLayout(fragAct);
            viewsList.add(rootView);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER_VERTICAL;
            rootView.setOrientation(LinearLayout.VERTICAL);

            for (int k = 0; k < 3; k++) {
                LinearLayout root_row = new LinearLayout(fragAct);
                root_row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER_VERTICAL;
                root_row.setLayoutParams(params);
                rootView.addView(root_row);

                // perRow is a float, so this loop runs while j is below it. For 6.0 that is j from
                // 0 to 5.
                for (int j = 0; j < perRow; j++) {
                    ImageView img = new ImageView(fragAct);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1);

                    float density = getResources().getDisplayMetrics().density;
                    imgParams.setMargins(20, 20, 20, 20);
                    img.setLayoutParams(imgParams);
                    img.setMinimumWidth((int) (40f * density));
                    if (index < emoArr.length) {
                        img.setImageBitmap(FileUtils.getBitmapFromAsset(fragAct,
                                "big/" + emoArr[index]));
                        img.setTag(emoArr[index]);

                        // The text changes only when the pager listener is set. The tag
                        // "smile.png" adds "(smile) " to the end of the text, and the cursor then
                        // moves to the end.
                        img.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String tag = (String) v.getTag();
                                if (pagerItemlistener != null) {
                                    pagerItemlistener.onPagerItemClicked("emoticon", tag);
                                    edtChat.setText(edtChat.getText().toString() + "("
                                            + tag.replace(".png", "") + ") ");
                                    edtChat.setSelection(edtChat.getText().length());
                                }
                            }
                        });

                        root_row.addView(img);
                    } else {
                        // Filler cells use the first emoticon only for their size. They are
                        // invisible, disabled and tagged "-1", so a click does nothing.
                        img.setImageBitmap(FileUtils.getBitmapFromAsset(fragAct,
                                "big/" + emoArr[0]));
                        img.setTag("-1");
                        img.setVisibility(View.INVISIBLE);
                        img.setEnabled(false);
                        root_row.addView(img);
                    }
                    // Advances for filler cells as well, which is harmless because it only counts
                    // beyond the array length.
                    index++;
                }
            }
        }
    }

    /**
     * Uses the text field's window token, so it needs edtChat to be attached to a window.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) fragAct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
    }

    /**
     * Takes focus first, because SHOW_IMPLICIT applies to the view that has focus.
     */
    public void showSoftKeyboard() {
        edtChat.requestFocus();
        InputMethodManager imm = (InputMethodManager) fragAct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtChat, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * States of the area under the bar: nothing shown, soft keyboard, emoticon panel, extra media
     * panel, upload progress.
     */
    final private static int KEYBOARD_HIDE = 0;
    final private static int KEYBOARD_TEXT = 1;
    final private static int KEYBOARD_EMO = 2;
    final private static int KEYBOARD_EXTRA = 3;
    final private static int KEYBOARD_PROGRESS = 4;

    private int keyboardState = KEYBOARD_HIDE;
    /**
     * The state before the last change that setKeyboardState accepted. It is exposed to the host
     * through getPrevKeyboardState.
     */
    private int prevKeyboardState = KEYBOARD_HIDE;

    public int getPrevKeyboardState() {
        return this.prevKeyboardState;
    }

    public int getKeyboardState() {
        return this.keyboardState;
    }

    public void hideKeyboards() {
        setKeyboardState(KEYBOARD_HIDE);
    }

    /**
     * Single place where a panel is opened. It hides all three panels, then shows only the one for
     * the new state, sets the add and emoticon button images, and shows or hides the soft
     * keyboard. The current and previous state change only for the five known values.
     */
    private void setKeyboardState(int state) {

        // Every panel is hidden first, so for each state only the panel named below ends up
        // visible.
        rootEmo.setVisibility(View.GONE);
        rootExtraFeature.setVisibility(View.GONE);
        rootUploadProgress.setVisibility(View.GONE);

        switch (state) {
            case KEYBOARD_HIDE:

                btnAdd.clearImageState();
                btnAdd.setImage(fragAct, "bt_chat_plus_inactive", 0);
                btnAdd.updateView();

                btnEmoStick.clearImageState();
                btnEmoStick.setImage(fragAct, "bt_chat_emo_inactive", 0);
                btnEmoStick.updateView();

                hideSoftKeyboard();
                break;

            case KEYBOARD_TEXT:

                btnAdd.clearImageState();
                btnAdd.setImage(fragAct, "bt_chat_plus_inactive", 0);
                btnAdd.updateView();

                btnEmoStick.clearImageState();
                btnEmoStick.setImage(fragAct, "bt_chat_emo_inactive", 0);
                btnEmoStick.updateView();

                showSoftKeyboard();
                break;

            // The emoticon button shows a keyboard image here, so pressing it again goes back to
            // text.
            case KEYBOARD_EMO:

                btnAdd.clearImageState();
                btnAdd.setImage(fragAct, "bt_chat_plus_inactive", 0);
                btnAdd.updateView();

                btnEmoStick.clearImageState();
                btnEmoStick.setImage(fragAct, "bt_chat_keyboard_active", 0);
                btnEmoStick.updateView();

                hideSoftKeyboard();
                rootEmo.setVisibility(View.VISIBLE);
                break;

            // The extra panel shows the progress view instead of the media grid while an upload is
            // running. This is how the progress stays on screen after onStart calls this state.
            case KEYBOARD_EXTRA:

                btnAdd.clearImageState();
                btnAdd.setImage(fragAct, "bt_chat_keyboard_active", 0);
                btnAdd.updateView();

                btnEmoStick.clearImageState();
                btnEmoStick.setImage(fragAct, "bt_chat_emo_inactive", 0);
                btnEmoStick.updateView();

                hideSoftKeyboard();

                if (!isUploading) {
                    rootUploadProgress.setVisibility(View.GONE);
                    rootExtraFeature.setVisibility(View.VISIBLE);
                } else {
                    rootUploadProgress.setVisibility(View.VISIBLE);
                    rootExtraFeature.setVisibility(View.GONE);
                }

                break;

            // Shows the progress view on its own. Nothing in this class switches into this state.
            case KEYBOARD_PROGRESS:

                btnAdd.clearImageState();
                btnAdd.setImage(fragAct, "bt_chat_plus_inactive", 0);
                btnAdd.updateView();

                btnEmoStick.clearImageState();
                btnEmoStick.setImage(fragAct, "bt_chat_keyboard_active", 0);
                btnEmoStick.updateView();

                hideSoftKeyboard();
                rootUploadProgress.setVisibility(View.VISIBLE);
                break;

            default:
                // unknown states leave the current state unchanged
                return;
        }

        // Saved only after a known state, because the default case returns before reaching here.
        prevKeyboardState = keyboardState;
        keyboardState = state;
    }

    /**
     * Sends every bar and panel click here by view id: panel toggles, text sending, media pickers,
     * forward actions, page set switching and the upload cancel or retry button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the media panel. From text it opens, and a second press goes back to text.
            // In the progress state nothing changes, though the host is still told the bar
            // switched.
            case R.id.bt_add:

                if (getKeyboardState() == KEYBOARD_EXTRA) {
                    setKeyboardState(KEYBOARD_TEXT);
                } else if (getKeyboardState() == KEYBOARD_HIDE
                        || getKeyboardState() == KEYBOARD_TEXT
                        || getKeyboardState() == KEYBOARD_EMO) {
                    setKeyboardState(KEYBOARD_EXTRA);
                }
                // Logs a page view for analytics, then tells the host the bar changed.
                SendLog.getInstance(fragAct.getApplicationContext()).sendView("Media Viwer page");
                onSendMessageListener.onSwitchChatBar();
                break;

            // Toggles the emoticon panel against the soft keyboard. The progress state is left as
            // it is.
            case R.id.bt_emo:

                if (getKeyboardState() == KEYBOARD_EXTRA
                        || getKeyboardState() == KEYBOARD_TEXT
                        || getKeyboardState() == KEYBOARD_HIDE) {
                    setKeyboardState(KEYBOARD_EMO);
                } else if (getKeyboardState() == KEYBOARD_EMO) {
                    setKeyboardState(KEYBOARD_TEXT);
                }
                onSendMessageListener.onSwitchChatBar();

                break;

            // The text is trimmed, so "  hi " goes out as "hi", and blank text sends nothing. The
            // panel state stays the same.
            case R.id.bt_send:

                if (onSendMessageListener != null) {
                    String msg = edtChat.getText().toString().trim();
                    if (msg != null && msg.length() > 0) {
                        onSendMessageListener.onSendMessage("message", msg);
                        edtChat.setText("");
                    }
                }

                break;

            // Starts the image picker with a new output file URI. Because it is started for this
            // fragment, its RC_SELECT_PICTURE result comes back to onActivityResult below.
            case R.id.ll_chat_camera:
                SendLog.getInstance(fragAct).sendEvent("Send Photo from camera", "", "");
                ImagePickerActivity
                        .startImagePicker(
                                SavingMedia.getOutputMediaFileUri(
                                        fragAct,
                                        1), this,
                                RC_SELECT_PICTURE, true,false);
                // Tells the host to reset its pending media after each media option is started.
                onSendMessageListener.onResetMedia();
                break;

            case R.id.ll_chat_photo:

                SendLog.getInstance(fragAct).sendEvent("Send Photo from gallery", "", "");
                // Started from the activity, not the fragment, so the REQUEST_GET_MULTIPLE_PHOTO
                // result goes to the host activity's onActivityResult and not to the handler below.
                // The same applies to the file, TV and special video requests.
                Intent intent = new Intent("com.alrovio.mobile.android.mylifelite.campustu.ACTION_MULTIPLE_PICK");

                fragAct.startActivityForResult(intent, ConstantsUtil.REQUEST_GET_MULTIPLE_PHOTO);

                onSendMessageListener.onResetMedia();
                break;

            // Camera recording and gallery use the same request code. The last argument tells the
            // picker which source to use.
            case R.id.ll_chat_video:
                SendLog.getInstance(fragAct).sendEvent("Send Video from camera", "", "");
                IS_SELECT_VIDEO = true;
                VideoPickerActivity
                        .startVideoPicker(MAX_VIDEO_SIZE, this,
                                RC_SELECT_VIDEO, true);
                onSendMessageListener.onResetMedia();
                break;

            case R.id.ll_chat_video_file:
                SendLog.getInstance(fragAct).sendEvent("Send Video from gallery", "", "");
                IS_SELECT_VIDEO = true;
                VideoPickerActivity
                        .startVideoPicker(MAX_VIDEO_SIZE, this,
                                RC_SELECT_VIDEO, false);
                onSendMessageListener.onResetMedia();
                break;

            // The result of the file browser goes to the host activity under REQUEST_PDF_BROWSE.
            case R.id.ll_chat_file:
                SendLog.getInstance(fragAct).sendEvent("Send File", "", "");
                Intent intentPDFBrowse = new Intent(fragAct, PDFBrowseFileActivity.class);
                fragAct.startActivityForResult(intentPDFBrowse, ConstantsUtil.REQUEST_PDF_BROWSE);
                break;
            // TV library results come back to the host activity under request 3014.
            case R.id.ll_chat_tv:
                Intent intentTv = new Intent(fragAct, TVLibraryActivity.class);
                fragAct.startActivityForResult(intentTv, 3014);
                onSendMessageListener.onResetMedia();
                break;

            case R.id.ll_chat_music:
                // The host activity takes the song back on request 3011.
                fragAct.startActivityForResult(new Intent(fragAct, MusicLibraryActivity.class), 3011);
                onSendMessageListener.onResetMedia();
                break;

            // Started from the activity, so the REQUEST_SPECIAL_VDO result also goes to the host
            // activity.
            case R.id.ll_chat_special_video:
                Intent intentSpecialVdo = new Intent(fragAct, SpecialVdoActivity.class);
                fragAct.startActivityForResult(intentSpecialVdo, ConstantsUtil.REQUEST_SPECIAL_VDO);
                onSendMessageListener.onResetMedia();
                break;
            // Both forward buttons close the forward bar. The flag tells the host whether to
            // forward the selected messages (true) or drop the selection (false).
            case R.id.bt_forward_cancel:
                showForwardLayout(false);
                onSendMessageListener.selectOptionForward(false);
                break;
            case R.id.bt_forward_seleted:
                showForwardLayout(false);
                onSendMessageListener.selectOptionForward(true);
                break;

            // Switches the pager to particle pages. Order matters: the list is refilled before the
            // dots and before the adapter is set again, so getCount and the dot count match.
            case R.id.bt_bottom_particle:
                // Removes page views still attached from the previous set, because a new adapter
                // only asks for the new pages.
                viewPager.removeAllViews();
                initParticleView(particleWordingArray);
                initDot();
                showActiveDot(0);
                viewPager.setAdapter(myPagerAdapter);
                myPagerAdapter.notifyDataSetChanged();
                setActiveBackground(btBottomParticle);
                break;

            case R.id.bt_bottom_emo:
                // Resets perRow to the full count before initEmoticon lowers it by one. Without
                // this, each press would take one more column away.
                perRow = screenWidth / sizeIcon;
                viewPager.removeAllViews();
                initEmoticon();
                initDot();
                showActiveDot(0);
                viewPager.setAdapter(myPagerAdapter);
                myPagerAdapter.notifyDataSetChanged();
                setActiveBackground(btnBottomEmo);
                break;

            // Opens the default sticker set, folder "1" under the sticker path. Here the adapter
            // is set before initDot, which works because both read the same refilled list.
            case R.id.bt_bottom_sticker:
                String path = SharedInfo.PATH_STICKER + idDefaultSticker;
                ArrayList<String> listName = WriterReadFile
                        .getFileListinFolder(path);
                initSticker(path, listName);
                viewPager.removeAllViews();
                viewPager.setAdapter(myPagerAdapter);
                myPagerAdapter.notifyDataSetChanged();
                initDot();
                showActiveDot(0);
                setActiveBackground(btnBottomStick);
                break;

            // Opens the sticker shop from this fragment, so request 5003 returns here and the tab
            // strip is rebuilt.
            case R.id.bt_bottom_shop:
                Intent intentStickerShopCampus = new Intent(fragAct,
                        StickerActivity.class);
                startActivityForResult(intentStickerShopCampus,
                        5003);
                break;

            case R.id.btn_cancel_retry:
                // After a failed upload the button retries it. Cancel drops the upload, and the
                // panel shows the media controls again.
                if (btnCancelRetry.getText().toString().equals(getString(R.string.button_retry))) {
                    // Sends the stored stream again through the key and upload path.
                    getApiKeyForUploadCDN(mUploadStream);
                } else {
                    // Cancel only clears the flag and shows the media grid. A result that arrives
                    // later is then dropped by the check in onComplete.
                    isUploading = false;
                    setKeyboardState(KEYBOARD_EXTRA);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Two choices for showDialogButtonClick. Position 0 is the camera and position 1 is the
     * gallery.
     */
    final CharSequence[] choiceList = {"Camera", "Gallery"};
    /**
     * -1 opens the dialog with nothing checked.
     */
    int selected = -1; // does not select anything

    /**
     * Shows a single-choice dialog for camera or gallery. Picking a row starts the same flow as
     * the matching option in onClick, and the dialog is then closed.
     */
    private void showDialogButtonClick() {
        Log.i(TAG, "show Dialog ButtonClick");

        AlertDialog.Builder builder = new AlertDialog.Builder(fragAct);
        builder.setTitle("Show dialog");
        builder.setSingleChoiceItems(choiceList, selected,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Uri cameraPath = SavingMedia.getOutputMediaFileUri(
                                    fragAct, 1);
                            ImagePickerActivity.startImagePicker(
                                    cameraPath,
                                    ChatBottomBarFragment.this,
                                    RC_SELECT_PICTURE, true,false);
                        } else if (which == 1) {
                            // The gallery choice is started from the activity, so its
                            // REQUEST_GET_MULTIPLE_PHOTO result reaches the host and not this
                            // fragment.
                            Intent intent = new Intent("com.alrovio.mobile.android.mylifelite.campustu.ACTION_MULTIPLE_PICK");

                            fragAct.startActivityForResult(intent, ConstantsUtil.REQUEST_GET_MULTIPLE_PHOTO);
                        }

                        dialog.dismiss(); // dismiss the alert
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Marks one tab in the tab strip as selected and clears the selected state of all the others,
     * so the tab drawable can show which page set is open.
     */
    public void setActiveBackground(View view) {
        int count = rootGallery.getChildCount();
        for (int i = 0; i < count; i++) {
            rootGallery.getChildAt(i).setSelected(false);
        }
        view.setSelected(true);
    }

    /**
     * Fills viewsList with sticker pages of 4 by 2 images decoded from files in path, using names
     * from listName. Tapping a sticker reports and sends a tag made of "sticker:", the full file
     * path and a trailing space.
     */
    public void initSticker(String path, ArrayList<String> listName) {
        viewsList.clear();
        int perRowSticker = 4;
        int rowofPage = 2;
        // Pages of eight. With 10 files, 10 / 8.0 is 1.25, which rounds up to 2 pages, and the
        // second page holds 2 stickers and 6 empty cells.
        double result = Math.ceil(listName.size() / (perRowSticker * 2.0F));
        int totalPage = (int) result;
        int index = 0;
        // inSampleSize 2 decodes each file at half its width and height, so a quarter of the
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        for (int i = 0; i < totalPage; i++) {
            LinearLayout rootView = new LinearLayout(fragAct);
            LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER_VERTICAL;
            rootView.setOrientation(LinearLayout.VERTICAL);
            viewsList.add(rootView);

            for (int j = 0; j < rowofPage; j++) {
                LinearLayout root_row = new LinearLayout(fragAct);
                root_row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER_VERTICAL;
                root_row.setLayoutParams(params);
                rootView.addView(root_row);

                for (int k = 0; k < perRowSticker; k++) {
                    ImageView img = new ImageView(fragAct);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1);
                    float density = getResources().getDisplayMetrics().density;

                    imgParams.setMargins(3, 3,
                            3, 3);

                    img.setLayoutParams(imgParams);
                    img.setMinimumWidth((int) (90f * density));
                    img.setMinimumHeight((int) (90f * density));
                    img.setMaxHeight((int) (90f * density));
                    img.setMaxWidth((int) (90f * density));
                    if (index < listName.size()) {
                        img.setTag(listName.get(index));
                        // A file that cannot be decoded gives a null bitmap, and the cell stays
                        // empty but still responds to clicks.
                        Bitmap bm = BitmapFactory.decodeFile(path + "/"
                                + listName.get(index), options);
                        img.setImageBitmap(bm);
                        // Overwrites the file-name tag set above. The click handler reads only
                        // this full tag.
                        img.setTag("sticker:" + path + "/" + listName.get(index));
                        root_row.addView(img);
                        img.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (pagerItemlistener != null) {
                                    String tag = v.getTag()+" ";
                                    pagerItemlistener
                                            .onPagerItemClicked("sticker",
                                                    tag);

                                    if (onSendMessageListener != null) {
                                        onSendMessageListener
                                                .onSendSticker(
                                                        "sticker",
                                                        tag);
                                    }
                                }
                            }
                        });
                        index++;
                    } else {
                        // Cells past the end of the list keep the grid shape. They are invisible
                        // and have no listener.
                        img.setImageBitmap(null);
                        img.setVisibility(View.INVISIBLE);
                        root_row.addView(img);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the emoticon pages and the tab strip in this order: particle, emoticon, one tab per
     * sticker set stored for the current user, then shop. It leaves the emoticon tab selected. It
     * runs when the view is created and again when the sticker shop returns.
     */
    public void updateItemSticker() {
        // Resets perRow before initEmoticon lowers it by one.
        perRow = screenWidth / sizeIcon;
        viewPager.removeAllViews();
        initEmoticon();
        initDot();
        showActiveDot(0);
        viewPager.setAdapter(myPagerAdapter);

        // myPagerAdapter is still null during the first call from onCreateView.
        if (myPagerAdapter != null) {
            myPagerAdapter.notifyDataSetChanged();
        }

        setActiveBackground(btnBottomEmo);
        ArrayList<StickerData> stickerDatas = new ArrayList<StickerData>();
        StickerDB db = new StickerDB(fragAct);
        // Without a session the list stays empty, and only the fixed tabs are added.
        if (MainActivity.sEGBasicSession != null) {
            stickerDatas = db.query("sso_id=?",
                    new String[]{MainActivity.sEGBasicSession.getUserId()});
        }
        // Clears the strip and adds the layout's own particle and emoticon buttons back at the
        // front.
        rootGallery.removeAllViews();
        rootGallery.addView(btBottomParticle);
        rootGallery.addView(btnBottomEmo);

        int lengthSticker = stickerDatas.size();

        for (int i = 0; i < lengthSticker; i++) {
            // Each tab is tagged with its set's product id. That id also names the set's folder
            // under the sticker path.
            View v = inflater.inflate(R.layout.tab_sticker_icon, null);
            ImageView ivIcon = (ImageView) v.findViewById(R.id.iv_tab_icon);
            final RelativeLayout rlIcon = (RelativeLayout) v
                    .findViewById(R.id.rl_tab_sticker_icon);
            rlIcon.setTag(stickerDatas.get(i).getProductId());
            String path = SharedInfo.PATH_STICKER
                    + stickerDatas.get(i).getProductId();
            // The tab image is "_tab.png" in the set folder. When that file is missing, the first
            // entry of the folder listing is used instead.
            String pathBm = path + "/_tab.png";
            File fileIcon = new File(pathBm);
            if (!fileIcon.exists()) {
                File f = new File(SharedInfo.PATH_STICKER
                        + stickerDatas.get(i).getProductId());
                // The listing is read when the tab file is missing, and stickerSets[0] expects the
                // folder to exist and not be empty.
                File[] stickerSets = f.listFiles();
                if (!(stickerSets[0].getName())
                        .equalsIgnoreCase(".DS_Store")
                        || !(stickerSets[0].getName())
                        .equalsIgnoreCase("__MACOSX")) {
                    pathBm = path + "/" + stickerSets[0].getName();
                }
            }
            Bitmap bm;
            // On screens with a density below 1, "@2X" is removed from the file name and the icon
            // is fitted to the view.
            if (density < 1) {
                bm = BitmapFactory.decodeFile(pathBm.replace("@2X", ""));
                ivIcon.setScaleType(ScaleType.FIT_CENTER);
            } else {
                bm = BitmapFactory.decodeFile(pathBm);
            }
            ivIcon.setImageBitmap(bm);

            // Added in database order, so the tab order follows the order returned by the query.
            rootGallery.addView(v);
            // Clicking a set tab opens its folder in the pager, with the same rebuild order as the
            // sticker button, and marks this tab as selected.
            rlIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    String path = SharedInfo.PATH_STICKER + tag;
                    ArrayList<String> listName = WriterReadFile
                            .getFileListinFolder(path);
                    initSticker(path, listName);
                    viewPager.removeAllViews();
                    viewPager.setAdapter(myPagerAdapter);
                    myPagerAdapter.notifyDataSetChanged();
                    initDot();
                    showActiveDot(0);
                    setActiveBackground(rlIcon);
                }
            });
        }
        // The shop tab is added last, so it always stays at the end of the strip.
        rootGallery.addView(btnBottomShop);
    }

    /**
     * For the host's back handling. It returns true when an emoticon, media or progress panel was
     * open and has now been closed. With no panel or only the soft keyboard up, it returns false
     * and leaves the back press to the host.
     */
    public boolean onBackPressed() {
        if (getKeyboardState() == KEYBOARD_HIDE
                || getKeyboardState() == KEYBOARD_TEXT) {
            return false;
        }

        setKeyboardState(KEYBOARD_HIDE);
        return true;
    }

    /**
     * Receives only the results of activities started by this fragment: the sticker shop, the
     * video picker and the image picker. Other requests go to the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The user may have bought sets in the shop, so the tab strip is rebuilt whatever the
            // result code.
            case 5003:
                updateItemSticker();
                break;

            case RC_SELECT_VIDEO:

                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen file's path under "video_path". uploadVideo
                    // reads it and starts the upload.
                    String videoPath = data.getStringExtra("video_path");
                    uploadVideo(videoPath);
                }
                break;

            case RC_SELECT_PICTURE:

                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedFileUri = data.getData();
                    onSendMessageListener.onSendMedia("photo", "",
                            selectedFileUri.getPath());
                }
                break;

        }
    }

    public String getPath(Uri uri) {
        String[] projection = {MediaColumns.DATA};
        String filePath;

        if ("content".equals(uri.getScheme())) {
            Cursor cursor = fragAct.getContentResolver().query(uri,
                    projection, null, null, null);
            cursor.moveToFirst();
            filePath = cursor.getString(0);
            cursor.close();
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Opens the URI for reading, has ImageScaler scale the image against 960 by 1140, then passes
     * the bitmap and rotation to uploadImage for rotation and preview.
     */
    public void scaleImage(Uri selectedFileUri, int rotateDegree)
            throws FileNotFoundException {
        AssetFileDescriptor afd = fragAct.getContentResolver()
                .openAssetFileDescriptor(selectedFileUri, "r");
        Bitmap bm = ImageScaler.scaleFromFile(afd.getFileDescriptor(), 960, 1140);
        uploadImage(bm, rotateDegree);
    }

    public Bitmap scaleImage(Bitmap bm) throws FileNotFoundException {
        return ImageScaler.scaleFromBitmap(bm, 960, 1140);
    }

    /**
     * Gives the rotation in degrees from the image's EXIF orientation: 0, 90, 180 or 270. It
     * returns 0 when the tag is normal or unknown, or when reading the image fails.
     */
    public int rotateImage(Uri uriImage) {
        try {
            // ExifInterface is given the URI's path part, so this expects a URI that points to a
            // file path.
            ExifInterface exif = new ExifInterface(uriImage.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                // With no EXIF value, the MediaStore orientation column is tried. If no row is
                // found, the case falls through to ORIENTATION_NORMAL and returns 0.
                case ExifInterface.ORIENTATION_UNDEFINED:

                    Cursor cursor = fragAct.getContentResolver().query(
                            uriImage, new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                            null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }

                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;

            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Selected image not found?", e);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rotates the bitmap by the given degrees and shows it in the preview image at half the screen
     * width and a fifth of its height. A null bitmap changes nothing.
     */
    public void uploadImage(Bitmap bm, int rotateDegree) {
        if (bm != null) {
            Matrix matrix = new Matrix();
            // With 0 degrees the matrix stays the identity, so createBitmap copies the image
            // without turning it.
            if (rotateDegree != 0f) {
                matrix.preRotate(rotateDegree);
            }
            // The rotated copy becomes the shared thumbnail and the preview image.
            bitmapThumbnail = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmapThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            new ByteArrayInputStream(bos.toByteArray());

            // On a 1080 by 1920 px host, the preview is 540 by 384 px, centered, with 10 px
            // margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fragAct.getScreenWidth() / 2,
                    fragAct.getScreenHeight() / 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(10, 10, 10, 10);
            imgPreviewPicture.setLayoutParams(params);
            imgPreviewPicture.setImageBitmap(bitmapThumbnail);
        }
    }

    /**
     * Reads the whole video at path into memory, records its name and size, starts the key and
     * upload path, and shows a video thumbnail as preview. Nothing happens if the file does not
     * exist.
     */
    public void uploadVideo(String path) {
        File file = new File(path);
        if (file.exists()) {
            InputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies in 8 KB blocks until read returns -1, so the full file ends up in bos.
                byte[] b = new byte[8192];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                ByteArrayInputStream bs = new ByteArrayInputStream(
                        bos.toByteArray());
                mNameSize = file.getName() + "|" + file.length();

                // The upload starts before the thumbnail is made. If reading throws, the upload is
                // skipped, but the preview is still set below.
                getApiKeyForUploadCDN(bs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // createVideoThumbnail can return null, and then the preview image is cleared.
            bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fragAct.getScreenWidth() / 2,
                    fragAct.getScreenHeight() / 5);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(10, 10, 10, 10);
            imgPreviewPicture.setLayoutParams(params);
            imgPreviewPicture.setImageBitmap(bitmapThumbnail);
        }
    }

    /**
     * Keeps the stream for the retry button, then uploads with the stored key, or first fetches a
     * key from the CDN service when none is stored.
     */
    private void getApiKeyForUploadCDN(final InputStream inputStream) {
        mUploadStream = inputStream;
        // A null or empty key both take the network path.
        if (mApiKey == null || mApiKey.length() <= 0) {
            final CDNHttpService service = new CDNHttpService();
            service.setServiceResponseHandler(new OnHttpResponse() {

                @Override
                public void onFail(Throwable throwable, String content) {

                    // A failed key request is only logged. The upload does not start, and the
                    // retry label is not set.
                    SendLog.getInstance(fragAct.getApplicationContext()).sendError("UploadFile",
                            "throwable : " + throwable.getCause() + " , content : " + throwable.getMessage());
                }

                @Override
                public void onComplete(String result) {
                    try {
                        // The reply holds a "data" object as a string, and its "key" field is the
                        // base value for the upload key.
                        JSONObject jObj = new JSONObject(result);
                        JSONObject jdataObject = new JSONObject(
                                ParserUtil.getString(jObj, "data"));
                        String keyEncode = ParserUtil.getString(jdataObject,
                                "key");
                        // The upload key is service.encode of the server key with a fixed suffix
                        // added. It is passed to uploadToCDN and not stored in mApiKey.
                        String apiKey = service.encode(keyEncode
                                + "YOUR_CDN_SECRET");
                        uploadToCDN(inputStream, apiKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            service.getKeyCDN();
        } else {
            uploadToCDN(inputStream, mApiKey);
        }
    }

    /**
     * Uploads the stream as mp4 with the given key and reports back through the callbacks. onStart
     * shows the progress view, onProgress moves the bar, onComplete sends the short URL to the
     * host, and onFail turns the cancel button into retry.
     */
    private void uploadToCDN(final InputStream inputStream, String apiKey) {
        CDNHttpService service = new CDNHttpService();
        service.setServiceResponseHandler(new OnHttpResponse() {

            // On failure isUploading stays true, so the progress view stays open with the button
            // now reading retry.
            @Override
            public void onFail(Throwable throwable, String content) {
                SendLog.getInstance(fragAct.getApplicationContext()).sendError("UploadFile",
                        "throwable : " + throwable.getCause() + " , content : " + throwable.getMessage());
                Log.e(TAG, "Upload failed", throwable.getCause());
                Toast.makeText(fragAct, R.string.upload_error,
                        Toast.LENGTH_LONG).show();
                // onClick compares the button text with this string to decide between retry and
                // cancel.
                btnCancelRetry.setText(R.string.button_retry);
            }

            @Override
            public void onComplete(String result) {
                // a cancelled upload sends nothing
                if (!isUploading) {
                    return;
                }
                // A successful reply holds "data" as a string with a "short_url". That URL is sent
                // to the host with mNameSize as the video's media.
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONObject jdataObject = new JSONObject(ParserUtil
                            .getString(jObj, "data"));
                    String media_url = ParserUtil.getString(jdataObject,
                            "short_url");
                    // Clears the flag before changing the state, so the extra panel would show the
                    // media grid again.
                    isUploading = false;
                    setKeyboardState(KEYBOARD_TEXT);
                    onSendMessageListener.onSendMedia("video", mNameSize,
                            media_url);

                    hideKeyboards();
                    rootExtraFeature.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Start of the upload: sets the flag, resets the bar and the button label, then opens
            // the extra state, which shows progress because the flag is now true.
            @Override
            public void onStart(long bytesTotal) {
                super.onStart(bytesTotal);
                isUploading = true;
                btnCancelRetry.setText(R.string.button_cancel);
                pgPercent.setProgress(0);
                setKeyboardState(KEYBOARD_EXTRA);
            }

            // progress is a fraction, so 0.42 becomes 42 on a bar that by default runs from 0 to
            // 100.
            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                pgPercent.setProgress((int) (100 * progress));
            }
        });
        // The whole stream is passed to the service with the key and the "mp4" type.
        service.uploadCND(inputStream, apiKey, "mp4");
    }

    /**
     * Pager adapter over viewsList. Its count and pages always come from whichever page set was
     * built last, so the set changes when the list is refilled and the adapter is set again on the
     * pager. It uses the View-based PagerAdapter callbacks.
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Removes a page that has left the pager's window. Pages are LinearLayouts, so the cast
         * holds for every page this class builds.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return viewsList.size();
        }

        /**
         * Sets each page to full width and a fixed height of 250 px, and adds it to the pager at
         * child index 0. The page view itself is returned as the key, which isViewFromObject
         * compares by equals.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            LinearLayout li = (LinearLayout) viewsList.get(position);
            li.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 250, 1));
            ((ViewPager) container).addView(li, 0);
            return li;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null because there is nothing to save. All pages are rebuilt from resources and
         * sticker files whenever the view is created.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
}
