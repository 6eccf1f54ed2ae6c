/*
 * Shows a dashboard for one appliance, chosen by the "SelectedJid" intent extra. Attributes for
 * that appliance are read from ApplianceRegistry, decoded by StatusDecoder, and written into the
 * status rows; the hot water and ice maker rows are shown or hidden as the data requires. An XMPP
 * listener, registered in onResume and removed in onPause, calls refresh when a cache or publish
 * message arrives, and then may start an OTA check. Each OTA callback maps to an event key for
 * showEventDialog, which runs on the UI thread and keeps at most one dialog per dialog field.
 * finishUpdate and onDestroy dismiss these dialogs and unregister the OTA listener. Tapping a row
 * replaces the content frame with a detail fragment.
 */
package com.ge.cafe.applianceUI.Fridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.ViewUtility.SpinningCircleView;
import com.ge.cafe.appliance.StatusDecoder;
import com.ge.cafe.appliance.model.FlagInfo;
import com.ge.cafe.appliance.model.KCupStatus;
import com.ge.cafe.appliance.model.ProductInfo;
import com.ge.cafe.appliance.model.StringPair;
import com.ge.cafe.appliance.model.TextValue;
import com.ge.cafe.appliance.model.Dimensions;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaCallback;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.AppForegroundMonitor;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;

/**
 * Its views are bound in onCreateView and filled by refresh, so refresh must not run before
 * onCreateView has returned.
 */
public class FridgeMainFragment extends ScreenTrackingFragment {

    /**
     * This field is static, so its value is shared by every instance. The OTA updating callbacks
     * set it to true, and finishUpdate sets it from its first argument, which every shown call
     * passes as false.
     */
    public static boolean isUpdating = false;

    private TextView hotWaterScheduleStatus = null;
    private TextView iceMakerStatus = null;
    private TextView waterFilterStatus = null;
    private TextView doorStatus = null;
    private TextView refrigeratorTempStatus = null;
    private TextView freezerTempStatus = null;
    private RelativeLayout hotWaterLayout = null;
    private View hotWaterScheduleLayout = null;

    private View noScheduleImage = null;
    private TextView hotWaterStatus = null;
    private TextView hotWaterTemp = null;
    private SpinningCircleView hotWaterCircle = null;

    private View iceMakerLayout = null;

    private RelativeLayout progressArea;
    private ImageView doorStatusImage;
    private LinearLayout mainContainer;


    private ButtonDialog availableDialog;
    private LinkifyDialog errorDialog;
    private LinkifyDialog mandatoryDialog;
    private ActivityDialog progressDialog;
    /**
     * The field stays empty until onCreateView reads the intent extra. It is the key for every
     * registry lookup and attribute write here.
     */
    private String applianceJid = "";

    /**
     * Roster updates are ignored. Only data responses can change what the dashboard shows.
     */
    private XmppListener xmppListener = new XmppListener() {

        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> arrayList) {

        }

        @Override
        public void onReceivedData(XmppDataResponse xmppDataResponse) {
            // A response counts when its URI contains "cache" or its method is "publish" in any
            // letter case. refresh(true) hides the spinner because data has now arrived.
            // refreshIfIdle then starts an OTA check only if no update dialog is held.
            if (xmppDataResponse.getUri().contains("cache") || xmppDataResponse.getMethod().toLowerCase().equals("publish")) {
                refresh(true);
                refreshIfIdle();
            }
        }
    };


    /**
     * Each callback turns an OTA event into a key for showEventDialog. The forced update and
     * no-update callbacks do nothing.
     */
    private OtaCallback updateListener = new OtaCallback() {
        @Override
        public void onAcmUpdateAvailable()
        {
            showEventDialog("start");
        }

        @Override
        public void onAppUpdateAvailable()
        {
            showEventDialog("startApp");
        }

        @Override
        public void onAppImageFail(){
            showEventDialog("imageError");
        }

        @Override
        public void onAcmUpdating()
        {
            showEventDialog("acmDoing");
            isUpdating = true;
        }

        @Override
        public void onAppUpdating()
        {
            showEventDialog("appDoing");
            isUpdating = true;
        }

        @Override
        public void onAcmSuccess()
        {
            showEventDialog("done");
        }

        @Override
        public void onAcmFail()
        {
            // A failed ACM update shows a dialog only while the app is in the foreground.
            // Otherwise nothing is shown and no dialog field is set.
            if (AppForegroundMonitor.getInstance().isForeground())
                showEventDialog("acmError");
        }

        @Override
        public void onAppSuccess()
        {
            showEventDialog("done");
        }

        @Override
        public void onAppWritingFail() {showEventDialog("writingError");}

        @Override
        public void onAcmForcedUpdate()
        {
        }

        @Override
        public void onAppNoUpdate() {
        }
    };


    /**
     * Binds the views and wires the row click handlers. It then clears this appliance's stored
     * attributes and asks for a fresh cache, so stale values are not shown while the reply is on
     * its way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The appliance id comes from the host activity's intent, so every fragment that reads the
        // same extra refers to the same appliance.
        Intent it = getActivity().getIntent();
        applianceJid = it.getStringExtra("SelectedJid");

        getActivity().setTitle(ApplianceRegistry.getInstance().getApplianceType(applianceJid));


        View rootView = inflater.inflate(R.layout.fragment_fridge_main, container, false);

        mainContainer = (LinearLayout) rootView.findViewById(R.id.fridge_main_container);
        progressArea = (RelativeLayout) rootView.findViewById(R.id.progressArea);

        hotWaterScheduleStatus = (TextView) rootView.findViewById(R.id.statusHotWaterSchedule);
        iceMakerStatus         = (TextView) rootView.findViewById(R.id.statusIceMaker);
        waterFilterStatus      = (TextView) rootView.findViewById(R.id.statusWaterFilter);
        doorStatus             = (TextView) rootView.findViewById(R.id.statusDoor);
        refrigeratorTempStatus = (TextView) rootView.findViewById(R.id.statusTempRefrigerator);
        freezerTempStatus      = (TextView) rootView.findViewById(R.id.statusTempFreezer);
        hotWaterLayout         = (RelativeLayout) rootView.findViewById(R.id.layoutHotWater);
        hotWaterScheduleLayout = rootView.findViewById(R.id.layoutHotWaterSchedule);
        doorStatusImage        = (ImageView) rootView.findViewById(R.id.imgStatusDoor);


        hotWaterCircle = (SpinningCircleView) rootView.findViewById(R.id.hotwater_circle);
        // The hot water circle is drawn in the dashboard "on" color, with its translucent variant
        // as the background ring.
        int color = (int) getResources().getColor(R.color.dashboard_appliance_on);
        hotWaterCircle.setCirclePaint(color);
        int colorOpac = (int) getResources().getColor(R.color.dashboard_appliance_on_opcacity);
        hotWaterCircle.setCircleBackPaint(colorOpac);

        noScheduleImage = rootView.findViewById(R.id.image_hotwater_no_schedule);
        hotWaterStatus = (TextView) rootView.findViewById(R.id.hotwater_status);
        hotWaterTemp = (TextView) rootView.findViewById(R.id.text_hotwater_temp);

        RelativeLayout layoutHotWater = (RelativeLayout) rootView.findViewById(R.id.layoutHotWater);
        layoutHotWater.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {

                // The 0x1010 attribute is decoded fresh on each tap. When its brand is PRESENT or
                // NOT_PRESENT, a yes/no dialog is shown; any other brand opens the hot water
                // screen.
                KCupStatus kCupStatus = (KCupStatus)StatusDecoder.decode(applianceJid, "0x1010");

                if (kCupStatus.brand.equals(KCupStatus.PRESENT) || kCupStatus.brand.equals(KCupStatus.NOT_PRESENT)) {
                    new ButtonDialog(getActivity(), R.string.frgment_fridge_main_kcup,R.string.popup_button_YES, R.string.popup_button_NO, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            // Choosing Yes writes 190 to attribute 0x1011, formatted by "%02x" as
                            // the two hex digits "be". Choosing No writes nothing.
                            int targetTemperature = 190;
                            ApplianceRegistry.getInstance().setApplianceAttribute(applianceJid, "0x1011", String.format("%02x", targetTemperature));
                        }
                        @Override
                        public void onNegative(MaterialDialog materialDialog) {
                        }
                    }).show();
                }
                else {
                   showFragment(new FridgeHotWaterFragment());
                }
            }
        });

        RelativeLayout layoutHotWaterSchedule = (RelativeLayout) rootView.findViewById(R.id.layoutHotWaterSchedule);
        layoutHotWaterSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new FridgeHotWaterScheduleFragment());
            }
        });

        iceMakerLayout = (RelativeLayout) rootView.findViewById(R.id.layoutIceMaker);
        iceMakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new FridgeIceMakerFragment());
            }
        });

        RelativeLayout layoutWaterFilter = (RelativeLayout) rootView.findViewById(R.id.layoutWaterFilter);
        layoutWaterFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new WaterFilterFragment());
            }
        });

        RelativeLayout layoutTemp = (RelativeLayout) rootView.findViewById(R.id.layoutTemp);
        layoutTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temperature screen opens only when refresh has put real temperature data in
                // the row. refresh writes the dash placeholder when both decoded values are -1234.
                if(!refrigeratorTempStatus.getText().equals(StatusDecoder.statusDash)) {
                    showFragment(new FridgeTemperatureFragment());
                }
            }
        });

        // Stored attributes are cleared before the cache request. Until the reply reaches the
        // listener, refresh therefore decodes empty registry data.
        ApplianceRegistry.getInstance().clearAttributes(applianceJid);
        XmppManager.getInstance().requestCache(applianceJid);


        return rootView;
    }

    /**
     * Sets the hamburger navigation and registers both listeners. It then asks for the cache if
     * XMPP is connected and redraws from stored data; refresh(false) keeps the progress area
     * visible until a listener refresh hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();

        // The host activity must be an ApplianceMainActivity for this cast. updateHotWaterLabel
        // also casts it to FridgeMainActivity, so the host must satisfy both casts.
        ApplianceMainActivity applianceMainActivity = ((ApplianceMainActivity) activity);

        applianceMainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        applianceMainActivity.toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);

        XmppManager.getInstance().addListener(xmppListener);
        OtaUpdater.getInstance().setCallback(updateListener);

        if(XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().requestCache(applianceJid);
        }

        refresh(false);
    }

    /**
     * Only the available, error and progress dialog fields are checked. A held mandatory dialog
     * does not stop a new OTA check.
     */
    private void refreshIfIdle() {
        if(availableDialog == null && errorDialog == null && progressDialog == null) {
            fetchApplianceData();
        }
    }


    /**
     * The id is read again from the intent rather than from the field; both come from the same
     * extra.
     */
    private void fetchApplianceData(){
        Intent it = getActivity().getIntent();
        String id = it.getStringExtra("SelectedJid");
        OtaUpdater.getInstance().start(id);
    }

    /**
     * hideSpinner is true only on the listener path. The call from onResume leaves the progress
     * area as it is.
     */
    public void refresh(boolean hideSpinner){
        if(hideSpinner) {
            progressArea.setVisibility(View.GONE);
        }


        ApplianceRegistry registry = ApplianceRegistry.getInstance();

        // Raw attribute strings are fetched by key, and decodeByType then turns each into the
        // model type cast on the lines below.
        String hotWater = registry.getAttribute(applianceJid, "0x1010");
        String hwSchedule = registry.getAttribute(applianceJid, "0x1009");
        String waterFilter= registry.getAttribute(applianceJid, "0x1016");
        String iceMaker = registry.getAttribute(applianceJid, "0x1007");
        String tempSettings = registry.getAttribute(applianceJid, "0x1005");

        updateHotWaterStatus(hotWater);

        FlagInfo iceFlagInfo = ( FlagInfo ) StatusDecoder.decodeByType( "0x1007", iceMaker );
        TextValue hotWaterScheduleTextValue = ( TextValue ) StatusDecoder.decodeByType( "0x1009", hwSchedule );
        ProductInfo waterFilterProductInfo = ( ProductInfo ) StatusDecoder.decodeByType( "0x1016", waterFilter );
        Dimensions tempDimensions = ( Dimensions ) StatusDecoder.decodeByType( "0x1005", tempSettings );
        // The 0x100a attribute is decoded through the appliance id rather than from a fetched
        // string. The ice maker row is hidden only when both halves of the pair equal
        // fridgeNotApplicable.
        StringPair doorPair = (StringPair) StatusDecoder.decode(applianceJid, "0x100a");
        if(doorPair.first.equals(StatusDecoder.fridgeNotApplicable) && doorPair.second.equals(StatusDecoder.fridgeNotApplicable)){
            iceMakerLayout.setVisibility(View.GONE);
        }
        else{
            iceMakerLayout.setVisibility(View.VISIBLE);
        }

        iceMakerStatus.setText( iceFlagInfo.note );
        waterFilterStatus.setText( hotWaterScheduleTextValue.value);
        setDoorStatus(waterFilterProductInfo.firmware);


        // -1234 for both values means no temperature data
        if(tempDimensions.width == -1234 && tempDimensions.height == -1234) {
            refrigeratorTempStatus.setText(StatusDecoder.statusDash);
            freezerTempStatus.setText(StatusDecoder.statusDash);
        }
        else{
            // "01" in 0x0007 selects Celsius display
            if(ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0007").equals("01")){
                // width feeds the refrigerator row and height feeds the freezer row. Values are
                // converted to Celsius only for display; otherwise they are shown as Fahrenheit.
                refrigeratorTempStatus.setText(UnitConverter.fahrenheitToCelsius(tempDimensions.width) + " °C");
                freezerTempStatus.setText(UnitConverter.fahrenheitToCelsius(tempDimensions.height) + " °C");
            }
            else{
                refrigeratorTempStatus.setText(tempDimensions.width + " °F"); // fridge
                freezerTempStatus.setText(tempDimensions.height + " °F"); // freezer
            }
        }
    }

    /**
     * If the decoded status name equals fridgeNotApplicable, both hot water rows are hidden and
     * the container background is made transparent. Otherwise both rows are shown and their label
     * and details are refreshed.
     */
    private void updateHotWaterStatus(String hotWaterStatusAttribute) {
        KCupStatus status = (KCupStatus) StatusDecoder.decodeByType( "0x1010", hotWaterStatusAttribute );
        String statusName = status.name;

        if (StatusDecoder.fridgeNotApplicable.equals(statusName)) {
            // Hide hot water layouts if the hot water status is not applicable.
            hotWaterLayout.setVisibility(View.GONE);
            hotWaterScheduleLayout.setVisibility(View.GONE);
            mainContainer.setBackgroundResource(android.R.color.transparent);
        } else {
            hotWaterLayout.setVisibility(View.VISIBLE);
            hotWaterScheduleLayout.setVisibility(View.VISIBLE);
            updateHotWaterLabel();
            updateHotWaterDetails(status);
        }
    }

    /**
     * Reads the schedule state from the host activity. The dash is shown until the schedules are
     * loaded; after that, "Off" is shown only when both the primary and secondary schedules are
     * null, and "On" otherwise.
     */
    private void updateHotWaterLabel() {
        if (((FridgeMainActivity)getActivity()).scheduleLoaded) {
            if (((FridgeMainActivity)getActivity()).primarySchedule == null && ((FridgeMainActivity)getActivity()).secondarySchedule == null) {
                hotWaterScheduleStatus.setText("Off");
            } else {
                hotWaterScheduleStatus.setText("On");
            }
        }
        else {
            hotWaterScheduleStatus.setText(StatusDecoder.statusDash);
        }
    }

    /**
     * The image, status text and temperature text are hidden first, so each status shows only its
     * own views. A status name other than the three handled here leaves all three hidden and the
     * circle unchanged.
     */
    private void updateHotWaterDetails(KCupStatus status) {
        String statusName = status.name;

        noScheduleImage.setVisibility(View.GONE);
        hotWaterStatus.setVisibility(View.GONE);
        hotWaterTemp.setVisibility(View.GONE);

        if (statusName.equalsIgnoreCase(StatusDecoder.fridgeNotHeating)) {
            noScheduleImage.setVisibility(View.VISIBLE);
            hotWaterStatus.setVisibility(View.VISIBLE);
            hotWaterCircle.showNotHeating();

        } else if (statusName.equalsIgnoreCase(StatusDecoder.fridgeHeating)) {
            // The temperature comes from the status size field, formatted in the scale stored in
            // attribute 0x0007.
            String scale = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0007");
            hotWaterTemp.setText(UnitConverter.formatTemperature(scale, status.size));
            hotWaterTemp.setVisibility(View.VISIBLE);
            hotWaterCircle.showHeating();
        } else if (statusName.equalsIgnoreCase(StatusDecoder.fridgeReady)) {
            hotWaterTemp.setText(getString(R.string.status_ready));
            hotWaterTemp.setVisibility(View.VISIBLE);
            hotWaterCircle.showReady();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // This removes the XMPP listener added in onResume(). The OTA callback is released separately in
        // onDestroy().
        XmppManager.getInstance().removeListener(xmppListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The current fragment is replaced in content_frame and the transaction is added to the back
     * stack, so Back returns to this dashboard.
     */
    public void showFragment(Fragment fragment) {

        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack((String) null)
                .commit();
    }


    /**
     * Matches the event key case-insensitively. Each branch creates its dialog only when the
     * matching field is null, so a repeated event never stacks a second dialog. "start" and
     * "startApp" share availableDialog, so the first of them to arrive is the one shown. Any key
     * not matched here, including "done", falls to the last branch and shows the completion dialog
     * through errorDialog.
     */
    public void showEventDialog(final String event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(event.equalsIgnoreCase("start"))
                    {
                        if(availableDialog == null) {

                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // Dismissing first clears availableDialog, so refreshIfIdle
                                    // can start an OTA check again later and a new availability
                                    // event can show a dialog.
                                    dismissPopups();
                                    OtaUpdater.getInstance().beginAcmUpdate();
                                }
                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    dismissPopups();
                                    // Choosing Later dismisses the dialog and snoozes the update
                                    // rather than starting it.
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });

                            availableDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("mandatory"))
                    {
                        if(mandatoryDialog == null) {

                            // This dialog is given no button callback, so its button starts
                            // nothing here. The field is cleared only by dismissPopups or by the
                            // catch block.
                            mandatoryDialog = new LinkifyDialog(getActivity(), R.string.popup_available, R.string.popup_available_contents,R.string.popup_button_apply, null);
                            mandatoryDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("startApp"))
                    {
                        if(availableDialog == null) {

                            availableDialog = new ButtonDialog(getActivity(), R.string.popup_available, R.string.popup_available_appliance_contents,R.string.popup_button_apply, R.string.popup_button_later, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    dismissPopups();
                                    OtaUpdater.getInstance().beginAppUpdate();
                                }
                                @Override
                                public void onNegative(MaterialDialog materialDialog) {

                                    dismissPopups();
                                    OtaUpdater.getInstance().snoozeUpdate();
                                }
                            });

                            availableDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("acmError"))
                    {
                        if(errorDialog == null) {
                            // A failure replaces any update progress dialog before the error
                            // dialog opens.
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_acm_error_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // OK on an ACM error resets only the ACM status, with no
                                    // snooze.
                                    finishUpdate(false, true, false, false);
                                }
                            });
                            errorDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("imageError"))
                    {
                        if(errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // OK on an image or writing error resets the app status and
                                    // snoozes the update.
                                    finishUpdate(false, false, true,true);
                                }
                            });
                            errorDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("writingError"))
                    {
                        if(errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_fail, R.string.popup_fail_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    finishUpdate(false, false, true,true);
                                }
                            });
                            errorDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("acmDoing"))
                    {
                        if(progressDialog == null) {

                            // The progress dialog stays until an error or completion branch
                            // dismisses it, or onDestroy does.
                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_acm_updating_contents));
                            progressDialog.show();
                        }
                    }
                    else if(event.equalsIgnoreCase("appDoing"))
                    {
                        if(progressDialog == null) {

                            progressDialog = new ActivityDialog(getActivity(), getActivity().getString(R.string.popup_updating), getActivity().getString(R.string.popup_app_updating_contents));
                            progressDialog.show();
                        }
                    }
                    else {
                        if (errorDialog == null) {
                            dismissProgressDialog();
                            errorDialog = new LinkifyDialog(getActivity(), R.string.popup_done, R.string.popup_done_contents, R.string.popup_button_OK, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // OK on completion resets both the ACM and app statuses, with
                                    // no snooze.
                                    finishUpdate(false, true, true, false);
                                }
                            });
                            errorDialog.show();
                        }
                    }

                }catch (Exception ex) {
                    // A dialog that failed to show is not on screen, so its field is cleared.
                    if(event.equalsIgnoreCase("start") || event.equalsIgnoreCase("startApp")) {
                        availableDialog = null;
                    }
                    else if(event.equalsIgnoreCase("mandatory")) {
                        mandatoryDialog = null;
                    }
                    else if(event.equalsIgnoreCase("acmDoing") || event.equalsIgnoreCase("appDoing")) {
                        progressDialog = null;
                    }
                    else {
                        errorDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Handles only the available and mandatory dialogs. The error and progress dialogs have their
     * own dismiss methods.
     */
    public void dismissPopups() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }
        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }

    /**
     * Dismisses the same two dialogs as dismissPopups and leaves the error and progress dialogs
     * alone.
     */
    public void dismissAllPopups() {
        if (availableDialog != null) {
            availableDialog.dismiss();
            availableDialog = null;
        }
        if (mandatoryDialog != null) {
            mandatoryDialog.dismiss();
            mandatoryDialog = null;
        }
    }
    /**
     * Nulling the field after dismiss lets a later updating event create a new progress dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Dismisses every dialog this fragment holds and unregisters the OTA listener. The XMPP
     * listener has already been removed in onPause.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        dismissPopups();
        dismissErrorDialog();
        dismissProgressDialog();
        OtaUpdater.getInstance().unregisterListener();
    }

    /**
     * The OTA listener is unregistered first, and the statuses are then reset as the flags ask. If
     * XMPP is connected, a roster update is requested; the error dialog whose button called this
     * is dismissed last.
     */
    private void finishUpdate(boolean isUpdating, boolean resetAcmStatus, boolean resetAppStatus, boolean snooze) {
        OtaUpdater.getInstance().unregisterListener();

        this.isUpdating = isUpdating;
        if(resetAcmStatus)
            ApplianceRegistry.getInstance().setAcmStatus(applianceJid, "");
        if(resetAppStatus)
            ApplianceRegistry.getInstance().setAppStatus(applianceJid, "");
        if(snooze)
            OtaUpdater.getInstance().snoozeUpdate();

        if(XmppManager.getInstance().isConnected()) {
            XmppManager.getInstance().updateRoster();
        }

        dismissErrorDialog();
    }

    /**
     * The text is shown as given. Any text that contains "OPEN" after upper-casing, for example
     * "Door open", shows the icon in the "on" color. Otherwise the icon is made invisible rather
     * than gone, so it keeps its layout space, and the text uses the primary font color.
     */
    private void setDoorStatus(String firmware) {
        doorStatus.setText(firmware);
        if (firmware.toUpperCase().contains("OPEN")) {
            doorStatusImage.setVisibility(View.VISIBLE);
            int color = (int) getResources().getColor(R.color.dashboard_appliance_on);
            doorStatus.setTextColor(color);
        }
        else {
            doorStatusImage.setVisibility(View.INVISIBLE);
            int color = (int) getResources().getColor(R.color.dashboard_primary_font);
            doorStatus.setTextColor(color);
        }
    }
}
