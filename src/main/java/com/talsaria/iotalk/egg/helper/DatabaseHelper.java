/*
 * Declares the app's local SQLite schema of nine tables and builds it through Android's
 * SQLiteOpenHelper. The name and version passed to the constructor decide when onCreate or
 * onUpgrade runs on the first open. Every CREATE statement uses "if not exists", so running the
 * whole set again leaves existing tables and their rows untouched. Every column is TEXT except the
 * bookmarks table's autoincrement id and its is_downloaded integer, so other classes must store
 * and parse numbers and flags as strings.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zalralia.library.utils.ASLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens or creates in the app's private
     * storage.
     */
    static final public String DATABASE_NAME = "DB_IOTALK_EGG";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of a database created
     * under a lower version.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Table names are public so that code reading or writing rows can use the same names that the
     * CREATE statements use.
     */
    static final public String TABLE_NAME_CHAT_SOCKET = "TB_CHATSOCKET";
    static final public String TABLE_NAME_NEW_CHAT = "TB_NEW_CHAT";
    static final public String TABLE_NAME_STICKER = "TB_STICKER";
    static final public String TABLE_STICKER_PRICE = "TB_STICKER_PRICE";
    static final public String TABLE_NAME_THEME = "TB_THEME";
    static final public String TABLE_NAME_URL_IMAGE_MANAGER = "TB_URL_IMAGE_MANAGER";
    static final public String TABLE_BOOKMARKS = "TB_BOOKMARKS";
    static final public String TABLE_NAME_EGUSERPROFILE = "TB_EG_USER_PROFILE";
    static final public String TABLE_NAME_PHONEBOOK_SOCIAL_EGG = "TB_PHONEBOOK_SOCIAL_EGG";

    /**
     * Chat message rows with no primary key or unique constraint, so inserting the same msg_id
     * twice stores two rows.
     */
    private final String SQL_CREATE_TABLE_CHAT_SOCKET = "create table if not exists " + TABLE_NAME_CHAT_SOCKET + " ("
            + "msg_id TEXT ,"
            + "sender_id TEXT ,"
            + "sender_type TEXT ,"
            + "action_type TEXT ,"
            + "sender_displayname TEXT ,"
            + "receiver_id TEXT ,"
            + "receiver_type TEXT ,"
            + "receiver_displayname TEXT ,"
            + "datetime TEXT ,"
            + "time TEXT ,"
            + "type TEXT ,"
            + "subject TEXT ,"
            + "msg TEXT ,"
            + "media_type TEXT ,"
            + "media_url TEXT ,"
            + "channel TEXT ,"
            + "status TEXT ,"
            + "ref TEXT ,"
            + "isReadDB TEXT ,"
            + "isReadMsg TEXT ,"
            + "uploadingStatus TEXT"
            + ");";

    /**
     * Differs from the first chat table: it has timestamp instead of time and adds msg_status,
     * is_play, readAmount, friend_avatar and is_firstunread, but has no isReadDB, isReadMsg or
     * uploadingStatus columns.
     */
    private final String SQL_CREATE_TABLE_CHAT_NEW_SOCKET = "create table if not exists " + TABLE_NAME_NEW_CHAT + " ("
            + "msg_id TEXT ,"
            + "sender_id TEXT ,"
            + "sender_type TEXT ,"
            + "action_type TEXT ,"
            + "sender_displayname TEXT ,"
            + "receiver_id TEXT ,"
            + "receiver_type TEXT ,"
            + "receiver_displayname TEXT ,"
            + "datetime TEXT ,"
            + "timestamp TEXT ,"
            + "type TEXT ,"
            + "subject TEXT ,"
            + "msg TEXT ,"
            + "media_type TEXT ,"
            + "media_url TEXT ,"
            + "channel TEXT ,"
            + "msg_status TEXT ,"
            + "status TEXT ,"
            + "ref TEXT ,"
            + "is_play TEXT ,"
            + "readAmount TEXT ,"
            + "friend_avatar TEXT ,"
            + "is_firstunread TEXT"
            + ");";

    /**
     * Sticker product rows carry the owning sso_id and a buy flag stored as text, with no key, so
     * de-duplication is left to whoever inserts.
     */
    private final String SQL_CREATE_TABLE_STICKER = "create table if not exists " + TABLE_NAME_STICKER + " ("
            + "campus_group_id TEXT ,"
            + "name_th TEXT ,"
            + "name_en TEXT ,"
            + "group_id TEXT ,"
            + "group_name TEXT ,"
            + "product_id TEXT ,"
            + "product_type TEXT ,"
            + "name TEXT ,"
            + "description TEXT ,"
            + "expired_date TEXT ,"
            + "status TEXT ,"
            + "exclusive TEXT ,"
            + "prefix TEXT ,"
            + "os TEXT ,"
            + "icon_image TEXT ,"
            + "preview_image TEXT ,"
            + "download_url TEXT ,"
            + "created_at TEXT ,"
            + "update_at TEXT ,"
            + "buy TEXT ,"
            + "sso_id TEXT"
            + ");";

    /**
     * Price rows share product_id with the sticker table, but no foreign key is declared, so
     * deleting a sticker leaves its prices in place.
     */
    private final String SQL_CREATE_TABLE_STICKER_PRICE = "create table if not exists " + TABLE_STICKER_PRICE + " ("
            + "product_id TEXT ,"
            + "id TEXT ,"
            + "currency_id TEXT ,"
            + "currency_name TEXT ,"
            + "amount TEXT"
            + ");";

    /**
     * Close to the sticker layout but adds screensize and info_url, spells the expiry column
     * expiredDate, and has no campus_group_id or description.
     */
    private final String SQL_CREATE_TABLE_THEME = "create table if not exists " + TABLE_NAME_THEME + " ("
            + "group_id TEXT ,"
            + "name_th TEXT ,"
            + "name_en TEXT ,"
            + "group_name TEXT ,"
            + "product_id TEXT ,"
            + "product_type TEXT ,"
            + "name TEXT ,"
            + "expiredDate TEXT ,"
            + "status TEXT ,"
            + "exclusive TEXT ,"
            + "prefix TEXT ,"
            + "screensize TEXT ,"
            + "os TEXT ,"
            + "icon_image TEXT ,"
            + "preview_image TEXT ,"
            + "info_url TEXT ,"
            + "download_url TEXT ,"
            + "created_at TEXT ,"
            + "update_at TEXT ,"
            + "buy TEXT ,"
            + "sso_id TEXT"
            + ");";

    /**
     * Holds one row per image URL with its content_length and timestamp, all as text.
     */
    private final String SQL_CREATE_TABLE_URL_IMAGE_MANAGER = "create table if not exists " + TABLE_NAME_URL_IMAGE_MANAGER + " ("
            + "url_image TEXT ,"
            + "content_length TEXT ,"
            + "timestamp TEXT"
            + ");";

    /**
     * The only table with a primary key; SQLite assigns id on insert, and is_downloaded is stored
     * as an integer.
     */
    private final String SQL_CREATE_TABLE_BOOKMARKS = "create table if not exists " + TABLE_BOOKMARKS + " ("
            + "id integer primary key autoincrement, "
            + "bookmark_id text, "
            + "room_id text, "
            + "user_id text, "
            + "sender_id text, "
            + "sender_display_name text, "
            + "message text, "
            + "type text, "
            + "chat_time text, "
            + "tag text, "
            + "created_at text, "
            + "updated_at text, "
            + "is_downloaded int, "
            + "file_name text, "
            + "file_path text, "
            + "file_size text"
            + ");";

    /**
     * User profile fields stored as plain text columns, with no key on id.
     */
    private final String SQL_CREATE_TABLE_EGUSERPROFILE = "create table if not exists " + TABLE_NAME_EGUSERPROFILE + " ("
            + "id text, "
            + "v text, "
            + "provider text, "
            + "role text, "
            + "title text, "
            + "name text, "
            + "firstName text, "
            + "middleName text, "
            + "lastName text, "
            + "gender text, "
            + "photoUrl text, "
            + "email text, "
            + "citizenId text, "
            + "phone text, "
            + "position text, "
            + "company text, "
            + "displayName text"
            + ");";

    /**
     * Pairs each id with an eggId, with no uniqueness, so the same pair can be stored more than
     * once.
     */
    private final String SQL_CREATE_TABLE_PHONEBOOK_SOCIAL_EGG = "create table if not exists " + TABLE_NAME_PHONEBOOK_SOCIAL_EGG + " ("
            + "id text, "
            + "eggId text"
            + ");";

    /**
     * Passing null as the cursor factory uses the default cursor; the database itself is not
     * opened until getReadableDatabase or getWritableDatabase is called.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file does not yet exist.
        ASLog.d("DatabaseHelper", "onCreate");

        // The tables do not reference one another, so the order of these statements has no effect.
        db.execSQL(SQL_CREATE_TABLE_CHAT_SOCKET);
        db.execSQL(SQL_CREATE_TABLE_CHAT_NEW_SOCKET);
        db.execSQL(SQL_CREATE_TABLE_STICKER);
        db.execSQL(SQL_CREATE_TABLE_THEME);
        db.execSQL(SQL_CREATE_TABLE_URL_IMAGE_MANAGER);
        db.execSQL(SQL_CREATE_TABLE_STICKER_PRICE);
        db.execSQL(SQL_CREATE_TABLE_BOOKMARKS);
        db.execSQL(SQL_CREATE_TABLE_EGUSERPROFILE);
        db.execSQL(SQL_CREATE_TABLE_PHONEBOOK_SOCIAL_EGG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ASLog.d("DatabaseHelper", "onUpgrade");
        // Re-running onCreate only adds tables that are missing; a column added to the statement
        // of an existing table does not reach devices that already have that table.
        onCreate(db);
    }

}
