/*
 * Plain bean of name, category id and type, which SessionHelper fills from provider JSON and hands
 * to ContentDatabase.
 */
package com.zenvizo.xtreamproiptv.models;

import java.io.Serializable;

/** A content category; Serializable so that it travels in an Intent extra. */
public class CategoryModel implements Serializable {
    private String name;
    /**
     * The provider's category_id; SessionHelper gives the built-in "All" catch-up entry "-1".
     */
    private String categoryId;
    /**
     * Set by SessionHelper to "live", "movie", "series" or "tv_archive".
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
