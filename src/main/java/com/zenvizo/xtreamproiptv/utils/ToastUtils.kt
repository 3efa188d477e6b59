package com.zenvizo.xtreamproiptv.utils

import android.widget.Toast
import com.zenvizo.xtreamproiptv.player.DemoApplication

/** Short toasts shown through the application's context, so they outlive the screen that shows them. */
object ToastUtils {
    fun showToast(message: String) {
        Toast.makeText(DemoApplication.getAppContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showSuccess(message: String) = showToast(message)

    fun showError(message: String) = showToast(message)

    fun toastError(message: String) = showToast(message)
}
