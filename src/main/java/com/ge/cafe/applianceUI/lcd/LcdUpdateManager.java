/*
 * Follows an appliance update whose progress is read from attribute 0x0108, through one shared
 * instance whose fields hold the jid, status and state of the last checkUpdate. checkUpdate
 * reports a stored result, resumes tracking, offers an update or reports none through the
 * callback, and does nothing while snoozed. While status is "updating", each XMPP response posts a
 * check 10 seconds later that reads 0x0108 and either reports a result or requests the cache again
 * after 40 seconds, whose answer triggers the next check. Status is stored per jid, so setContext
 * and setCallback must run before checkUpdate, which uses both without null checks.
 */
package com.ge.cafe.applianceUI.lcd;

import android.content.Context;
import android.os.Handler;

import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppError;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.Calendar;

public class LcdUpdateManager {
	public enum LcdState {IDLE, LCD_SUCCESS, LCD_IMAGE_FAIL, LCD_WRITING_FAIL, LCD_FAIL, LCD_UPDATING};
	private static LcdUpdateManager instance = new LcdUpdateManager();
	private LcdState state = LcdState.IDLE;
	private ApplianceUpdateListener callback = null;
	private String jid = "";
	private String status = "";
	private Context context = null;

	public static LcdUpdateManager getInstance() {
		return instance;
	}

	/**
	 * Keeps the first non-null context; later calls are ignored.
	 */
	public void setContext(Context activity) {
		if(context == null) {
			context = activity;
		}
	}

	/**
	 * A non-null callback also registers the XMPP listener; passing null does not unregister it.
	 */
	public void setCallback(ApplianceUpdateListener listener) {
		callback = listener;
		if(callback != null) {
			registerListener();
		}
	}

	private boolean applyState() {
		// Returns true only when a finished result (success or a failure) was reported, so
		// checkUpdate stops; updating and idle return false.
		boolean lcdAlerted = true;

		LcdState lcdState = readState();
		switch(lcdState) {
			case LCD_SUCCESS:
				//LCD update has been completed.
				state = LcdState.LCD_SUCCESS;
				callback.onSuccess();
				break;
			case LCD_UPDATING:
				//An update is in progress.
				state = LcdState.LCD_UPDATING;
				callback.onUpdating();
				lcdAlerted = false;
				break;
			case LCD_IMAGE_FAIL:
				//Update failed due to image error.
				state = LcdState.LCD_IMAGE_FAIL;
				callback.onImageFail();
				break;
			case LCD_WRITING_FAIL:
				//Update failed due to error storing image.
				state = LcdState.LCD_WRITING_FAIL;
				callback.onWritingFail();
				break;
			case IDLE:
			default:
				//No update in progress or result to report
				state = LcdState.IDLE;
				lcdAlerted = false;
				break;
		}
		return lcdAlerted;
	}

	public void checkUpdate(String jid) {
		this.jid = jid;
		boolean lcdAlerted = false;

		// While snoozed, no callback fires at all.
		if(isUpdateHeld() == false) {
			lcdAlerted = applyState();
			if(lcdAlerted == false) {
				if(state.equals(LcdState.LCD_UPDATING)) {
					beginUpdate();  //An update is already in progress; keep tracking it
				} else {
					//Check if a new update is available
					VersionInfo version = readVersionInfo();
					String statusCode = readStatusCode();
					if(version.updateAvailable == true) {
						// An update is offered only when 0x0108 reads "00" or "0"; for example
						// installed 1/2/3/4, new 1/2/3/5 and status "1" clears updateAvailable and
						// ends in onNoUpdate.
						boolean statusPending = ("00".equals(statusCode) || "0".equals(statusCode)) ? true : false;

						if(statusPending) {
							callback.onUpdateComplete();
							registerListener();
						} else {
							version.updateAvailable = false;
						}
					}

					if(version.updateAvailable == false) {  //Must be checked because updateAvailable can change in above if statement
						callback.onNoUpdate(); //No update available
					}
				}
			}
		}
	}

	//User started an update
	public void startUpdate() {
		state = LcdState.LCD_UPDATING;
		callback.onUpdating();
		// Clearing the status codes and writing "1" to 0x0108 makes findStatusForJid report
		// "updating"; the first cache request follows 40 seconds later.
		ApplianceRegistry.getInstance().setAcmStatus(jid, "");  //Clear status code
		ApplianceRegistry.getInstance().setAppStatus(jid, "");  //Clear status code
		ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0108", "1");
		setStatus(jid, "updating");
		scheduleCacheRequest(false);
	}

	//Resumes tracking an update that is already in progress
	private void beginUpdate() {
		registerListener();
		callback.onUpdating();
		state = LcdState.LCD_UPDATING;
		// Resuming requests the cache at once instead of waiting 40 seconds.
		scheduleCacheRequest(true);
	}

	private void scheduleStatusCheck() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. "success:" is stored with a colon, which readState still matches by prefix;
		// each finished result also clears the snooze.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String statusCode = "";

				if(status.equals("updating")) {
					statusCode = readStatusCode();

					if(statusCode.equals("00") || statusCode.equals("0")) {
						//Success
						status = "success";
						storeStatus(jid, "success:");
						state = LcdState.LCD_SUCCESS;
						callback.onSuccess();
						releaseUpdate();
					} else if(statusCode.equals("02") || statusCode.equals("2")) {
						//Image error
						status = "fail:ImageError";
						storeStatus(jid, "fail:ImageError");
						state = LcdState.LCD_IMAGE_FAIL;
						callback.onImageFail();
						releaseUpdate();
					} else if(statusCode.equals("03") || statusCode.equals("3")) {
						//Writing error
						status = "fail:WritingError";
						storeStatus(jid, "fail:WritingError");
						state = LcdState.LCD_WRITING_FAIL;
						callback.onWritingFail();
						releaseUpdate();
					} else {
						//Keep trying
						scheduleCacheRequest(false);
					}
				}
			}
		}, 10*1000);
	}

	private void scheduleCacheRequest(boolean sendImmediately) {
		if(sendImmediately == true) {
			sendCacheRequest();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendCacheRequest();
				}
			}, 40*1000);
		}
	}

	private void sendCacheRequest() {
		XmppManager.getInstance().requestCache(jid);
	}

	private String readStatusCode() {
		String statusCode = "";

		try {
			// Returns "" when the read throws.
			statusCode = ApplianceRegistry.getInstance().getAttribute(jid, "0x0108");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return statusCode;
	}

	public void holdUpdate() {
		unregisterListener();
		// Stores the snooze end as epoch millis 24 hours ahead; the lenient Calendar rolls the
		// hour, so 3 PM (HOUR 3 plus 24 = 27) becomes 3 PM the next day.
		Calendar now = Calendar.getInstance();
		int nowHours = now.get(Calendar.HOUR);
		now.set(Calendar.HOUR, nowHours+24);
		String snoozeEnd = String.valueOf(now.getTimeInMillis());
		ApplianceRegistry.getInstance().setSnooze(jid, snoozeEnd);
	}

	public void releaseUpdate() {
		ApplianceRegistry.getInstance().setSnooze(jid, "");
	}

	private boolean isUpdateHeld() {
		boolean updateHeld = false;

		// An empty snooze means not held; a non-numeric value throws NumberFormatException from
		// Long.valueOf.
		String holdDateStr = ApplianceRegistry.getInstance().getSnooze(jid);
		if(holdDateStr.isEmpty() == false) {
			long holdDateValue = Long.valueOf(holdDateStr);
			long currentDateValue = Calendar.getInstance().getTimeInMillis();
			if(currentDateValue < holdDateValue) {
				updateHeld = true;
			}
		}

		return updateHeld;
	}

	private LcdState readState() {
		LcdState lcdState = LcdState.IDLE;

		// Matches by prefix: any "fail" not ending in "ImageError" counts as a writing failure,
		// and an empty or unknown status is IDLE.
		status = findStatusForJid(jid);
		if(status.startsWith("updating")) {
			lcdState = LcdState.LCD_UPDATING;
		} else if(status.startsWith("fail")) {
			if(status.endsWith("ImageError")) {
				lcdState = LcdState.LCD_IMAGE_FAIL;
			} else {
				lcdState = LcdState.LCD_WRITING_FAIL;
			}
		} else if(status.startsWith("success")) {
			lcdState = LcdState.LCD_SUCCESS;
		}

		return lcdState;
	}

	private class VersionInfo {
		public boolean updateAvailable = false;
		public String installedVersion = "";
		public String newVersion = "";
	}

	private VersionInfo readVersionInfo() {
		VersionInfo version = new VersionInfo();

		try {
			// Installed version comes from 0x0106 and the offered one from 0x0107; any exception,
			// including a short version string, leaves updateAvailable false.
			version.installedVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0106"), "/");
			version.newVersion = UnitConverter.toDecimalList(ApplianceRegistry.getInstance().getAttribute(jid, "0x0107"), "/");

			if(version.installedVersion.isEmpty() == false && version.newVersion.isEmpty() == false) {
				int installedVer = parseVersion(version.installedVersion);
				int newVer = parseVersion(version.newVersion);
				if(newVer > installedVer) {
					version.updateAvailable = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	//Packs the four "/"-separated version parts into one comparable int
	private int parseVersion(String verStr) {
		String verTok[] = verStr.split("/");
		// Example: "1/2/3/4" gives 1*16777216 + 2*65536 + 3*256 + 4 = 16909060. A part above 255
		// spills into the next field, a first part of 128 or more overflows to a negative int, and
		// fewer than four parts throw.
		int ver = (Integer.parseInt(verTok[0],10)*65536*256) + (Integer.parseInt(verTok[1],10)*65536) + (Integer.parseInt(verTok[2],10)*256) + Integer.parseInt(verTok[3],10);

		return ver;
	}

	private void registerListener() {
		XmppManager.getInstance().addListener(xmppListener);
	}

	public void unregisterListener() {
		XmppManager.getInstance().removeListener(xmppListener);
	}

	private XmppListener xmppListener = new XmppListener() {
		@Override
		public void onError(XmppError error) {
			// Errors count only for this jid, but data for any appliance triggers a check, and
			// each response posts its own check, so several can be pending.
			if(error.getJid().equals(jid) && status.equals("updating")) {
				scheduleStatusCheck();
			}
		}

		@Override
		public void onReceivedData(XmppDataResponse response) {
			if(status.equals("updating")) {
				scheduleStatusCheck();
			}
		}
	};

	public void setStatus(String jidParam, String statusParam) {
		// Status for any other jid is ignored.
		if(jid.equals(jidParam)) {
			status = statusParam;
			storeStatus(jidParam, statusParam);
		}
	}

	private void storeStatus(String jidParam, String statusParam) {
		DataManager.StoreDataToLocal(context, jidParam+"-lcdstatus", statusParam);
	}

	/**
	 * The last appliance with a matching id wins. Returns "updating" when its attribute is "1",
	 * otherwise the result stored for the jid by storeStatus or setStatus.
	 */
	private String findStatusForJid(String jidParam) {
		String statusStr = "";
		for(ApplianceInfo appliance : ApplianceRegistry.getInstance().getApplianceList()) {
			statusStr = (jidParam.equals(appliance.getApplianceId()))
					? (appliance.getAttribute("0x0108").equals("1")) ? "updating" : ""
					: statusStr;
		}
		// A matching appliance whose attribute is not "1" also leaves this empty, so the stored
		// result is used.
		if(statusStr.isEmpty()) {
			statusStr = DataManager.LoadDataFromLocal(context, jidParam+"-lcdstatus");
		}

		return statusStr;
	}
}
