/*
 * onCreate either lists at once or waits for onRequestPermissionsResult. listFiles collects every
 * file under the storage root, splits them by extension through filesOfKind, stores each list in
 * its holder, and shows the titles in a ListView. A tap starts FilePlayerActivity with the tapped
 * FileModel under the "model" extra.
 */
package com.zenvizo.xtreamproiptv.ndplayer.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.media.core.common.helpers.lists.AudioFilesHolder
import app.media.core.common.helpers.lists.VideoFilesHolder
import com.xtreamplay.legend.R
import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel
import com.zenvizo.xtreamproiptv.ndplayer.player.FilePlayerActivity
import java.io.File

/**
 * The local-media screen: lists the video and audio files on the device's shared storage, hands
 * each kind to its holder for the player, and plays the file tapped. Without the storage
 * permission it asks first and lists once the answer grants it; a refusal leaves the list empty.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_list)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            listFiles()
        } else {
            // Request code 0; onRequestPermissionsResult does not check it, as this is the only
            // request made here.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull treats an empty result, as when the request is interrupted, like a refusal.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            listFiles()
        }
    }

    private fun listFiles() {
        // One list of every regular file under the storage root, shared by both filters below.
        val found = Environment.getExternalStorageDirectory().walkTopDown().filter { it.isFile }.toList()
        val videos = filesOfKind(found, VIDEO_EXTENSIONS, FilePlayerActivity.TYPE_VIDEO)
        val audios = filesOfKind(found, AUDIO_EXTENSIONS, FilePlayerActivity.TYPE_AUDIO)
        VideoFilesHolder.getInstance().setFiles(videos)
        AudioFilesHolder.getInstance().setFiles(audios)

        // Videos first, then audios, each sorted by name; the adapter shows them in this same
        // order, so files[position] is the tapped entry.
        val files = videos + audios
        val list = findViewById<ListView>(R.id.media_list)
        // Titles are names without extension, so "a.mp4" and "a.mp3" both show as "a".
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, FilePlayerActivity::class.java).putExtra("model", files[position]))
        }
    }

    /**
     * Extensions match case-insensitively, so "Clip.MP4" counts as "mp4", and a file with no
     * extension matches neither set. The id is the absolute path, distinct for each file.
     */
    private fun filesOfKind(found: List<File>, extensions: Set<String>, type: String): List<FileModel> =
        found.filter { it.extension.lowercase() in extensions }
            .sortedBy { it.name.lowercase() }
            .map { FileModel(it.absolutePath, type, it.nameWithoutExtension, it) }

    companion object {
        /**
         * Compared with File.extension lowercased, so entries are lowercase and have no dot.
         */
        private val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "webm", "avi", "mov", "3gp", "m4v", "ts", "flv")
        private val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "opus")
    }
}
