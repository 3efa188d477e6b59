package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.View

/** Enlarges the view slightly while it has focus and restores its size when focus leaves. */
class FocusAnimationListener(private val view: View, private val context: Context) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.1f else 1f
        view.animate().scaleX(scale).scaleY(scale)
            .setDuration(context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .start()
    }
}
