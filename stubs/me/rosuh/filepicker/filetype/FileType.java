// Stand-in for AndroidFilePicker's FileType.
package me.rosuh.filepicker.filetype;

public interface FileType {
    boolean verify(String fileName);
}
