package app.media.core.common.helpers

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.media.core.common.callbacks.DialogCallback
import com.xtreamplay.legend.R

object DialogHelper {
    /** Asks where to start a file that has a stored position: start over (1), resume (2) or leave (3). */
    fun showResumeDialog(activity: Activity, title: String?, callback: DialogCallback) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.resume_title, title.orEmpty()))
            .setNegativeButton(R.string.start_over) { _, _ -> callback.onAction(1) }
            .setPositiveButton(R.string.resume) { _, _ -> callback.onAction(2) }
            .setNeutralButton(R.string.leave) { _, _ -> callback.onAction(3) }
            .setCancelable(false)
            .show()
    }
}
