/*
 * Adds a per-action liveness flow on top of the base detector. get_action_list asks the native
 * detector for action ids and wraps each one in an Action. detect_begin resets the shared
 * is_genuine field to false, and detect_face(LiveDetectorRequest) ORs that field into each frame's
 * own genuine verdict. The scan methods return fixed zeros and empty results. test runs the action
 * list and scan calls in order, then checks the first action and the action count.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.app.Activity;

import com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient;

import java.util.ArrayList;

public class LiveDetector extends LiveDetectorImpl {


    /**
     * Shared across calls: detect_begin resets it, and every detect_face(LiveDetectorRequest)
     * result is ORed with it.
     */
    boolean is_genuine;

    public class Action
    {
        public int id;
        public Boolean detect_enable;
        public Boolean scan_enable;
        /**
         * New actions start with detection on and scanning off; test asserts these defaults on the
         * first item.
         */
        public Action(int i)
        {
            id=i;
            detect_enable=true;
            scan_enable=false;
        }
    }

    public static class ScanResult
    {
        public  byte[] to_byte_array(){
            return new byte[]{};
        }
        public static ScanResult from_byte_array(byte[] b){
            return new ScanResult();
        }
    }
    public class ActionList
    {
        public ArrayList<Action> items = new ArrayList<Action>();
    }

    public ActionList get_action_list()
    {
        ActionList ret=new ActionList();
        // Ids keep the order the native side returns them in; an empty array gives an empty list.
        int[] ids=detector.cgetactionlist();
        for(int i=0; i<ids.length; i++)
        {
            ret.items.add(new Action(ids[i]));
        }
        return ret;
    }

    public int scan_begin(int action_id)
    {
        return 0;
    }

    public ScanResult scan_end()
    {
        return new ScanResult();
    }
    public int set_scan_result(ScanResult sr)
    {
        return 0;
    }


    public  LiveDetectorResult detect_begin(int action_id)
    {
        LiveDetectorResult ret=new LiveDetectorResult();
        is_genuine=false;
        return ret;
    }
    public  LiveDetectorResult detect_end(int action_id)
    {
        return new LiveDetectorResult();
    }

    public LiveDetectorResult detect_face(LiveDetectorRequest ldr)
    {
        LiveDetectorResult ret = new LiveDetectorResult();
        // A nonzero GENUINE_ENABLE config value makes get_action_result also require a genuine
        // face.
        ret.is_genuine_enabled = detector.getconfig("GENUINE_ENABLE",0)!=0;
        ret.points = detector.detect_face(ldr);

        // Once is_genuine is true, each later frame reports genuine; while it is false, the native
        // verdict stands.
        ret.points.set_is_genuine(is_genuine||ret.points.is_genuine());
        return ret;
    }
    /**
     * Uses an empty request and leaves is_genuine_enabled false, so action results from this call
     * ignore genuineness.
     */
    public LiveDetectorResult detect_face()
    {
        LiveDetectorResult ret = new LiveDetectorResult();
        ret.points = detector.detect_face(new LiveDetectorRequest());
        return ret;
    }

    public void test(Activity pthis)
    {
        KeyValueClient.test();
        ActionList al=get_action_list();
        // Reading item 0 throws IndexOutOfBoundsException if the native action list is empty.
        scan_begin(al.items.get(0).id);
        ScanResult sr = scan_end();
        set_scan_result(sr);
        // These asserts only run when Java assertions are enabled; the size check expects exactly
        // three actions.
        assert al.items.get(0).scan_enable==false:"scan should be disabled";
        assert al.items.get(0).detect_enable==true:"detect should be disabled";
        assert al.items.size()==3:"action count not 3";
        detector.test(pthis);
        return;
    }

}
