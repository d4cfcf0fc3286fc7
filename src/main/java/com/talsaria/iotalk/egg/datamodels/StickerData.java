/*
 * Holds one sticker set as loaded and saved, with every value kept as text and a list of its
 * prices. Each field starts null and is filled only through its setter. Because StickerPriceData
 * is also Serializable, a set can be serialized together with its prices, for example when passed
 * between screens.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One sticker set of the sticker shop, kept in SQLite by StickerDB.
 */
public class StickerData implements Serializable {

    private String productId;
    private String productType;
    private String name;
    private String nameEn;
    private String nameTh;
    private String description;
    /**
     * Flag-like values such as this one, status and buy are kept as the raw text received, so
     * callers compare strings rather than booleans.
     */
    private String exclusive;
    private String prefix;
    private String iconImage;
    private String previewImage;
    private String downloadUrl;
    /**
     * All date fields here are unparsed strings, so comparing or sorting them follows string
     * order, not time order, unless their format happens to make the two agree.
     */
    private String expiredDate;
    private String createdAt;
    private String updateAt;
    private String groupId;
    private String groupName;
    /**
     * A second group id kept apart from groupId; the two are independent and neither is derived
     * from the other.
     */
    private String campus_groupId;
    private String ssoID;
    private String os;
    private String status;
    private String buy;
    /**
     * Null until setPriceList is called, so a set with no prices loaded can read as null rather
     * than as an empty list.
     */
    private ArrayList<StickerPriceData> priceList;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameTh() {
        return nameTh;
    }

    public void setNameTh(String nameTh) {
        this.nameTh = nameTh;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExclusive() {
        return exclusive;
    }

    public void setExclusive(String exclusive) {
        this.exclusive = exclusive;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCampus_groupId() {
        return campus_groupId;
    }

    public void setCampus_groupId(String campus_groupId) {
        this.campus_groupId = campus_groupId;
    }

    public String getSsoID() {
        return ssoID;
    }

    public void setSsoID(String ssoID) {
        this.ssoID = ssoID;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public ArrayList<StickerPriceData> getPriceList() {
        return priceList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getPriceList.
     */
    public void setPriceList(ArrayList<StickerPriceData> priceList) {
        this.priceList = priceList;
    }
}
