/*
 * A callback base class whose eight hooks each take an HttpsResponse and do nothing by default, so
 * a subclass overrides only the events it handles.
 */
package com.ge.commonframework.https;

public abstract class HttpsListener {

	public void onReceivedGetCurrentVersion(HttpsResponse response) {
	}
	public void onReceivedNetworkList(HttpsResponse response) {}

	public void onReceivedMacAddress(HttpsResponse response) {}

	public void onSendNetworkInformation(HttpsResponse response) {}

	public void onSendApt(HttpsResponse response) {}
	public void onSuccess(HttpsResponse response) {}
	public void onError(HttpsResponse response) {}

	public void onApplianceUpdated(HttpsResponse response){}

}
