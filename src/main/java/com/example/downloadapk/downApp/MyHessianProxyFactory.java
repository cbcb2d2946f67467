package com.example.downloadapk.downApp;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * Hessian client of the update service.
 */
public class MyHessianProxyFactory extends HessianProxyFactory {

	public MyHessianProxyFactory() {
		super();
	}
}
