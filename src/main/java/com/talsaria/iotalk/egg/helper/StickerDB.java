/*
 * Stores sticker product records in the SQLite table TB_STICKER through a DatabaseHelper. Each
 * data method opens a writable database itself, runs one statement and closes the helper in
 * finally, so callers need not call open or close. Records map column by column to StickerData
 * fields. product_id identifies the row for update and updatePurchased.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsaria.iotalk.egg.datamodels.StickerData;

import java.util.ArrayList;

import net.zalralia.library.utils.ASLog;

public class StickerDB {

    /**
     * Set by open and used by the data methods; after close it still points at the closed handle
     * until the next open.
     */
    private SQLiteDatabase database;
    /**
     * Created once per StickerDB from the Context and reused for every open and close.
     */
    private DatabaseHelper dbHelper;

    public StickerDB(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * whereClause and whereArgs go straight to SQLiteDatabase.delete. A null whereClause deletes
     * every row, and each ? is bound to the next whereArgs entry.
     */
    public void delete(String whereClause, String[] whereArgs) {
        try {
            this.open();
            database.delete("TB_STICKER", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }
    }

    public void update(StickerData stickerData) {
        ContentValues values;
        try {
            this.open();
            values = new ContentValues();
            values.put("campus_group_id", stickerData.getCampus_groupId());
            values.put("name_th", stickerData.getNameTh());
            values.put("name_en", stickerData.getNameEn());
            values.put("group_id", stickerData.getGroupId());
            values.put("group_name", stickerData.getGroupName());
            values.put("product_id", stickerData.getProductId());
            values.put("product_type", stickerData.getProductType());
            values.put("name", stickerData.getName());
            values.put("description", stickerData.getDescription());
            values.put("expired_date", stickerData.getExpiredDate());
            values.put("status", stickerData.getStatus());
            values.put("exclusive", stickerData.getExclusive());
            values.put("prefix", stickerData.getPrefix());
            values.put("os", stickerData.getOs());
            values.put("icon_image", stickerData.getIconImage());
            values.put("preview_image", stickerData.getPreviewImage());
            values.put("download_url", stickerData.getDownloadUrl());
            values.put("created_at", stickerData.getCreatedAt());
            values.put("update_at", stickerData.getUpdateAt());
            values.put("buy", stickerData.getBuy());
            values.put("sso_id", stickerData.getSsoID());

            // Rows are matched by product_id, bound as a parameter. All 21 columns are rewritten,
            // product_id with its own value. When no row has this product_id nothing changes and
            // no row is inserted.
            database.update("TB_STICKER", values, "product_id=" + "?", new String[]{stickerData.getProductId()});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }

    }

    public void updatePurchased(String productId) {
        try {
            this.open();

            // buy is written as the text 'true', matching the string form that query reads back
            // with getString.
            String sql = "UPDATE TB_STICKER SET buy='true' WHERE product_id= ?";

            ASLog.d("koko", "sql " + sql);
            // The product id is bound to the ? placeholder by execSQL rather than concatenated
            // into the statement.
            database.execSQL(sql, new Object[]{productId});

        } catch (Exception e) {
            e.printStackTrace();
            ASLog.d("koko", "error update purchase " + e.getMessage());
        } finally {
            this.close();
        }

    }


    public void insert(StickerData stickerDatas) {
        ContentValues values;
        try {
            this.open();
            values = new ContentValues();
            values.put("campus_group_id", stickerDatas.getCampus_groupId());
            values.put("name_th", stickerDatas.getNameTh());
            values.put("name_en", stickerDatas.getNameEn());
            values.put("group_id", stickerDatas.getGroupId());
            values.put("group_name", stickerDatas.getGroupName());
            values.put("product_id", stickerDatas.getProductId());
            values.put("product_type", stickerDatas.getProductType());
            values.put("name", stickerDatas.getName());
            values.put("description", stickerDatas.getDescription());
            values.put("expired_date", stickerDatas.getExpiredDate());
            values.put("status", stickerDatas.getStatus());
            values.put("exclusive", stickerDatas.getExclusive());
            values.put("prefix", stickerDatas.getPrefix());
            values.put("os", stickerDatas.getOs());
            values.put("icon_image", stickerDatas.getIconImage());
            values.put("preview_image", stickerDatas.getPreviewImage());
            values.put("download_url", stickerDatas.getDownloadUrl());
            values.put("created_at", stickerDatas.getCreatedAt());
            values.put("update_at", stickerDatas.getUpdateAt());
            values.put("buy", stickerDatas.getBuy());
            values.put("sso_id", stickerDatas.getSsoID());

            // SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be inserted,
            // so that case does not reach the catch block; the return value is not checked.
            database.insert("TB_STICKER", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close();
        }
    }

    /**
     * strWhereID is a selection whose ? placeholders are filled from arrParameterID. For example,
     * "product_id=?" with {"p1"} returns the rows for p1, and null for both returns all rows. No
     * ordering is requested.
     */
    public ArrayList<StickerData> query(String strWhereID, String[] arrParameterID) {

        ArrayList<StickerData> stickerData_list = new ArrayList<StickerData>();
        String[] arrKey_Sticker = new String[]{"campus_group_id", "name_th", "name_en", "group_id", "group_name",
                "product_id", "product_type", "name", "description", "expired_date", "status",
                "exclusive", "prefix", "os", "icon_image", "preview_image", "download_url",
                "created_at", "update_at", "buy", "sso_id"};
        Cursor cursor = null;
        try {
            this.open();
            cursor = database.query("TB_STICKER", arrKey_Sticker, strWhereID,
                    arrParameterID, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                StickerData stickerData = new StickerData();
                // Columns are read by name through getColumnIndex, so the order of arrKey_Sticker
                // does not matter.
                stickerData.setCampus_groupId(cursor.getString(cursor.getColumnIndex("campus_group_id")));
                stickerData.setNameTh(cursor.getString(cursor.getColumnIndex("name_th")));
                stickerData.setNameEn(cursor.getString(cursor.getColumnIndex("name_en")));
                stickerData.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                stickerData.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                stickerData.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
                stickerData.setProductType(cursor.getString(cursor.getColumnIndex("product_type")));
                stickerData.setName(cursor.getString(cursor.getColumnIndex("name")));
                stickerData.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                stickerData.setExpiredDate(cursor.getString(cursor.getColumnIndex("expired_date")));
                stickerData.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                stickerData.setExclusive(cursor.getString(cursor.getColumnIndex("exclusive")));
                stickerData.setPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
                stickerData.setOs(cursor.getString(cursor.getColumnIndex("os")));
                stickerData.setIconImage(cursor.getString(cursor.getColumnIndex("icon_image")));
                stickerData.setPreviewImage(cursor.getString(cursor.getColumnIndex("preview_image")));
                stickerData.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
                stickerData.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                stickerData.setUpdateAt(cursor.getString(cursor.getColumnIndex("update_at")));
                stickerData.setBuy(cursor.getString(cursor.getColumnIndex("buy")));
                stickerData.setSsoID(cursor.getString(cursor.getColumnIndex("sso_id")));

                stickerData_list.add(stickerData);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            // A failure partway through the loop returns the rows read so far rather than
            // throwing.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the helper, so it is not left reading from a closed
            // database.
            if (cursor != null) {
                cursor.close();
            }
            this.close();
        }
        return stickerData_list;

    }
}
