/*
 * Callback interface through which OtaUpdater reports ACM and app update availability, progress,
 * success and failure to its user.
 */
package com.ge.commonframework.ota;

public interface OtaCallback {

	public void onAcmUpdateAvailable();
	public void onAcmUpdating();
	public void onAcmSuccess();
	public void onAcmFail();

	public void onAppUpdateAvailable();
	public void onAppSuccess();
	public void onAppWritingFail();
	public void onAppImageFail();
	public void onAppUpdating();
	public void onAppNoUpdate();
	public void onAcmForcedUpdate();
}
