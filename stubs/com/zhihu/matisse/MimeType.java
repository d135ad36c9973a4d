// Stand-in for Matisse's MimeType: each type is a file extension.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, JPG, PNG, GIF, BMP, WEBP, MP4, MKV, WEBM, AVI;

    public static Set<MimeType> ofImage() {
        return EnumSet.range(JPEG, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.range(MP4, AVI);
    }
}
