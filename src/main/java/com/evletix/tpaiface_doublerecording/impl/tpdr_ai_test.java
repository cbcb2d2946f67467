/*
 * Walks through the order of tpdr_ai SDK calls. It gets the singleton, chooses a config, resets
 * and clears the SDK, and converts an NV21 frame. It then enables synchronous calls, builds a list
 * of known persons, defines a result callback and reads the highest-quality frame. From that
 * frame's result it inspects the detected object rectangles, ID-card recognition and captions.
 */
package com.evletix.tpaiface_doublerecording.impl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.evletix.tpaiface_doublerecording.Caption;
import com.evletix.tpaiface_doublerecording.IDCard;
import com.evletix.tpaiface_doublerecording.Person;
import com.evletix.tpaiface_doublerecording.PersonList;
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingConfig;
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingRequest;
import com.evletix.tpaiface_doublerecording.TPDoubleRecordingResult;
import com.evletix.tpaiface_doublerecording.TPHighestQualityImage;
import com.evletix.tpaiface_doublerecording.tpdr_ai;
import com.evletix.tpaiface_doublerecording.tpdr_ai_callback;

public class tpdr_ai_test {
    static String TAG = "tpdr_ai_test";

    tpdr_ai ai;
    TPDoubleRecordingConfig config;

    /**
     * image_data 图像数据
     * image_width  图像原始宽度
     * image_height 图像原始高度
     * rotate_angle 图像顺时针旋转角度
     */
    Bitmap convert(byte[] image_data, int image_width, int image_height, int rotate_angle) {
        return null;
    }

    /**
     * The steps run in a fixed order: term and clear come before any frame is processed.
     */
    void test_detect_face() {
        // 第1步：获取实例
        ai = tpdr_ai.getInstance();
        // getInstance returns the shared SDK object, so term and clear below reset the same state
        // other callers use.
        Log.i(TAG, " version = " + ai.getVersion());

        // 第2步：获取配置信息（可选）
        config = new TPDoubleRecordingConfig();
        // 参数配置示例1：使用普通模式（默认）
        config = TPDoubleRecordingConfig.createForRelease();
        // 参数配置示例2：使用调试模式
        config = TPDoubleRecordingConfig.createForDebug();

        // 重置SDK
        ai.term();
        // 清理实例资源（双录检测准备开始前）
        ai.clear();

        // NV21 is the Android camera preview format: a full-size Y plane followed by interleaved
        // V/U samples at quarter resolution.
        byte[] image_data = null; // 获取图像数据，NV21
        int image_width = 240;
        int image_height = 320;
        // With a 90-degree clockwise rotation, the 240x320 frame becomes 320 wide and 240 high.
        int rotate_angle = 90;

        // 第3步：将图像数据转换为Bitmap
        convert(image_data, image_width, image_height, rotate_angle);

        // 开启同步调用
        config.sync_call.v = true;

        // Persons are added in order, so index 0 holds the first entry; each one carries a name,
        // an ID number and a gender.
        PersonList personList = new PersonList();
        Person person = new Person();
        person.name = "张三";
        person.idNo = "0000000XX00000001";
        person.gender = "男";
        personList.add(person);
        Person person1 = new Person();
        person1.name = "李四";
        person1.idNo = "0000000XX00000002";
        person1.gender = "男";
        personList.add(person1);
        Person person2 = new Person();
        person2.name = "王五";
        person2.idNo = "0000000XX00000003";
        person2.gender = "男";
        personList.add(person2);

        // onBegin and onEnd both return 0. onEnd reads get(0) only after checking that the list is
        // not empty, so a result with no recognized person logs nothing.
        new tpdr_ai_callback() {
            @Override
            public int onBegin(TPDoubleRecordingRequest req) {
                return 0;
            }

            @Override
            public int onEnd(TPDoubleRecordingResult res) {
                if (res.personList.size() > 0) {
                    Person p = res.personList.get(0);
                    Log.d(TAG, "onEnd: 识别到的人名：" + p.name);
                }
                return 0;
            }
        };
        // 获取最清晰的一帧
        TPHighestQualityImage highest_quality_image = ai.getHighestQualityImage();
        // getOriginImage gives the full uncropped frame; the rectangles in result.object are
        // positions within it.
        Bitmap old_image = highest_quality_image.getOriginImage();
        TPDoubleRecordingResult res = highest_quality_image.result;
        // Slots 0 and 1 are each null-checked, but reading them needs the object array to have at
        // least two elements, or an ArrayIndexOutOfBoundsException is thrown.
        if (res.object[0] != null) {
            Rect r = res.object[0];
            Bitmap cut_image_rgb = res.getOriginImage();
        }
        if (res.object[1] != null) {
            Rect r = res.object[1];
            Bitmap cut_image_rgb = res.getOriginImage();
        }

        if (res.idCardList.size() > 0) {
            IDCard idCard = res.idCardList.get(0);
            // isSuccess is checked first; front then chooses between the front-side and back-side
            // log, and only a successful card's person is printed.
            if (idCard.isSuccess) {
                Log.i(TAG, "识别 成功");
                if (idCard.front) {
                    Log.i(TAG, "身份证正面");
                } else {
                    Log.i(TAG, "身份证反面");
                }
                // 识别到的内容
                Log.i(TAG, "识别到的内容: " + idCard.person.toString());
            } else {
                Log.i(TAG, "识别 失败");
            }
        }

        if (res.captionList.size() > 0) {
            Caption caption = res.captionList.get(0);
        }
    }

}
