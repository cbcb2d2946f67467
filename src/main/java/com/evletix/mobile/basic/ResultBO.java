package com.evletix.mobile.basic;

import java.io.Serializable;

/**
 * The update service's reply; Hessian fills resultObj by field name.
 */
public class ResultBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object resultObj;

	public Object getResultObj() {
		return resultObj;
	}
}
