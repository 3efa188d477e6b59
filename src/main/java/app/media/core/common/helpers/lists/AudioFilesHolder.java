/*
 * Process-wide single holder for the audio files MainActivity lists, read back through
 * FilesHolder.
 */
package app.media.core.common.helpers.lists;

public final class AudioFilesHolder extends FilesHolder {
    private static final AudioFilesHolder INSTANCE = new AudioFilesHolder();

    public static AudioFilesHolder getInstance() {
        return INSTANCE;
    }
}
