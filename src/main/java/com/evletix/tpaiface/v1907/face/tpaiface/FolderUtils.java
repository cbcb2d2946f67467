/*
 * True for an existing file or folder; false for a null path.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import java.io.File;

public class FolderUtils {

    public static boolean file_is_exists(String path) {
        return path != null && new File(path).exists();
    }
}
