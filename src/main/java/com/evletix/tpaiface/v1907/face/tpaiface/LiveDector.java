/*
 * Adds an action-based liveness API over the base detector: it lists actions from the detector,
 * runs face detection for a request and folds in the configured genuineness setting, and offers a
 * self test. Results come back as LiveDectorResult objects whose points come from the detector.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.app.Activity;

import com.evletix.tpaiface.v1907.face.tpaiface.keyvalue.KeyValueClient;

import java.util.ArrayList;

public class LiveDector extends LiveDectorImpl {

    static public class ScanResult {

        public byte[] to_byte_array() { return new byte[0]; }

        public static ScanResult from_byte_array(byte[] b) { return new ScanResult(); }

    }

    //  动作
    public class Action {
        //  动作类型
        public int id;

        //  是否扫描
        public Boolean scan_enable;

        //  是否检测
        public Boolean detect_enable;

        public Action(int _id) {
            this.id = _id;
            this.detect_enable = true;
            this.scan_enable = false;
        }
    }

    public class ActionList {
        public ArrayList<Action> items = new ArrayList<Action>();
    }

    //  获取动作列表
    public ActionList get_action_list() {
        ActionList ret = new ActionList();

        // One Action per id from the detector, each starting with detection on and scanning off.
        int[] ids = detector.cgetactionlist();
        for (int i=0; i<ids.length; i++) {
            ret.items.add(new Action(ids[i]));
        }

        return ret;
    }

    public int scan_begin(int action_id) {

        return 0;
    }

    public ScanResult scan_end() {
        return new ScanResult();
    }

    public int set_scan_result(ScanResult sr) {

        return 0;
    }


    /**
     * Reset to false by detect_begin and ORed into the genuine flag of each detect_face(request)
     * result.
     */
    boolean is_genuine;

    public LiveDectorResult detect_begin(int action_id) {

        is_genuine = false;
        return new LiveDectorResult();
    }


    public LiveDectorResult detect_end(int action_id) {

        return new LiveDectorResult();

    }

    public LiveDectorResult detect_face(LiveDectorRequest ldr) {

        LiveDectorResult ret = new LiveDectorResult();

        // A nonzero GENUINE_ENABLE setting, defaulting to 0, makes
        // LiveDectorResult.get_action_result also require the genuine flag.
        ret.is_genuine_enabled = detector.getconfig("GENUINE_ENABLE", 0) != 0;

        //  检测的时候使用的是模型检测
        ret.points = detector.detect_face(ldr);

        ret.points.set_is_genuine( is_genuine || ret.points.is_genuine() );

        return ret;
    }

    public LiveDectorResult detect_face() {

        //  自动动作检测
        LiveDectorResult ret = new LiveDectorResult();
        // A default request has action_id -1 and no image, and this path leaves is_genuine_enabled
        // false.
        ret.points = detector.detect_face(new LiveDectorRequest());

        return ret;
    }

    public void test(android.app.Activity pthis) {

        KeyValueClient.test();

        // Needs at least one action, since get(0) throws IndexOutOfBoundsException on an empty
        // list; the asserts below run only when assertions are enabled at run time.
        ActionList al = get_action_list();

        //  1.  动作录入
        scan_begin(al.items.get(0).id);
        ScanResult sr = scan_end();
        set_scan_result(sr);

        //  调试语句
        assert(al.items.get(0).scan_enable==false) : "scan should be disabled";
        assert(al.items.get(0).detect_enable==true) : "detect should be disabled";
        assert(al.items.size()==3) : "action count not 3";


        //  2.  动作检测+活体检测

        detector.test(pthis);
    }

}
