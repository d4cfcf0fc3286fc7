/*
 * Writes one sticker price row per insert call, using a DatabaseHelper held for the object's whole
 * life. Each call opens a writable database and closes the helper in finally, so the connection is
 * released whether or not the insert succeeds.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talsaria.iotalk.egg.datamodels.StickerPriceData;

/**
 * Access to the TB_STICKER_PRICE table, opened and closed around each call like StickerDB.
 */
public class StickerPricesDB {

    private DatabaseHelper dbHelper;

    public StickerPricesDB(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void insert(StickerPriceData price) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("product_id", price.getProductId());
            values.put("id", price.getId());
            values.put("currency_id", price.getCurrencyId());
            values.put("currency_name", price.getCurrencyName());
            values.put("amount", price.getAmount());
            database.insert(DatabaseHelper.TABLE_STICKER_PRICE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }
}
