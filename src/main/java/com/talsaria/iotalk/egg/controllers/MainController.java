/*
 * Controls the main tabbed screen. At startup it either opens the chat named by the launch
 * intent's extras or selects a first tab. It then registers NetworkChangeReceiver for connectivity
 * broadcasts and starts data-usage logging, which cleanUp stops. Tab clicks log a page view and
 * switch tabs through MainView, and child-activity results are routed by request code to reload
 * chats and groups, start a returned intent, restart at login or splash, or update or delete
 * photowall rows. Back presses go to EnjoyFragment on tab 3, or return to tab 4 while in the mode
 * set by selectTabPhotowall.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.activities.ChatGMActivity;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.broadcastreceiver.NetworkChangeReceiver;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.fragments.ChatFragment;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;
import com.talsaria.iotalk.egg.fragments.MoreFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;
import com.talsaria.iotalk.egg.helper.LogDataUsageHelper;
import com.talsaria.iotalk.egg.listener.OnSocketInputListener;
import com.talsaria.iotalk.egg.parcels.PhotowallCommentParcelable;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.views.MainView;

import io.realm.Realm;

import java.util.ArrayList;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;
import net.zalralia.library.utils.ASLog;

public class MainController extends ASCoreController implements
      OnSocketInputListener {

   /**
    * Built in initView; every tab switch and tab query in this class goes through it.
    */
   MainView mView;
   /**
    * Holds the constructor argument so selectTab can cast it to MainActivity.
    */
   ASCoreFragmentActivity activity;

   public MainController(ASCoreFragmentActivity act) {
      super(act);
      activity = act;
   }

   @Override
   protected void initView() {
      mView = new MainView(this);
   }

   @Override
   protected void initValue() {
      // Any extras on the launch intent count as a notification; that path opens a chat and
      // selects no tab here. Otherwise SharedInfo.SPW_STORE picks tab 3 over tab 0 as the first
      // tab.
      if (isNotificaion()) {
         openChatByNotification();
      } else {
         if (SharedInfo.SPW_STORE) {
            selectTab(3);
         } else {
            selectTab(0);
         }
      }

      // register receiver when connectivity change to decide network status
      fragAct.registerReceiver(NetworkChangeReceiver.getInstance(),
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      // Paired with LogDataUsageHelper.stop in cleanUp.
      LogDataUsageHelper.start(fragAct);
   }

   @Override
   public void cleanUp() {
      LogDataUsageHelper.stop();
   }

   @Override
   public void onClick(View v) {
      // Each tab logs its page name before switching, so the view is recorded even when that tab
      // is already selected.
      switch (v.getId()) {
         case R.id.rl_phonebook_tab:
            SendLog.getInstance(fragAct.getApplicationContext()).sendView("Phone Book page");
            selectTab(0);
            break;
         case R.id.rl_chat_tab:
            SendLog.getInstance(fragAct.getApplicationContext()).sendView("Chat Thread page");
            selectTab(1);
            break;
         case R.id.rl_photowall_tab:
            SendLog.getInstance(fragAct.getApplicationContext()).sendView("Photo wall page");
            selectTab(2);
            break;
         case R.id.rl_lifestyle_tab:
            SendLog.getInstance(fragAct.getApplicationContext()).sendView("Life Style page");
            selectTab(3);
            break;
         case R.id.rl_more_tab:
            SendLog.getInstance(fragAct.getApplicationContext()).sendView("More page");
            selectTab(4);
            break;
         default:
            break;
      }
   }

   /**
    * Besides switching the view, asks MainActivity to fetch user info again; the cast throws
    * ClassCastException if the controller was built with another activity. The direct
    * mView.selectTab calls elsewhere in this class skip that fetch.
    */
   public void selectTab(int num) {
      mView.selectTab(num);

      if (activity !=null){
         ((MainActivity)activity).getUserInfo();
      }
   }

   /**
    * Set by selectTabPhotowall and cleared by the back press it serves; while set and tab 2 is
    * showing, back returns to tab 4 instead of leaving.
    */
   boolean mBoolPhotowall = false;

   public void selectTabPhotowall(int num) {
      mView.selectTabPhotowall(num);
      mBoolPhotowall = true;
   }

   /**
    * Returns true when the press was consumed, false to let the caller handle it. For example,
    * with tab 2 showing after selectTabPhotowall, the first back selects tab 4 and returns true; a
    * second back on tab 4 returns false.
    */
   public boolean onBackPressed() {
      boolean handled = false;
      if (mView.getTabSelected() == 3) {
         handled = EnjoyFragment.getInstance().onBackPressed();
      } else if (mView.getTabSelected() == 2 && mBoolPhotowall) {
         mBoolPhotowall = false;
         mView.selectTab(4);
         handled = true;
      }
      return handled;
   }

   /**
    * Several branches share one refresh: select the chat tab with mView.selectTab, which skips the
    * user-info fetch, and reload chats and groups in whichever of ChatFragment and
    * PhonebookFragmentNew has a static instance. Request codes with no case fall through
    * untouched.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case 8:
            // For RESULT_TO_CHAT with data, the returned intent is itself started as the next
            // activity.
            if (resultCode == ConstantsUtil.RESULT_TO_CHAT && data != null) {
               fragAct.startActivity(data);
            } else if (resultCode == 0) {
               // For request 8 the result 0 and every other non-chat result run the same refresh.
               mView.selectTab(1);
               // getInstance runs first, then the static field decides whether the reload runs;
               // the reload is skipped while that field is null.
               ChatFragment.getInstance();
               if (ChatFragment.fragment != null)
                  ChatFragment.getInstance().GetChats();
               PhonebookFragmentNew.getInstance();
               if (PhonebookFragmentNew.sFragment != null)
                  PhonebookFragmentNew.getInstance().getGroups();
            } else {
               mView.selectTab(1);
               ChatFragment.getInstance();
               if (ChatFragment.fragment != null)
                  ChatFragment.getInstance().GetChats();
               PhonebookFragmentNew.getInstance();
               if (PhonebookFragmentNew.sFragment != null)
                  PhonebookFragmentNew.getInstance().getGroups();
            }
            break;
         // For 2009 and REQUEST_CREATE_GROUP, result 0 does nothing. For 8, result 0 still
         // refreshes.
         case 2009:
            if (resultCode == ConstantsUtil.RESULT_TO_CHAT && data != null) {

               fragAct.startActivity(data);
            } else if (resultCode == 0) {

            } else {
               mView.selectTab(1);
               ChatFragment.getInstance();
               if (ChatFragment.fragment != null)
                  ChatFragment.getInstance().GetChats();
               PhonebookFragmentNew.getInstance();
               if (PhonebookFragmentNew.sFragment != null)
                  PhonebookFragmentNew.getInstance().getGroups();
            }
            break;
         // RESULT_LOGOUT goes to login and RESULT_THEAM goes to the splash screen, and both finish
         // this activity.
         // Any other result is ignored.
         case MoreFragmentNew.RC_SETTINGS:
            if (resultCode == ConstantsUtil.RESULT_LOGOUT) {


               Intent intentLogin = new Intent(fragAct, LoginActivity.class);
               fragAct.startActivity(intentLogin);
               fragAct.finish();
            } else if (resultCode == ConstantsUtil.RESULT_THEAM) {
               Intent intentSplash = new Intent(fragAct, SplashAlroVioActivity.class);
               fragAct.startActivity(intentSplash);
               fragAct.finish();
            }

            break;
         // Refreshes only on RESULT_TO_CHAT; the returned data is not read.
         case 1010:
            if (resultCode == ConstantsUtil.RESULT_TO_CHAT) {
               mView.selectTab(1);
               ChatFragment.getInstance();
               if (ChatFragment.fragment != null)
                  ChatFragment.getInstance().GetChats();
               PhonebookFragmentNew.getInstance();
               if (PhonebookFragmentNew.sFragment != null)
                  PhonebookFragmentNew.getInstance().getGroups();
            }
            break;
         // PM notifications open their chat with this request code, and the refresh runs whatever
         // the result. Group notifications use REQUEST_CHATGM, which has no case here.
         case ConstantsUtil.REQUEST_CHATPM:
            mView.selectTab(1);
            ChatFragment.getInstance();
            if (ChatFragment.fragment != null)
               ChatFragment.getInstance().GetChats();
            PhonebookFragmentNew.getInstance();
            if (PhonebookFragmentNew.sFragment != null)
               PhonebookFragmentNew.getInstance().getGroups();
            break;
         case ConstantsUtil.PHOTOWALL_EDIT:
            // The row update runs only when PhotowallFragment has an instance and the edit
            // returned RESULT_OK without the "backpress" flag; the new caption is applied to the
            // row at the returned position.
            PhotowallFragment.getInstance("");
            if (PhotowallFragment.sFragment != null) {
               if (resultCode == Activity.RESULT_OK) {
                  boolean check = data.getBooleanExtra("backpress", false);
                  if (!check) {
                     String caption = data.getStringExtra("caption");
                     int position = data.getIntExtra("position", 90000);
                     PhotowallFragment.getInstance("").updateRowCommentPhotowall(position, caption);
                  }
               }
            }
            break;

         case ConstantsUtil.PHOTOWALL_DETAIL:
            PhotowallFragment.getInstance("");
            if (PhotowallFragment.sFragment != null) {
               // Only result code 200 is acted on. With "backpress" true the row at position gets
               // the returned like state, counts and comments; with it false the row at that
               // position is deleted.
               if (resultCode == 200) {

                  boolean check = data.getBooleanExtra("backpress", false);
                  if (check) {
                     boolean lastLikes = data.getBooleanExtra("lastLikes", false);
                     int position = data.getIntExtra("position", 90000);
                     int countLikes = data.getIntExtra("countLikes", 0);
                     int countComments = data.getIntExtra("countComment", 0);
                     ArrayList<PhotowallCommentParcelable> pList = new ArrayList<>();
                     // pList stays an empty list when no "commentList" extra came back.
                     if (data.getParcelableArrayListExtra("commentList") != null) {
                        pList = data.getParcelableArrayListExtra("commentList");
                     }
                     PhotowallFragment.getInstance("").updateRowPhotowall(lastLikes, position, countLikes, countComments, pList);
                  } else {
                     PhotowallFragment.getInstance("").deletePhotoByPositon(data.getIntExtra("position", 90000));
                  }
               }
            }
            break;
         case ConstantsUtil.REQUEST_CREATE_GROUP:
            if (resultCode == ConstantsUtil.RESULT_TO_CHAT && data != null) {
               fragAct.startActivity(data);
            } else if (resultCode == 0) {

            } else {
               mView.selectTab(1);
               ChatFragment.getInstance();
               if (ChatFragment.fragment != null)
                  ChatFragment.getInstance().GetChats();
               PhonebookFragmentNew.getInstance();
               if (PhonebookFragmentNew.sFragment != null)
                  PhonebookFragmentNew.getInstance().getGroups();
            }
            break;
      }
   }

   /**
    * Returns true for any extras bundle on the launch intent, whatever its keys; boolNoti is never
    * changed, so the fallback is false.
    */
   private boolean isNotificaion() {
      Bundle bundle = fragAct.getIntent().getExtras();
      boolean boolNoti = false;
      if (bundle != null) {
         return true;
      }
      return boolNoti;
   }

   String roomId;

   /**
    * Handles only chat_type "pm", in any case, and "group", in exact case; other types, or none,
    * open nothing. Each branch stores a minimal row in Realm asynchronously and opens the chat
    * from the success callback, so the chat activity starts only after the row is written.
    */
   private void openChatByNotification() {
      Bundle bundle = fragAct.getIntent().getExtras();
      if (bundle != null) {
         String noti_type = bundle.getString("noti_type");
         String chat_type = bundle.getString("chat_type");
         String user_id = bundle.getString("user_id");
         String friend_id = bundle.getString("friend_id");
         // Kept in a field because the group success callback reads it for the group_id extra.
         roomId = bundle.getString("room_id");
         String room_name = bundle.getString("room_name");
         String alert = bundle.getString("alert");
         if ("pm".equalsIgnoreCase(chat_type)) {
            // Orders the ids so user_id is the session user: with session user A, a notification
            // carrying user_id B and friend_id A is swapped to user_id A, friend_id B. A null
            // user_id also swaps.
            if (MainActivity.sEGBasicSession.getUserId().equalsIgnoreCase(user_id)) {

            } else {
               String data = user_id;
               user_id = friend_id;
               friend_id = data;
            }
            final ItemChatData item = new ItemChatData();
            item.setDate_time("");
            item.setDisplayname(room_name);
            item.setFriend_id(friend_id);
            item.setFriend_type("SSO");
            item.setMedia_type("");
            item.setMedia_url("");
            item.setMsg("");
            item.setPm_key("");
            item.setStatus("");
            item.setSubject("");
            item.setType("");
            item.setUser_id(user_id);
            item.setUser_type("SSO");
            item.setChanel("android");

            // This instance is closed in onSuccess; the transaction body receives its own Realm on
            // a background thread.
            final Realm realm = Realm.getDefaultInstance();

            realm.executeTransactionAsync(new Realm.Transaction() {
               @Override
               public void execute(Realm realm) {
                  try {
                     // An exception here is printed and swallowed, so the transaction still
                     // completes and onSuccess still opens the chat.
                     realm.copyToRealmOrUpdate(item);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }, new Realm.Transaction.OnSuccess() {
               @Override
               public void onSuccess() {
                  realm.close();
                  try {
                     Intent intent = new Intent(fragAct, ChatPMActivity.class);
                     intent.putExtra("friend_id", item.getFriend_id());
                     intent.putExtra("room_name", item.getDisplayname());
                     intent.putExtra("is_noti", true);
                     // REQUEST_CHATPM brings the result back to onActivityResult, which then
                     // refreshes the chat tab.
                     fragAct.startActivityForResult(intent, ConstantsUtil.REQUEST_CHATPM);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });

         } else if ("group".equals(chat_type)) {

            ASLog.d("noti_true", "case gm");
            final ItemGroupData item = new ItemGroupData();
            item.setGroup_id(roomId);
            item.setGroup_name(room_name);

            final Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(new Realm.Transaction() {
               @Override
               public void execute(Realm realm) {
                  try {
                     realm.copyToRealmOrUpdate(item);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }, new Realm.Transaction.OnSuccess() {
               @Override
               public void onSuccess() {
                  realm.close();
                  try {
                     Intent intent = new Intent(fragAct, ChatGMActivity.class);
                     intent.putExtra("isgroup", true);
                     intent.putExtra("group_id", roomId);
                     intent.putExtra("is_noti", true);
                     fragAct.startActivityForResult(intent, ConstantsUtil.REQUEST_CHATGM);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
         }
      }
   }

   /**
    * Only dialog 9002 is handled: it reloads EnjoyFragment's content categories whatever the
    * result code.
    */
   public void onConfirmDialogResult(int requestCode, int resultCode) {
      if (requestCode == 9002) {
         EnjoyFragment.getInstance().getContentCategory();
      }
   }

   @Override
   public void notifyUpdateMsgLoss() {
   }

   @Override
   public void onInputHistory() {
   }

   @Override
   public void notifyUpdateStatus() {
   }

   private class LoadData extends AsyncTask<Void, Void, Void> {

      @Override
      protected Void doInBackground(Void... params) {
         return null;
      }
   }

   private class EndData extends AsyncTask<Void, Void, Void> {

      @Override
      protected Void doInBackground(Void... params) {
         return null;
      }
   }

   public void onStart() {
      new LoadData().execute();
   }

   public void onStop() {
      try {
         new EndData().execute();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void onResume() {
      // Re-registered on every resume so socket input comes back to this controller.
      ChatSocket.getInstance().setListener(this);
   }

   public void onDestroy() {
   }

   @Override
   public void notifyDataChangeAtFirst() {

   }

   @Override
   public void notifyDataChange() {

   }
}
