/*
 * Turns a microwave's decoded status attributes into dashboard text. update records availability
 * and the raw device state, then refreshStatus chooses one status string and a state flag from the
 * operating-state record and the program-name setting, and, depending on the branch, from a hold
 * or running check. The public text, progress and flag fields keep the last values written, and
 * update returns true only when they or the nickname changed.
 */
package com.ge.cafe.applianceUI.dashboard.model;

import android.content.Context;

import com.ge.cafe.CafeApplication;
import com.ge.cafe.R;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.ProgramCodeSetting;
import com.ge.cafe.status.time.BitFlags;
import com.ge.cafe.status.time.BoolWrapper;
import com.ge.cafe.status.time.TextRecord;
import com.ge.cafe.utility.InputValidator;

public class MicrowaveStatus extends ApplianceModel {
	public String statusText = "";
	public String detailText = "";
	public String subDetailText = "";
	public int progress = 0;
	/**
	 * Set from isHeld in the Off branch and from isRunning in the On branch; every other branch
	 * leaves it false.
	 */
	public boolean stateFlag = false;
	public boolean available = true;

	MicrowaveStatus(String applianceId, String applianceType, int color, int applianceRoomId, int applianceIconId, String nickName, String remarkStatus, Class<?> fragmentClass) {
		super(applianceId, applianceType,  color, applianceRoomId, applianceIconId, nickName, remarkStatus, fragmentClass);
	}

	@Override
	public boolean update(boolean isConnected, String newNickName, String deviceState) {
		// Any state other than exactly "available" makes refreshStatus show the offline text;
		// deviceState must be non-null because equals is called on it.
		this.available = deviceState.equals("available");
		this.status = deviceState;
		// refreshStatus() sits on the left of || so it always runs. The result is true if the
		// display changed or the nick name differs; a new nick name is stored.
		boolean nameChanged = !nickName.equals(newNickName);
		nickName = newNickName;
		return refreshStatus() || nameChanged;
	}

	private boolean refreshStatus() {
		boolean ret = false;

		// With an empty appliance id nothing is decoded, the fields stay as they are and false is
		// returned.
		if (!applianceId.isEmpty()) {

			Context context = CafeApplication.getAppContext();
			// The dash is kept when the appliance is available but the decoded title matches none
			// of the branches below.
			String newStatusText = context.getString(R.string.dash);
			boolean newStateFlag = false;

			TextRecord opStateTextRecord = (TextRecord)StatusDecoder.decode(applianceId, "0x5c11");

			if (available) {
				if (opStateTextRecord.title.equals(context.getString(R.string.off))) {
					newStatusText = context.getString(R.string.microwave_state_off);
					newStateFlag = isHeld();
				} else if (InputValidator.isNonZeroValue(ProgramCodeSetting.forAppliance(applianceId).programName)) {
					newStatusText = context.getString(R.string.scan_to_cook_step_main_title);
					newStateFlag = false;
				} else if (opStateTextRecord.title.equals(context.getString(R.string.on))) {
					newStatusText = String.format(context.getString(R.string.microwave_state_on_format), opStateTextRecord.subtitle);
					newStateFlag = isRunning();
				} else if (opStateTextRecord.title.equals(context.getString(R.string.paused))) {
					newStatusText = String.format(context.getString(R.string.microwave_state_pause_format), opStateTextRecord.subtitle, context.getString(R.string.paused));
					newStateFlag = false;
				} else if (opStateTextRecord.title.equals(context.getString(R.string.completed))) {
					newStatusText = context.getString(R.string.microwave_state_completed);
					newStateFlag = false;
				}
			} else {
				newStatusText = context.getString(R.string.offline);
			}

			// Detail, sub-detail and progress are compared with the values this method always
			// writes, so any other value left in them forces a rewrite and a true result.
			if(   !newStatusText.equals(statusText)
					|| !"".equals(detailText)
					|| !"".equals(subDetailText)
					|| 0 != progress
					|| newStateFlag != stateFlag) {
				// only modifications cause return value set to be true
				statusText = newStatusText;
				subDetailText = "";
				detailText = "";
				progress = 0;
				stateFlag = newStateFlag;
				ret = true;
			}
		}
		return ret;
	}


	private boolean isRunning() {
		BitFlags flags = (BitFlags)StatusDecoder.decode(applianceId, "0x5c1a");
		// Tests the bit of value 2 only: a flags value of 3 gives true and a value of 1 gives
		// false.
		return (flags.value & 2) > 0;
	}

	private boolean isHeld() {
		BoolWrapper holdSetting = (BoolWrapper)StatusDecoder.decode(applianceId,"0x5c14");
		return holdSetting.enabled;
	}

}
