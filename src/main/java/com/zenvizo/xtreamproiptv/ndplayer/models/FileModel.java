/*
 * Parcelable record of a local media file: MainActivity builds it and sends it to the player in an
 * Intent, and ResumeDatabase stores its id, name, path and position. The public constructor
 * derives path and name from the File. The parcel constructor and writeToParcel must handle the
 * seven fields in the same order.
 */
package com.zenvizo.xtreamproiptv.ndplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** A local media file: its id, its type (FilePlayerActivity.TYPE_AUDIO or TYPE_VIDEO) and where it lies. */
public class FileModel implements Parcelable {
    private String id;
    private String type;
    private String title;
    private String path;
    private File file;
    private String name;
    private long position;

    /**
     * position starts at 0; path and name are read from file, so file may not be null here.
     */
    public FileModel(String id, String type, String title, File file) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.file = file;
        this.path = file.getPath();
        this.name = file.getName();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    protected FileModel(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        path = in.readString();
        // The File travels as its path string, with null standing for no file.
        String filePath = in.readString();
        file = filePath == null ? null : new File(filePath);
        name = in.readString();
        position = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(file == null ? null : file.getPath());
        dest.writeString(name);
        dest.writeLong(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel in) {
            return new FileModel(in);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public long getPosition() {
        return position;
    }

    /**
     * The only setter; ResumeDatabase.addFile stores whatever value this holds.
     */
    public void setPosition(long position) {
        this.position = position;
    }
}
