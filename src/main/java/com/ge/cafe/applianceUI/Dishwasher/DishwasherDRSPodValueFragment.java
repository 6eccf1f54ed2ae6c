/*
 * Lets the user pick a replenishment level from the preferences of the "DishwasherPods" slot in
 * the DRSInformation passed as arguments. onCreateView fills a number picker with those preference
 * strings and preselects the argument level. Each change re-parses the selected string into
 * replenishmentLevel. Save replaces this screen with a new DishwasherDRSFragment carrying the slot
 * information and the chosen level, and that fragment posts the level.
 */
package com.ge.cafe.applianceUI.Dishwasher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.StyledNumberPicker;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.https.jsonstructure.drs.DRSInformation;
import com.ge.commonframework.https.jsonstructure.drs.DRSSlot;

import java.util.ArrayList;

public class DishwasherDRSPodValueFragment extends ScreenTrackingFragment {
    /**
     * Starts from the argument, is normalised to a listed preference, and follows the picker
     * afterwards.
     */
    private int replenishmentLevel = 0;
    private String[] podValues = null;
    private Unbinder unbinder = null;

    @BindView(R.id.dishwasher_pod_picker)
    StyledNumberPicker podPicker;

    private DRSInformation drsInformation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dishwasher_drs_pod_value, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The picker index of the argument level. It stays 0 when no preference matches, so the
        // first preference is selected: with preferences "4", "6", "8", level 6 gives index 1, and
        // level 5 gives index 0 and level 4.
        int currentValue = 0;
        try {
            Bundle bundle = getArguments();
            replenishmentLevel = bundle.getInt("replenishmentLevel");
            drsInformation = bundle.getParcelable("podInformation");
            ArrayList<String> podList = null;
            // Without a "DishwasherPods" slot, podList stays null and size() throws. That
            // exception, like a non-numeric preference, lands in the catch below.
            for (DRSSlot slot : drsInformation.slots) {
                if ("DishwasherPods".equals(slot.slotID)) {
                    podList = new ArrayList<String>(slot.slotPreferences);
                    break;
                }
            }
            podValues = new String[podList.size()];
            currentValue = 0;
            for (int i = 0; i < podValues.length; i++) {
                podValues[i] = podList.get(i);
                if (Integer.parseInt(podList.get(i)) == replenishmentLevel) {
                    currentValue = i;
                }
            }
            if (podValues.length > 0) {
                replenishmentLevel = Integer.parseInt(podValues[currentValue]);
            }
        } catch (Exception e) {
            replenishmentLevel = 0;
            podValues = new String[1];
        }

        podPicker.setMinValue(0);
        // The picker's values 0 to length − 1 are indexes into podValues, not levels.
        podPicker.setMaxValue(podValues.length - 1);
        podPicker.setDisplayedValues(podValues);
        podPicker.setValue(currentValue);
        podPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectPodValue(newVal);
            }
        });
        getActivity().setTitle(getString(R.string.build_navigation_drs));
        return view;
    }

    private void selectPodValue(int index) {

        // Converts the chosen index back to its level, for example index 2 of "4", "6", "8" gives
        // 8.
        replenishmentLevel = Integer.parseInt(podValues[index]);

    }

    @OnClick(R.id.button_drs_pod_save)
    public void onPodSaveButtonClicked() {
        Fragment fragment = new DishwasherDRSFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("podInformation", drsInformation);
        bundle.putInt("replenishmentLevel", replenishmentLevel);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }


    /**
     * Replaces content_frame without a back stack entry.
     */
    public void showFragment(Fragment fragment){

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

    }


    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    @OnClick(R.id.button_drs_pod_save)
    public void onClickButtonDrsPodSave() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
