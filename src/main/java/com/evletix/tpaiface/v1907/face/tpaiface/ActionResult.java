/*
 * Carries one boxed success flag, which stays null when the no-argument constructor is used.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class ActionResult {
    public Boolean success;

    public ActionResult() {

    }

    public ActionResult(Boolean success) {
        this.success = success;
    }
}
