/*
 * Plays one track, received as "musiclib" in the launch intent, from its URL with a MediaPlayer
 * and shows its name, artist and cover. The first play tap creates and prepares the player
 * asynchronously; playback begins in onBufferingUpdate once buffering passes 10% while mPlay is
 * still set, and later taps pause or resume directly once mPrepared is set. A background thread
 * refreshes the position and remaining time each second while playing, launched by start() and
 * interrupted by stop(). The send button stops everything and returns the track as RESULT_OK.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MusicLibraryData;
import com.talsaria.iotalk.egg.views.MusicPreviewView;

import java.io.IOException;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class MusicPreviewController extends ASCoreController implements
      MediaPlayer.OnCompletionListener,
      MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
      MediaPlayer.OnPreparedListener {

   MusicPreviewView mView;
   /**
    * Track length in milliseconds, read in onPrepared; the countdown subtracts the position from
    * it.
    */
   private int mDuration;
   /**
    * Whether the user wants playback; onBufferingUpdate starts the player only while this is true.
    */
   private boolean mPlay;
   /**
    * True once a player has been requested; cleared on setup failure and on completion so the next
    * tap builds a new player.
    */
   private boolean isInitMedia;
   /**
    * Set in onPrepared; until then a play tap only sets mPlay and waits for buffering.
    */
   private boolean mPrepared;
   private MusicLibraryData musicLib;
   public MediaPlayer mediaPlayer;


   public MusicPreviewController(ASCoreActivity act) {
      super(act);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // Stops the update thread and releases the player before returning the track;
         // MusicLibraryController reads it back as "musiclib".
         case R.id.bt_send:
            stop();
            stopMediaPlayer();

            Intent intent = new Intent();
            intent.putExtra("musiclib", musicLib);
            act.setResult(Activity.RESULT_OK, intent);
            act.finish();
            break;
         case R.id.bt_playpause:
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
               mPlay = false;
               mediaPlayer.pause();
               mView.setButtonPlayPause(R.drawable.bt_player_play);
            } else {
               mPlay = true;
               if (isInitMedia && mediaPlayer != null) {
                  // While still preparing, playback begins in onBufferingUpdate.
                  if (mPrepared) {
                     mediaPlayer.start();
                     mView.setButtonPlayPause(R.drawable.bt_player_stop);
                     start();
                  }
               } else {
                  // Set before setup so taps during preparation reach the waiting branch instead
                  // of creating a second player.
                  isInitMedia = true;
                  mView.getLoadding().setVisibility(View.VISIBLE);
                  initPlayStreem(musicLib.getUrl());
               }
            }
            break;
         default:
            break;
      }
   }

   @Override
   protected void initView() {
      mView = new MusicPreviewView(this);

   }

   @Override
   protected void initValue() {
      isInitMedia = false;
      mPlay = false;
      mDuration = 0;
      musicLib = new MusicLibraryData();
      // musicLib stays null when the extra is absent, and the labels are then left unset.
      musicLib = (MusicLibraryData) act.getIntent().getSerializableExtra("musiclib");

      if (musicLib != null) {
         mView.setSongName(musicLib.getSongName());
         mView.setArtistName(musicLib.getArtistName());
         mView.setCover(musicLib.getThmCover());
      }
      // Only creates the update thread; start() launches it when playback begins.
      createThread();
   }

   /**
    * Does nothing for a null or empty url. Spaces become %20, so "a b.mp3" becomes "a%20b.mp3".
    */
   private void initPlayStreem(String url) {
      if (url != null && url.length() > 0) {
         // To catch URLS with spaces encoded.
         url = url.replace(" ", "%20");

         // A previous player, such as one that completed, is released before being replaced.
         if (mediaPlayer != null) {
            mediaPlayer.release();
         }
         mPrepared = false;
         mediaPlayer = new MediaPlayer();

         try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseFailedPlayer();
         } catch (SecurityException e) {
            e.printStackTrace();
            releaseFailedPlayer();
         } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseFailedPlayer();
         } catch (IOException e) {
            e.printStackTrace();
            releaseFailedPlayer();
         }
      }
   }

   /**
    * Undoes a failed setup: releases the player, clears isInitMedia so the next tap retries from
    * the start, and hides the loading indicator.
    */
   private void releaseFailedPlayer() {
      mediaPlayer.release();
      mediaPlayer = null;
      isInitMedia = false;
      mView.getLoadding().setVisibility(View.GONE);
   }

   @Override
   public void cleanUp() {
      stop();
      stopMediaPlayer();
   }

   @Override
   public void onPrepared(MediaPlayer mp) {
      // Does not start playback; that is left to onBufferingUpdate or a later play tap.
      mPrepared = true;
      mDuration = mediaPlayer.getDuration();
      mView.setDurationPlayer(mDuration);
   }

   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      // Returning false leaves the error unhandled, and MediaPlayer then calls onCompletion, which
      // resets the button and flags.
      return false;
   }

   @Override
   public void onBufferingUpdate(MediaPlayer mp, int percent) {
      // Called repeatedly as data arrives: with updates at 5% and then 12%, playback starts at the
      // 12% update. The isPlaying check keeps later updates from restarting it, and a cleared
      // mPlay keeps a paused track paused.
      if (percent > 10) {
         mView.getLoadding().setVisibility(View.GONE);
         if (mPlay && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mView.setButtonPlayPause(R.drawable.bt_player_stop);
            start();
         }
      }
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      mView.setButtonPlayPause(R.drawable.bt_player_play);
      mView.setTimePlayer("00:00");
      // With this cleared, the next play tap prepares a new player instead of restarting this one.
      isInitMedia = false;
      mPlay = false;
      stop();
   }

   /**
    * Formats milliseconds as mm:ss with two-digit padding: 125000 becomes 125 seconds, then
    * "02:05". Minutes are not wrapped into hours, so 65 minutes shows as "65".
    */
   private String convertToTime(int duration) {
      String time = "";
      int seconds = duration / 1000;
      int minutes = seconds / 60;
      seconds = seconds % 60;
      String min = String.valueOf(minutes);
      String sec = String.valueOf(seconds);
      if (minutes <= 9) {
         min = "0" + min;
      }
      if (seconds <= 9) {
         sec = "0" + sec;
      }
      time = min + ":" + sec;
      return time;
   }

   /**
    * Releases the player only if it is playing; the update thread is interrupted in every case.
    */
   public void onBackPressed() {
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
         mediaPlayer.stop();
         mediaPlayer.release();
         mediaPlayer = null;
      }
      stop();
   }

   /**
    * Called from the update thread; UI work is posted to the main thread, where the player is
    * checked again because it may be released before the post runs. With a 200000 ms track at
    * 50000 ms the time reads "-02:30".
    */
   private void forceUpdate() {
      if (mediaPlayer != null) {
         if (mediaPlayer.isPlaying()) {
            act.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (mediaPlayer == null) {
                     return;
                  }
                  mView.setCurrentPlayer(mediaPlayer.getCurrentPosition());
                  mView.setTimePlayer("-" + convertToTime(mDuration - mediaPlayer.getCurrentPosition()));
               }
            });
         }
      }
   }

   Thread updateThread;

   /**
    * The loop refreshes, then sleeps one second; an interrupt during the sleep ends it through the
    * exception, and one arriving between steps is seen by isInterrupted or Thread.interrupted.
    */
   public void createThread() {
      updateThread = new Thread() {
         @Override
         public void run() {
            super.run();
            while (!isInterrupted()) {
               try {
                  forceUpdate();
                  Thread.sleep(1000);
                  if (Thread.interrupted())
                     break;
               } catch (InterruptedException e) {
                  e.printStackTrace();
                  break;
               }
            }
         }
      };
   }

   public void start() {
      // a thread can only be started once, so a finished one is replaced
      if (updateThread != null && updateThread.isAlive()) {
         return;
      }
      // Only a thread still in state NEW is reused; one that has already run is replaced by
      // createThread.
      if (updateThread == null || updateThread.getState() != Thread.State.NEW) {
         createThread();
      }
      updateThread.start();
   }

   public void stop() {
      // Only interrupts; the thread ends at its next sleep or check, and start() makes a new one
      // later.
      if (updateThread != null) {
         updateThread.interrupt();
      }
   }

   /**
    * Stops and releases the {@link MediaPlayer} object.
    */
   private void stopMediaPlayer() {
      if (mediaPlayer != null) {
         mediaPlayer.stop();
         mediaPlayer.release();
         mediaPlayer = null;
      }
   }

   public void onPause() {
      // Acts only while playing: pausing and clearing mPlay keeps buffering updates from resuming,
      // while the prepared player stays so a play tap resumes it.
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
         stop();
         mPlay = false;
         mediaPlayer.pause();
         mView.setButtonPlayPause(R.drawable.bt_player_play);
      }
   }
}
