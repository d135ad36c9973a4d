// Stand-in for AndroidFilePicker's AudioFileType.
package me.rosuh.filepicker.filetype;

import java.util.Arrays;

public class AudioFileType {
    public boolean verify(String fileName) {
        String name = fileName.toLowerCase();
        return Arrays.asList("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr").contains(name.substring(name.lastIndexOf('.') + 1));
    }
}
