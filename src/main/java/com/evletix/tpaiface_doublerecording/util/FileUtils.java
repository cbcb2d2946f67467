package com.evletix.tpaiface_doublerecording.util;

import java.io.File;

public class FileUtils {
    private static final String ROOT = "/sdcard/tp/tpsl";
    private static final String[] DIRS = {"face", "idcard", "title", "multiface", "hdface"};

    /**
     * Makes the folders TPRedrawPictures saves into; a folder that can't be made is skipped.
     */
    public static void createDirFile() {
        for (String dir : DIRS) {
            new File(ROOT, dir).mkdirs();
        }
    }
}
