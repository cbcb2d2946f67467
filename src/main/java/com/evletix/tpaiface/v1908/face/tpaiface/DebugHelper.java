/*
 * Static helpers that find or create the app's data folder on external storage, rewrite
 * emulated-storage paths into sdcard form, let the user pick a folder, and load or save a
 * properties file in app-private storage. get_model_folder relies on getSdcardPathFile, which
 * returns the cached path from getSdcardPath after it has passed through
 * checkAndReplaceEmulatedPath. read_config and saveConfig round-trip the same private file, which
 * delete_config removes.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evletix.tpaiface.v1907.face.tpaiface.FolderUtils;
import com.evletix.tpaiface.v1907.face.tpaiface.SimpleFileDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugHelper {
    private static final String TAG = "DH";
    private static final String CONFIG_FILE = "tpaiface.properties";

    /**
     * The cached folder is returned only if it still exists on disk. Otherwise it is rebuilt: an
     * external dir of /storage/emulated/0 becomes /storage/sdcard0, giving
     * /storage/sdcard0/tp/aiface.
     */
    public static String get_model_folder(Context context) {
        if (module_dat_folder != null && module_dat_folder.length() > 0) {
            if (FolderUtils.file_is_exists(module_dat_folder)) {
                return module_dat_folder;
            }
        }
        // /storage/emulated/0
        String sdroot = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdroot = getSdcardPathFile().getAbsolutePath();
        module_dat_folder = sdroot + "/tp";
        // mkdir creates one level only, so /tp must be made before logs, temp and aiface beneath
        // it.
        create_sub_dir(module_dat_folder);
        create_sub_dir(module_dat_folder + "/logs");
        create_sub_dir(module_dat_folder + "/temp");
        module_dat_folder += "/aiface";
        create_sub_dir(module_dat_folder);
        return module_dat_folder;
    }

    /**
     * Failure is only logged; callers still receive and use the path.
     */
    private static void create_sub_dir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            boolean created = file.mkdir();
            if (!created || !file.exists()) {
                Log.e(TAG, "can't create folder: " + path);
            }
        }
    }

    //模块DAT文件夹路径
    public static String module_dat_folder = "/storage/emulated/0/tp/aiface";

    public static String selectFolder(Context context) {
        // A one-slot array lets the listener set the result; null is returned if onChosenDir has
        // not run by the time chooseFile_or_Dir returns.
        final String[] ret = {null};
        SimpleFileDialog folderChooseDialog = new SimpleFileDialog(context, "FolderChoose",
                new SimpleFileDialog.SimpleFileDialogListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        ret[0] = chosenDir;
                    }
                });
        folderChooseDialog.chooseFile_or_Dir();
        return ret[0];
    }

    private static String CD_S_SdcardPath = "";
    public static final String CT_S_Sdcard_Sign_Storage_sdcard = "storage/sdcard";
    // 无sdcard时的内置存储路径（storage/emulated/0）
    public static final String CT_S_Sdcard_Sign_Storage_emulated = "storage/emulated/";

    private static String CD_S_SdcardPathAbsolute = "";

    /**
     * 获取sdcard 路径
     */
    public static String getSdcardPath() {
        // The path is cached after the first call, and the rewrite is applied again on each call.
        // It has no further effect because the result no longer contains storage/emulated/.
        if (TextUtils.isEmpty(DebugHelper.CD_S_SdcardPath)) {
            File dir = Environment.getExternalStorageDirectory();
            DebugHelper.CD_S_SdcardPath = dir.getPath();
        }
        DebugHelper.CD_S_SdcardPath = checkAndReplaceEmulatedPath(DebugHelper.CD_S_SdcardPath);

        return DebugHelper.CD_S_SdcardPath;
    }


    /**
     * 获取sdcard 绝对路径
     */
    public static String getAbsoluteSdcardPath() {
        if (TextUtils.isEmpty(DebugHelper.CD_S_SdcardPathAbsolute)) {
            File dir = Environment.getExternalStorageDirectory();
            DebugHelper.CD_S_SdcardPathAbsolute = dir.getAbsolutePath();
        }
        // The same caching and rewrite as getSdcardPath, but based on the absolute path.
        DebugHelper.CD_S_SdcardPathAbsolute = checkAndReplaceEmulatedPath(DebugHelper.CD_S_SdcardPathAbsolute);

        return DebugHelper.CD_S_SdcardPathAbsolute;
    }


    /*
     * 获取sdcard 路径的File
     * */
    public static File getSdcardPathFile() {
        return new File(getSdcardPath());
    }


    /**
     * 用正则校验 storage/emulated/0 是否符合，如果符合->替换为 storage/sdcard ；否则不替换。
     */
    public static String checkAndReplaceEmulatedPath(String strSrc) {
        // 验证规则：相对应的路径在storage/emulated/后面一位或两位的 表示有效
        final String REGEX = "/?" + DebugHelper.CT_S_Sdcard_Sign_Storage_emulated + "\\d{1,2}";

        // 生成正则表达式
        Pattern pt = Pattern.compile(REGEX);
        Matcher match = pt.matcher(strSrc);
        // find matches anywhere in the string; "/storage/emulated/10/x" becomes
        // "/storage/sdcard10/x", while "/storage/emulated/legacy" has no digits and is left
        // unchanged. String.replace swaps every literal occurrence, not regex matches.
        if (match.find()) {
            strSrc = strSrc.replace(DebugHelper.CT_S_Sdcard_Sign_Storage_emulated, CT_S_Sdcard_Sign_Storage_sdcard);
        }

        return strSrc;
    }


    public static void delete_config(Context ctx) {
        try {
            ctx.deleteFile(CONFIG_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Properties read_config(Context ctx) {
        Properties properties = new Properties();
        try {
            // A missing file raises FileNotFoundException, which is caught, so callers get an
            // empty Properties.
            InputStream in = ctx.openFileInput(CONFIG_FILE);
            properties.load(new InputStreamReader(in, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Missing ancestors are created first by the recursion, which stops at the first folder that
     * already exists.
     */
    public static void create_folder(String folder) {
        File f = new File(folder);
        if (!f.exists()) {
            String p = f.getParent();
            create_folder(p);
            f.mkdirs();
        }
    }

    public static void saveConfig(Context ctx, Properties properties) {
        try {
            // MODE_PRIVATE replaces any existing file; store writes an empty comment line and a
            // timestamp line before the entries.
            FileOutputStream fos = ctx.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
            properties.store(fos, "");
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
