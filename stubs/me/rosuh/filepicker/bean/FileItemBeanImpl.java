// Stand-in for AndroidFilePicker's FileItemBeanImpl.
package me.rosuh.filepicker.bean;

import java.io.File;

import me.rosuh.filepicker.filetype.AudioFileType;
import me.rosuh.filepicker.filetype.FileType;

public class FileItemBeanImpl {
    public final File file;

    public FileItemBeanImpl(File file) {
        this.file = file;
    }

    public boolean isDir() {
        return file.isDirectory();
    }

    public FileType getFileType() {
        AudioFileType audio = new AudioFileType();
        return audio.verify(file.getName()) ? audio : null;
    }
}
