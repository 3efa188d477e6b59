package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

object AnimationHelper {
    /** A short horizontal shake that draws the eye to a field in error. */
    fun getShakeAnimation(context: Context): Animation {
        val shift = 8 * context.resources.displayMetrics.density
        return TranslateAnimation(0f, shift, 0f, 0f).apply {
            duration = 400
            interpolator = CycleInterpolator(4f)
        }
    }
}
