/*
 * Caches camera and model settings read from a Properties store, in static fields shared by every
 * instance. The Context constructor loads the properties only when no context is stored yet; reset
 * clears the cache, prop and ctx so that the next Context constructor loads again. Each getter
 * treats -1 as not loaded: it sets a default, then parses the stored key, and keeps the default if
 * parsing fails. Setters update the cache and prop together, and save writes prop out through
 * DebugHelper.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.content.Context;

import java.util.Properties;

public class CameraConfig {
    static Properties prop;
    static Context ctx;
    static int m_c_id = -1;
    static int m_c_angle = -1;
    static int m_model_id = -1;
    static int m_text_size = -1;
    static int m_model_image_size = -1;
    static int m_image_size = -1;

    static int m_tvm_model_id = -1;
    static int m_tvm_cpu = -1;

    /**
     * Loads nothing, so it depends on an earlier Context constructor; with prop still null,
     * getters catch the NullPointerException and return their defaults, while setters throw.
     */
    public CameraConfig() {

    }

    public CameraConfig(Context context) {
        // Only the first context is kept; a later context is ignored until reset clears ctx.
        if (CameraConfig.ctx == null) {
            CameraConfig.ctx = context;
            CameraConfig.prop = DebugHelper.read_config(context);
        }
    }

    /**
     * Leaves the cached values and prop in memory untouched.
     */
    public void delete_file() {
        DebugHelper.delete_config(ctx);
    }

    public void save() {
        DebugHelper.saveConfig(ctx, prop);
    }

    /**
     * Clears every cached value plus prop and ctx.
     */
    public void reset() {
        // After this, getters fall back to defaults and setters and save work with a null prop
        // until a Context constructor runs again.
        m_c_id = -1;
        m_c_angle = -1;
        m_model_id = -1;
        m_text_size = -1;
        m_model_image_size = -1;
        m_image_size = -1;
        m_tvm_model_id = -1;
        m_tvm_cpu = -1;
        prop=null;
        ctx=null;
    }

    public int get_camera_id() {
        // Example: with camera_id=1 stored, the first call sets 0, parses "1" and caches 1; with
        // "abc" the parse fails, the trace is printed and 0 is kept. A stored -1 is never cached,
        // so it is parsed again on every call.
        if (m_c_id == -1) {
            m_c_id = 0;
            try {
                m_c_id = Integer.parseInt(prop.getProperty("camera_id", String.valueOf(m_c_id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_c_id;
    }

    public int get_text_size() {
        if (m_text_size == -1) {
            m_text_size = 0;
            try {
                m_text_size = Integer.parseInt(prop.getProperty("text_size", String.valueOf(m_text_size)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_text_size;
    }

    public int get_model_image_size() {
        if (m_model_image_size == -1) {
            m_model_image_size = 0;
            try {
                m_model_image_size = Integer.parseInt(prop.getProperty("model_image_size", String.valueOf(m_model_image_size)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_model_image_size;
    }

    public int get_image_size() {
        if (CameraConfig.m_image_size == -1) {
            CameraConfig.m_image_size = 0;
            try {
                m_image_size = Integer.parseInt(prop.getProperty("image_size", String.valueOf(CameraConfig.m_image_size)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return CameraConfig.m_image_size;
    }


    public int get_model_id() {
        if (CameraConfig.m_model_id == -1) {
            // The model id defaults to 2 when the key is absent or unparsable.
            CameraConfig.m_model_id = 2;
            try {
                CameraConfig.m_model_id = Integer.parseInt(prop.getProperty("model_id", String.valueOf(CameraConfig.m_model_id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return CameraConfig.m_model_id;
    }

    public int get_camera_rotate() {
        if (CameraConfig.m_c_angle == -1) {
            // The rotation defaults to 270 when the key is absent or unparsable.
            CameraConfig.m_c_angle = 270;
            try {
                CameraConfig.m_c_angle = Integer.parseInt(prop.getProperty("camera_rotate", String.valueOf(CameraConfig.m_c_angle)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return CameraConfig.m_c_angle;
    }

    public int get_tvm_model_id() {
        if (m_tvm_model_id == -1) {
            // The tvm model id defaults to 1, while tvm_cpu below defaults to 0.
            m_tvm_model_id = 1;
            try {
                m_tvm_model_id = Integer.parseInt(prop.getProperty("tvm_model_id", String.valueOf(m_tvm_model_id)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_tvm_model_id;
    }

    public int get_tvm_cpu() {
        if (m_tvm_cpu == -1) {
            m_tvm_cpu = 0;
            try {
                m_tvm_cpu = Integer.parseInt(prop.getProperty("tvm_cpu", String.valueOf(m_tvm_cpu)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_tvm_cpu;
    }

    /**
     * The new value is used at once by the getter but is only stored for good when save is called.
     */
    public void set_camera_id(int val) {
        m_c_id = val;
        prop.setProperty("camera_id", String.valueOf(val));
    }

    public void set_text_size(int val) {
        m_text_size = val;
        prop.setProperty("text_size", String.valueOf(val));
    }

    public void set_model_image_size(int val) {
        m_model_image_size = val;
        prop.setProperty("model_image_size", String.valueOf(val));
    }

    public void set_image_size(int val) {
        m_image_size = val;
        prop.setProperty("image_size", String.valueOf(val));
    }

    public void set_model_id(int val) {
        m_model_id = val;
        prop.setProperty("model_id", String.valueOf(val));
    }

    public void set_camera_rotate(int val) {
        m_c_angle = val;
        prop.setProperty("camera_rotate", String.valueOf(val));
    }

    public void set_tvm_model_id(int val) {
        m_tvm_model_id = val;
        prop.setProperty("tvm_model_id", String.valueOf(val));
    }

    public void set_tvm_cpu(int val) {
        m_tvm_cpu = val;
        prop.setProperty("tvm_cpu", String.valueOf(val));
    }

}
