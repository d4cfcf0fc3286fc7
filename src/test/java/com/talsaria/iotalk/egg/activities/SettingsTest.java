package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.fragments.PhonebookTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.adapter.ThemeAdapter;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;
import com.talsaria.iotalk.egg.utils.WriterReadFile;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.socket.client.IO;
import io.socket.client.Socket;
import stubserver.Shop;

/** Settings: sound and vibration, font size, themes, the sticker shop, a sticker sent in a chat, and the profile photo through the image picker. */
public class SettingsTest extends AppTest {

	/** A fresh start of the app: its storage paths lie on this run's device storage. */
	@Before
	public void storagePaths() {
		String root = Environment.getExternalStorageDirectory() + "/" + SharedInfo.PROJECT_FOLDER_PATH + "/";
		SharedInfo.PATH_STICKER = root + "sticker/";
		SharedInfo.PATH_THEME = root;
	}

	/** Hands a screen's result back to the screen that started it for result. */
	private static void returnResult(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Logged in as E1001, whose friend the phonebook tab shows before Settings takes the SDK's replies. */
	private MainActivity withFriendShown() {
		MainActivity main = logInAs("E1001", "password1");
		ExpandableListView book = PhonebookTest.phonebookTab(main);
		waitFor(() -> PhonebookTest.rows(book, 5).contains("Malee Srisuk"));
		return main;
	}

	/** The sent-message tone a room played, or null. */
	private static MediaPlayer sentSound(BaseChatActivity room) throws Exception {
		Field f = BaseChatActivity.class.getDeclaredField("mSentSound");
		f.setAccessible(true);
		return (MediaPlayer) f.get(room);
	}

	@Test
	public void soundAndVibration() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity main = withFriendShown();
		IOTalkSettingActivity settings = openSettings(main);
		click(settings, R.id.ll_setting_sound);
		SoundSettingActivity sound = next(settings, SoundSettingActivity.class);
		click(sound, R.id.bt_sound_on);
		click(sound, R.id.bt_vibrate_on);
		// both are stored off, as the screen opened again shows
		click(settings, R.id.ll_setting_sound);
		SoundSettingActivity again = next(settings, SoundSettingActivity.class);
		for (int id : new int[]{R.id.bt_sound_off, R.id.bt_vibrate_off}) assertEquals(View.VISIBLE, again.findViewById(id).getVisibility());
		for (int id : new int[]{R.id.bt_sound_on, R.id.bt_vibrate_on}) assertEquals(View.GONE, again.findViewById(id).getVisibility());
		// the chat sends without its tone; with the sound on again, with it
		ChatPMActivity quiet = ChatTest.roomFromPhonebook(main, "Malee Srisuk");
		ChatTest.send(quiet, "Quiet");
		assertNull(sentSound(quiet));
		click(again, R.id.bt_sound_off);
		ChatPMActivity loud = ChatTest.roomFromPhonebook(main, "Malee Srisuk");
		ChatTest.send(loud, "Loud");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sentSound(loud)).getState());
	}

	@Test
	public void fontSize() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity main = withFriendShown();
		IOTalkSettingActivity settings = openSettings(main);
		assertEquals("Normal", ((TextView) settings.findViewById(R.id.tv_font_size)).getText().toString());
		click(settings, R.id.ll_font_size);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Large", ((TextView) settings.findViewById(R.id.tv_font_size)).getText().toString());
		assertEquals("Large", ((TextView) openSettings(main).findViewById(R.id.tv_font_size)).getText().toString());
		// a chat's messages are shown at the large size, 1.5 times the normal 27 sp
		ChatPMActivity room = ChatTest.roomFromPhonebook(main, "Malee Srisuk");
		ChatTest.send(room, "Big words");
		waitFor(() -> ChatTest.find(room.findViewById(R.id.list_chat_message), v -> "Big words".equals(v.getTag())) != null);
		TextView text = (TextView) ChatTest.find(room.findViewById(R.id.list_chat_message), v -> "Big words".equals(v.getTag()));
		assertEquals(41f, text.getTextSize() / room.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	/** The themes listed, each as its name and its button's label. */
	private static List<String> themeRows(ThemeNewActivity themes) {
		RecyclerView list = themes.findViewById(R.id.theme_recycler);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			ThemeAdapter.ViewHolder h = theme(themes, i);
			rows.add(h.mTextView.getText() + " " + h.mButton.getText());
		}
		return rows;
	}

	/** The row of one theme, scrolled into view. */
	private static ThemeAdapter.ViewHolder theme(ThemeNewActivity themes, int position) {
		RecyclerView list = themes.findViewById(R.id.theme_recycler);
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return (ThemeAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
	}

	/** The theme screen, opened from Settings, once it lists the server's themes. */
	private static ThemeNewActivity themes(MainActivity main) {
		IOTalkSettingActivity settings = openSettings(main);
		click(settings, R.id.ll_theme);
		ThemeNewActivity themes = next(settings, ThemeNewActivity.class);
		waitFor(() -> themeRows(themes).size() == 3);
		return themes;
	}

	/** Taps a theme's button: the app restarts through the launcher into the main screen. */
	private static MainActivity restart(ThemeNewActivity themes, int position) {
		theme(themes, position).mButton.performClick();
		Intent restart = shadowOf(themes).peekNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		assertTrue(themes.isFinishing());
		clearTask();
		return next(next(themes, SplashAlroVioActivity.class), MainActivity.class);
	}

	/** The quick-chat button's image on the chat tab, a themed widget. */
	private static Drawable quickChatImage(MainActivity main) {
		click(main, R.id.rl_chat_tab);
		return ((ImageButton) main.findViewById(R.id.bt_add_friends)).getDrawable().getCurrent();
	}

	@Test
	public void downloadApplyAndClearATheme() {
		MainActivity main = logInAs("E1001", "password1");
		Drawable plain = quickChatImage(main);
		ThemeNewActivity themes = themes(main);
		assertEquals(List.of("Default In Used", "Ocean Blue Download", "Forest Download"), themeRows(themes));
		theme(themes, 1).mButton.performClick();
		waitFor(() -> themeRows(themes).contains("Ocean Blue Apply"));
		assertTrue(new File(SharedInfo.PATH_THEME + ".OceanBlue/icon_addgroup.png").isFile());
		// applied, the app restarts into it: its widgets take the theme's images
		MainActivity themed = restart(themes, 1);
		assertEquals("OceanBlue/", SharedPrefs.getPreferenceString(themed, "theam_name", ""));
		Bitmap image = ((BitmapDrawable) quickChatImage(themed)).getBitmap();
		assertEquals(0x1e6fd9, image.getPixel(1, 1) & 0xffffff);
		ThemeNewActivity again = themes(themed);
		assertEquals(List.of("Default Apply", "Ocean Blue In Used", "Forest Download"), themeRows(again));
		// "Default" clears it
		MainActivity plainAgain = restart(again, 0);
		assertEquals("", SharedPrefs.getPreferenceString(plainAgain, "theam_name", ""));
		assertEquals(plain.getClass(), quickChatImage(plainAgain).getClass()); // not the theme's image
	}

	/** The titles the sticker shop lists. */
	private static List<String> shopRows(StickerActivity shop) {
		ListView list = shop.findViewById(R.id.lv_sticker_shop);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
		return rows;
	}

	/** The shop, opened from the given screen, once it lists its sticker sets. */
	private static StickerActivity shop(Activity from) {
		StickerActivity shop = next(from, StickerActivity.class);
		waitFor(() -> shopRows(shop).size() == 2);
		return shop;
	}

	/** Opens a set's page from the shop. */
	private static StickerDetailActivity open(StickerActivity shop, int row) {
		ListView list = shop.findViewById(R.id.lv_sticker_shop);
		list.performItemClick(null, row, row);
		return next(shop, StickerDetailActivity.class);
	}

	/** Gets a set on its page: its order is placed and its stickers are installed. */
	private StickerDetailActivity get(StickerActivity shop, int row) {
		int orders = server.shop.orders.size();
		StickerDetailActivity detail = open(shop, row);
		click(detail, R.id.btn_download);
		waitFor(() -> detail.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE && server.shop.orders.size() > orders);
		return detail;
	}

	/** Leaves a screen with the back key, its result going to the screen below. */
	private static void back(Activity child, Activity parent) {
		child.onBackPressed();
		returnResult(child, parent);
	}

	/** The stickers this user has installed on the device. */
	private List<StickerData> installed(Activity act, String userId) {
		return new StickerDB(act).query("sso_id=?", new String[]{userId});
	}

	@Test
	public void getAndDeleteAStickerSet() {
		String me = server.addAccount("E1001", "password1").id;
		IOTalkSettingActivity settings = openSettings(logInAs("E1001", "password1"));
		click(settings, R.id.ll_sticker_shop);
		StickerActivity shop = shop(settings);
		assertEquals(List.of("Office Dogs", "Campus Cats"), shopRows(shop)); // the newest first
		StickerDetailActivity detail = get(shop, 1);
		// the order is recorded and answered unpaid; the app's own download installs the set
		Shop.Order order = server.shop.orders.get(0);
		assertEquals(List.of(me, "1", "Campus Cats", "0.0", "baht", false),
				List.of(order.userId, order.productId, order.name, order.price, order.currency, order.paid));
		assertEquals(List.of("cat1.png", "cat2.png", "cat3.png"), WriterReadFile.getFileListinFolder(SharedInfo.PATH_STICKER + "01"));
		assertEquals("01", installed(shop, me).get(0).getProductId());
		assertNull(installed(shop, me).get(0).getBuy());
		back(detail, shop);
		assertEquals(List.of("Office Dogs", "Campus Cats (Installed)"), shopRows(shop));

		StickerDetailActivity again = open(shop, 1);
		click(again, R.id.btn_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		returnResult(again, shop);
		assertEquals(List.of("Office Dogs", "Campus Cats"), shopRows(shop));
		assertTrue(installed(shop, me).isEmpty());
		assertFalse(new File(SharedInfo.PATH_STICKER + "01").exists());
	}

	@Test
	public void stickerOwnership() {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		MainActivity main = logInAs("E1001", "password1");
		IOTalkSettingActivity settings = openSettings(main);
		click(settings, R.id.ll_sticker_shop);
		StickerActivity shop = shop(settings);
		// a paid order marks the set bought, at its price in baht
		server.shop.payments = true;
		get(shop, 0);
		assertEquals("15.0", server.shop.orders.get(0).price);
		waitFor(() -> "true".equals(installed(shop, a).get(0).getBuy()));
		// another user of the device has none of it
		MainActivity other = enter(logOut(main), "E1002", "password2");
		IOTalkSettingActivity theirSettings = openSettings(other);
		click(theirSettings, R.id.ll_sticker_shop);
		StickerActivity theirs = shop(theirSettings);
		assertEquals(List.of("Office Dogs", "Campus Cats"), shopRows(theirs));
		assertTrue(installed(theirs, b).isEmpty());
	}

	@Test
	public void pickAProfilePhotoThroughTheGalleryAndCrop() throws Exception {
		// a camera app is installed; the picker offers it beside the gallery
		cameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
		ActivityController<IOTalkSettingActivity> controller = settings(logInAs("E1001", "password1"));
		IOTalkSettingActivity settings = controller.get();
		click(settings, R.id.bt_add_profile_pic);
		ImagePickerActivity picker = launch(Robolectric.buildActivity(ImagePickerActivity.class,
				shadowOf(settings).getNextStartedActivity())).get();
		Intent chooser = shadowOf(picker).getNextStartedActivity();
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(List.of(Intent.ACTION_PICK, "image/*"), List.of(gallery.getAction(), gallery.getType()));
		Intent offered = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("org.example.camera.Capture", offered.getComponent().getClassName());

		// the gallery hands back a picture; the crop writes its square to the picker's output
		File picked = File.createTempFile("picked", ".jpg");
		Files.write(picked.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 9, (byte) 0xff, (byte) 0xd9});
		shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(picker).getNextStartedActivity();
		assertEquals(List.of("com.android.camera.action.CROP", Uri.fromFile(picked), 768, 768),
				List.of(crop.getAction(), crop.getData(), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0)));
		byte[] cropped = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);

		// Settings uploads the cropped picture as the new profile photo
		controller.pause();
		returnResult(picker, settings);
		controller.resume();
		waitFor(() -> !server.userByLogin("E1001").photo.isEmpty()
				&& server.userByLogin("E1001").photo.equals(RealmHelper.getUserProfile(settings).getPhotoUrl()));
		assertArrayEquals(cropped, server.files.get(server.userByLogin("E1001").photo.replaceAll(".*/", "")));
	}

	@Test
	public void sendAStickerInAChat() throws Exception {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		server.befriend(b, a);
		List<JSONObject> received = new CopyOnWriteArrayList<>();
		Socket other = IO.socket(IOTalkConstants.SOCKET_SERVER, options("sso_id=" + b + "&session_id=" + ChatTest.token("E1002", "password2")));
		other.on("pm", args -> received.add((JSONObject) args[0]));
		other.connect();
		ChatPMActivity room = ChatTest.roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		// the sticker panel's shop: a set is got and comes back as the panel's tab
		click(room, R.id.bt_emo);
		click(room, R.id.bt_bottom_shop);
		StickerActivity shop = shop(room);
		back(get(shop, 1), shop);
		back(shop, room);
		View root = room.getWindow().getDecorView();
		ChatTest.find(root, v -> v.getId() == R.id.rl_tab_sticker_icon && "01".equals(v.getTag())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChatTest.find(root, v -> v instanceof ImageView && String.valueOf(v.getTag()).endsWith("/cat2.png")).performClick();
		waitFor(() -> received.size() == 1);
		JSONObject m = received.get(0);
		assertEquals(List.of(a, "sticker", "<cat2>"), List.of(m.getString("sender_id"), m.getString("media_type"), m.getString("msg")));
		// the other side shows it from the address the server filled in
		assertArrayEquals(Files.readAllBytes(new File(SharedInfo.PATH_STICKER + "01/cat2.png").toPath()),
				new URL(m.getString("media_url")).openStream().readAllBytes());
		other.disconnect();
	}

	private static IO.Options options(String query) {
		IO.Options o = new IO.Options();
		o.query = query;
		return o;
	}
}
