/*
 * Holds a sticker category id and its thumbnail for one picker tab; unlike the other sticker
 * models, it is not Serializable, so it cannot go into a Bundle.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One sticker set tab of the sticker picker.
 */
public class StickersModel {

    private String categoriesId;
    private String thumb;

    public String getCategoriesId() {
        return categoriesId;
    }

    public void setCategoriesId(String categoriesId) {
        this.categoriesId = categoriesId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
