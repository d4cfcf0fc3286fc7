/*
 * Holds one sub-category whose four fields are fixed by the constructor; only id and name have
 * getters.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * A sub-category of exclusive content.
 */
public class IOExclusiveSubCategoryData implements Serializable {

    /**
     * Serializable so that a sub-category can be written as part of IOExclusiveCategoryData's
     * list.
     */
    private int id;
    private String name;
    private int parentId;
    private int appId;

    public IOExclusiveSubCategoryData(int id, String name, int parentId, int appId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.appId = appId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
