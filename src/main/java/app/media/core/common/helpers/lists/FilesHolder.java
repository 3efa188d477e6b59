package app.media.core.common.helpers.lists;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import java.util.List;

/** The files of one kind that the local-media screen found, for the player to step through. */
public abstract class FilesHolder {
    private List<FileModel> files;

    public List<FileModel> getFiles() {
        return files;
    }

    public void setFiles(List<FileModel> files) {
        this.files = files;
    }
}
