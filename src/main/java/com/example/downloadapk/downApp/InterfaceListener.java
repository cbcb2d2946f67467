/*
 * Callback for update-check outcomes, run on the handler's thread.
 */
package com.example.downloadapk.downApp;

public interface InterfaceListener {
	void success(InterFaceData interFaceData);

	void failed(InterFaceData interFaceData);
}
