/*
 * Acts as a go-between that returns an image Uri to its caller, taken from a camera, a gallery, or
 * the system crop action. A caller starts it with startImagePicker, which passes the camera output
 * Uri, optional crop output and size, and which sources to offer. onCreate decides whether to
 * crop, then opens a chooser. onActivityResult either returns the picked Uri at once or sends it
 * through a crop request and returns mCropPath. Files at mCameraPath are broadcast to the media
 * scanner. onStart and onStop log a page view and the mobile and wifi traffic used while visible.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImagePickerActivity extends Activity {

  public final static String EXTRA_CAMERA = "camera";
  public final static String EXTRA_GALLERY = "gallery";
  public final static String EXTRA_CAMERA_OUTPUT = "camera_output";
  public final static String EXTRA_CROP_OUTPUT = "output";
  public final static String EXTRA_CROP_WIDTH = "width";
  public final static String EXTRA_CROP_HEIGHT = "height";

  private final static int RC_PICK_IMAGE = 1;
  private final static int RC_CROP_IMAGE = 2;

  private int mCropWidth;
  private int mCropHeight;

  private boolean mIsShowCamera;
  private boolean mIsShowGallery;

  private Uri mCameraPath;
  private Uri mCropPath;

  private boolean mShouldCrop = false;

  /**
   * Cropping is enabled only when outputPath is non-null and both width and height are above zero.
   */
  public static void startImagePicker(Uri cameraPath, Uri outputPath, int width, int height,
                                      android.app.Activity activity, int requestCode,
                                      boolean isShowCamera, boolean isShowGallery) {
    Intent intent = new Intent(activity, ImagePickerActivity.class);
    intent.putExtra(EXTRA_CAMERA_OUTPUT, cameraPath);
    intent.putExtra(EXTRA_CROP_OUTPUT, outputPath);
    intent.putExtra(EXTRA_CROP_WIDTH, width);
    intent.putExtra(EXTRA_CROP_HEIGHT, height);
    intent.putExtra(EXTRA_CAMERA, isShowCamera);
    intent.putExtra(EXTRA_GALLERY, isShowGallery);
    activity.startActivityForResult(intent, requestCode);
  }


  /**
   * No crop extras are sent, so width and height read as 0 and cropping stays off.
   */
  public static void startImagePicker(Uri cameraPath,
                                      Fragment fragment, int requestCode,
                                      boolean isShowCamera, boolean isShowGallery) {
    Intent intent = new Intent(fragment.getActivity(), ImagePickerActivity.class);
    intent.putExtra(EXTRA_CAMERA_OUTPUT, cameraPath);
    intent.putExtra(EXTRA_CAMERA, isShowCamera);
    intent.putExtra(EXTRA_GALLERY, isShowGallery);

    fragment.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both startImagePicker overloads always add extras, so the bundle is expected to be non-null.
    Bundle arguements = getIntent().getExtras();
    mCameraPath = arguements.getParcelable(EXTRA_CAMERA_OUTPUT);
    mCropPath = arguements.getParcelable(EXTRA_CROP_OUTPUT);
    mCropWidth = arguements.getInt(EXTRA_CROP_WIDTH);
    mCropHeight = arguements.getInt(EXTRA_CROP_HEIGHT);
    mIsShowCamera = arguements.getBoolean(EXTRA_CAMERA);
    mIsShowGallery = arguements.getBoolean(EXTRA_GALLERY);

    if(mCropPath != null && (mCropWidth > 0) && (mCropHeight > 0))
      mShouldCrop = true;

    // The chooser opens only on first creation. After the activity is recreated, the pending
    // result still arrives in onActivityResult without opening a second chooser.
    if (savedInstanceState == null) {
      // Any other flag combination, including gallery-only, takes the camera-only path.
      if (mIsShowCamera && mIsShowGallery) {
        showAppCameraGalleryChooser();
      } else {
        showAppCameraChooser();
      }
    }
  }

  //Shows a chooser to capture an image with the camera or pick one from the gallery.
  private void showAppCameraGalleryChooser() {
    Intent chooserIntent = null;
    List<Intent> intentList = new ArrayList<>();
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Intent intent;
    if (mCameraPath != null) {
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPath);
    }

    List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(cameraIntent, 0);
    // only the first camera activity is offered
    Iterator<ResolveInfo> iterator = listCam.iterator();
    if (iterator.hasNext()) {
      ResolveInfo res = iterator.next();
      final String packageName = res.activityInfo.packageName;
      intent = new Intent(cameraIntent);
      intent.setClassName(packageName, res.activityInfo.name);
      if (packageName.startsWith("com.alrovio.mobile.android.mylifelite.")) {
        if (getPackageName().equals(packageName)) {
          intentList.add(intent);
        }
      } else {
        intentList.add(intent);
      }
    }

    // Before KitKat, ACTION_GET_CONTENT is used to pick an image, and from KitKat on, ACTION_PICK.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      intent = new Intent(Intent.ACTION_GET_CONTENT, null);
    } else {
      intent = new Intent(Intent.ACTION_PICK, null);
    }

    intent.setType("image/*");

    chooserIntent = Intent.createChooser(intent, "Select Source");

    Intent[] cameraIntents = new Intent[intentList.size()];
    // The camera intent is added as an extra initial target, so it appears beside the gallery apps
    // in one chooser.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
        intentList.toArray(cameraIntents));

    startActivityForResult(chooserIntent, RC_PICK_IMAGE);

  }

  //Shows a chooser to capture an image with the camera.
  private void showAppCameraChooser() {
    Intent chooserIntent = null;
    List<Intent> intentList = new ArrayList<>();
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Intent intentForCreate = new Intent();
    if (mCameraPath != null) {
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPath);
    }

    List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(cameraIntent, 0);
    // The first resolved camera activity becomes the chooser's target. If none resolves, the
    // chooser wraps an empty Intent.
    for (int i = 0; i < listCam.size(); i++) {
      final ResolveInfo res = listCam.get(i);
      final String packageName = res.activityInfo.packageName;
      Intent intent = new Intent(cameraIntent);
      intent.setClassName(packageName, res.activityInfo.name);
      if (i == 0) {
        intentForCreate = intent;
      }
    }
    chooserIntent = Intent.createChooser(intentForCreate, "Select Source");
    Intent[] cameraIntents = new Intent[intentList.size()];
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
        intentList.toArray(cameraIntents));
    startActivityForResult(chooserIntent, RC_PICK_IMAGE);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == RC_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
      // A camera given EXTRA_OUTPUT writes to mCameraPath and may return no data Uri. So
      // mCameraPath is the default, replaced by any Uri the result carries, such as a gallery
      // pick.
      Uri selectedImage = mCameraPath;

      if (data != null && data.getData() != null) {
        selectedImage = data.getData();
      }

      if (!mShouldCrop) {
        if (data == null)
          data = new Intent();
        // Without cropping, the caller receives the chosen Uri as the result data. Only a camera
        // capture, recognised by matching mCameraPath, is sent to the media scanner.
        data.setData(selectedImage);
        setResult(RESULT_OK, data);
        finish();
        if (selectedImage != null && selectedImage.equals(mCameraPath)) {
          addPictureToGallery(mCameraPath);
        }

      } else {
        try {
          // If no activity handles the crop action, a cancelled result is returned and nothing is
          // scanned.
          startActivityForResult(createCropIntent(selectedImage), RC_CROP_IMAGE);
        } catch (ActivityNotFoundException anfe) {
          Toast.makeText(this, "Crop image not possible, please install QuickPic from Play Store", Toast.LENGTH_LONG).show();
          setResult(RESULT_CANCELED);
          finish();
        }
      }
    } else {

      // This branch handles the crop result and also any pick that did not return RESULT_OK. On
      // success the result points to mCropPath. mCameraPath is scanned only when it is set.
      if (resultCode == RESULT_OK) {
        if (data == null)
          data = new Intent();
        data.setData(mCropPath);
        File f = mCameraPath != null ? new File(mCameraPath.getPath()) : null;
        if (f != null && f.exists()) {
          addPictureToGallery(mCameraPath);
        }
      }

      // The incoming result code is passed through unchanged, so a cancelled pick or crop reaches
      // the caller as cancelled.
      setResult(resultCode, data);
      finish();
      if (resultCode == RESULT_OK && mCameraPath != null) {
        addPictureToGallery(mCameraPath);
      }
    }
  }

  private void deleteLastCapturedImage() {
    // The last row of an unsorted query on external images is deleted by its _ID. Which image that
    // is depends on the provider's row order.
    String[] projection = {MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
        BaseColumns._ID,};
    Cursor c = null;
    Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    try {
      if (u != null) {
        c = managedQuery(u, projection, null, null, null);
      }

      if (c != null && c.moveToLast()) {
        ContentResolver cr = getContentResolver();
        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BaseColumns._ID + "=" + c.getString(c.getColumnIndex(BaseColumns._ID)),
            null);
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  private void addPictureToGallery(Uri path) {
    // path.getPath() is read as a file path, so this fits file Uris. The scan broadcast is sent
    // only when that file exists.
    File f = new File(path.getPath());
    if (f.exists()) {
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(path);
      this.sendBroadcast(mediaScanIntent);
    }
  }

  private Intent createCropIntent(Uri source) {
    // Width and height serve both as the aspect ratio and as the output size. For example, 400 and
    // 300 give a 4:3 frame saved at 400x300. With return-data false, the crop is written to
    // mCropPath as JPEG instead of being returned as a bitmap.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(source, "image/*");

    intent.putExtra("aspectX", mCropWidth);
    intent.putExtra("aspectY", mCropHeight);
    intent.putExtra("outputX", mCropWidth);
    intent.putExtra("outputY", mCropHeight);
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropPath);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    return intent;
  }

  @Override
  protected void onStart() {
    super.onStart();
    SendLog.getInstance(getApplicationContext()).sendView("Image Picker page");
    // Traffic counting starts here and is read and reset in onStop, so it covers one visible
    // period.
    NetworkUtility.startTrafficStats(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Interface 1 is reported as cellular and interface 2 as wifi. Each one is logged only when it
    // sent or received at least one byte.
    TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
    TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
    if (trMobile != null) {
      if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)
        SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
    }
    if (trWifi != null) {
      if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)
        SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
    }
    NetworkUtility.endTrafficStats();
  }
}
