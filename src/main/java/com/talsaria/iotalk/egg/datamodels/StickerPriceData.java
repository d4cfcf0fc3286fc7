/*
 * Holds one price entry for a sticker set; it is filled once through the constructor and has no
 * setters, so its values cannot change after creation. The amount stays text, so any arithmetic
 * must parse it first.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One price of a sticker set.
 */
public class StickerPriceData implements Serializable {

    private String productId;
    private String id;
    private String currencyId;
    private String currencyName;
    private String amount;

    /**
     * The productId argument should match the owning set's StickerData productId, because that
     * value is what links the price to its set.
     */
    public StickerPriceData(String productId, String id, String currencyId, String currencyName, String amount) {
        this.productId = productId;
        this.id = id;
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getId() {
        return id;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getAmount() {
        return amount;
    }
}
