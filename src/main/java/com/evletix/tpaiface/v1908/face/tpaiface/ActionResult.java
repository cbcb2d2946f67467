/*
 * Carries a single nullable Boolean success flag, set directly or through the constructor.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class ActionResult
{
	public ActionResult(){
	}

	public ActionResult(Boolean success) {
		this.success = success;
	}

	public Boolean success;
}
