// Stand-in for AndroidFilePicker's AudioFileType.
package me.rosuh.filepicker.filetype;

import java.util.Arrays;

public class AudioFileType implements FileType {
    @Override
    public boolean verify(String fileName) {
        String name = fileName.toLowerCase();
        return Arrays.asList("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "wma", "mid").contains(name.substring(name.lastIndexOf('.') + 1));
    }
}
