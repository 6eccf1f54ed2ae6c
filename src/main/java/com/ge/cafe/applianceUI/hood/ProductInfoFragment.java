/*
 * Shows the product details of the hood chosen in HoodMainActivity and offers nickname editing, a
 * software update check and removal of the appliance. populateViews takes the selected id from the
 * host activity, reads the nickname, two identifiers and two version attributes from the
 * ApplianceRegistry singleton, and shows a placeholder string for any missing value. It runs from
 * both onStart and onResume, so the views are filled twice each time the fragment starts. The
 * nickname lives in three places that the methods try to keep equal: the registry, the nickName
 * field and the nickname text view. The nickname and update paths pass this fragment to the
 * activity as the ActionListener, and its onFinish puts the cached nickname back on screen.
 */
package com.ge.cafe.applianceUI.hood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ButtonDialog;
import com.ge.cafe.ViewUtility.ConfirmDialog;
import com.ge.cafe.applianceUI.ActionListener;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.ota.OtaUpdater;
import com.ge.commonframework.systemUtility.UnitConverter;

/**
 * Hood Product Info Fragment.
 */
public class ProductInfoFragment extends ScreenTrackingFragment implements ActionListener {

    //Members
    private String nickName;

    /**
     * Loaded by the generated binding; populateViews upper-cases it to make the default nickname.
     */
    @BindString(R.string.label_hood)
    String hood;
    /**
     * Placeholder shown in place of any null or empty value.
     */
    @BindString(R.string.fragment_dishwasher_product_info_undefined)
    String undefinedMessage;

    @BindView(R.id.appliance_text_view)
    TextView productNameTextView;
    @BindView(R.id.nick_name_text_view)
    TextView nickNameTextView;
    @BindView(R.id.model_number_text_view)
    TextView modelNumberTextView;
    @BindView(R.id.serial_number_text_view)
    TextView serialNumberTextView;
    @BindView(R.id.software_version_text_view)
    TextView softwareVersionTextView;
    @BindView(R.id.wifi_version_text_view)
    TextView wiFiNumberTextView;

    /**
     * Set in onCreateView and released in onDestroyView; it stays null if no view was ever
     * created.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_info, container, false);
        // Every view field below is filled by this call. It throws if the layout lacks one of the
        // required ids, so it must come before any field access.
        unbinder = ButterKnife.bind(this, view);

        // The product name comes from a fixed resource and is not read from the registry.
        productNameTextView.setText(R.string.ge_hood);

        return view;
    }

    /**
     * populateViews runs before super.onResume(), so the views are filled by the time the
     * superclass call is made.
     */
    @Override
    public void onResume() {
        populateViews();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the view fields are null, so no view may be touched once this runs.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    private void populateViews() {
        // The object getActivity() returns must be a HoodMainActivity, or this cast throws
        // ClassCastException.
        String applianceId = ((HoodMainActivity) getActivity()).getSelectedJid();

        ApplianceRegistry applianceRegistry = ApplianceRegistry.getInstance();

        // A null or empty nickname is replaced by the upper-cased hood label and written back, so
        // later reads of the registry find a value. toUpperCase uses the default locale.
        nickName = applianceRegistry.getApplianceType(applianceId);
        if (nickName == null || nickName.isEmpty()) {
            nickName = hood.toUpperCase();
            applianceRegistry.setApplianceType(applianceId, nickName);
        }
        nickNameTextView.setText(nickName);

        // Each identifier falls back to undefinedMessage when the registry returns null or an
        // empty string.
        String modelNumber = applianceRegistry.getSerialNumber(applianceId);
        if (modelNumber == null || modelNumber.isEmpty())
            modelNumber = undefinedMessage;
        modelNumberTextView.setText(modelNumber);

        String serialNumber = applianceRegistry.getModelNumber(applianceId);
        if (serialNumber == null || serialNumber.isEmpty())
            serialNumber = undefinedMessage;
        serialNumberTextView.setText(serialNumber);

        // UnitConverter formats the raw attribute with a dot separator. A null or empty result
        // shows the placeholder instead.
        String softwareVersion = applianceRegistry.getAttribute(applianceId, "0x0103");
        String formattedSoftwareVersion = UnitConverter.toDecimalList(softwareVersion, ".");
        if (formattedSoftwareVersion == null || formattedSoftwareVersion.isEmpty()) {
            formattedSoftwareVersion = undefinedMessage;
        } else {
            // drop the trailing separator
            formattedSoftwareVersion = formattedSoftwareVersion.substring(0, formattedSoftwareVersion.length() - 1);
        }
        softwareVersionTextView.setText(formattedSoftwareVersion);



        // The second version view follows the same steps, using a different attribute key.
        String wiFiVersion = applianceRegistry.getAttribute(applianceId, "0x0100");
        String formattedWiFiVersion = UnitConverter.toDecimalList(wiFiVersion, ".");
        if (formattedWiFiVersion == null || formattedWiFiVersion.isEmpty()) {
            formattedWiFiVersion = undefinedMessage;
        } else {
            formattedWiFiVersion = formattedWiFiVersion.substring(0, formattedWiFiVersion.length() - 1);
        }
        wiFiNumberTextView.setText(formattedWiFiVersion);
    }

    @OnClick(R.id.btn_edit_nickname)
    void onEditNicknameButtonClicked() {
        // The confirm dialog takes resource ids for its title and button texts, the current
        // nickName, and an input callback that runs with the text the user entered.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                R.string.popup_edit_nickname,
                R.string.blank,
                20,
                0,
                R.string.popup_button_OK,
                R.string.select_appliance_hood,
                nickName,
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        // The new text is shown at once, and the activity receives it together
                        // with this fragment as the callback. The nickName field keeps its old
                        // value here. onStart later copies the text view into both the field and
                        // the registry.
                        final String newNickname = String.valueOf(charSequence);
                        nickNameTextView.setText(newNickname);
                        ((HoodMainActivity) getActivity()).changeNickname(newNickname, ProductInfoFragment.this);
                    }
                });

        confirmDialog.show();
    }

    @OnClick(R.id.btn_software_update)
    void onSoftwareUpdateButtonClicked() {
        // Any earlier update state is cleared before a new check starts.
        OtaUpdater.getInstance().clearUpdateState();
        ((HoodMainActivity) getActivity()).startOtaCheck((ActionListener) this);
    }

    @OnClick(R.id.btn_remove_appliance)
    void onRemoveApplianceButtonClicked() {
        // Only onPositive is overridden, so no code of this fragment runs for the no button.
        ButtonDialog buttonDialog = new ButtonDialog(getActivity(),
                R.string.remove_hood_title,
                R.string.remove_hood_content,
                R.string.popup_remove_yes,
                R.string.popup_remove_no,
                new MaterialDialog.ButtonCallback(){
                    // removeAppliance runs only from this dialog callback.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ((HoodMainActivity) getActivity()).removeAppliance();
                    }
                });
        buttonDialog.show();
    }

    @Override
    public void onStart() {
        // The same name is the fragment's lifecycle start, which must reach the superclass.
        super.onStart();
        // populateViews has just refilled the text view from the registry. The nickname read back
        // below is therefore the registry value or the default label, and writing it to the
        // registry and to nickName keeps all three copies equal.
        populateViews();

        String applianceId = ((HoodMainActivity) getActivity()).getSelectedJid();

        String newNickName = nickNameTextView.getText().toString();

        ApplianceRegistry applianceRegistry = ApplianceRegistry.getInstance();
        applianceRegistry.setApplianceType(applianceId, newNickName);
        nickName = newNickName;
    }

    @Override
    public void onFinish() {
        // Restores the cached nickName to the text view, replacing any text set since the field
        // was last written.
        nickNameTextView.setText(nickName);
    }
}
