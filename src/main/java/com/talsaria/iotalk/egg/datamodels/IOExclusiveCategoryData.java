/*
 * Holds one category whose four fields are fixed by the constructor and exposed only through
 * getters. The list returned by getSubCategory is the same object the constructor received, so
 * changes made through it show up in this category.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of exclusive content with its sub-categories.
 */
public class IOExclusiveCategoryData implements Serializable {

    private int id;
    private String name;
    private int appId;
    /**
     * Java serialization of a category also writes this list, which works because both ArrayList
     * and IOExclusiveSubCategoryData are Serializable.
     */
    private ArrayList<IOExclusiveSubCategoryData> subCategory;

    public IOExclusiveCategoryData(int id, String name, int appId, ArrayList<IOExclusiveSubCategoryData> subCategory) {
        this.id = id;
        this.name = name;
        this.appId = appId;
        this.subCategory = subCategory;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<IOExclusiveSubCategoryData> getSubCategory() {
        return subCategory;
    }
}
