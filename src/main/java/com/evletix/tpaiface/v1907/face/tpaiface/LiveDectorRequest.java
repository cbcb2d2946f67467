/*
 * Detection input: RGB bitmap or file path, action id (-1 means automatic) and a rotate flag.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Bitmap;

public class LiveDectorRequest {

    public Bitmap image_rgb;        //  活体检测输入的RGB图像

        public int action_id = -1;      //  -1 表示自动识别

    public String image_path;  //  文件路径

    //  获取看到的旋转过的视频
    public boolean rotate = false;
}
