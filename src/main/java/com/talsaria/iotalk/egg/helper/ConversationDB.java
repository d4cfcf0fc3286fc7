/*
 * Stores chat messages as rows of the SQLite table TB_NEW_CHAT. Each row is keyed in practice by
 * the msg_id and ref pair, and each ConversationData field maps to one column. Every public
 * database method follows the same pattern: open() the writable database, run its statement, then
 * close() it in a finally block, so no connection stays open between calls. The public methods are
 * synchronized, so on one instance a call's close() cannot run while another call is still using
 * mDatabase. Upserts first call msgExist() to read the stored is_play and is_firstunread flags,
 * and those flags decide which columns get overwritten.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.talsaria.iotalk.egg.datamodels.ConversationData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.zalralia.library.utils.ASLog;

public class ConversationDB {
	 /**
	  * Helper that owns the connection; closing it also invalidates mDatabase.
	  */
	 private DatabaseHelper mDbHelper;
    /**
     * Set by open() on each call and only valid until the matching close(); it keeps its old value
     * if getWritableDatabase() fails.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Kept only so checkDb() can resolve the database file path.
     */
    private Context mContext;
    

	public ConversationDB(Context context) {
		 mDbHelper = new DatabaseHelper(context);
		 mContext = context;
	}

	/**
	 * Exceptions are printed and swallowed, so callers see a failure only later, as an exception
	 * from using mDatabase, which their own catch blocks absorb.
	 */
	private void open() {
       try {
           mDatabase = mDbHelper.getWritableDatabase();
       }catch (SQLException sqle) {
           sqle.printStackTrace();
       }catch (Exception e) {
           e.printStackTrace();
       }

    }

    private void close() {
        mDbHelper.close();
    }
    
    /**
     * Upserts one message by msg_id and ref. When the row exists, every column is overwritten and
     * is_firstunread is taken from the object. When it is new, the row is inserted with
     * is_firstunread false, whatever the object says.
     */
    public synchronized void forceUpdateIsFirstRead (ConversationData conversationData) {
    	try {
    		 open();
	    	// msgExist() opens the database again; SQLiteOpenHelper hands back the already open
	    	// instance, so this does not leak a second connection.
	    	boolean[] res = msgExist(conversationData.getMsgId(), conversationData.getRef());
	    	if(res[0]){
	    			ContentValues values = putDataValueByObj(conversationData, conversationData.isFirstUnread());
	                mDatabase.update("TB_NEW_CHAT",
	                		values,
	                		"msg_id = ? AND ref = ?",  
	                		new String[] { conversationData.getMsgId(), conversationData.getRef()}
	                );
	    		
	    	}else {
	                    ContentValues values = putDataValueByObj(conversationData, false);
	                    mDatabase.insert("TB_NEW_CHAT", null, values);
	    	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		close();
    	}
    }
    
    /**
     * Upsert that keeps flags already stored. For example, a stored row with is_play 1 and
     * is_firstunread 1, updated with an object whose isPlay() is false, is rewritten with is_play
     * still 1 and is_firstunread still 1. All other columns come from the object.
     */
    public synchronized void updateConversation(ConversationData conversationData) {
    	try {
    		        open();
	    	boolean[] res = msgExist(conversationData.getMsgId(), conversationData.getRef());
	    	// res[0] means a row with this msg_id and ref exists, res[1] is its stored is_play,
	    	// and res[2] is its stored is_firstunread.
	    	if(res[0]){
	    		// Once a message has been marked played, is_play stays true and the incoming
	    		// object cannot clear it.
	    		if(res[1]) {
	    			ContentValues values = putDataValueByObjIsPlayTrue(conversationData, res[2]);
	                mDatabase.update("TB_NEW_CHAT",
	                		values,
	                		"msg_id = ? AND ref = ?",  
	                		new String[] { conversationData.getMsgId(), conversationData.getRef()}
	                );
	    		} else {
	    			// Not yet played, so is_play follows the object, while is_firstunread still
	    			// keeps the stored value instead of the object's.
	    			ContentValues values = putDataValueByObj(conversationData, res[2]);
	                mDatabase.update("TB_NEW_CHAT",
	                		values,
	                		"msg_id = ? AND ref = ?",  
	                		new String[] { conversationData.getMsgId(), conversationData.getRef()}
	                );
	    		}
	    	}else {
	                    // New rows always start with is_firstunread false.
	                    ContentValues values = putDataValueByObj(conversationData, false);
	                    mDatabase.insert("TB_NEW_CHAT", null, values);
	    	}
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		close();
    	}
    }

    /**
     * Returns every row whose ref matches, in whatever order SQLite yields them. On a database
     * error the exception is logged and the list built so far is returned, which may be empty or
     * partial, never null.
     */
    public synchronized ArrayList<ConversationData> queryByRef(String ref) {
    	String strSQL = "ref=?" ;
    	String[] arg ={ref};
        ArrayList<ConversationData> conversationList = new ArrayList<ConversationData>();
        String[] columns = new String[]{
				"msg_id",
				"sender_id",
				"sender_type",
				"action_type",
				"sender_displayname",
				"receiver_id",
				"receiver_type",
				"receiver_displayname",
				"datetime",
				"timestamp",
				"type",
				"subject",
				"msg",
				"media_type",
				"media_url",
				"channel",
				"msg_status",
				"status",
				"ref",	
				"is_play",
				"readAmount",
				"friend_avatar",
				"is_firstunread"
		};

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[32 * 1024];
        opts.inJustDecodeBounds = false;


        try {
            open();
            Cursor cursor = mDatabase.query("TB_NEW_CHAT", columns, strSQL,
            		arg, null, null, null);
            // On an empty result, moveToFirst() leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();
           
            while(!cursor.isAfterLast()){
                ConversationData conversation = new ConversationData();
                conversation.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                conversation.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                conversation.setSenderType(cursor.getString(cursor.getColumnIndex("sender_type")));
                conversation.setActionType(cursor.getString(cursor.getColumnIndex("action_type")));
                conversation.setSenderDisplayname(cursor.getString(cursor.getColumnIndex("sender_displayname")));
                conversation.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                conversation.setReceiverType(cursor.getString(cursor.getColumnIndex("receiver_type")));
                conversation.setReceiverDisplayname(cursor.getString(cursor.getColumnIndex("receiver_displayname")));
                conversation.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                conversation.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                conversation.setType(cursor.getString(cursor.getColumnIndex("type")));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                conversation.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                conversation.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
                conversation.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
                conversation.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                conversation.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                conversation.setRef(cursor.getString(cursor.getColumnIndex("ref")));
                conversation.setFriendAvatar(cursor.getString(cursor.getColumnIndex("friend_avatar")));
                // Booleans are stored as integers; any positive value reads as true.
                boolean valueIsPlay = cursor.getInt(cursor.getColumnIndex("is_play")) > 0;
                conversation.setPlay(valueIsPlay);
                conversation.setReadAmount(cursor.getInt(cursor.getColumnIndex("readAmount")));
                boolean valueIsFirstUnread = cursor.getInt(cursor.getColumnIndex("is_firstunread")) > 0;
                conversation.setFirstUnread(valueIsFirstUnread);
                
                conversationList.add(conversation);
                cursor.moveToNext();

            }
                // Only reached when the loop completes; an exception skips this close and goes
                // straight to the catch.
                cursor.close();
        } catch (Exception e) {
            ASLog.d("koko", "Exception db " + e.getMessage());
        } finally {
            close();
        }
        return conversationList;
    }
    
    /**
     * Reads the stored flags of the message identified by msgId and ref and returns them as a
     * three-slot array, all false by default. Callers must already hold the database open; this
     * method does not close it. If several rows match, the loop leaves the flags of the last row
     * visited.
     */
    private boolean[] msgExist(String msgId, String ref) {
    	 boolean[] result = {false, false, false};//[0] => exists, [1] => isPlay, [2] => isFirstUnread
         
         open();
         String[] columns = new String[]{
                 "msg_id",
                 "ref",
                 "is_play", 
                 "msg",
                 "is_firstunread"
         };
         
         String whereClause = "msg_id = ? AND ref = ?";
         String[] whereArgs = new String[] {
                 msgId, ref
         };
         
         Cursor cursor = mDatabase.query(
                 "TB_NEW_CHAT", columns, whereClause, whereArgs, null, null, null, null);
         // A null cursor leaves all three slots false, which callers treat the same as "not
         // found".
         if(cursor!=null ) {
             if (cursor.getCount()>0){
                 cursor.moveToFirst();
                 
                 while (!cursor.isAfterLast()) {
                     String msg = cursor.getString(cursor.getColumnIndex("msg"));
                     boolean valueIsPlay = cursor.getInt(cursor.getColumnIndex("is_play")) > 0;
                     result[1] = valueIsPlay;
                     result[2] = (cursor.getInt(cursor.getColumnIndex("is_firstunread")) > 0);
                     cursor.moveToNext();
                 }
                 cursor.close();
                 // Set after the loop, so any matching row, whatever its flags, reports existence.
                 result[0] = true;
             } else {
                 result[0] = false;
                 cursor.close();
             }
         }
         return result;
     }
       
    

    /**
     * Removes every row with this ref in one statement; errors are only logged.
     */
    public synchronized void deleteByRef(String ref) { 
    	try {
            open();
        	String strSQL = "ref=?" ;
        	String[] arg ={ref};
        	mDatabase.delete("TB_NEW_CHAT", strSQL, arg);
        } catch (Exception e) {
            ASLog.d("koko", "Exception db " + e.getMessage());
        } finally {
            close();
        }
        
    }
    
    /**
     * Deletes by msg_id alone, so rows with the same msg_id under different ref values are all
     * removed.
     */
    public synchronized void deleteByMsgId(String msgId) { 
    	try {
            open();
        	String strSQL = "msg_id=?" ;
        	String[] arg ={msgId};
        	mDatabase.delete("TB_NEW_CHAT", strSQL, arg);
        } catch (Exception e) {
            ASLog.d("koko", "Exception db " + e.getMessage());
        } finally {
            close();
        }
        
    }
    
    /**
     * Copies the raw database file named DB_IOTALK_EGG to a fixed path under /sdcard/Download when
     * that file exists. Copy failures are logged and not rethrown.
     */
    private void checkDb() {
    	ConversationDB db = new ConversationDB(mContext);
    	File fs = mContext.getDatabasePath("DB_IOTALK_EGG");
    	if(fs.exists()) {
    		File fd = new File("/sdcard/Download/chatsocket_after");
    		try {
				copy(fs, fd);
			} catch (IOException e) {
				ASLog.d("koko", "checkdb exception " + e.getMessage());
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Copies src to dst byte for byte, creating or truncating dst. Both streams are closed through
     * nested finally blocks even when a read or write throws, and the IOException still reaches
     * the caller.
     */
    public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	    OutputStream out = new FileOutputStream(dst);
	    try {
	
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // read() returns -1 at end of file, which ends the loop; the buffer holds 1024 bytes per
	    // pass.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    } finally {
	    out.close();
	    }
	    } finally {
	    in.close();
	    }
	}
    
    /**
     * Builds a full row from the object, with is_play taken from the object and is_firstunread
     * from the parameter instead of the object's own flag. Callers choose that flag: the stored
     * value, the object's value, or false for inserts.
     */
    private ContentValues putDataValueByObj(ConversationData conversationData, boolean isFirstRead) {
    	ContentValues values = new ContentValues();
        values.put("msg_id", conversationData.getMsgId());
        values.put("sender_id", conversationData.getSenderId());
        values.put("sender_type", conversationData.getSenderType());
        values.put("action_type", conversationData.getActionType());
        values.put("sender_displayname", conversationData.getSenderDisplayname());
        values.put("receiver_id", conversationData.getReceiverId());
        values.put("receiver_type", conversationData.getReceiverType());
        values.put("receiver_displayname", conversationData.getReceiverDisplayname());
        values.put("datetime", conversationData.getDatetime());
        values.put("timestamp", conversationData.getTimestamp());
        values.put("type", conversationData.getType());
        values.put("subject", conversationData.getSubject());
        values.put("msg", conversationData.getMsg());
        values.put("media_type", conversationData.getMediaType());
        values.put("media_url", conversationData.getMediaUrl());
        values.put("channel", conversationData.getChannel());
        values.put("status", conversationData.getStatus());
        values.put("ref", conversationData.getRef());
        values.put("friend_avatar", conversationData.getFriendAvatar());
        values.put("is_play", conversationData.isPlay());
        values.put("readAmount", conversationData.getReadAmount());
        values.put("msg_status", conversationData.getMsgStatus());
        values.put("readAmount", conversationData.getReadAmount());
        values.put("is_firstunread", isFirstRead);
        return values;
    }
    
    /**
     * Same column mapping as putDataValueByObj(), except that is_play is always written as true;
     * used when the stored row is already marked played.
     */
    private ContentValues putDataValueByObjIsPlayTrue(ConversationData conversationData, boolean isFirstRead) {
    	ContentValues values = new ContentValues();
        values.put("msg_id", conversationData.getMsgId());
        values.put("sender_id", conversationData.getSenderId());
        values.put("sender_type", conversationData.getSenderType());
        values.put("action_type", conversationData.getActionType());
        values.put("sender_displayname", conversationData.getSenderDisplayname());
        values.put("receiver_id", conversationData.getReceiverId());
        values.put("receiver_type", conversationData.getReceiverType());
        values.put("receiver_displayname", conversationData.getReceiverDisplayname());
        values.put("datetime", conversationData.getDatetime());
        values.put("timestamp", conversationData.getTimestamp());
        values.put("type", conversationData.getType());
        values.put("subject", conversationData.getSubject());
        values.put("msg", conversationData.getMsg());
        values.put("media_type", conversationData.getMediaType());
        values.put("friend_avatar", conversationData.getFriendAvatar());
        values.put("media_url", conversationData.getMediaUrl());
        values.put("channel", conversationData.getChannel());
        values.put("status", conversationData.getStatus());
        values.put("ref", conversationData.getRef());
        values.put("is_play", true);
        values.put("readAmount", conversationData.getReadAmount());
        values.put("msg_status", conversationData.getMsgStatus());
        values.put("readAmount", conversationData.getReadAmount());
        values.put("is_firstunread", isFirstRead);
        return values;
    }
    
    /**
     * Builds the same values as putDataValueByObjIsPlayTrue(): is_play is forced true and
     * is_firstunread comes from the parameter.
     */
    private ContentValues putDataValueByObIsFirstLocal(ConversationData conversationData, boolean isFirstRead) {
    	ContentValues values = new ContentValues();
        values.put("msg_id", conversationData.getMsgId());
        values.put("sender_id", conversationData.getSenderId());
        values.put("sender_type", conversationData.getSenderType());
        values.put("action_type", conversationData.getActionType());
        values.put("sender_displayname", conversationData.getSenderDisplayname());
        values.put("receiver_id", conversationData.getReceiverId());
        values.put("receiver_type", conversationData.getReceiverType());
        values.put("receiver_displayname", conversationData.getReceiverDisplayname());
        values.put("datetime", conversationData.getDatetime());
        values.put("timestamp", conversationData.getTimestamp());
        values.put("type", conversationData.getType());
        values.put("subject", conversationData.getSubject());
        values.put("msg", conversationData.getMsg());
        values.put("media_type", conversationData.getMediaType());
        values.put("friend_avatar", conversationData.getFriendAvatar());
        values.put("media_url", conversationData.getMediaUrl());
        values.put("channel", conversationData.getChannel());
        values.put("status", conversationData.getStatus());
        values.put("ref", conversationData.getRef());
        values.put("is_play", true);
        values.put("readAmount", conversationData.getReadAmount());
        values.put("msg_status", conversationData.getMsgStatus());
        values.put("readAmount", conversationData.getReadAmount());
        values.put("is_firstunread", isFirstRead);
        return values;
    }
    
    /**
     * Overwrites every column of all rows matching the caller's where clause and arguments with
     * this one object, and resets is_firstunread to false on each of them. A null where clause
     * makes SQLiteDatabase.update() apply it to every row in the table. Errors are logged and
     * swallowed.
     */
    public synchronized void update(ConversationData conversationData, String strSQL, String[] arg) {
    	try {
            open();
            ContentValues values = putDataValueByObj(conversationData, false);
           
            mDatabase.update("TB_NEW_CHAT", values, strSQL, arg);
        } catch (Exception e) {
            ASLog.d("koko", "Exception db " + e.getMessage());
        } finally {
            close();
        }
    }
    
    /**
     * Like queryByRef(), but the selection and its arguments come from the caller, so a null
     * selection returns every row. It returns a possibly partial list on error and never null.
     */
    public synchronized ArrayList<ConversationData> query(String strSQL, String[] arg) {
    	   ArrayList<ConversationData> conversationList = new ArrayList<ConversationData>();
           String[] columns = new String[]{
   				"msg_id",
   				"sender_id",
   				"sender_type",
   				"action_type",
   				"sender_displayname",
   				"receiver_id",
   				"receiver_type",
   				"receiver_displayname",
   				"datetime",
   				"timestamp",
   				"type",
   				"subject",
   				"msg",
   				"media_type",
   				"media_url",
   				"channel",
   				"msg_status",
   				"status",
   				"ref",	
   				"is_play",
   				"readAmount",
   				"friend_avatar",
   				"is_firstunread"
   		};

           BitmapFactory.Options opts = new BitmapFactory.Options();
           opts.inDither = false;
           opts.inPurgeable = true;
           opts.inInputShareable = true;
           opts.inTempStorage = new byte[32 * 1024];
           opts.inJustDecodeBounds = false;


           try {
               open();
               // The selection string is passed to SQLite as is; values are bound through arg, so
               // the number of ? placeholders must match arg's length.
               Cursor cursor = mDatabase.query("TB_NEW_CHAT", columns, strSQL,
               		arg, null, null, null);
               cursor.moveToFirst();
              
               while(!cursor.isAfterLast()){
                   ConversationData conversation = new ConversationData();
                   conversation.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                   conversation.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                   conversation.setSenderType(cursor.getString(cursor.getColumnIndex("sender_type")));
                   conversation.setActionType(cursor.getString(cursor.getColumnIndex("action_type")));
                   conversation.setSenderDisplayname(cursor.getString(cursor.getColumnIndex("sender_displayname")));
                   conversation.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                   conversation.setReceiverType(cursor.getString(cursor.getColumnIndex("receiver_type")));
                   conversation.setReceiverDisplayname(cursor.getString(cursor.getColumnIndex("receiver_displayname")));
                   conversation.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
                   conversation.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                   conversation.setType(cursor.getString(cursor.getColumnIndex("type")));
                   conversation.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
                   conversation.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                   conversation.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
                   conversation.setMediaUrl(cursor.getString(cursor.getColumnIndex("media_url")));
                   conversation.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                   conversation.setFriendAvatar(cursor.getString(cursor.getColumnIndex("friend_avatar")));
                   conversation.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                   conversation.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                   conversation.setRef(cursor.getString(cursor.getColumnIndex("ref")));
                   boolean valueIsPlay = cursor.getInt(cursor.getColumnIndex("is_play")) > 0;
                   conversation.setPlay(valueIsPlay);
                   conversation.setReadAmount(cursor.getInt(cursor.getColumnIndex("readAmount")));
                   // Stored as an integer, so a value of 1 reads back as true and 0 as false.
                   boolean valueIsFirstUnread = cursor.getInt(cursor.getColumnIndex("is_firstunread")) > 0;
                   conversation.setFirstUnread(valueIsFirstUnread);
                   
                   conversationList.add(conversation);
                   cursor.moveToNext();

               }
                   // Skipped when an exception leaves the loop early; close() in finally still
                   // closes the helper and its database.
                   cursor.close();
           } catch (Exception e) {
               ASLog.d("koko", "Exception db " + e.getMessage());
           } finally {
               close();
           }
           return conversationList;
       }
}
