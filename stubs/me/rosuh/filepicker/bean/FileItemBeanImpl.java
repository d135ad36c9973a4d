// Stand-in for AndroidFilePicker's FileItemBeanImpl.
package me.rosuh.filepicker.bean;

import java.io.File;

import me.rosuh.filepicker.filetype.AudioFileType;

public class FileItemBeanImpl {
    public final File file;

    public FileItemBeanImpl(File file) {
        this.file = file;
    }

    public boolean isDir() {
        return file.isDirectory();
    }

    // Audio is the one type told apart here.
    public AudioFileType getFileType() {
        AudioFileType audio = new AudioFileType();
        return audio.verify(file.getName()) ? audio : null;
    }
}
