/*
 * Mutable holder for a timeout, an mdt string and payload data; the constructor sets all three,
 * and every setter replaces its field without any checks.
 */
package com.ge.commonframework.https;

public class RequestPayload {

	private int timeout;

	private String mdt;

	private String payloadData;

	public RequestPayload(int timeout, String mdt, String payloadData) {
		super();
		this.timeout = timeout;
		this.mdt = mdt;
		this.payloadData = payloadData;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getMdt() {
		return mdt;
	}

	public void setMdt(String mdt) {
		this.mdt = mdt;
	}

	public String getPayloadData() {
		return payloadData;
	}

	public void setPayloadData(String payloadData) {
		this.payloadData = payloadData;
	}
}
