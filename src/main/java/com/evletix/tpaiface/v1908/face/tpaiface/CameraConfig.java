/*
 * Caches integer camera and model settings read from a Properties object that DebugHelper loads
 * and saves. Everything is static, so all instances share one Properties and one set of cached
 * values: the first constructor call that gets a Context loads them, and later instances reuse
 * them. A getter returns its cached field unless it is -1; otherwise it applies a hard-coded
 * default, overrides it with the parsed property and caches the result. Setters write both the
 * cache and the Properties, save persists the Properties, and reset drops everything so the next
 * Context-taking constructor reloads.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.content.Context;

import java.util.Properties;

public class CameraConfig {
    static Context ctx;
    static Properties prop;
    /**
     * Touches no state; the instance sees whatever an earlier Context-taking constructor loaded,
     * or nothing after reset.
     */
    public CameraConfig()
    {

    }
    public CameraConfig(Context _ctx)
    {
        // Loading happens only while ctx is null, so later Contexts are ignored until reset clears
        // it; a null _ctx leaves ctx null and lets the next call load again.
        if(ctx==null)
        {
            ctx = _ctx;
            prop = DebugHelper.read_config(_ctx);

        }
    }
    /**
     * prop and the cached values are left as they are, so getters keep returning the old settings
     * until reset.
     */
    public void delete_file()
    {
        DebugHelper.delete_config(ctx);
    }
    /**
     * Writes prop as it stands, including every setter change since loading; setters alone never
     * reach storage.
     */
    public void save()
    {
        DebugHelper.saveConfig(ctx, prop);
    }

    /**
     * Every cached value is cleared. With prop null, setters throw, and getters fall back to their
     * defaults.
     */
    public void reset()
    {
        m_c_id = -1;
        m_c_angle = -1;
        m_model_id = -1;
        m_text_size = -1;
        m_model_image_size = -1;
        m_image_size = -1;
        m_tvm_model_id = -1;
        m_tvm_cpu = -1;
        m_d_switch = -1;
        m_c_front = -1;
        m_detect_id = -1;
        m_c_photo = -1;
        m_c_video = -1;
        m_c_log = -1;
        prop = null;
        // Clearing ctx is what lets the next CameraConfig(Context) load the configuration again.
        ctx = null;
    }
    /**
     * Every getter below follows this pattern. With camera_id stored as "1", the first call sets
     * 0, parses 1 and caches 1; with "abc" or a null prop, the exception is caught and 0 is
     * cached. A default cached while prop is null stays after a later load until reset, so a
     * Context-taking constructor must run before reading. A stored -1 is never cached and is
     * re-read on each call.
     */
    public int get_camera_id()
    {
        if(m_c_id !=-1) return m_c_id;
        m_c_id = 0;
        try {
            m_c_id = Integer.parseInt(prop.getProperty("camera_id", String.valueOf(m_c_id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_id;
    }
    public int get_text_size()
    {
        if(m_text_size !=-1) return m_text_size;
        m_text_size = 0;
        try {
            m_text_size = Integer.parseInt(prop.getProperty("text_size", String.valueOf(m_text_size)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_text_size;
    }
    public int get_model_image_size()
    {
        if(m_model_image_size !=-1) return m_model_image_size;
        m_model_image_size = 0;
        try {
            m_model_image_size = Integer.parseInt(prop.getProperty("model_image_size", String.valueOf(m_model_image_size)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_model_image_size;
    }
    public int get_image_size()
    {
        if(m_image_size !=-1) return m_image_size;
        m_image_size = 0;
        try {
            m_image_size = Integer.parseInt(prop.getProperty("image_size", String.valueOf(m_image_size)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_image_size;
    }
    /**
     * Defaults to 2 when model_id is missing or unparsable.
     */
    public int get_model_id()
    {
        if(m_model_id !=-1) return m_model_id;
        m_model_id = 2;
        try {
            m_model_id = Integer.parseInt(prop.getProperty("model_id", String.valueOf(m_model_id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_model_id;
    }
    /**
     * Falls back to 270 when camera_rotate is missing or unparsable.
     */
    public int get_camera_rotate()
    {
        if(m_c_angle !=-1) return m_c_angle;
        m_c_angle = 270;
        try {
            m_c_angle = Integer.parseInt(prop.getProperty("camera_rotate", String.valueOf(m_c_angle)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_angle;
    }
    public int get_tvm_model_id()
    {
        if(m_tvm_model_id !=-1) return m_tvm_model_id;
        m_tvm_model_id = 1;
        try {
            m_tvm_model_id = Integer.parseInt(prop.getProperty("tvm_model_id", String.valueOf(m_tvm_model_id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_tvm_model_id;
    }

    public int get_tvm_cpu()
    {
        if(m_tvm_cpu !=-1) return m_tvm_cpu;
        m_tvm_cpu = 0;
        try {
            m_tvm_cpu = Integer.parseInt(prop.getProperty("tvm_cpu", String.valueOf(m_tvm_cpu)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_tvm_cpu;
    }

    /**
     * Here the default 1 is used only when the key is absent; if parsing fails, or prop is null,
     * nothing is assigned and -1 is returned, so the next call reads the property again.
     */
    public int get_d_switch()
    {
        if(m_d_switch !=-1) return m_d_switch;
        try {
            m_d_switch = Integer.parseInt(prop.getProperty("double_switch", String.valueOf(1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_d_switch;
    }

    public int get_camera_isFront()
    {
        if(m_c_front !=-1) return m_c_front;
        m_c_front = 0;
        try {
            m_c_front = Integer.parseInt(prop.getProperty("camera_isFront", String.valueOf(m_c_front)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_front;
    }
    public int get_detect_id()
    {
        if(m_detect_id !=-1) return m_detect_id;
        m_detect_id = 0;
        try {
            m_detect_id = Integer.parseInt(prop.getProperty("detect_id", String.valueOf(m_detect_id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_detect_id;
    }
    /**
     * The photo, video and log settings default to 1, unlike the 0 used for ids and sizes.
     */
    public int get_camera_photo()
    {
        if(m_c_photo !=-1) return m_c_photo;
        m_c_photo = 1;
        try {
            m_c_photo = Integer.parseInt(prop.getProperty("camera_photo_save", String.valueOf(m_c_photo)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_photo;
    }
    public int get_camera_video()
    {
        if(m_c_video !=-1) return m_c_video;
        m_c_video = 1;
        try {
            m_c_video = Integer.parseInt(prop.getProperty("camera_start_video", String.valueOf(m_c_video)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_video;
    }
    public int get_camera_log()
    {
        if(m_c_log !=-1) return m_c_log;
        m_c_log = 1;
        try {
            m_c_log = Integer.parseInt(prop.getProperty("camera_log_upload", String.valueOf(m_c_log)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_c_log;
    }
    /**
     * Every setter assigns the cache before touching prop, so with prop null the cache already
     * holds val when the NullPointerException is thrown. Changes stay in memory until save.
     */
    public void set_camera_id(int val) {
        m_c_id = val;
        prop.setProperty("camera_id", String.valueOf(m_c_id));
    }
    public void set_text_size(int val) {
        m_text_size = val;
        prop.setProperty("text_size", String.valueOf(m_text_size));
    }
    public void set_model_image_size(int val) {
        m_model_image_size = val;
        prop.setProperty("model_image_size", String.valueOf(m_model_image_size));
    }
    public void set_image_size(int val) {
        m_image_size = val;
        prop.setProperty("image_size", String.valueOf(m_image_size));
    }
    public void set_model_id(int val) {
        m_model_id = val;
        prop.setProperty("model_id", String.valueOf(m_model_id));
    }
    public void set_camera_rotate(int val) {
        m_c_angle = val;
        prop.setProperty("camera_rotate", String.valueOf(m_c_angle));
    }
    public void set_tvm_model_id(int val) {
        m_tvm_model_id = val;
        prop.setProperty("tvm_model_id", String.valueOf(m_tvm_model_id));
    }
    public void set_tvm_cpu(int val) {
        m_tvm_cpu = val;
        prop.setProperty("tvm_cpu", String.valueOf(m_tvm_cpu));
    }
    public void set_d_switch(int val) {
        m_d_switch = val;
        prop.setProperty("double_switch", String.valueOf(m_d_switch));
    }
    public void set_camera_isFront(int val) {
        m_c_front = val;
        prop.setProperty("camera_isFront", String.valueOf(m_c_front));
    }
    public void set_detect_id(int val) {
        m_detect_id = val;
        prop.setProperty("detect_id", String.valueOf(m_detect_id));
    }
    public void set_camera_photo(int val) {
        m_c_photo = val;
        prop.setProperty("camera_photo_save", String.valueOf(m_c_photo));
    }
    public void set_camera_video(int val) {
        m_c_video = val;
        prop.setProperty("camera_start_video", String.valueOf(m_c_video));
    }
    public void set_camera_log(int val) {
        m_c_log = val;
        prop.setProperty("camera_log_upload", String.valueOf(m_c_log));
    }
    /**
     * -1 marks a setting not yet read; because these fields are static, one instance's getters and
     * setters change what every other instance returns.
     */
    static int m_c_id = -1;
    static int m_c_angle = -1;
    static int m_model_id = -1;
    static int m_text_size = -1;
    static int m_model_image_size = -1;
    static int m_image_size = -1;
    static int m_tvm_model_id = -1;
    static int m_tvm_cpu = -1;
    static int m_d_switch = -1;
    static int m_c_front = -1;
    static int m_detect_id = -1;
    static int m_c_photo = -1;
    static int m_c_video = -1;
    static int m_c_log = -1;
}
