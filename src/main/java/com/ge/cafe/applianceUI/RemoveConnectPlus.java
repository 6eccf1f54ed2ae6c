package com.ge.cafe.applianceUI;

import com.ge.cafe.applianceUI.microwave.MicrowaveRemoveApplianceActivity;

/**
 * Removes the appliance named by the "SelectedJid" extra, as the microwave's remove screen does.
 */
public class RemoveConnectPlus extends MicrowaveRemoveApplianceActivity {
}
