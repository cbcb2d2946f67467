/*
 * Static helpers for the app's storage paths and a private properties file. get_model_folder
 * returns the cached model directory when it exists; otherwise it creates a tp tree under the
 * storage root, with logs and temp beside aiface, and caches the aiface path. That root passes
 * through checkAndReplaceEmulatedPath, which rewrites emulated storage paths into the sdcard form.
 * read_config, saveConfig and delete_config all use one file in the app's internal storage, and
 * their failures are only printed.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugHelper {

    private static final String TAG = "DH";
    private static final String CONFIG_FILE ="tpaiface.properties";
    public static final String CT_S_Sdcard_Sign_Storage_emulated = "storage/emulated/"; // /storage/emulated/0
    public static final String CT_S_Sdcard_Sign_Storage_sdcard = "storage/sdcard"; // /storage/sdcard0
    public static String module_dat_folder = "/storage/emulated/0/tp/aiface";


    public static String get_model_folder(Context context) {
        if (module_dat_folder != null && module_dat_folder.length() > 0 && FolderUtils.file_is_exists(module_dat_folder)) {
            return module_dat_folder;
        } else {
            String sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The root used is the rewritten one from getSdcardPathFile, so "/storage/emulated/0"
            // yields the folder "/storage/sdcard0/tp/aiface".
            sdcardDirectory = getSdcardPathFile().getAbsolutePath();
            module_dat_folder = sdcardDirectory + "/tp";
            // mkdir creates one level only, so tp must exist before its logs, temp and aiface
            // children are made.
            create_sub_dir(module_dat_folder);
            create_sub_dir(module_dat_folder + "/logs");
            create_sub_dir(module_dat_folder + "/temp");

            module_dat_folder = module_dat_folder + "/aiface";
            create_sub_dir(module_dat_folder); // aiface

            return module_dat_folder;
        }
    }

    private static void create_sub_dir(String sub_dir){
        String path = sub_dir;
        File f = new File(path);
        if (!f.exists()) {
            boolean created = f.mkdir();
            if (!created || !f.exists()) {
                Log.e(TAG, "can't create folder: " + path);
            }
        }
    }

    public static String selectFolder(Context context) {
        // A one-element array lets the anonymous listener assign the chosen path.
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
    private static String CD_S_SdcardPathAbsolute = "";

    public static String getSdcardPath(){
        // The root is looked up once and cached; the rewrite runs on every call but changes
        // nothing after the first, since "storage/emulated/" no longer appears.
        if(TextUtils.isEmpty(CD_S_SdcardPath)){
            CD_S_SdcardPath = Environment.getExternalStorageDirectory().getPath();
        }
        CD_S_SdcardPath = checkAndReplaceEmulatedPath(CD_S_SdcardPath);

        return CD_S_SdcardPath;
    }

    public static String getAbsoluteSdcardPath(){
        if(TextUtils.isEmpty(CD_S_SdcardPathAbsolute)){
            CD_S_SdcardPathAbsolute = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        CD_S_SdcardPathAbsolute = checkAndReplaceEmulatedPath(CD_S_SdcardPathAbsolute);

        return CD_S_SdcardPathAbsolute;
    }

    public static File getSdcardPathFile(){
        return new File(getSdcardPath());
    }

    public static String checkAndReplaceEmulatedPath(String strSrc){
        // The pattern requires one or two digits after "storage/emulated/", but only that prefix
        // is replaced and the digits are kept, so "/storage/emulated/0" becomes
        // "/storage/sdcard0".
        Pattern p = Pattern.compile("/?storage/emulated/\\d{1,2}");
        Matcher m = p.matcher(strSrc);
        if(m.find()){
            return strSrc.replace(CT_S_Sdcard_Sign_Storage_emulated, CT_S_Sdcard_Sign_Storage_sdcard);
        }else{
            return strSrc;
        }
    }

    public static void delete_config(Context ctx){
        try {
            ctx.deleteFile(CONFIG_FILE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Properties read_config(Context ctx){
        // If the file is missing or unreadable, this empty Properties object is returned.
        Properties properties = new Properties();
        try {
            InputStream in = ctx.openFileInput(CONFIG_FILE);
            properties.load(new InputStreamReader(in, "utf-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return properties;
    }

    public static void create_folder(String folder){
        File f = new File(folder);
        if(!f.exists()){
            String p = f.getParent();
            create_folder(p);
            f.mkdirs();
        }
    }

    public static void saveConfig(Context ctx, Properties properties){
        try {
            FileOutputStream  fos = ctx.openFileOutput(CONFIG_FILE, ctx.MODE_PRIVATE);
            // The comment header is empty, though store still writes a timestamp comment line.
            properties.store(fos, "");
            fos.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
