package com.zenvizo.xtreamproiptv.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import iptv.player.app.database.UserPrefs;

import java.util.Date;

public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /**
     * The stored account expiry, a Unix time in seconds as the provider gives it, as a date in the
     * user's format; null when none is stored or it is not a number.
     */
    public static String getExpiryDate(Context context) {
        String expiry = UserPrefs.INSTANCE.getExpiryDate();
        if (expiry == null) {
            return null;
        }
        try {
            long seconds = Long.parseLong(expiry.trim());
            return android.text.format.DateFormat.getMediumDateFormat(context).format(new Date(seconds * 1000L));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Narrows a long to an int, holding values beyond the int range at its ends. */
    public static int longToInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
