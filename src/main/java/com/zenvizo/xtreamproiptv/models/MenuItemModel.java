package com.zenvizo.xtreamproiptv.models;

import android.graphics.drawable.Drawable;

/** One entry of the profile menu: the id handed back on click, its title and icon. */
public class MenuItemModel {
    private int id;
    private String title;
    private Drawable icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
