/*
 * Process-wide single holder for the video files MainActivity lists, read back through
 * FilesHolder.
 */
package app.media.core.common.helpers.lists;

public final class VideoFilesHolder extends FilesHolder {
    private static final VideoFilesHolder INSTANCE = new VideoFilesHolder();

    public static VideoFilesHolder getInstance() {
        return INSTANCE;
    }
}
