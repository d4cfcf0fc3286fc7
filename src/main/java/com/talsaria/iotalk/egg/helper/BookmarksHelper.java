/*
 * Stores chat bookmarks in the SQLite table TB_BOOKMARKS and reads them back as BookmarksData
 * objects. Every public method runs the same cycle: open a writable database through mDbHelper,
 * run one insert, delete, update or query, then close in a finally block. Failures are printed and
 * swallowed, so nothing reaches the caller: writes just have no effect, and queries return
 * whatever rows were collected, often an empty list. The three queries page through matching rows
 * 20 at a time, newest id first, and map each row with parserBookmark.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talsaria.iotalk.egg.datamodels.BookmarksData;

import java.util.ArrayList;

public class BookmarksHelper {
    /**
     * Created once in the constructor and reused for every open and close cycle.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Assigned by open() and used only inside the same public method before close(). If open()
     * fails, it keeps its old value, which is null on the first call.
     */
    private SQLiteDatabase mDatabase;

    public BookmarksHelper(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * When getWritableDatabase fails, the exception is printed here and the calling method carries
     * on. Its first use of mDatabase then throws, and the caller's own catch handles that.
     */
    private void open() {
        try {
            mDatabase = mDbHelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from each public method's finally block, so it runs even when the operation throws.
     */
    private void close() {
        mDbHelper.close();
    }

    /**
     * * ADD BOOKMARK *
     */
    public void insert(BookmarksData bookmarksData) {
        try {
            open();
            ContentValues bookmarkValues = new ContentValues();
            // These column names must match the TB_BOOKMARKS schema and the names read in
            // parserBookmark. The id column is not written here, so its value comes from the table
            // itself.
            bookmarkValues.put("bookmark_id", bookmarksData.getBookmarkId());
            bookmarkValues.put("user_id", bookmarksData.getUserId());
            bookmarkValues.put("room_id", bookmarksData.getRoomId());
            bookmarkValues.put("sender_id", bookmarksData.getSenderId());
            bookmarkValues.put("sender_display_name", bookmarksData.getSenderDisplayName());
            bookmarkValues.put("message", bookmarksData.getMessage());
            bookmarkValues.put("type", bookmarksData.getType());
            bookmarkValues.put("chat_time", bookmarksData.getChatTime());
            bookmarkValues.put("tag", bookmarksData.getTag());
            bookmarkValues.put("created_at", bookmarksData.getCreatedAt());
            bookmarkValues.put("updated_at", bookmarksData.getUpdatedAt());
            // is_downloaded is read back with getInt in parserBookmark, so its value must be
            // stored as an integer.
            bookmarkValues.put("is_downloaded", bookmarksData.getDownloaded());
            bookmarkValues.put("file_name", bookmarksData.getFileName());
            bookmarkValues.put("file_path", bookmarksData.getFilePath());
            bookmarkValues.put("file_size", bookmarksData.getFileSize());
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, instead of throwing.
            // The return value is ignored, so callers learn nothing about the outcome.
            mDatabase.insert("TB_BOOKMARKS", null, bookmarkValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * * DELETE BOOKMARK FROM SQLite *
     */
    public void delete(String bookmarkId) {
        try {
            open();
            // Define 'where' part of query.
            String selection = "bookmark_id=?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {bookmarkId};
            // Issue SQL statement.
            mDatabase.delete("TB_BOOKMARKS", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * * UPDATE BOOKMARK *
     */
    public void updateBookmark(String bookmarkId, String message) {

        try {
            open();
            // Define 'where' part of query.
            String selection = "bookmark_id=?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {bookmarkId};

            ContentValues args = new ContentValues();
            // Only the message column is rewritten; updated_at and every other column keep their
            // stored values.
            args.put("message", message);

            mDatabase.update("TB_BOOKMARKS", args, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * * UPDATE BOOKMARK PDF *
     */
    public void updateBookmarkPdf(String bookmarkId, String fileName, String fileSize) {

        try {
            open();
            // Define 'where' part of query.
            String selection = "bookmark_id=?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {bookmarkId};

            ContentValues args = new ContentValues();
            // Only file_name and file_size change; file_path and is_downloaded are left as they
            // were.
            args.put("file_name", fileName);
            args.put("file_size", fileSize);

            mDatabase.update("TB_BOOKMARKS", args, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * * QUERY BOOKMARK BY USER *
     */
    public ArrayList<BookmarksData> queryByUserId(String userId, int lastIndex) {
        ArrayList<BookmarksData> bookmarksDatas = new ArrayList<BookmarksData>();
        Cursor mCursor = null;
        try {
            open();
            String[] selectionArgs = {userId};
            // The limit string "lastIndex, 20" is SQLite's offset,count form. For example,
            // lastIndex 40 skips the 40 rows with the highest id and returns at most the next 20.
            // Callers page forward by adding 20 each time.
            mCursor = mDatabase.query("TB_BOOKMARKS", null, "user_id=?", selectionArgs, null, null, "id DESC", String.valueOf(lastIndex) + ", 20");
            // On an empty result, moveToFirst returns false and isAfterLast is already true, so
            // the loop never runs and an empty list comes back.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                BookmarksData bookmarksData = new BookmarksData();
                bookmarksData = parserBookmark(mCursor);
                bookmarksDatas.add(bookmarksData);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database helper, and only if the query got far
            // enough to create it.
            if (mCursor != null) mCursor.close();
            close();
        }
        // If a row fails to parse partway through, the rows already added are still returned.
        return bookmarksDatas;
    }

    /**
     * * QUERY BOOKMARK BY TAG *
     */
    public ArrayList<BookmarksData> queryByTag(String tag, int lastIndex) {
        ArrayList<BookmarksData> bookmarksDatas = new ArrayList<BookmarksData>();
        Cursor mCursor = null;
        try {
            open();
            String[] selectionArgs = {tag};
            // Same paging and ordering as queryByUserId, filtered on the tag column.
            mCursor = mDatabase.query("TB_BOOKMARKS", null, "tag=?", selectionArgs, null, null, "id DESC", String.valueOf(lastIndex) + ", 20");
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                BookmarksData bookmarksData = new BookmarksData();
                bookmarksData = parserBookmark(mCursor);
                bookmarksDatas.add(bookmarksData);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
            close();
        }
        return bookmarksDatas;
    }

    /**
     * * QUERY BOOKMARK BY TYPE *
     */
    public ArrayList<BookmarksData> queryByType(String type, int lastIndex) {
        ArrayList<BookmarksData> bookmarksDatas = new ArrayList<BookmarksData>();
        Cursor mCursor = null;
        try {
            open();
            String[] selectionArgs = {type};
            // Same paging and ordering, filtered on the type column.
            mCursor = mDatabase.query("TB_BOOKMARKS", null, "type=?", selectionArgs, null, null, "id DESC", String.valueOf(lastIndex) + ", 20");
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                BookmarksData bookmarksData = new BookmarksData();
                bookmarksData = parserBookmark(mCursor);
                bookmarksDatas.add(bookmarksData);
                mCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
            close();
        }
        return bookmarksDatas;
    }

    /**
     * Reads the cursor's current row without moving it. getColumnIndex returns -1 for a column
     * name the table lacks, and the get call then throws; the calling query catches that.
     */
    private BookmarksData parserBookmark(Cursor cursor) {
        BookmarksData bookmarksData = new BookmarksData();
        // id is read as a String even though the queries sort on it.
        bookmarksData.setId(cursor.getString(cursor.getColumnIndex("id")));
        bookmarksData.setBookmarkId(cursor.getString(cursor.getColumnIndex("bookmark_id")));
        bookmarksData.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        bookmarksData.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
        bookmarksData.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
        bookmarksData.setSenderDisplayName(cursor.getString(cursor.getColumnIndex("sender_display_name")));
        bookmarksData.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        bookmarksData.setType(cursor.getString(cursor.getColumnIndex("type")));
        bookmarksData.setChatTime(cursor.getString(cursor.getColumnIndex("chat_time")));
        bookmarksData.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        bookmarksData.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        bookmarksData.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        bookmarksData.setDownloaded(cursor.getInt(cursor.getColumnIndex("is_downloaded")));
        bookmarksData.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        bookmarksData.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        bookmarksData.setFileSize(cursor.getString(cursor.getColumnIndex("file_size")));
        return bookmarksData;
    }

}
