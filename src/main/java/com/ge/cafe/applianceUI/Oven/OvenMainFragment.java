/*
 * Shows the live state of one appliance, picked by the JID in the activity intent: oven sections
 * (a single oven, two ovens, or an oven over a warming drawer), a cooktop burner panel that
 * expands and collapses, a precision or closed-loop cooking status circle, and popups for firmware
 * and app updates. Appliance data arrives through xmppListener, which calls refreshStatus;
 * refreshStatus decodes attributes with StatusDecoder and redraws the sections, and rebuilds the
 * layout through refreshDisplay when the message is a cache reply. Turn-off buttons and prompts
 * write attributes back through ApplianceRegistry. Update callbacks from the OTA and LCD managers
 * all go through showUpdateDialog, which keeps one static field per popup that hasPendingUpdate
 * reads before each new update check. getCookingModeType sets closedLoopFlag, and
 * loadCookingStates sets cookingStates and selectedStateIndex, so those must run before the
 * helpers that read that state.
 */
package com.ge.cafe.applianceUI.Oven;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.AlertDialogFragment;
import com.ge.cafe.ViewUtility.BurnerCircleView;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.CustomViewDialog;
import com.ge.cafe.ViewUtility.FlashingOvalView;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.SpinningCircleView;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance2.BurnerFlags;
import com.ge.cafe.appliance2.ButtonState;
import com.ge.cafe.appliance2.ClosedLoopMode;
import com.ge.cafe.appliance2.ElementSetting;
import com.ge.cafe.appliance2.FlagSetting;
import com.ge.cafe.appliance2.HoldSetting;
import com.ge.cafe.appliance2.LevelSetting;
import com.ge.cafe.appliance2.ModeSelector;
import com.ge.cafe.appliance2.OvenDrawerSetting;
import com.ge.cafe.appliance2.OvenModeSetting;
import com.ge.cafe.appliance2.PairValue;
import com.ge.cafe.appliance2.PanSetting;
import com.ge.cafe.appliance2.PowerLevelSetting;
import com.ge.cafe.appliance2.ProbeSetting;
import com.ge.cafe.appliance2.LockState;
import com.ge.cafe.appliance2.ModeState;
import com.ge.cafe.appliance2.ShelfSetting;
import com.ge.cafe.appliance2.StatusFlags;
import com.ge.cafe.appliance2.TemperatureSetpoint;
import com.ge.cafe.appliance2.ToggleSetting;
import com.ge.cafe.appliance2.TripleValue;
import com.ge.cafe.appliance2.UnitSetting;
import com.ge.cafe.appliance2.ZoneMap;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

/**
 * A Fragment class to manage the Oven feature view hierarchy
 *
 */
public class OvenMainFragment extends ScreenTrackingFragment {
    /**
     * Host activity, set in onAttach after a type check and set to null in onDetach. The "ready to
     * cook" prompts in updateCookingCircleText and updateClosedLoopCircle go through it, so those
     * paths expect the fragment to be attached when a refresh reaches them.
     */
    private ApplianceMainActivity mainActivity;

    /**
     * Root of the upper section. setCircleDisplay, hideCircleSections and the layout builders
     * search inside it for the circle parts, the status label and the button tagged
     * "btn_turn_off", because those parts come from layouts inflated at run time and have no
     * ButterKnife bindings.
     */
    @BindView(R.id.layoutUpper)   RelativeLayout layoutUpperRoot;
    /**
     * Root of the lower section. Depending on the layout refreshDisplay picks, it holds a second
     * oven circle, a warming drawer oval, or is gone. Its layout params are rewritten each time
     * the cooktop panel opens or closes.
     */
    @BindView(R.id.layoutLower)   RelativeLayout layoutLowerRoot;
    /**
     * Shown in place of the upper circle while the cooktop panel is expanded. setStatusText writes
     * "on" or "off" into it. Its visibility also matters to setCircleDisplay, which brings the
     * turn-off button back only while a status label in the section is gone.
     */
    @BindView(R.id.label_upper_status)  TextView labelUpperStatus;
    @BindView(R.id.label_lower_status)  TextView labelLowerStatus;
    @BindView(R.id.progressBar)        ProgressBar progressBar;
    /**
     * Hidden in refreshStatus when a cache reply arrives, so it stays on screen until real
     * appliance data has been received for this JID.
     */
    @BindView(R.id.progressArea)       RelativeLayout progressArea;
    @BindView(R.id.divider)         View dividerView;
    @BindView(R.id.layout_spacer)          View spacerView;
    /**
     * Hidden when the cooktop panel opens. On a later refresh, setCircleDisplay and
     * setLowerSectionState may show it again, depending on the visibility of the status labels.
     */
    @BindView(R.id.btn_turn_off_lower)   Button buttonTurnOffLower;
    @BindView(R.id.btn_turn_off_upper)   Button buttonTurnOffUpper;
    /**
     * Holds one circle layout, inflated by whichever layout builder ran last. Each builder empties
     * it first, so repeated refreshDisplay calls do not stack circles. collapseCooktopPanel shows
     * it again only when it has a child.
     */
    @BindView(R.id.upper_circle_container)
    LinearLayout upperCircleContainerArea;

    /**
     * Holds either a small oven circle or the warming drawer oval. refreshStatus tells the two
     * apart by checking whether circle_section_on can be found inside it, and then chooses between
     * setLowerSectionState and setCircleDisplay.
     */
    @BindView(R.id.lower_circle_container)
    LinearLayout lowerCircleContainerArea;

    //cooktop
    @BindView(R.id.layoutCooktopPanel)        RelativeLayout layoutCooktopPanel;
    /**
     * Set by updateCooktopBurners. It shows "on" in the appliance-on color when the 0x5520 zone
     * mask equals exactly 1, and grey "off" for any other mask.
     */
    @BindView(R.id.label_cooktop_status)        TextView labelCooktopStauts;
    /**
     * Emptied and refilled with include_oven_cooktop by setupCooktopPanel. updateCooktopBurners
     * later finds the six burner views and the two link images by searching layoutCooktopPanel.
     */
    @BindView(R.id.cooktopPanel_container)   LinearLayout cooktopPanelContainerArea;
    @BindView(R.id.layoutCooktopTitlebar)    RelativeLayout layoutCooktopTitleBar;

    /**
     * Shown together with the precision cooking row and hidden with it by hidePrecisionCooking.
     */
    @BindView(R.id.cook_top_divider)        ImageView cookTopDivider;
    /**
     * The whole precision cooking row. hidePrecisionCooking sets it to GONE.
     * showPrecisionCookingCircle gives it weight 1 so the circle fills the free height, and
     * hidePrecisionCookingCircle shrinks it back to wrap content.
     */
    @BindView(R.id.precision_cooking_container) RelativeLayout precisionCookingContainer;
    /**
     * Text shown while the status circle is hidden: "off", or the formatted current cooktop
     * temperature written by showPrecisionCookingActive.
     */
    @BindView(R.id.label_precision_cooking_status) TextView precisionCookingStatus;
    @BindView(R.id.precision_cooking_divider) ImageView precisionCookingDivider;

    /**
     * Visible only when showPrecisionCookingActive finds the 0x5678 flag set. The off state hides
     * it.
     */
    @BindView(R.id.precision_cooking_battery_status) ImageView precisionCookingBatteryStatus;
    /**
     * Filled by setupPrecisionCookingCircle. While it has no children,
     * updatePrecisionCookingStatus does nothing, which is the state for appliances in cooking mode
     * 0.
     */
    @BindView(R.id.precision_cooking_circle_status_container) LinearLayout precisionCookingCircleStatusContainerArea;

    // Layout utility variables
    private final float fullScale = 1f;
    private final float threeQuarterScale = .75f;
    /**
     * Layout weight given to the lower section when the cooktop panel is shown but not expandable.
     * It shrinks that section to a thin strip so the panel gets the height.
     */
    private final float smallScale = 0.2f;
    private final float largeScale = 2.4f;
    /**
     * Weight given to the left and right spacer views in the cooktop panel when a center burner
     * zone is present, making room for the center column.
     */
    private final float mediumScale = 0.9f;
    /**
     * Weight that collapseCooktopPanel gives to both sections, and that toggleCooktopPanel gives
     * back to the lower one. showDualOvenLayout sets 0.75 and showBothOvensLayout sets 1.0. It
     * stays 0 when only the single oven layout has run.
     */
    private float lowerWeight = 0;
    /**
     * Upper section weight that collapseCooktopPanel uses for oven-only appliances, where the
     * lower section is not shown.
     */
    private float cooktopWeight = .25f;

    private boolean cooktopPanelShown = false;

    /**
     * JID of the appliance shown here, read from the intent extra "SelectedJid" in onCreate and
     * again in onCreateView. Every decode, attribute write and cache request is keyed on it, and
     * XMPP data for any other JID is dropped.
     */
    private String selectedJid = "";
    /**
     * Registry type code for the selected appliance. Only the value "07" makes refreshDisplay
     * choose oven sections and refreshStatus fill them. Other codes leave those sections as the
     * layout file inflates them.
     */
    private String applianceType = "";
    private Unbinder unbinder;
    private	String	fragmentName = this.getClass().getSimpleName();

    // UI related var
    private String upperStatusValue = OvenModeSetting.offLabel;
    /**
     * Last mode label that setCircleDisplay drew for each section. showConfigurationDialogFor
     * reads them to decide whether a tap may open the edit popup. Before any data arrives, both
     * hold the off label.
     */
    private String lowerStatusValue = OvenModeSetting.offLabel;

    //Cooktop views
    private View preheatingView;
    /**
     * These views are looked up by setupPrecisionCookingCircle inside the freshly inflated status
     * layout and stay null until it runs. updateCookingCircleText, updateClosedLoopCircle and
     * setTemperatureText write into them.
     */
    private View cookingView;
    private TextView actualTemp;
    private TextView targetTemp;
    private TextView actualTargetTempContainer;
    private TextView timerContainer;
    private SpinningCircleView precisionCookingCircleBackground;

    //Popup
    private static ActivityDialog updatingDialog = null;        // updating popup
    /**
     * The popup fields are static, so every instance of this fragment shares them. A non-null
     * field means that popup was created and shown, and each dismiss method sets its field back to
     * null. hasPendingUpdate treats a non-null available, error or updating field as an update
     * flow in progress.
     */
    private static ButtonDialog availableDialog = null;         // update available popup
    private static LinkifyDialog mandatoryDialog = null;        // update available mandatory popup
    private static LinkifyDialog errorDialog = null;            // update result contents
    /**
     * Set to true by the ACM, app and LCD "updating" callbacks. resetAndSync sets it to its first
     * argument, which is false in every call made here.
     */
    public static boolean updatingFlag = false;                 // flag to show applianceitem is updating.

    // LCD update callback
    private com.ge.cafe.applianceUI.lcd.ApplianceUpdateListener lcdListener = new com.ge.cafe.applianceUI.lcd.ApplianceUpdateListener() {
        // lcdListener maps LCD update manager events to showUpdateDialog action strings. It is
        // registered in onResume and released in onStop, and a "no update" report shows nothing.
        @Override
        public void onUpdateComplete() {
            // "lcdStart" offers the LCD update with apply and later buttons; apply starts the
            // update and later holds it.
            showUpdateDialog("lcdStart");
        }

        @Override
        public void onUpdating() {
            showUpdateDialog("lcdDoing");
            // The flag is set at once, while showUpdateDialog only posts the dialog to the UI
            // thread, so the flag can be true briefly before the popup appears.
            updatingFlag = true;
        }

        @Override
        public void onSuccess() {
            showUpdateDialog("done");
        }

        @Override
        public void onImageFail() {
            showUpdateDialog("imageError");
        }

        @Override
        public void onWritingFail() {
            showUpdateDialog("writingError");
        }

        @Override
        public void onNoUpdate() {

        }
    };

    // ACM update callback
    private com.ge.commonframework.ota.OtaCallback acmListener = new com.ge.commonframework.ota.OtaCallback() {
        // acmListener maps OTA callbacks to showUpdateDialog actions. ACM success and app success
        // both end in the shared "done" result popup, and the forced-update callback shows
        // nothing.
        @Override
        public void onAcmUpdateAvailable() {
            showUpdateDialog("start");
        }

        @Override
        public void onAppUpdateAvailable() {
            showUpdateDialog("startApp");
        }

        @Override
        public void onAcmUpdating() {
            showUpdateDialog("acmDoing");
            updatingFlag = true;
        }

        @Override
        public void onAppUpdating() {
            showUpdateDialog("appDoing");
            updatingFlag = true;
        }

        @Override
        public void onAcmForcedUpdate() {

        }

        @Override
        public void onAcmSuccess() {
            showUpdateDialog("done");
        }

        @Override
        public void onAcmFail() {
            // The ACM failure popup appears only while the app is in the foreground. Otherwise no
            // dialog field is set, so hasPendingUpdate stays false and the next refresh can start
            // a new check.
            if(AppForegroundMonitor.getInstance().isForeground()){
                showUpdateDialog("acmError");
            }
        }

        @Override
        public void onAppSuccess() {
            showUpdateDialog("done");
        }

        @Override
        public void onAppImageFail() {
            showUpdateDialog("imageError");
        }

        @Override
        public void onAppWritingFail() {
            showUpdateDialog("writingError");
        }

        @Override
        public void onAppNoUpdate() {
            // The update checks run as a chain: requestApplianceUpdate starts the OTA check; when
            // it finds no app update and no popup is up, an LCD check follows, and its results
            // arrive in lcdListener.
            if(!hasPendingUpdate()){
                requestLcdUpdate();
            }
        }

    };

	//XMPP listener
	private XmppListener xmppListener = new XmppListener() {
		// xmppListener is added in onResume and removed in onPause, so appliance data is handled
		// only while the fragment is resumed. Roster changes are ignored here.
		@Override
		public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterResponses) {

		}

		@Override
		public void onReceivedData(XmppDataResponse response) {
			// Responses for other appliances are dropped before their URI or method is read.
			if (!response.getJid().equals(selectedJid)) {
				return;
			}

			// Only cache replies and publish messages cause a refresh. A cache reply passes true,
			// so refreshStatus also rebuilds the layout; a publish only redraws values. Each
			// refresh then starts a new update check, unless an available, error or updating popup
			// is up.
			if(response.getUri().contains("cache") || response.getMethod().toLowerCase().equals("publish")) {
				boolean isCacheResponse = response.getUri().contains("cache");
				refreshStatus(isCacheResponse);
                if (!hasPendingUpdate()) {
                    requestApplianceUpdate();
                }
			}
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5456 && resultCode == Activity.RESULT_OK) {
			if (XmppManager.getInstance().isConnected()) {
				XmppManager.getInstance().requestCache(selectedJid);
			}
			refreshStatus(false);
		}
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per fragment instance, before onCreateView. The type code read here decides,
        // in refreshDisplay and refreshStatus, whether oven sections are built at all.
        super.onCreate(savedInstanceState);

        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        applianceType = ApplianceRegistry.getInstance().getTypeCode(selectedJid);


        // These seven codes are indexed in parallel with the pan states in loadCookingStates.
        // Index 0 pairs 0x5771 with 0x5778, and index 6 pairs 0x5777 with 0x577e.
        // updateClosedLoopCircle and showNotReady look them up by selectedStateIndex, so their order
        // and count must stay in step. They are added once per fragment instance here, not on each
        // view creation, so the list stays at seven entries.
        cookingTypes.add("0x5778");
        cookingTypes.add("0x5779");
        cookingTypes.add("0x577a");
        cookingTypes.add("0x577b");
        cookingTypes.add("0x577c");
        cookingTypes.add("0x577d");
        cookingTypes.add("0x577e");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        // The action bar title comes from the registry's appliance type for this JID.
        getActivity().setTitle(ApplianceRegistry.getInstance().getApplianceType(selectedJid));

        View rootView = inflater.inflate(R.layout.fragment_oven_main, container, false);
        // Binding has to happen before refreshDisplay, because every @BindView field it touches is
        // filled here. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);


        // The layout is chosen from the attributes held at this moment. clearAttributes for this
        // JID runs only after it.
        refreshDisplay();

        ApplianceRegistry.getInstance().clearAttributes(selectedJid);
        return rootView;
	}


	@Override
	public void onAttach(Context context) {
        super.onAttach(context);
        // Checking the host type here lets later casts of getActivity() to ApplianceMainActivity,
        // such as the one in onResume, succeed. Any other host raises ClassCastException when
        // attached.
        if(!(context instanceof ApplianceMainActivity))
            throw new ClassCastException("must extends from  " + ApplianceMainActivity.class.getSimpleName());
        mainActivity = (ApplianceMainActivity)context;
	}


    @Override
	public void onDetach() {
        super.onDetach();
        mainActivity = null;
	}

    /**
     * Chooses the section layout from the 0x5007 flags, then sets up the cooktop panel and the
     * precision cooking views. It runs from onCreateView, and from refreshStatus when a cache
     * reply arrives, so it must tolerate being called many times on the same views.
     */
    private void refreshDisplay() {
        BurnerFlags flags = (BurnerFlags) (StatusDecoder.decode(selectedJid, "0x5007"));
        // getCookingModeType also stores closedLoopFlag. isCooktopPanelExpandable reads that flag
        // inside the cooktop setup below, so this call has to come first.
        int cookingModeType = getCookingModeType();
        //setup UI
        if(applianceType.equals("07"))
        {
            // The choice works out as follows: flag6 with flag4 gives two ovens; flag6 alone gives
            // a single oven; without flag6, flag4 gives two ovens, flag2 gives an oven over a
            // warming drawer, and neither gives a single oven.
            if(flags.flag6) {
                if(flags.flag4)
                    showBothOvensLayout();
                else
                    showSingleOvenLayout();
            }
            else {
                if(flags.flag4)
                    showBothOvensLayout();
                else if(flags.flag2)
                    showDualOvenLayout();
                else
                    showSingleOvenLayout();
            }

        }
        // hasOvenAndCooktop decides whether the cooktop title bar and panel are set up at all.
        // setupCooktopPanel may already toggle the panel once when a cooktop zone is present.
        if (hasOvenAndCooktop()) {
            precisionCookingDivider.setVisibility(View.VISIBLE);
            setupCooktopPanel();

            // An oven-only appliance with a cooktop gets its panel made visible directly, without
            // the section resizing that toggleCooktopPanel does.
            if (isOvenOnly() && hasCooktop()) {
                layoutCooktopPanel.setVisibility(View.VISIBLE);
            } else {
                // Reached when the appliance has more than the oven or has no cooktop zone. With
                // flag2 set, the panel is toggled again after the toggle done in
                // setupCooktopPanel.
                if (flags.flag2) {
                    toggleCooktopPanel();
                }
            }
        } else {
            precisionCookingDivider.setVisibility(View.GONE);
        }

        // Mode 2 first loads the pan states and then falls through into mode 1's steps, so both
        // modes build the status circle and settle the panel state. Mode 0 leaves the precision
        // views empty.
        switch (cookingModeType) {
            case 2:
                loadCookingStates();
            case 1:
                setupPrecisionCookingCircle(cookingModeType);
                updateCooktopState();
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Settles whether the cooktop panel ends up expanded or collapsed. Several helpers in the
     * chain change the layout while they are evaluated, and short-circuiting skips the rest:
     * isCookingAndPanelShown may expand, handleTimerMode may expand with details,
     * isUpperAndLowerOff may collapse, and isCooktopIdleOrOff may expand or collapse.
     * maybeShowCooktopPanel runs only when all of them return false.
     */
    private void updateCooktopState() {
        // expandable 2 or 1, and is unexpanded, if time is set, expand
        if (isCooktopPanelExpandable() && !isCookingAndPanelShown()) {
            // if timer mode show the detailed view
            if (!handleTimerMode()) {

                // When isUpperAndLowerOff returns true it has already collapsed the panel, and
                // isCooktopIdleOrOff is not evaluated.
                if (!isUpperAndLowerOff() && !isCooktopIdleOrOff()) {
                    maybeShowCooktopPanel();
                }
            }
        }
    }

    /**
     * Expands the panel and returns true when both sections are off or dashed, the warming drawer
     * reports off, and the zone mask is 0. An appliance with nothing running therefore opens
     * straight to the expanded panel.
     */
    private boolean isCookingAndPanelShown() {
        OvenModeSetting upperMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5101");
        OvenModeSetting lowerMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5201");
        ZoneMap zoneMap = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");
        OvenDrawerSetting warmerDrawer = (OvenDrawerSetting) StatusDecoder.decode(selectedJid, "0x5009");

        // Unlike isUpperAndLowerOff, this check counts the dash label as off, so a section that
        // has not reported yet does not block the expansion.
        boolean ovenOff = upperMode.label.equals(OvenModeSetting.offLabel) || upperMode.label.equals(OvenModeSetting.dashLabel);
        boolean warmerOff = lowerMode.label.equals(OvenModeSetting.offLabel) || lowerMode.label.equals(OvenModeSetting.dashLabel);

        if (ovenOff && warmerOff &&
                warmerDrawer.label.equals(OvenDrawerSetting.offLabel) &&
                zoneMap.zoneMask == 0) {

            showCooktopPanelExpanded();
            return true;
        }

        return false;
    }
    /*
    * Collapses the cooktop panel when the warming drawer is on while
    * both ovens and the cooktop are off and no cooking is active.
    * */
    private void maybeShowCooktopPanel() {
        // Only collapses; nothing here shows the panel. It handles the case that
        // isCookingAndPanelShown leaves open: the same off sections and empty zone mask, but with
        // the drawer on.
        OvenDrawerSetting warmerDrawer = (OvenDrawerSetting) StatusDecoder.decode(selectedJid, "0x5009");
        OvenModeSetting upperMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5101");
        OvenModeSetting lowerMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5201");
        ZoneMap zoneMap = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");

        boolean ovenOff = upperMode.label.equals(OvenModeSetting.offLabel) || upperMode.label.equals(OvenModeSetting.dashLabel);
        boolean warmerOff = lowerMode.label.equals(OvenModeSetting.offLabel) || lowerMode.label.equals(OvenModeSetting.dashLabel);

        if (!warmerDrawer.label.equals(OvenDrawerSetting.offLabel) &&
                ovenOff &&
                warmerOff &&
                zoneMap.zoneMask == 0 &&
                !isCookingActive()) {
            collapseCooktopPanel();
        }
    }

    /**
     * When no zone has bit0 set, the same test hasCooktop uses, the panel is collapsed and true
     * stops updateCooktopState. With a cooktop zone present, the panel expands only when both
     * sections are off or dashed and the mask is exactly 1; any other mask returns false.
     */
    private boolean isCooktopIdleOrOff() {
        OvenModeSetting upperMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5101");
        OvenModeSetting lowerMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5201");
        ZoneMap zoneMap = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");

        //oven off or idle
        if (zoneMap.anyBit0Set()) {
            boolean ovenOff = upperMode.label.equals(OvenModeSetting.offLabel) || upperMode.label.equals(OvenModeSetting.dashLabel);
            boolean warmerOff = lowerMode.label.equals(OvenModeSetting.offLabel) || lowerMode.label.equals(OvenModeSetting.dashLabel);
            //oven and warmer is off
            if (ovenOff && warmerOff && zoneMap.zoneMask == 1) {
                showCooktopPanelExpanded();
                return true;
            }
            return false;
        } else {
            collapseCooktopPanel();
            return true;
        }
    }

    // collapses the cooktop panel unless both ovens are off or cooking is active
    private boolean isUpperAndLowerOff() {
        // Only the off label counts as off here; dash does not. The expression groups as (both
        // off) || cooking active, so either case returns false without touching the layout.
        // Otherwise the status circle is hidden, the panel collapses, and true is returned.
        OvenModeSetting upperMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5101");
        OvenModeSetting lowerMode = (OvenModeSetting) StatusDecoder.decode(selectedJid, "0x5201");

        boolean ovenOff = upperMode.label.equals(OvenModeSetting.offLabel);
        boolean warmerOff = lowerMode.label.equals(OvenModeSetting.offLabel);

        if (ovenOff && warmerOff || isCookingActive()) {
            return false;
        }

        hidePrecisionCookingCircle();
        collapseCooktopPanel();
        return true;
    }

    //show single oven view on the top
    private void showSingleOvenLayout() {

        // The single oven layout hides the lower section and places one small circle in the upper
        // container, replacing any earlier one.
        layoutLowerRoot.setVisibility(View.GONE);
        if(upperCircleContainerArea.getChildCount() > 0) {
            upperCircleContainerArea.removeAllViews();
        }
        View idleCircle = getLayoutInflater().inflate(R.layout.include_oven_circle_small, null);

        upperCircleContainerArea.addView(idleCircle, 0);

        dividerView.setVisibility(View.GONE);
        spacerView.setVisibility(View.GONE);

        // individual tasks
        TextView labelUpperSection = (TextView) layoutUpperRoot.findViewById(R.id.label_upper_section);
        // The section title is set from a literal string here; the other layout builders use
        // string resources.
        labelUpperSection.setText("Oven");

        // change circle color state
        SpinningCircleView upperCircle = (SpinningCircleView) layoutUpperRoot.findViewById(R.id.circle_progress);
        // Both the stroke and the translucent back color use the appliance-on palette.
        // setCircleDisplay only starts or stops the spinner and does not recolor it.
        upperCircle.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        upperCircle.setCircleBackPaint((getResources().getColor(R.color.dashboard_appliance_on_opcacity)));

        // The button comes from the inflated circle layout, so it is found by its tag rather than
        // through a binding. Confirming writes zero-filled values to 0x5100, 0x5105 and 0x5101 in
        // that order; declining writes nothing.
        View upperTurnOff = layoutUpperRoot.findViewWithTag("btn_turn_off");
        upperTurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ButtonDialog(getActivity(), R.string.popup_oven_turn_off_oven_title, R.string.blank,
                        R.string.popup_button_YES, R.string.popup_button_NO,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // XMPP USE
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5100", "00000000000000000000000000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5105", "0000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5101", "0000");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        }).show();

            }
        });


        // Tapping the circle passes "Single", which showConfigurationDialogFor treats like
        // "Upper": it reads the 0x510a lock and upperStatusValue.
        View upperRoot = layoutUpperRoot.findViewById(R.id.circle_root);
        upperRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            showConfigurationDialogFor("Single");
            }
        });


    }

    //show oven on top and warming drawer in lower part
    private void showDualOvenLayout() {
        // The upper circle is small when the cooktop panel will share the screen and big
        // otherwise. The lower section gets weight 0.75 and holds the warming drawer oval instead
        // of an oven circle.
        boolean hasCooktopLayout = hasOvenAndCooktop();

        layoutLowerRoot.setVisibility(View.VISIBLE);

        lowerWeight = .75f;
        layoutLowerRoot.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 0, lowerWeight));

        if(upperCircleContainerArea.getChildCount() > 0) {
            upperCircleContainerArea.removeAllViews();
        }
        int layout = hasCooktopLayout ? R.layout.include_oven_circle_small : R.layout.include_oven_circle_big;
        View idleCircle = getLayoutInflater().inflate(layout, null);

        upperCircleContainerArea.addView(idleCircle, 0);

        if(lowerCircleContainerArea.getChildCount() > 0) {
            lowerCircleContainerArea.removeAllViews();
        }
        // Lower section uses FlashingOvalView
        View idleCircleOval = getLayoutInflater().inflate(R.layout.include_warming_oval, null);

        // This oval is what later makes refreshStatus take the setLowerSectionState path, because
        // circle_section_on is then not found in the lower container.
        lowerCircleContainerArea.addView(idleCircleOval, 0);


        dividerView.setVisibility(View.VISIBLE);
        spacerView.setVisibility(View.GONE);

        // individual tasks
        TextView labelUpperSection = (TextView) layoutUpperRoot.findViewById(R.id.label_upper_section);
        labelUpperSection.setText(getString(R.string.oven));
        TextView labelWarmSection = (TextView) layoutLowerRoot.findViewById(R.id.label_lower_section);
        labelWarmSection.setText(getString(R.string.oven_warming_drawer));

        // Oven and Warming Drawer, change circle color state
        SpinningCircleView upperCircle = (SpinningCircleView)layoutUpperRoot.findViewById(R.id.circle_progress);
        upperCircle.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        upperCircle.setCircleBackPaint((getResources().getColor(R.color.dashboard_appliance_on_opcacity)));

        //Warming drawer oval color
        FlashingOvalView lowerOval = (FlashingOvalView)layoutLowerRoot.findViewById(R.id.circle_progress);
        // In this layout, circle_progress in the lower section is a FlashingOvalView.
        // setLowerSectionState casts the same id to that type, so it can only be used while the
        // oval is in place.
        lowerOval.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));

        // set the turn off listeners

        View oven_TurnOff = layoutUpperRoot.findViewWithTag("btn_turn_off");
        // The upper turn-off writes the same three zero-filled attributes as in the single layout.
        oven_TurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new ButtonDialog(getActivity(), R.string.popup_oven_turn_off_upper_title, R.string.blank,
                        R.string.popup_button_YES, R.string.popup_button_NO,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5100", "00000000000000000000000000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5105", "0000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5101", "0000");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        }).show();
            }
        });


        // Turning the drawer off writes "00" to 0x5009. No other attribute changes.
        View warm_TurnOff = layoutLowerRoot.findViewWithTag("btn_turn_off");
        warm_TurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ButtonDialog(getActivity(), R.string.popup_oven_turn_off_warming_title, R.string.blank,
                        R.string.popup_button_YES, R.string.popup_button_NO,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // XMPP USE
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid, "0x5009", "00");

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        }).show();
            }
        });

        //when press the circle
        View upperRoot = layoutUpperRoot.findViewById(R.id.circle_root);
        upperRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfigurationDialogFor("Single");
            }
        });

        View lowerRoot = layoutLowerRoot.findViewById(R.id.circle_root);
        lowerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the drawer reports off, a dialog explains that it must be enabled on the
                // appliance. Otherwise the heat popup opens with request code 5456, so
                // onActivityResult refreshes the screen after it closes.
                OvenDrawerSetting warmerDrawer = (OvenDrawerSetting) StatusDecoder.decode(selectedJid, "0x5009");
                if(warmerDrawer.label.equals(OvenDrawerSetting.offLabel))
                {
                    LinkifyDialog dialog= new LinkifyDialog(getActivity(), R.string.popup_drawer_remote_enable_title,
                            R.string.popup_drawer_remote_enable_content,
                            R.string.popup_button_OK, null);
                    dialog.show();

                }
                else {
                    Intent intent = new Intent(getActivity(), WarmingDrawerHeatPopup.class);
                    intent.putExtra("SelectedJid", selectedJid);
                    startActivityForResult(intent, 5456);
                }
            }
        });


    }

    //upper and lower ovens
    private void showBothOvensLayout() {

        // Both sections get small oven circles and lowerWeight becomes 1.0, so after a collapse
        // the two sections share the height equally. The section titles are left as the layout
        // inflates them.
        lowerWeight = 1.0f;
        if(upperCircleContainerArea.getChildCount() > 0) {
            upperCircleContainerArea.removeAllViews();
        }
        View idleCircle = getLayoutInflater().inflate(R.layout.include_oven_circle_small, null);

        upperCircleContainerArea.addView(idleCircle, 0);

        if(lowerCircleContainerArea.getChildCount() > 0) {
            lowerCircleContainerArea.removeAllViews();
        }
        // Lower section
        View idleCircleLower = getLayoutInflater().inflate(R.layout.include_oven_circle_small, null);
        lowerCircleContainerArea.addView(idleCircleLower, 0);

        dividerView.setVisibility(View.VISIBLE);
        spacerView.setVisibility(View.GONE);

        layoutLowerRoot.setVisibility(View.VISIBLE);

        // change circle color state
        SpinningCircleView upperCircle = (SpinningCircleView)layoutUpperRoot.findViewById(R.id.circle_progress);
        upperCircle.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        upperCircle.setCircleBackPaint((getResources().getColor(R.color.dashboard_appliance_on_opcacity)));

        SpinningCircleView lowerCircle = (SpinningCircleView)layoutLowerRoot.findViewById(R.id.circle_progress);
        lowerCircle.setCirclePaint(getResources().getColor(R.color.dashboard_appliance_on));
        lowerCircle.setCircleBackPaint((getResources().getColor(R.color.dashboard_appliance_on_opcacity)));


        // set the turn off listeners
        View upperTurnOff = layoutUpperRoot.findViewWithTag("btn_turn_off");
        // The upper and lower turn-off buttons write matching attribute sets: 0x5100, 0x5105 and
        // 0x5101 for the upper oven, and 0x5200, 0x5205 and 0x5201 for the lower one.
        upperTurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ButtonDialog(getActivity(), R.string.popup_oven_turn_off_upper_title,R.string.blank,
                        R.string.popup_button_YES,R.string.popup_button_NO,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // XMPP USE
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5100", "00000000000000000000000000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5105", "0000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5101", "0000");

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }
                        }).show();
            }
        });

        View lowerTurnOff = layoutLowerRoot.findViewWithTag("btn_turn_off");
        lowerTurnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ButtonDialog(getActivity(), R.string.popup_oven_turn_off_lower_title,R.string.blank,
                        R.string.popup_button_YES,R.string.popup_button_NO,
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // XMPP USE
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid, "0x5200",
                                        "00000000000000000000000000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5205", "0000");
                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,
                                        "0x5201", "0000");

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        }).show();
            }
        });


        View upperRoot = layoutUpperRoot.findViewById(R.id.circle_root);
        upperRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Upper" and "Lower" select which lock attribute and which stored status label
                // showConfigurationDialogFor checks.
                showConfigurationDialogFor("Upper");
            }
        });


        View lowerRoot = layoutLowerRoot.findViewById(R.id.circle_root);
        lowerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfigurationDialogFor("Lower");
            }
        });

    }


    // get stateMode
    private boolean isCooktopPanelExpandable() {

        // Closed-loop appliances are always expandable. Otherwise the 0x5671 mode must be on at
        // level 1 or 2. For example, on at level 3 is not expandable, and the panel then uses the
        // plain show/hide path in toggleCooktopPanel.
        boolean expandable;

        // This reads whatever the last getCookingModeType call stored, so a stale flag changes the
        // result.
        expandable = closedLoopFlag;

        if (!expandable) {
            ModeState cooktopToggle = (ModeState) StatusDecoder.decode(selectedJid, "0x5671");
            expandable = cooktopToggle.isOn() && (cooktopToggle.getLevel() == 2 || cooktopToggle.getLevel() == 1);
        }

        return expandable;


    }

    /**
     * Decides between the active, off and hidden precision rows, then redraws the circle text.
     */
    private void updatePrecisionCookingStatus(int cookingModeType) {
        if (precisionCookingCircleStatusContainerArea.getChildCount() > 0) {
            ModeState cooktopToggle = (ModeState) StatusDecoder.decode(selectedJid, "0x5671");

            // In closed-loop mode, the selected pan's size decides: 3 to 5 is active, 0 to 2 is
            // off, and other sizes leave the row unchanged. When no pan was selected, the row is
            // hidden.
            if (closedLoopFlag) {
                if (selectedStateIndex == -1) {
                    hidePrecisionCooking();
                } else {

                    switch (cookingStates.get(selectedStateIndex).size) {
                        case 3:
                        case 4:
                        case 5:
                            showPrecisionCookingActive();
                            break;
                        case 0:
                        case 1:
                        case 2:
                            showPrecisionCookingOff();
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // In the other modes, level 2 is active, level 1 is off, and any other level hides
                // the row. When the 0x5671 mode is off, the row keeps its previous state.
                if (cooktopToggle.isOn()) {
                    if (cooktopToggle.getLevel() == 2) {
                        showPrecisionCookingActive();
                    } else if (cooktopToggle.getLevel() == 1) {
                        showPrecisionCookingOff();
                    } else {
                        hidePrecisionCooking();
                    }
                }
            }

            updateCookingCircleText(cookingModeType);
        }
    }

    private void hidePrecisionCooking() {
        // Hides both the divider and the row, so neither leaves a gap.
        cookTopDivider.setVisibility(View.GONE);
        precisionCookingContainer.setVisibility(View.GONE);
    }

    private void showPrecisionCookingOff() {
        cookTopDivider.setVisibility(View.VISIBLE);
        precisionCookingContainer.setVisibility(View.VISIBLE);
        precisionCookingStatus.setText(R.string.off);
        precisionCookingBatteryStatus.setVisibility(View.GONE);
    }

    /**
     * Shows the row, toggles the battery icon from the 0x5678 flag, and while cooking shows the
     * current 0x5673 temperature formatted in the 0x0007 unit.
     */
    private void showPrecisionCookingActive() {
        cookTopDivider.setVisibility(View.VISIBLE);
        precisionCookingContainer.setVisibility(View.VISIBLE);

        FlagSetting cookingPan = (FlagSetting) StatusDecoder.decode(selectedJid, "0x5678");

        if (cookingPan.isSet()) {
            precisionCookingBatteryStatus.setVisibility(View.VISIBLE);
        } else {
            precisionCookingBatteryStatus.setVisibility(View.GONE);
        }

        if (isCookingActive()) {
            PowerLevelSetting cooktopCurrentTemp = (PowerLevelSetting) StatusDecoder.decode(selectedJid, "0x5673");
            String tempUnit = ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x0007");
            SpannableString result = new SpannableString(UnitConverter.formatTemperature(tempUnit, cooktopCurrentTemp.value));
            precisionCookingStatus.setText(result);

            // The status circle is brought up only while the cooktop panel is visible; with the
            // panel collapsed, only the text row is shown.
            if (layoutCooktopPanel.getVisibility() == View.VISIBLE) {
                showPrecisionCookingCircle();
            }
        } else {
            precisionCookingStatus.setText(R.string.off);
        }
    }

    /**
     * Replaces the status container's content with a fresh status layout and caches its child
     * views in fields, so those fields always point into the latest inflation. The tap behavior
     * depends on the mode captured here, not on the mode at tap time.
     */
    private void setupPrecisionCookingCircle(final int cookingModeType) {
        if (precisionCookingCircleStatusContainerArea.getChildCount() > 0) {
            precisionCookingCircleStatusContainerArea.removeAllViews();
        }

        View precisionTimer = getLayoutInflater().inflate(R.layout.include_oven_precision_cook_status, null);
        precisionCookingCircleStatusContainerArea.addView(precisionTimer, 0);

        preheatingView = precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_preheating);
        cookingView = precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_cooking);
        actualTemp = (TextView) precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_actual_temp_value);
        targetTemp = (TextView) precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_target_temp);
        actualTargetTempContainer = (TextView) precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_actual_target_temp_value);
        timerContainer = (TextView) precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_cooking_time);
        precisionCookingCircleBackground = (SpinningCircleView) precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_progress);

        // Colors come from getContext() resources, which require the fragment to be attached.
        precisionCookingCircleBackground.setCirclePaint(getContext().getResources().getColor(R.color.dashboard_appliance_on));
        precisionCookingCircleBackground.setCircleBackPaint(getContext().getResources().getColor(R.color.dashboard_appliance_on_opcacity));

        precisionCookingCircleStatusContainerArea.findViewById(R.id.circle_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (cookingModeType) {
                    case 1:
                        // In mode 1, a ready cooktop (0x5670 active) opens the recipe screen.
                        // Otherwise a one-button dialog explains the knob position, shown through
                        // showConfigurationDialog, which ignores repeat taps while it is open.
                        if (isCooktopReady()) {
                            openRecipeActivity();
                        } else {
                            String positionNotMatched = getContext().getResources().getString(R.string.popup_button_OK);
                            showConfigurationDialog(R.layout.dialog_precision_cooking_knob_not_in_app_position,
                                    null,
                                    positionNotMatched,
                                    null, null, null);
                        }
                        break;
                    case 2:
                        // In mode 2 a tap goes through onPrecisionCookingSelect, which reloads the
                        // pan states before choosing a dialog.
                        onPrecisionCookingSelect();
                        break;
                    case 0:
                    default:
                        break;
                }
            }
        });

        // expand cooktop on oven timer click
        layoutUpperRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCooktopPanel();
            }
        });
    }

    //handle the prob or program cooking
    //return:
    //      true: if handled the timer mode
    //      false: not
    private boolean handleTimerMode() {
        // This calls getCookingModeType again, which also refreshes closedLoopFlag. Mode 1 with
        // active cooking expands the panel with details and returns true. Mode 2 only reloads the
        // pan states and still returns false.
        switch (getCookingModeType()) {
            case 1:
                if (isCookingActive()) {
                    expandCooktopWithDetail();

                    return true;
                }
                break;
            case 2:
                loadCookingStates();
                break;

        }
        return false;
    }

    private void expandCooktopWithDetail() {
        // With a selected pan in closed-loop mode, the circle is shown only when that pan's size
        // is above 2. In every other case the circle is shown, and then the panel expands.
        if (closedLoopFlag && selectedStateIndex != -1) {
            if (cookingStates.get(selectedStateIndex).size > 2) {
                showPrecisionCookingCircle();
            } else {
                hidePrecisionCookingCircle();
            }
        } else {
            showPrecisionCookingCircle();
        }

        showCooktopPanelExpanded();
    }

    private void showPrecisionCookingCircle() {
        if (precisionCookingCircleStatusContainerArea != null) {
            // Weight 1 with zero height lets the row take all the free height of its parent, so
            // the circle can grow.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            precisionCookingContainer.setLayoutParams(params);

            precisionCookingCircleStatusContainerArea.setVisibility(View.VISIBLE);
            precisionCookingStatus.setVisibility(View.GONE);
        }
    }

    private void showCooktopPanelExpanded() {
        cooktopPanelShown = true;
        layoutCooktopPanel.setVisibility(View.VISIBLE);
        // Both sections shrink to wrap content and swap their circles for status labels, and the
        // turn-off buttons are hidden. Oven-only appliances change only the upper section.
        if (isOvenOnly()) {
            layoutUpperRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            upperCircleContainerArea.setVisibility(View.GONE);
            labelUpperStatus.setVisibility(View.VISIBLE);
            buttonTurnOffUpper.setVisibility(View.GONE);

        } else {
            layoutLowerRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutUpperRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            lowerCircleContainerArea.setVisibility(View.GONE);
            upperCircleContainerArea.setVisibility(View.GONE);

            labelLowerStatus.setVisibility(View.VISIBLE);
            labelUpperStatus.setVisibility(View.VISIBLE);
            buttonTurnOffLower.setVisibility(View.GONE);
            buttonTurnOffUpper.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the status circle: spinning while cooking, a preheat view with the target temperature,
     * or a cooking view with actual/target temperatures and the timer.
     */
    private void updateCookingCircleText(int mode) {
        String tempUnit = ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x0007");
        PowerLevelSetting cooktopCurrentTemp = (PowerLevelSetting) StatusDecoder.decode(selectedJid, "0x5673");
        ZoneMap warmingDrawerStatus = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");

        // Mode 1 reads its target from 0x5672 and needs the zone map to report cooking, or the
        // circle is hidden. Every other mode goes to updateClosedLoopCircle, which acts only for mode
        // 2.
        if (mode == 1) {
            PowerLevelSetting cooktopTargetTemp = (PowerLevelSetting) StatusDecoder.decode(selectedJid, "0x5672");
            // A cooking bit in the zone map is required. Without it, the circle is hidden and the
            // text row is shown.
            if (warmingDrawerStatus.anyBit4Set()) {
                precisionCookingCircleBackground.startSpinning();

                // The preheat view shows the 0x5672 target in the oven primary color and the
                // current temperature next to it.
                if (warmingDrawerStatus.bit3OfFirstBit4() && !closedLoopFlag) {
                    preheatingView.setVisibility(View.VISIBLE);
                    cookingView.setVisibility(View.GONE);

                    SpannableString tt = new SpannableString(UnitConverter.formatTemperature(tempUnit, cooktopTargetTemp.value));
                    tt.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorOvensPrimary)), 0, tt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    targetTemp.setText(tt);

                    actualTemp.setText(UnitConverter.formatTemperature(tempUnit, cooktopCurrentTemp.value));
                } else {
                    preheatingView.setVisibility(View.GONE);
                    cookingView.setVisibility(View.VISIBLE);

                    setTemperatureText(tempUnit, cooktopCurrentTemp.value, cooktopTargetTemp.value);

                    // Runs on every refresh that meets these conditions, so the prompt can be
                    // requested again until 0x5675 reports enabled. Continue writes "01" to
                    // 0x5675.
                    if (!((ToggleSetting) (StatusDecoder.decode(selectedJid, "0x5675"))).isEnabled() && isCooktopReady()) {

                        mainActivity.showMessageDialog(null, getString(R.string.dialog_oven_precision_cooking_ready_to_cook_message),
                                getString(R.string.dialog_oven_precision_cooking_continue_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,"0x5675","01");
                                    }
                                });
                    }
                }
            } else {
                hidePrecisionCookingCircle();
            }
        } else {
            updateClosedLoopCircle(mode, tempUnit, cooktopCurrentTemp, warmingDrawerStatus);
        }
    }

    // closed loop cooking circle
    private void updateClosedLoopCircle(int mode, String tempUnit, PowerLevelSetting cooktopCurrentTemp, ZoneMap warmingDrawerStatus) {
        // Closed-loop counterpart of the mode 1 branch: the target comes from the setpoint
        // attribute that matches the selected pan. For example, a selected pan at index 2 reads
        // 0x577a through cookingTypes.
        if (mode == 2) {
            if (selectedStateIndex == -1) {
                hidePrecisionCooking();
            } else {
                // Sizes 3 to 5 draw the circle, sizes 0 to 2 hide it, and other sizes leave it
                // unchanged.
                switch (cookingStates.get(selectedStateIndex).size) {
                    case 3:
                    case 4:
                    case 5:
                        precisionCookingCircleBackground.startSpinning();

                        String attr = cookingTypes.get(selectedStateIndex);

                        // cookingTypes and cookingStates share indexes, so selectedStateIndex
                        // picks the setpoint attribute paired with the chosen pan.
                        TemperatureSetpoint targetWarmingTemp = TemperatureSetpoint.parse(selectedJid, attr);


                        if (warmingDrawerStatus.bit3OfFirstBit4() && !closedLoopFlag) {
                            preheatingView.setVisibility(View.VISIBLE);
                            cookingView.setVisibility(View.GONE);

                            SpannableString tt = new SpannableString(UnitConverter.formatTemperature(tempUnit, targetWarmingTemp.temperature));
                            tt.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dashboard_appliance_on)), 0, tt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            targetTemp.setText(tt);
                            actualTemp.setText(UnitConverter.formatTemperature(tempUnit, cooktopCurrentTemp.value));
                        } else {
                            preheatingView.setVisibility(View.GONE);
                            cookingView.setVisibility(View.VISIBLE);
                            // time remaining or set on cooktop
                            setTemperatureText(tempUnit, cooktopCurrentTemp.value, targetWarmingTemp.temperature);

                            // Same prompt as in mode 1: Continue writes "01" to 0x5675, and the
                            // prompt can be requested again on later refreshes until it is
                            // enabled.
                            if (!((ToggleSetting) (StatusDecoder.decode(selectedJid, "0x5675"))).isEnabled() && isCooktopReady()) {
                                mainActivity.showMessageDialog(null, getString(R.string.dialog_oven_precision_cooking_ready_to_cook_message),
                                        getString(R.string.dialog_oven_precision_cooking_continue_button), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid,"0x5675","01");
                                            }
                                        });
                            }
                        }

                        break;
                    case 2:
                    case 1:
                    case 0:
                        hidePrecisionCookingCircle();
                        break;
                }
            }
        }
    }



    //Oven Timer/Temperature setup on the cooktop
    private void setTemperatureText(String tempUnit, int cooktopCurrentTemp, int targetWarmingTemp) {

        // Builds the "actual/target" text and the timer text. The actual value goes through
        // UnitConverter.toCelsiusIfUnit for the unit code, and the target goes through
        // formatTemperature.
        int actualTempCelsius = UnitConverter.toCelsiusIfUnit(tempUnit, cooktopCurrentTemp);
        String targetTemp = UnitConverter.formatTemperature(tempUnit, targetWarmingTemp);

        StringBuilder sb = new StringBuilder();

        //actual temp
        int actualTempLen = String.valueOf(actualTempCelsius).length();
        // Example: a converted actual of 180 gives "180/" followed by the formatted target. The
        // 1.5x size span covers the first three characters, and the grey span covers the rest.
        sb.append(actualTempCelsius).append("/").append(targetTemp);

        SpannableString temperatureSize = new SpannableString(sb.toString());

        // actualTempLen is measured from the same int that is appended, so the size span ends
        // exactly at the "/".
        temperatureSize.setSpan(new RelativeSizeSpan(1.5f), 0, actualTempLen, 0);
        temperatureSize.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dashboard_appliance_off)),
                actualTempLen, temperatureSize.length(), 0);

        actualTargetTempContainer.setText(temperatureSize);

        // Set time

        LevelSetting timeRemaining = (LevelSetting) StatusDecoder.decode(selectedJid, "0x5674");
        // Both values are in minutes. A setting of 95 gives "1 hr 35 min" with the resource words,
        // and a remaining time of 40 appends "/", a newline and "0 hr 40 min" in the primary
        // color.
        LevelSetting timeSetting =  (LevelSetting) StatusDecoder.decode(selectedJid, "0x5676");

        int timeSettingHour    = timeSetting.value / 60;
        int timeSettingMinute  = timeSetting.value % 60;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(String.valueOf(timeSettingHour))
                .append(" ")
                .append(getString(R.string.dialog_oven_set_mode_temp_hr))
                .append(" ")
                .append(String.valueOf(timeSettingMinute))
                .append(" ")
                .append(getString(R.string.dialog_oven_set_mode_temp_min));



        // The remaining part is added only for a positive remaining time, so an idle timer shows
        // just the set time.
        if (timeRemaining.isPositive()) {
            ssb.append("/\n");

            int hour   = timeRemaining.value / 60;
            int minute = timeRemaining.value % 60;

            String minText = new StringBuilder()
                    .append(hour)
                    .append(" ")
                    .append(getString(R.string.dialog_oven_set_mode_temp_hr))
                    .append(" ")
                    .append(minute)
                    .append(" ")
                    .append(getString(R.string.dialog_oven_set_mode_temp_min))
                    .toString();

            SpannableString temperatureSize2 = new SpannableString(minText);

            temperatureSize2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.colorOvensPrimary)), 0, temperatureSize2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(temperatureSize2);
        }

        timerContainer.setText(ssb);
    }


    /**
     * The title bar is shown even without a cooktop zone. With one, a fresh burner layout is
     * inflated and the title bar, the lower section and the panel all share one toggle listener.
     * Ends with one toggleCooktopPanel call.
     */
    private void setupCooktopPanel() {

        layoutCooktopTitleBar.setVisibility(View.VISIBLE);

        final View.OnClickListener cooktopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCooktopPanel();
            }
        };


        if (hasCooktop()) {

            // Cooktop title bar
            layoutCooktopPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (cooktopPanelContainerArea.getChildCount() > 0) {
                cooktopPanelContainerArea.removeAllViews();
            }

            View cooktop = getLayoutInflater().inflate(R.layout.include_oven_cooktop, null);
            cooktopPanelContainerArea.addView(cooktop, 0);

            // Tapping the lower section also toggles the panel. Its circle root keeps its own
            // listener from the layout builder.
            layoutCooktopTitleBar.setOnClickListener(cooktopClickListener);
            layoutLowerRoot.setOnClickListener(cooktopClickListener);
            layoutCooktopPanel.setOnClickListener(cooktopClickListener);

            toggleCooktopPanel();
        }

    }


    private boolean hasOvenAndCooktop() {
        PairValue cooktopStauts = (PairValue) StatusDecoder.decode(selectedJid, "0x551c");
        ZoneMap warmingDrawerStatus = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");

        // Both conditions are needed. For example, a 0x551c primary value of 0 returns false
        // whatever the mask is, and a zone mask of 255 returns false whatever the primary value
        // is.
        return cooktopStauts.primaryValue != 0 && warmingDrawerStatus.zoneMask != 255;
    }


    private void toggleCooktopPanel() {
        // Collapse the lower section's circle and show CookTop panel
        if (hasCooktop() && (!isOvenOnly() || isCooktopPanelExpandable())) {
            // Acts only when a cooktop zone exists, and the appliance either has more than the
            // oven or has an expandable panel. When the panel is visible, an expandable panel
            // collapses, and its status circle is hidden too while cooking is active. Otherwise
            // the panel hides, the lower section gets lowerWeight again, and its circle comes back
            // if it has one.
            if (layoutCooktopPanel.getVisibility() == View.VISIBLE) {

                if (isCooktopPanelExpandable()) {
                    collapseCooktopPanel();
                    if (isCookingActive()) {
                        hidePrecisionCookingCircle();
                    }
                } else {
                    cooktopPanelShown = false;
                    layoutCooktopPanel.setVisibility(View.GONE);
                    layoutLowerRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, lowerWeight));

                    if(lowerCircleContainerArea.getChildCount() > 0) {
                        lowerCircleContainerArea.setVisibility(View.VISIBLE);
                    }
                    labelLowerStatus.setVisibility(View.GONE);
                }

            } else {
                // Opening: an expandable panel expands, with the detail circle while cooking.
                // Otherwise the panel appears and the lower section shrinks to smallScale with its
                // label shown instead of its circle.
                if (isCooktopPanelExpandable()) {
                    if (isCookingActive()) {
                        expandCooktopWithDetail();
                    } else {
                        showCooktopPanelExpanded();
                    }
                } else {
                    // Hide the oven and warming drawer circle routine for cooktop
                    cooktopPanelShown = true;
                    layoutCooktopPanel.setVisibility(View.VISIBLE);
                    lowerCircleContainerArea.setVisibility(View.GONE);
                    layoutLowerRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, smallScale));
                    labelLowerStatus.setVisibility(View.VISIBLE);
                    buttonTurnOffLower.setVisibility(View.GONE);
                }
            }
            // A refresh without rebuild redraws values in the new arrangement. Because false does
            // not call refreshDisplay, the nesting refreshStatus(true) → refreshDisplay →
            // toggleCooktopPanel → refreshStatus(false) ends here.
            refreshStatus(false);
        }
    }

    private void hidePrecisionCookingCircle() {
        // Puts the row back to wrap content and swaps the circle for the text status line.
        if (precisionCookingCircleStatusContainerArea != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            precisionCookingContainer.setLayoutParams(params);

            precisionCookingCircleStatusContainerArea.setVisibility(View.GONE);
            precisionCookingStatus.setVisibility(View.VISIBLE);
        }
    }

    private void collapseCooktopPanel() {
        cooktopPanelShown = false;
        // Oven-only appliances give the upper section cooktopWeight. Others give both sections
        // lowerWeight. Circles come back only where a container holds a child, and the status
        // labels are hidden, so setCircleDisplay can show the turn-off buttons again on the next
        // refresh.
        layoutCooktopPanel.setVisibility(View.GONE);

        if (isOvenOnly()) {
            layoutUpperRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, cooktopWeight));
        } else {
            layoutUpperRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, lowerWeight));
            layoutLowerRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, lowerWeight));
        }

        if(lowerCircleContainerArea.getChildCount() > 0) {
            lowerCircleContainerArea.setVisibility(View.VISIBLE);
        }
		labelLowerStatus.setVisibility(View.GONE);

        if(upperCircleContainerArea.getChildCount() > 0) {
            upperCircleContainerArea.setVisibility(View.VISIBLE);
        }
        labelUpperStatus.setVisibility(View.GONE);

    }


    private void updateCooktopBurners() {
        //set up the cooktop status
        ZoneMap warmingDrawerStatus = (ZoneMap) StatusDecoder.decode(selectedJid, "0x5520");
        // The cooktop label is "on" only for a mask of exactly 1; any other mask, including higher
        // values, shows "off".
        if (warmingDrawerStatus.zoneMask == 1) {
            labelCooktopStauts.setTextColor(getContext().getResources().getColor(R.color.dashboard_appliance_on));
            labelCooktopStauts.setText(R.string.on);
        }else {
            labelCooktopStauts.setTextColor(getContext().getResources().getColor(R.color.textGrey));
            labelCooktopStauts.setText(R.string.off);
        }

        // Burners are drawn only when the zone map has at least six zones. The try block makes any
        // missing view or zone silently stop the remaining burner updates.
        if (warmingDrawerStatus.zones.size() >= 6) {

            // Hide the cooktop panel when no cooktop is available
            if (!hasCooktop()) {
                layoutCooktopPanel.setVisibility(View.GONE);
            } else {
                try {
                    // Show the center burners when present
                    if (warmingDrawerStatus.zones.get("centerFront").bit0 || warmingDrawerStatus.zones.get("centerRear").bit0) {
                        // A center burner column is shown when either center zone has bit0 set,
                        // and the side spacers are narrowed to make room for it.
                        layoutCooktopPanel.findViewById(R.id.leftSpace).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, mediumScale));
                        layoutCooktopPanel.findViewById(R.id.rightSpace).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, mediumScale));
                        layoutCooktopPanel.findViewById(R.id.LayoutCenterBurner).setVisibility(View.VISIBLE);
                    }

                    BurnerCircleView leftFront = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.LeftFrontBurner);
                    BurnerCircleView leftRear  = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.LeftRearBurner);

                    BurnerCircleView centerFront = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.CenterFrontBurner);
                    BurnerCircleView centerRear = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.CenterRearBurner);

                    BurnerCircleView rightFront = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.RightFrontBurner);
                    BurnerCircleView rightRear = (BurnerCircleView) layoutCooktopPanel.findViewById(R.id.RightRearBurner);

                    ImageView leftlinkImage = (ImageView) layoutCooktopPanel.findViewById(R.id.synced_line_left);
                    ImageView rightlinkImage = (ImageView) layoutCooktopPanel.findViewById(R.id.synced_line_right);

                    StatusFlags leftFrontStatus = warmingDrawerStatus.zones.get("leftFront");

                    StatusFlags leftRearStatus = warmingDrawerStatus.zones.get("leftRear");
                    StatusFlags centerFrontStatus = warmingDrawerStatus.zones.get("centerFront");
                    StatusFlags centerRearStatus = warmingDrawerStatus.zones.get("centerRear");
                    StatusFlags rightFrontStatus = warmingDrawerStatus.zones.get("rightFront");
                    StatusFlags rightRearStatus = warmingDrawerStatus.zones.get("rightRear");


                    // The link lines start hidden on each refresh and are shown only for the
                    // linked pair, index 6, below.
                    leftlinkImage.setVisibility(View.INVISIBLE);
                    rightlinkImage.setVisibility(View.INVISIBLE);


                    // closed loop cooking: mark the burner in use
                    if (closedLoopFlag && selectedStateIndex != -1) {

                        // In closed-loop mode, bit4 is cleared on all six zone flags before
                        // setData. Only the burner matching the selected pan is then marked, and
                        // only when that pan's size is at least 3. Indexes 0 to 5 map to single
                        // burners; index 6 marks both left burners and shows both link lines.
                        leftFrontStatus .bit4 = false;
                        leftRearStatus.bit4 = false;
                        centerFrontStatus.bit4 = false;
                        centerRearStatus.bit4 = false;
                        rightFrontStatus.bit4 = false;
                        rightRearStatus.bit4 = false;

                        if (cookingStates.get(selectedStateIndex).size >= 3) {
                            switch (selectedStateIndex) {
                                case 0:
                                    leftFrontStatus.bit4 = true;
                                    break;
                                case 1:
                                    leftRearStatus.bit4 = true;
                                    break;
                                case 2:
                                    centerFrontStatus.bit4 = true;
                                    break;
                                case 3:
                                    centerRearStatus.bit4 = true;
                                    break;
                                case 4:
                                    rightFrontStatus.bit4 = true;
                                    break;
                                case 5:
                                    rightRearStatus.bit4 = true;
                                    break;
                                case 6:
                                    leftlinkImage.setVisibility(View.VISIBLE);
                                    rightlinkImage.setVisibility(View.VISIBLE);

                                    leftRearStatus.bit4 = true;
                                    leftFrontStatus.bit4 = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // setData receives the flag objects changed above, so the closed-loop marking
                    // replaces the bit4 values that came from the zone map.
                    leftFront.setData(leftFrontStatus);
                    leftRear.setData(leftRearStatus);
                    centerFront.setData(centerFrontStatus);
                    centerRear.setData(centerRearStatus);
                    rightFront.setData(rightFrontStatus);
                    rightRear.setData(rightRearStatus);

                } catch (Exception e) {
                    //no-op
                }
            }
        }
    }


    /**
     * Sections start with dash placeholders until data arrives. The listeners are registered, a
     * cache request is sent when connected (its reply triggers a full rebuild through
     * xmppListener), an update check starts unless a popup is up, and the current attributes are
     * drawn at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Hide upper/lower on/off sections and show dashes until new data arrives.
        hideCircleSections();
        ((ApplianceMainActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Registering here and removing in onPause pairs the XMPP listener with the resumed state.
        // The OTA and LCD callbacks stay set until onStop.
        XmppManager.getInstance().addListener(xmppListener);
        com.ge.commonframework.ota.OtaUpdater.getInstance().setCallback(acmListener);
        com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().setCallback(lcdListener);
        com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().setContext(getActivity());


        if (XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().requestCache(selectedJid);
        }

        if (!hasPendingUpdate()) {
            requestApplianceUpdate();
        }
        refreshStatus(false);
    }

    /**
     * mandatoryDialog is not part of this check, so it alone does not hold back a new update
     * check.
     */
    private boolean hasPendingUpdate() {
        return availableDialog != null || errorDialog != null || updatingDialog != null;
    }

    private void requestApplianceUpdate() {
        // Results arrive in acmListener. When no app update is found, that listener goes on to
        // requestLcdUpdate.
        com.ge.commonframework.ota.OtaUpdater.getInstance().start(selectedJid);
    }

    private void requestLcdUpdate() {
        com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().checkUpdate(selectedJid);
    }


    // Hide upper/lower on/off sections and show dashes.
    private void hideCircleSections() {
        // Any exception, such as a null from findViewById when a section lacks one of these ids,
        // ends the try block, and the remaining views keep their earlier state.
        try {

            layoutUpperRoot.findViewById(R.id.circle_section_on).setVisibility(View.GONE);
            layoutUpperRoot.findViewById(R.id.circle_section_off).setVisibility(View.GONE);
            layoutUpperRoot.findViewById(R.id.circle_section_dash).setVisibility(View.VISIBLE);

            layoutLowerRoot.findViewById(R.id.circle_section_off).setVisibility(View.GONE);
            layoutLowerRoot.findViewById(R.id.circle_section_on).setVisibility(View.GONE);
            layoutLowerRoot.findViewById(R.id.circle_section_dash).setVisibility(View.VISIBLE);

        }catch (Exception e) {
        }
    }


	/**
	 * fromXmppRestore is true only for cache replies. It rebuilds the layout and removes the
	 * progress area before values are drawn. Every call then redraws the oven sections, the
	 * precision row and the burners.
	 */
	public void refreshStatus(boolean fromXmppRestore) {


        if(fromXmppRestore) {
            // refreshDisplay can call toggleCooktopPanel, which calls refreshStatus(false), so one
            // cache reply can produce a nested refresh before this one continues.
            refreshDisplay();
            progressArea.setVisibility(View.GONE);
        }


        // refresh the UI for all possible sections in selected appliance
        if (applianceType.equals("07"))
        {
            layoutUpperRoot.setVisibility(View.VISIBLE);

            // This local selectedJid is read again from the intent and shadows the field for the
            // rest of this block.
            String selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");

            //Temperature unit
            String temperatureUnit = ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x0007");

            // The flags are decoded from the raw 0x5007 string with decodeByType, giving the same
            // BurnerFlags type that refreshDisplay gets from decode.
            BurnerFlags ovens = (BurnerFlags)StatusDecoder.decodeByType("0x5007", ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x5007"));

            // The branches follow refreshDisplay's layout choice, so each section receives the
            // attribute set that matches the circle or oval placed in it.
            if(ovens.flag6) {
                //Create Variable for the First Oven
                TripleValue setModuleUpper = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5100"));
                OvenModeSetting ovenModeSetting = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5101"));
                // Mode values of 34 and above get specialLabel before drawing. setCircleDisplay
                // stores it as the section's status value, and showConfigurationDialogFor then
                // blocks editing. Only this flag6 branch applies the relabel.
                if (34 <= ovenModeSetting.value) ovenModeSetting.label = OvenModeSetting.specialLabel;
                UnitSetting oven_unit = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5104"));
                ShelfSetting oven_shelf_position = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5108"));
                HoldSetting hold = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5105"));
                ElementSetting element = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5102"));
                ButtonState probe = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5107"));
                ProbeSetting probeTemp = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5103"));
                setCircleDisplay(layoutUpperRoot, setModuleUpper, ovenModeSetting, element, oven_unit, oven_shelf_position, hold, temperatureUnit,probe,probeTemp);
                setStatusText(ovenModeSetting,labelUpperStatus);
                if(ovens.flag4){
                    //Add Second Oven to the same Area
                    TripleValue setModuleLower = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5200"));
                    OvenModeSetting ovenModeSettingLower = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5201"));
                    if (34 <= ovenModeSettingLower.value) ovenModeSettingLower.label = OvenModeSetting.specialLabel;
                    UnitSetting oven_unit_lower = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5204"));
                    ShelfSetting oven_shelf_position_lower = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5208"));
                    HoldSetting hold_lower = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5205"));
                    ElementSetting element_lower = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5202"));
                    ButtonState probe_lower = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5207"));
                    ProbeSetting probeTemp_lower = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5203"));
                    setCircleDisplay(layoutLowerRoot, setModuleLower, ovenModeSettingLower, element_lower, oven_unit_lower, oven_shelf_position_lower, hold_lower, temperatureUnit,probe_lower,probeTemp_lower);
                    setStatusText(ovenModeSettingLower,labelLowerStatus);
                }
            }
            else if(ovens.flag4)
            {
                //Create Variable for the First Oven
                TripleValue setModuleUpper = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5100"));
                // With flag4 but not flag6, both sections are filled from the 0x51xx and 0x52xx
                // sets without the relabel.
                OvenModeSetting ovenModeSetting = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5101"));
                UnitSetting oven_unit = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5104"));
                ShelfSetting oven_shelf_position = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5108"));
                HoldSetting hold = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5105"));
                ElementSetting element = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5102"));
                ButtonState probe = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5107"));
                ProbeSetting probeTemp = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5103"));
                setCircleDisplay(layoutUpperRoot, setModuleUpper, ovenModeSetting, element, oven_unit, oven_shelf_position, hold, temperatureUnit,probe,probeTemp);
                setStatusText(ovenModeSetting,labelUpperStatus);
                //Add Second Oven to the same Area
                TripleValue setModuleLower = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5200"));
                OvenModeSetting ovenModeSettingLower = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5201"));
                UnitSetting oven_unit_lower = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5204"));
                ShelfSetting oven_shelf_position_lower = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5208"));
                HoldSetting hold_lower = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5205"));
                ElementSetting element_lower = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5202"));
                ButtonState probe_lower = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5207"));
                ProbeSetting probeTemp_lower = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5203"));
                setCircleDisplay(layoutLowerRoot, setModuleLower, ovenModeSettingLower, element_lower, oven_unit_lower, oven_shelf_position_lower, hold_lower, temperatureUnit,probe_lower,probeTemp_lower);
                setStatusText(ovenModeSettingLower,labelLowerStatus);
            }
            else
            {
                if(ovens.flag2)
                {
                    //Create Variable for the First Oven
                    TripleValue setModuleUpper = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5100"));
                    // With flag2, the upper section shows the oven and the lower section shows the
                    // 0x5009 drawer state.
                    OvenModeSetting ovenModeSetting = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5101"));
                    UnitSetting oven_unit = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5104"));
                    ShelfSetting oven_shelf_position = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5108"));
                    HoldSetting hold = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5105"));
                    ElementSetting element = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5102"));
                    ButtonState probe = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5107"));
                    ProbeSetting probeTemp = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5103"));
                    setCircleDisplay(layoutUpperRoot, setModuleUpper, ovenModeSetting, element, oven_unit, oven_shelf_position, hold, temperatureUnit,probe,probeTemp);
                    setStatusText(ovenModeSetting,labelUpperStatus);

                    //Get Warming Status without Oven
                    OvenDrawerSetting ovenDrawerSetting = (OvenDrawerSetting) (StatusDecoder.decode(selectedJid, "0x5009"));
                    // setLowerSectionState expects the oval that showDualOvenLayout placed in the
                    // lower section.
                    setLowerSectionState(layoutLowerRoot, ovenDrawerSetting);

                }
                else
                {
                    //Create Variable for the Oven
                    TripleValue setModule = (TripleValue) (StatusDecoder.decode(selectedJid, "0x5100"));
                    OvenModeSetting ovenModeSetting = (OvenModeSetting) (StatusDecoder.decode(selectedJid, "0x5101"));
                    UnitSetting oven_unit = (UnitSetting) (StatusDecoder.decode(selectedJid, "0x5104"));
                    ShelfSetting oven_shelf_position = (ShelfSetting) (StatusDecoder.decode(selectedJid, "0x5108"));
                    HoldSetting hold = (HoldSetting) (StatusDecoder.decode(selectedJid, "0x5105"));
                    ElementSetting element = (ElementSetting) (StatusDecoder.decode(selectedJid, "0x5102"));
                    ButtonState probe = (ButtonState)(StatusDecoder.decode(selectedJid, "0x5107"));
                    ProbeSetting probeTemp = (ProbeSetting) (StatusDecoder.decode(selectedJid, "0x5103"));
                    setCircleDisplay(layoutUpperRoot, setModule, ovenModeSetting, element, oven_unit, oven_shelf_position, hold, temperatureUnit,probe,probeTemp);

                    // The lower section is drawn only while visible. Whether circle_section_on is
                    // found decides whether it is treated as a drawer oval or as an oven circle.
                    if (layoutLowerRoot.getVisibility() == View.VISIBLE) {
                        if(lowerCircleContainerArea.findViewById(R.id.circle_section_on) == null) {
                            OvenDrawerSetting ovenDrawerSetting = (OvenDrawerSetting) (StatusDecoder.decode(selectedJid, "0x5009"));
                            setLowerSectionState(layoutLowerRoot, ovenDrawerSetting);
                        }else {
                            // lower section shows an oven circle: mirror the oven state
                            setCircleDisplay(layoutLowerRoot, setModule, ovenModeSetting, element, oven_unit, oven_shelf_position, hold, temperatureUnit,probe,probeTemp);
                        }
                    }
                    setStatusText(ovenModeSetting,labelUpperStatus);
                }
            }
        }

        // precision cooktop view
        int cookingModeType = getCookingModeType();
        // Mode 2 reloads the pan states and falls through into mode 1. The panel state is settled
        // again only on a cache reply; other refreshes only redraw the status row.
        switch (cookingModeType) {
            case 2:
                loadCookingStates();
            case 1:
                updatePrecisionCookingStatus(cookingModeType);
                if (fromXmppRestore) {
                    updateCooktopState();
                }
                break;
            case 0:
            default:
                break;
        }


        // Burners are redrawn only under the same condition under which refreshDisplay set up the
        // cooktop panel.
        if (hasOvenAndCooktop()) {
            updateCooktopBurners();
        }

	}

    private void setStatusText(OvenModeSetting oven_mode,TextView textView) {
        // A dash label leaves the text unchanged, the off label writes "off", and any other label
        // writes "on".
        if (!oven_mode.label.equals(OvenModeSetting.dashLabel)) {
            if (!oven_mode.label.equals(OvenModeSetting.offLabel)) {
                textView.setText(R.string.on);

            } else {
                textView.setText(R.string.off);
            }
        }
    }



    // Warming drawer state in the lower section
    private void setLowerSectionState(RelativeLayout layout, OvenDrawerSetting warmStatus) {

        // Off stops the flashing, hides the turn-off button and writes "off". On flashes the oval,
        // and either shows the button (while the status label is gone) or writes "on" into the
        // label. text_state gets the drawer label in both cases.
        TextView text = (TextView)layout.findViewById(R.id.text_state);
        FlashingOvalView v = (FlashingOvalView) layout.findViewById(R.id.circle_progress);

        Button turnOffButton = (Button)layout.findViewWithTag("btn_turn_off");

        TextView statusText = (TextView)layout.findViewById(R.id.label_lower_status);

        if (warmStatus.label.equals(OvenDrawerSetting.offLabel)) {
            v.stopFlashing();
            turnOffButton.setVisibility(View.GONE);
            statusText.setText(R.string.off);
        } else {
            v.startFlashing();

            if(statusText != null) {

                if (statusText.getVisibility() == View.GONE) {
                    turnOffButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(R.string.on);
                }
            }
        }

        text.setText(warmStatus.label);

    }

    /**
     * Draws one oven section in a fixed order: dash state, then off state, then on state with mode
     * text, the stored status label, and one of the preheat, probe or timer parts. Any exception
     * shows a "something went wrong" popup whose OK button finishes the activity.
     */
    private void setCircleDisplay(
        View RootView,
        TripleValue setModule,
        OvenModeSetting ovenModeSetting,
        ElementSetting element,
        UnitSetting oven_unit,
        ShelfSetting oven_shelf_position,
        HoldSetting hold,
        String temperatureUnit,ButtonState probe,ProbeSetting probeTemp)
    {
        try {

        // Views:  circle_temp_value ,circle_temp_unit circle_mode
        TextView text_temp_value = (TextView) RootView.findViewById(R.id.circle_temp_value);
        TextView text_temp_unit = (TextView) RootView.findViewById(R.id.circle_temp_unit);
        TextView probe_temp_value = (TextView) RootView.findViewById(R.id.circle_text_probe_temp);
        TextView probe_temp_unit = (TextView) RootView.findViewById(R.id.circle_text_probe_temp_unit);
        TextView text_mode = (TextView) RootView.findViewById(R.id.circle_mode);

        TextView text_time_hour = (TextView) RootView.findViewById(R.id.circle_hour_value);
        TextView text_time_min = (TextView) RootView.findViewById(R.id.circle_minute_value);
        TextView text_time_left = (TextView) RootView.findViewById(R.id.circle_text_remaining);

        View section_preheat = RootView.findViewById(R.id.circle_section_preheat);
        View section_time = RootView.findViewById(R.id.circle_section_time);

        //circle_section_probe
        View section_probe = RootView.findViewById(R.id.circle_section_probe);

        View section_on = RootView.findViewById(R.id.circle_section_on);
        View section_off = RootView.findViewById(R.id.circle_section_off);
        SpinningCircleView loadingCircle = (SpinningCircleView) RootView.findViewById(R.id.circle_progress);

        //off / dash only visible
        Button turnOffButton = (Button) RootView.findViewWithTag("btn_turn_off");
        View section_dash = RootView.findViewById(R.id.circle_section_dash);

        TextView upperStatusText = (TextView) RootView.findViewById(R.id.label_upper_status);
        TextView lowerStatusText = (TextView) RootView.findViewById(R.id.label_lower_status);


        // dashes
        if (ovenModeSetting.label.equals(OvenModeSetting.dashLabel)) {
            // The dash state shows the label as the temperature text, stops the spinner, and
            // returns before the status value is stored.
            section_off.setVisibility(View.GONE);
            section_on.setVisibility(View.GONE);
            turnOffButton.setVisibility(View.GONE);

            loadingCircle.stopSpinning();
            text_temp_unit.setText("");
            text_temp_value.setText(ovenModeSetting.label);
            text_mode.setVisibility(View.GONE);
            return;
        }
        // off mode
        if (ovenModeSetting.label.equals(OvenModeSetting.offLabel)) {
            // The off state returns early too, so upperStatusValue and lowerStatusValue are
            // updated only for sections that are on.
            section_dash.setVisibility(View.GONE);
            section_off.setVisibility(View.VISIBLE);
            section_on.setVisibility(View.GONE);
            turnOffButton.setVisibility(View.GONE);
            loadingCircle.stopSpinning();
            return;
        }

        section_dash.setVisibility(View.GONE);
        section_off.setVisibility(View.GONE);
        section_on.setVisibility(View.VISIBLE);
        loadingCircle.startSpinning();

        // Show the turn off button while a status label is hidden
        if(upperStatusText != null && upperStatusText.getVisibility()  == View.GONE
            || lowerStatusText != null && lowerStatusText.getVisibility() == View.GONE){
            // The turn-off button comes back only when a status label inside this root is gone,
            // which is the collapsed-panel arrangement. In the expanded arrangement it stays
            // hidden.
            turnOffButton.setVisibility(View.VISIBLE);
        }

        // mode specific text
        switch (ovenModeSetting.value) {
            // Mode values 13 to 19 show fixed text or the label, with no unit. Setting
            // oven_unit.value to 0 on the decoded object makes the timer below skip it and fall to
            // hold or shelf.
            case 17:
                text_temp_unit.setText("");
                text_temp_value.setText(getString(R.string.oven_mode_crisp));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                oven_unit.value = 0;
                break;
            case 16:
                text_temp_unit.setText("");
                text_temp_value.setText(getString(R.string.low));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                oven_unit.value = 0;
                break;
            case 15:
                text_temp_unit.setText("");
                text_temp_value.setText(getString(R.string.high));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                oven_unit.value = 0;

                break;
            case 14:
                text_temp_unit.setText("");
                text_temp_value.setText(getString(R.string.oven_drawer_high));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                oven_unit.value = 0;

                break;
            case 13:
                text_temp_unit.setText("");
                text_temp_value.setText(getString(R.string.oven_drawer_low));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                oven_unit.value = 0;

                break;
            case 18:
                text_temp_unit.setText("");
                text_temp_value.setText(ovenModeSetting.label);
                text_mode.setVisibility(View.GONE);
                oven_unit.value = 0;
                break;
            case 19:
                text_temp_unit.setText("");
                text_temp_value.setText(ovenModeSetting.label);
                text_mode.setVisibility(View.GONE);
                oven_unit.value = 0;

                break;

            // Values 21 to 27 show the label alone and keep oven_unit.value as decoded.
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                text_temp_unit.setText("");
                text_temp_value.setText(ovenModeSetting.label);
                text_mode.setVisibility(View.GONE);
                break;
            default:

                // A unit attribute of "01" shows °C and any other value °F. The number comes from
                // secondValue of the 0x5100 or 0x5200 triple, converted by toCelsiusIfUnit.
                if (temperatureUnit.equals("01")) {
                    text_temp_unit.setText(" °C");
                } else {
                    text_temp_unit.setText(" °F");
                }
                text_temp_value.setText("" + UnitConverter.toCelsiusIfUnit(temperatureUnit, setModule.secondValue));
                text_mode.setVisibility(View.VISIBLE);
                text_mode.setText(ovenModeSetting.label);
                break;
        }

        // Identity comparison: any root other than layoutUpperRoot counts as the lower section,
        // including when refreshStatus mirrors the oven into the lower circle.
        if(RootView == layoutUpperRoot){
            upperStatusValue = ovenModeSetting.label;
        } else {
            lowerStatusValue = ovenModeSetting.label;
        }

        //preheat status
        if (ovenModeSetting.hasTwoTemps)
        {
                // Preheat takes priority; probe and timer are hidden whenever the mode has two
                // temperatures.
                section_preheat.setVisibility(View.VISIBLE);
                section_time.setVisibility(View.GONE);
                section_probe.setVisibility(View.GONE);
        }else {
            // hasProbe?
            if (probe.pressed) {
                //added Probe value
                if (temperatureUnit.equals("01")) {
                    probe_temp_unit.setText(" °C");
                } else {
                    probe_temp_unit.setText(" °F");
                }
                // The probe reading is shown as decoded, without the unit conversion used for the
                // setpoint.
                probe_temp_value.setText("" + probeTemp.value);


                section_preheat.setVisibility(View.GONE);
                section_time.setVisibility(View.GONE);
                section_probe.setVisibility(View.VISIBLE);
            }
            else
            {

                String hour = "";
                String minute = "";
                // The timer picks its source in priority order: mode 27 uses element, then a
                // positive oven_unit, then a positive hold, all labelled as time remaining.
                // Otherwise shelf is used, labelled as total time. For example, hold 125 shows 2
                // hours and 5 minutes.
                if(ovenModeSetting.value == 27){
                    hour = "" + (element.value / 60);
                    minute = "" + (element.value % 60);
                    text_time_left.setText(R.string.include_oven_circle_time_remaining);
                }
                else if (oven_unit.value > 0) {
                    hour = "" + (oven_unit.value / 60);
                    minute = "" + (oven_unit.value % 60);
                    text_time_left.setText(R.string.include_oven_circle_time_remaining);

                } else if (hold.value > 0) {
                    hour = "" + (hold.value / 60);
                    minute = "" + (hold.value % 60);
                    text_time_left.setText(R.string.include_oven_circle_time_remaining);

                } else {
                    hour = "" + (oven_shelf_position.value / 60);
                    minute = "" + (oven_shelf_position.value % 60);

                    text_time_left.setText(R.string.include_oven_circle_time_total);
                }

                text_time_hour.setText(hour);
                text_time_min.setText(minute);

                section_preheat.setVisibility(View.GONE);
                section_time.setVisibility(View.VISIBLE);
                section_probe.setVisibility(View.GONE);
            }
        }
        }catch (Exception e){

            // Show "Something went wrong" and close the screen.
            LinkifyDialog dialog= new LinkifyDialog(getActivity(), R.string.popup_oops,
                    R.string.popup_error_somethingwentwrong,
                    R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Closing the activity leaves this screen instead of showing a half-drawn
                    // section.
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            dialog.show();
        }
    }


    /**
     * A method called after leaving from current layout
     */
    @Override
    public void onPause() {
        super.onPause();
        XmppManager.getInstance().removeListener(xmppListener);
    }


    @Override
    public void onStart() {
        super.onStart();
    }



    private void showConfigurationDialogFor(String sender) {

        // "Upper" and "Single" read the 0x510a lock and upperStatusValue; anything else reads
        // 0x520a and lowerStatusValue.
        String selectedOvenSection = sender;

        BurnerFlags  ovenStatus = (BurnerFlags)StatusDecoder.decode(selectedJid, "0x5007");
        LockState remoteEnable;
        String loadedName;

        if(selectedOvenSection.equals("Upper") || selectedOvenSection.equals("Single"))
        {
            remoteEnable = (LockState) StatusDecoder.decode(selectedJid, "0x510a");
            loadedName = upperStatusValue;
        }
        else
        {
            remoteEnable = (LockState) StatusDecoder.decode(selectedJid, "0x520a");
            loadedName = lowerStatusValue;
        }

       // The checks run in order, and the first match shows a read-only dialog: self clean, steam
       // start and delay start labels; then the special label; then any non-zero character in
       // 0x5300.
       if(loadedName.equals(OvenModeSetting.selfCleanLabel)
               || loadedName.equals(OvenModeSetting.steamStartLabel)
               ||loadedName.equals(OvenModeSetting.delayStartLabel)){

          LinkifyDialog dialog= new LinkifyDialog( getActivity(), getString(R.string.popup_drawer_remote_enable_title),loadedName
                  + getString(R.string.cannot_be_edited_on_the_app),
                  getString(R.string.popup_button_OK),
                  null);

          dialog.show();

       }
       else if(loadedName.equals(OvenModeSetting.specialLabel)) {
           LinkifyDialog dialog= new LinkifyDialog(getActivity(), R.string.popup_block_edit_precision,
                   R.string.popup_button_OK,
                   null);

           dialog.show();
       }
       else if (!ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x5300")
                    .matches("^0*$"))
       {
           LinkifyDialog dialog= new LinkifyDialog(getActivity(), null,
                    getString(R.string.dialog_oven_recipe_can_not_edit_remotely),
                    getString(R.string.popup_button_OK),
                    null);
            dialog.show();

       }
       else
       {
            if(!remoteEnable.locked && loadedName == OvenModeSetting.offLabel){
                // When editing is not allowed because the section is off and not remote-enabled,
                // flag1 chooses the wording that mentions the knob.
                if(ovenStatus.flag1){
                    LinkifyDialog dialog= new LinkifyDialog(getActivity(), R.string.popup_oven_remote_enable_content_knob, R.string.popup_button_OK, null);
                    dialog.show();


                }else {
                    LinkifyDialog dialog = new LinkifyDialog(getActivity(), R.string.popup_oven_remote_enable_content,
                            R.string.popup_button_OK,
                            null);
                    dialog.show();

                }

            }
            else {
                // The set-mode popup uses request code 5456, so onActivityResult refreshes after
                // it returns OK.
                Intent intent = new Intent(getActivity(), OvenSetModeTempPopup.class);
                intent.putExtra("SelectedOven", selectedOvenSection);
                intent.putExtra("SelectedJid", selectedJid);
                startActivityForResult(intent, 5456);
            }
        }
    }


    /**
     * Show update Dialog for acm, app, lcd update.
     */
    public void showUpdateDialog(final String action){
        // The body runs on the UI thread, directly when already there, so OTA and LCD callbacks
        // may arrive on any thread. Each action touches one static field, and a popup is created
        // only while that field is null, so repeated callbacks do not stack popups.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action.equalsIgnoreCase("start")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Clearing the field before starting the update lets the
                                    // following "updating" callback create its progress popup.
                                    dismissAvailableDialogs();
                                    // start acm update
                                    com.ge.commonframework.ota.OtaUpdater.getInstance().beginAcmUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    com.ge.commonframework.ota.OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("mandatory")) {
                        if (mandatoryDialog == null) {
                            // This popup has no button callback, so its field is cleared only by
                            // dismissAvailableDialogs, dismissDialogs or a failed show.
                            mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents, R.string.popup_button_apply, null);
                            mandatoryDialog.show();

                        }
                    } else if (action.equalsIgnoreCase("startApp")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    com.ge.commonframework.ota.OtaUpdater.getInstance().beginAppUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    com.ge.commonframework.ota.OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("acmError")) {
                        if (errorDialog == null) {
                            // Error popups first dismiss the progress popup. Pressing OK runs
                            // resetAndSync, which also dismisses the error popup, so
                            // hasPendingUpdate is false afterward.
                            dismissUpdatingDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Each outcome resets different state: an ACM error resets
                                    // only the ACM status; image and writing errors reset the app
                                    // status and snooze the update; "done" resets both the ACM and
                                    // app statuses.
                                    resetAndSync(false, true, false, false, false);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("imageError")) {
                        if (errorDialog == null) {
                            dismissUpdatingDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    resetAndSync(false, false, true, false, true);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("writingError")) {
                        if (errorDialog == null) {
                            dismissUpdatingDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_oven_writing_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    resetAndSync(false, false, true, false, true);
                                }
                            });
                            errorDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("acmDoing")) {
                        if (updatingDialog == null) {
                            updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                            updatingDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("appDoing")) {
                        if (updatingDialog == null) {
                            updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            updatingDialog.show();
                        }
                        // replace an updating dialog that is already shown
                        else {
                            // App and LCD progress replace a progress popup that is already shown,
                            // so the newest stage's popup is the one on screen. ACM progress keeps
                            // the existing one.
                            dismissUpdatingDialog();
                            updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            updatingDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("lcdDoing")) {
                        if (updatingDialog == null) {
                            updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            updatingDialog.show();
                        }
                        // replace an updating dialog that is already shown
                        else {
                            dismissUpdatingDialog();
                            updatingDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            updatingDialog.show();
                        }
                    } else if (action.equalsIgnoreCase("lcdStart")) {
                        if (availableDialog == null) {
                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents, R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().startUpdate();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dismissAvailableDialogs();
                                    com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().holdUpdate();
                                }
                            });
                            availableDialog.show();
                        }
                    } else if (errorDialog == null) {
                        // any other action: update done
                        dismissUpdatingDialog();
                        // Any action not matched above, such as "done", shows the result popup in
                        // errorDialog, but only when no error or result popup is already up.
                        errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                resetAndSync(false, true, true, false, false);
                            }
                        });
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    // A dialog that failed to show is not on screen, so its field is cleared.
                    if (action.equalsIgnoreCase("start") || action.equalsIgnoreCase("startApp") || action.equalsIgnoreCase("lcdStart")) {
                        // A popup that failed to show is not on screen, so clearing its field
                        // keeps hasPendingUpdate from blocking later update checks.
                        availableDialog = null;
                    } else if (action.equalsIgnoreCase("mandatory")) {
                        mandatoryDialog = null;
                    } else if (action.equalsIgnoreCase("acmDoing") || action.equalsIgnoreCase("appDoing") || action.equalsIgnoreCase("lcdDoing")) {
                        updatingDialog = null;
                    } else {
                        errorDialog = null;
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // All static popup fields are cleared here, so after the next onResume hasPendingUpdate is
        // false and a new update check starts.
        dismissAvailableDialogs();
        dismissErrorDialog();
        dismissUpdatingDialog();

        // Releases the OTA and LCD listeners; onResume sets the callbacks again.
        com.ge.commonframework.ota.OtaUpdater.getInstance().unregisterListener();
        com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().unregisterListener();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields must not be touched until onCreateView binds
        // again.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Dismiss the update available dialogs.
     */
    public void dismissAvailableDialogs(){
        // Also dismisses the mandatory popup, so hasPendingUpdate becomes false unless an error or
        // progress popup remains.
        if(availableDialog != null){
            availableDialog.dismiss();
            availableDialog = null;
        }
        if(mandatoryDialog != null){
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    /**
     * Dismiss the updating dialog.
     */
    public void dismissUpdatingDialog(){
        // Called before each error or result popup, so a progress popup never stays under an
        // outcome popup.
        if(updatingDialog != null){
            updatingDialog.dismiss();
            updatingDialog = null;
        }
    }

    /**
     * Dismiss the update available dialogs for screen transition.
     */
    public void dismissDialogs(){
        // Dismisses the same two popups as dismissAvailableDialogs.
        if(availableDialog != null){
            availableDialog.dismiss();
            availableDialog = null;
        }
        if(mandatoryDialog != null){
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    /**
     * Dismiss the update result dialog.
     */
    public void dismissErrorDialog(){
        // Called last in resetAndSync, so a result popup stays up until its OK has finished
        // resetting.
        if(errorDialog != null){
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @OnClick(R.id.precision_cooking_header)
    public void onPrecisionCookingClicked() {
        switch (getCookingModeType()) {
            case 1:
                // In mode 1, the header expands the detail circle when it is hidden and cooking is
                // active; otherwise it opens the recipe screen. In mode 2 it reloads the pan
                // states before the selection dialogs.
                if (precisionCookingCircleStatusContainerArea.getVisibility() != View.VISIBLE
                        && isCookingActive()) {
                    expandCooktopWithDetail();
                } else {
                    openRecipeActivity();
                }
                break;
            case 2:
                loadCookingStates();
                onPrecisionCookingSelect();
                break;
            case 0:
            default:
                break;
        }

    }

    protected void openRecipeActivity() {
        // The recipe screen gets only the JID here. showNotReady opens the same screen with the
        // selected pan's details added.
        Intent intent = new Intent(getActivity(), OvenPrecisionCookRecipeActivity.class);
        intent.putExtra("SelectedJid", selectedJid);
        startActivity(intent);
    }

    private boolean isCookingActive() {
        // In closed-loop mode, "active" means the selected pan state has a size above 2. The same
        // threshold is used in updatePrecisionCookingStatus, updateClosedLoopCircle,
        // expandCooktopWithDetail and updateCooktopBurners. It depends on loadCookingStates having
        // set selectedStateIndex. Outside closed-loop mode it uses the cooking bit of the 0x5520
        // zone map.
        return closedLoopFlag
                ? (selectedStateIndex != -1 && cookingStates.get(selectedStateIndex).size > 2)
                : ((ZoneMap) StatusDecoder.decode(selectedJid, "0x5520")).anyBit4Set();
    }

    private boolean isPrecisionCookingEnabled() {
        // Mode 1 requires this 0x5671 state to be on, as checked in getCookingModeType.
        return  ((ModeState) StatusDecoder.decode(selectedJid, "0x5671")).isOn();
    }

    private boolean isCooktopReady() {
        // Used before opening recipes and before the "ready to cook" prompt.
        return  ((ModeSelector) StatusDecoder.decode(selectedJid, "0x5670")).isActive();

    }

    private boolean hasCooktop() {
        // A cooktop counts as present when any zone in the 0x5520 map has bit0 set.
        return ((ZoneMap) StatusDecoder.decode(selectedJid, "0x5520")).anyBit0Set();
    }

    private boolean isOvenOnly() {
        // Oven-only means neither a second oven (flag4) nor a warming drawer (flag2).
        BurnerFlags ovens = (BurnerFlags)StatusDecoder.decode(selectedJid, "0x5007");
        return !ovens.flag4 && !ovens.flag2;
    }


    // Common code for a configuration dialog
    public void showConfigurationDialog(int layoutId, String title,
                                        String positiveText, String negativeText,
                                        String neutralText, DialogInterface.OnClickListener buttonListener){
        // The fragment tag keeps a second copy from opening while one is showing. Note that
        // newInstance takes the neutral text before the negative text.
        FragmentManager fm = getFragmentManager();
        String fragTag = "tag_change_cooking_configuration_dialog";
        if (fm != null && fm.findFragmentByTag(fragTag) == null) {
            AlertDialogFragment frag = AlertDialogFragment.newInstance(layoutId, title, positiveText, neutralText, negativeText, R.style.ovenDialogTheme);
            //-- set button handler
            frag.setButtonListener(buttonListener);
            frag.show(fm, fragTag);
        }
    }

    /**
     * Reset (force update) and sync latest appliance's status if success or error happens in update process.
     *
     * @param resetAcm reset acm if true
     * @param resetApp reset app if true
     */
    private void resetAndSync(boolean isLcdUpdating, boolean resetAcm, boolean resetApp, boolean resetLcdImage, boolean clearSnooze){
        // clear pending update
        com.ge.commonframework.ota.OtaUpdater.getInstance().unregisterListener();
        // Both update listeners are released first. The ACM, app and LCD statuses are reset only
        // where their flags ask for it, the snooze is set when requested, and the roster is
        // refreshed when connected.
        com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().unregisterListener();
        updatingFlag = isLcdUpdating;
        if(resetAcm){
            com.ge.commonframework.appliance.ApplianceRegistry.getInstance().setAcmStatus(selectedJid, "");
        }
        if(resetApp){
            com.ge.commonframework.appliance.ApplianceRegistry.getInstance().setAppStatus(selectedJid, "");
        }
        if(resetLcdImage) {
            com.ge.cafe.applianceUI.lcd.LcdUpdateManager.getInstance().setStatus(selectedJid, "");
        }
        if(clearSnooze){
            com.ge.commonframework.ota.OtaUpdater.getInstance().snoozeUpdate();
        }
        if(XmppManager.getInstance().isConnected()){
            XmppManager.getInstance().updateRoster();
        }
        dismissErrorDialog();
    }


    /**
     * Written by each getCookingModeType call: true only when that call returned 2. It is read by
     * every closed-loop branch.
     */
    boolean closedLoopFlag = false;
    /**
     * Rebuilt by loadCookingStates from 0x5771 to 0x5777 in that order, and read by index
     * alongside cookingTypes.
     */
    private ArrayList<PanSetting> cookingStates = new ArrayList<>();
    /**
     * Filled once in onCreate with seven setpoint codes that line up with cookingStates.
     */
    private ArrayList<String> cookingTypes = new ArrayList<>();

    /**
     * Index of the first pan with the largest size, set by loadCookingStates. Before the first
     * load it is -1, which every reader treats as no pan selected.
     */
    int selectedStateIndex = -1;



    /**
     * Closed Loop Cooking Device Selection
     * @param deviceName
     */
    protected void showNotReady(String deviceName) {
        // A null device name, or no selected pan, shows the invalid device dialog. Otherwise the
        // screen opens when a name is given, or when the pan's typeName is not "NoData". For
        // example, "" with a "NoData" pan shows the invalid dialog.
        if(selectedStateIndex != -1 && deviceName != null) {
            if (!deviceName.isEmpty() || !"NoData".equals(cookingStates.get(selectedStateIndex).typeName)) {
                ClosedLoopDeviceInfo info = new ClosedLoopDeviceInfo();

                // An empty name falls back to the pan's own typeName; a non-empty name replaces
                // it.
                info.typeName = deviceName.isEmpty() ? cookingStates.get(selectedStateIndex).typeName : deviceName;
                info.size = cookingStates.get(selectedStateIndex).size;
                info.id = cookingStates.get(selectedStateIndex).id;
                // The attribute code comes from cookingTypes at the same index, so the recipe
                // screen reads the matching setpoint.
                info.attributeCode = cookingTypes.get(selectedStateIndex);

                Intent intent = new Intent(getActivity(), OvenPrecisionCookRecipeActivity.class);
                intent.putExtra("SelectedJid", selectedJid);
                intent.putExtra("ClosedLoopCookingSelectedDeviceInfo", info);

                startActivity(intent);
            } else {
                buildInvalidDeviceDialog().show();
            }
        } else {
            buildInvalidDeviceDialog().show();
        }
    }

    // 0: not supported, 1: precision cooking, 2: closed loop cooktop
    private int getCookingModeType() {

        // Each call also stores closedLoopFlag. The old precision and not-supported-closed-loop
        // modes return 1 only while the 0x5671 state is on; any other string returns 0.
        final String result = ClosedLoopMode.forAppliance(selectedJid);

        switch (result) {
            case "ModeNotSupportedClosedLoopCooktop":
            case "OldPrecisionCooking":

                closedLoopFlag = false;
                return isPrecisionCookingEnabled() ? 1 : 0;
            case "NewClosedLoopCooktop":
                closedLoopFlag = true;
                return 2;
            case "ModeNotSupportedAll":
            default:
                closedLoopFlag = false;
                return 0;
        }
    }

    /**
     * Receives the three button presses of a CustomViewDialog built with
     * CustomViewDialog.bindButtons.
     */
    public interface DialogButtonListener {
        void onFirstButton();
        void onSecondButton();
        void onThirdButton();
    }

    /**
     * The button listener is created before the dialog exists, so the holder lets it reach the
     * dialog afterward; each builder fills the holder right after construction.
     */
    class DialogHolder {
        private CustomViewDialog dialog;

        public void setDialog(CustomViewDialog dialog) {
            this.dialog = dialog;
        }

        public CustomViewDialog getDialog() {
            return dialog;
        }
    }


    private void onPrecisionCookingSelect() {
        // pick the dialog from the highest cooking state on the cooktop
        switch (loadCookingStates()) {
            // The largest pan size picks the response: 0 asks for a closed-loop device; 1 reports
            // the device as not ready; 2, 4 and 5 open the recipe screen for that pan; 3 reports
            // that the cycle cannot be edited; any other value shows the invalid device dialog
            // through showNotReady(null).
            case 0:
                buildClosedLoopRequiredDialog().show();
                break;
            case 1:
                buildDeviceNotReadyDialog().show();

                break;
            case 2:
                showNotReady("");

                break;
            case 3:
                new LinkifyDialog(getActivity(),
                        R.string.precision_cooking_closed_loop_cooking_cycle_not_editable,
                        R.string.popup_button_OK, null).show();

                break;
            case 4:
                showNotReady("");

                break;
            case 5:
                showNotReady("");
                break;
            default:
                showNotReady(null);
        }

    }

    /**
     * Precision Cooking Data loaders
     */
    private int loadCookingStates() {
        // Starting from -1 with a strict comparison keeps the first of equal sizes. For example,
        // sizes 1, 0, 4, 4, 2, 0, 0 return 4 and select index 2, which updateCooktopBurners maps
        // to the center front burner.
        int state = -1;
        selectedStateIndex = -1;
        cookingStates.clear();

        cookingStates.add(PanSetting.parse(selectedJid, "0x5771"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5772"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5773"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5774"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5775"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5776"));
        cookingStates.add(PanSetting.parse(selectedJid, "0x5777"));

        // The loop bound matches the seven entries added above and the seven codes in
        // cookingTypes.
        for (int i = 0; i < 7; ++i) {
            if (state < cookingStates.get(i).size) {
                state = cookingStates.get(i).size;
                selectedStateIndex = i;
            }
        }

        return state;
    }


    private MaterialDialog buildDeviceNotReadyDialog() {
        // The first button opens a web page chosen by the appliance type code, the second goes on
        // to device selection, and the third only closes the dialog.
        final DialogHolder holder = new DialogHolder();
        final CustomViewDialog deviceNotReadyDialog = new CustomViewDialog(getActivity(), CustomViewDialog.bindButtons(
                getLayoutInflater().inflate(R.layout.dialog_precision_cooking_material_popup, null),
                getString(R.string.fragment_oven_closed_loop_cooking_device_not_ready),
                getString(R.string.get_started),
                getString(R.string.browse_foods),
                getString(R.string.back), new DialogButtonListener() {
            @Override
            public void onFirstButton() {
                holder.getDialog().cancel();
                switch (ApplianceRegistry.getInstance().getTypeCode(selectedJid)) {
                    case "11":
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.kitchenbrand.example/connected/precision-cooking/get-started/cooktop")));
                        break;
                    case "07":
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.kitchenbrand.example/connected/precision-cooking/get-started/range")));

                        break;
                    default:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homebrand.example/")));
                        break;
                }
            }

            @Override
            public void onSecondButton() {
                holder.getDialog().cancel();
                buildSelectDeviceDialog().show();

            }

            @Override
            public void onThirdButton() {
                holder.getDialog().cancel();

            }
        }));
        holder.setDialog(deviceNotReadyDialog);
        return holder.getDialog();
    }

    private MaterialDialog buildClosedLoopRequiredDialog() {
        // The same three-button layout as the not-ready dialog, but the first button always opens
        // the default web page.
        final DialogHolder holder = new DialogHolder();
        final CustomViewDialog dialog = new CustomViewDialog(getActivity(), CustomViewDialog.bindButtons(
                getLayoutInflater().inflate(R.layout.dialog_precision_cooking_material_popup, null),
                getString(R.string.fragment_oven_closed_loop_cooking_required),
                getString(R.string.get_started),
                getString(R.string.browse_foods),
                getString(R.string.back), new DialogButtonListener() {
            @Override
            public void onFirstButton() {
                holder.getDialog().cancel();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homebrand.example/")));
            }

            @Override
            public void onSecondButton() {
                holder.getDialog().cancel();
                buildSelectDeviceDialog().show();

            }

            @Override
            public void onThirdButton() {
                holder.getDialog().cancel();

            }
        }));
        holder.setDialog(dialog);

        return holder.getDialog();

    }

    private MaterialDialog buildSelectDeviceDialog() {
        // The first button has no label and does nothing. The other two close the dialog and pass
        // a fixed device name to showNotReady, which then uses that name instead of the pan's
        // typeName.
        final DialogHolder holder = new DialogHolder();
        final CustomViewDialog closedLoopDialog = new CustomViewDialog(getActivity(), CustomViewDialog.bindButtons(
                getLayoutInflater().inflate(R.layout.dialog_precision_cooking_material_popup, null),
                getString(R.string.fragment_oven_closed_loop_cooking_select_device),
                null,
                getString(R.string.precision_probe),
                getString(R.string.hestan_cue_cookware),
                new DialogButtonListener() {
                    @Override
                    public void onFirstButton() {

                    }

                    @Override
                    public void onSecondButton() {
                        holder.getDialog().cancel();

                        showNotReady("Paragon");

                    }

                    @Override
                    public void onThirdButton() {
                        holder.getDialog().cancel();

                        showNotReady("HestanCuePan");


                    }
                }));
        holder.setDialog(closedLoopDialog);

        return holder.getDialog();
    }


    private MaterialDialog buildInvalidDeviceDialog() {
        // One-button dialog with no callback, shown whenever showNotReady cannot identify a usable
        // pan.
        return new LinkifyDialog(getActivity(), R.string.precision_cooking_closed_loop_cooking_device_invalid,
                R.string.popup_button_OK, null);

    }

}
