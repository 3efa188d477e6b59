/*
 * Builds one flat list of every track of every renderer and keeps each label's renderer, group and
 * track indices alongside it, so a tapped position maps straight back to the override to apply.
 * describe writes the label text.
 */
package com.zenvizo.xtreamproiptv.player

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.xtreamplay.legend.R

object TrackSelectionHelper {
    /**
     * Lists the player's current tracks by type, as the track selector maps them, and applies the
     * one chosen as a selection override in the selector's parameters. Nothing shows before the
     * player has reported its tracks.
     */
    fun showTrackDialog(activity: Activity, trackSelector: DefaultTrackSelector?, player: SimpleExoPlayer?) {
        // Returns without a dialog when there is no selector or it has no mapped track info yet.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
        if (player == null) return
        val labels = mutableListOf<String>()
        val choices = mutableListOf<IntArray>()
        for (renderer in 0 until mappedTrackInfo.rendererCount) {
            val typeName = activity.getString(
                when (mappedTrackInfo.getRendererType(renderer)) {
                    C.TRACK_TYPE_VIDEO -> R.string.video
                    C.TRACK_TYPE_AUDIO -> R.string.audio
                    else -> R.string.text
                }
            )
            val groups = mappedTrackInfo.getTrackGroups(renderer)
            for (group in 0 until groups.length) {
                for (track in 0 until groups.get(group).length) {
                    // The number is labels.size + 1, the item's place in the whole list counting
                    // from 1: the third track listed shows "#3" when its format has no language,
                    // size or MIME type.
                    labels += "$typeName: ${describe(groups.get(group).getFormat(track), labels.size + 1)}"
                    // Kept in step with labels, so index which in the dialog picks the matching
                    // entry here.
                    choices += intArrayOf(renderer, group, track)
                }
            }
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.tracks)
            .setItems(labels.toTypedArray()) { _, which ->
                val (renderer, group, track) = choices[which]
                // Enables the renderer in case it was disabled and forces the chosen group and
                // track; every other parameter carries over through buildUponParameters.
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setRendererDisabled(renderer, false)
                        .setSelectionOverride(
                            renderer, mappedTrackInfo.getTrackGroups(renderer),
                            DefaultTrackSelector.SelectionOverride(group, track)
                        )
                )
            }
            .show()
    }

    private fun describe(format: Format, number: Int): String {
        // A size only when both dimensions are positive, e.g. "1920x1080".
        val size = if (format.width > 0 && format.height > 0) "${format.width}x${format.height}" else null
        // Joins the non-null parts with spaces, e.g. "en 1920x1080 video/avc", and falls back to
        // "#n" only when all three are null.
        return listOfNotNull(format.language, size, format.sampleMimeType).joinToString(" ").ifEmpty { "#$number" }
    }
}
