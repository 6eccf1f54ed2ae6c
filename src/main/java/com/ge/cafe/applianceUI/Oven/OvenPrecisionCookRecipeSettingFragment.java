/*
 * Shows the target temperature and cook time for a precision-cook recipe, and lets the user tune
 * them with a doneness slider and a thickness slider. The CookingConfiguration list passed to
 * newInstance drives all of it: its first entry and that entry's first ThicknessTarget give the
 * defaults. Each slider listener looks up a configuration by doneness name, then a ThicknessTarget
 * by thickness range. The chosen values sit in targetTemperature and targetCookTime, and the
 * favorite and start buttons pass them on. onAttach runs before onCreateView and sets
 * applianceJid, which onCreateView needs to look up the temperature unit.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.recipe.CookingConfiguration;
import com.ge.cafe.recipe.ThicknessTarget;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;

public class OvenPrecisionCookRecipeSettingFragment extends ScreenTrackingFragment
{
    //region Members

    private ArrayList<CookingConfiguration> cookingConfigurations;
    private OvenPrecisionCookRecipeListFragment.UiDelegate uiDelegate;
    private String foodType = "";

    private Unbinder unbinder = null;

    @BindView(R.id.precision_cooking_thickness_value)
    TextView currentThicknessView;

    @BindView(R.id.precision_cooking_cook_time)
    TextView targetCookingTimeView;

    @BindView(R.id.precision_cooking_doness_value)
    TextView currentDonenessView;

    @BindView(R.id.precision_cooking_target_temperature)
    TextView targetCookingTemperatureView;

    @BindView(R.id.precision_cooking_doness_title)
    View donessTitleView;

    @BindView(R.id.precision_cooking_thickness_title)
    View thicknessTitleView;

    @BindView(R.id.thickness_slider)
    SeekBar thicknessSlider;

    @BindView(R.id.doness_slider)
    SeekBar donessSlider;

    /**
     * Taken from the activity intent extra "SelectedJid" in onAttach.
     */
    private String applianceJid = "";
    /**
     * State driven by the sliders: selectedThickness is in inches, in quarter-inch steps,
     * targetCookTime is in minutes, and targetTemperature is the chosen configuration's
     * setTemperature.
     */
    private String selectedDoneness = "";
    private double selectedThickness;
    private String thicknessUnit = "";
    private String temperatureUnit = "";
    private int targetCookTime;
    private int targetTemperature;

    //endregion

    //region Constructors & Parameter Binder

    public static OvenPrecisionCookRecipeSettingFragment newInstance(ArrayList<CookingConfiguration>
                                                                             cookingConfiguration, String foodType)
    {

        // The arguments keep the list and food type across fragment recreation; onCreateView reads
        // them back under the same keys.
        OvenPrecisionCookRecipeSettingFragment fragment = new OvenPrecisionCookRecipeSettingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_selected_cooking_configuration", cookingConfiguration);
        args.putString("key_selected_food_type", foodType);
        fragment.setArguments(args);
        return fragment;
    }

    public OvenPrecisionCookRecipeSettingFragment()
    {
        // Required empty public constructor
    }

    //endregion

    //region Life Cycle Callback

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_oven_precision_cooking_recipe_setting, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (null != getArguments())
        {
            if (getArguments().containsKey("key_selected_cooking_configuration"))
            {
                cookingConfigurations = getArguments().getParcelableArrayList("key_selected_cooking_configuration");
            }
            if (getArguments().containsKey("key_selected_food_type"))
            {
                foodType = getArguments().getString("key_selected_food_type");
            }
        }


        thicknessUnit = getString(R.string.precision_cooking_recipe_thickness_inch);

        //get default temp and cook time
        CookingConfiguration defaultConfiguration = cookingConfigurations.get(0);

        setTargetTemperature(defaultConfiguration);
        // The value returned for this appliance is the unit argument for every temperature shown
        // here, including later doneness changes.
        temperatureUnit = ApplianceRegistry.getInstance().getAttribute(applianceJid, "0x0007");
        String temperature = UnitConverter.formatTemperature(temperatureUnit, defaultConfiguration.setTemperature);
        targetCookingTemperatureView.setText(temperature);

        //start with the time of the first thickness target
        setCookTime(defaultConfiguration.targetTimes.get(0));
        showCookTime(defaultConfiguration.targetTimes.get(0));

        // Both bounds at -1 mean the recipe has no thickness choice, so the slider and its labels
        // are hidden and selectedThickness stays at 0.0.
        if (defaultConfiguration.minThickness == -1 && defaultConfiguration.maxThickness == -1)
        {
            //hide thickness option
            thicknessSlider.setVisibility(View.GONE);
            currentThicknessView.setVisibility(View.GONE);
            thicknessTitleView.setVisibility(View.GONE);
        }
        else
        {
            //one slider step per quarter inch up to the maximum thickness
            int stepSize = (int) (defaultConfiguration.maxThickness / 0.25);
            // Progress p stands for (p + 1) quarter inches. For maxThickness 2.0, stepSize is 8
            // and max is 7, so progress 0 shows 0.25 and progress 7 shows 2.0. The cast truncates,
            // so 1.1 gives 4 steps and a top value of 1.0.
            thicknessSlider.setMax(stepSize - 1);
            thicknessSlider.setProgress(0);

            selectedThickness = (1 + thicknessSlider.getProgress()) * 0.25;

            //Set inch progress
            currentThicknessView.setText(String.valueOf(selectedThickness) + thicknessUnit);
        }

        // With several configurations the slider picks one by index from 0 to size - 1. With only
        // one, the slider is hidden, and an empty name also hides the doneness labels.
        if (cookingConfigurations.size() > 1)
        {
            int stepSize = cookingConfigurations.size();
            donessSlider.setMax(stepSize - 1);
            donessSlider.setProgress(0);
            int index = donessSlider.getProgress();

            selectedDoneness = cookingConfigurations.get(index).name;
            currentDonenessView.setText(selectedDoneness);
        }
        else
        {
            donessSlider.setVisibility(View.GONE);

            String doneness = cookingConfigurations.get(0).name;
            selectedDoneness = doneness;

            if (doneness.isEmpty())
            {
                currentDonenessView.setVisibility(View.GONE);
                donessTitleView.setVisibility(View.GONE);
            }
            else
            {
                currentDonenessView.setText(doneness);
            }
        }

        // Listeners are attached after the initial setProgress calls, so those calls start no
        // lookups.
        thicknessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                //Thickness
                selectedThickness = (1 + progress) * 0.25;

                currentThicknessView.setText(String.valueOf(selectedThickness) + thicknessUnit);
                // Doneness is read back from its label, which the doneness slider or the
                // single-configuration branch last set.
                selectedDoneness = currentDonenessView.getText().toString();

                //Look for cook time
                for (CookingConfiguration configuration : cookingConfigurations)
                {
                    // Only the first configuration whose name matches, ignoring case, is searched.
                    // Inside it, the first target whose inclusive range holds the thickness wins;
                    // with no match the previous cook time stays. For example, 1.0 with ranges
                    // 0.25–0.75 and 0.75–1.5 picks the second. Targets marked -1 and -1 never
                    // match here, because thickness is at least 0.25.
                    if (configuration.name.equalsIgnoreCase(selectedDoneness))
                    {
                        for (ThicknessTarget thicknessTarget : configuration.targetTimes)
                        {
                            if (selectedThickness >= thicknessTarget.minimum &&
                                    selectedThickness <= thicknessTarget.maximum)
                            {
                                //found based on added doneness and thickness, update values
                                setCookTime(thicknessTarget);
                                showCookTime(thicknessTarget);
                                return;
                            }
                        }
                        return;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        donessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                //Doneness
                CookingConfiguration configuration = cookingConfigurations.get(progress);
                selectedDoneness = configuration.name;
                currentDonenessView.setText(selectedDoneness);

                for (CookingConfiguration pcConfiguration : cookingConfigurations)
                {
                    // The temperature of the first configuration matching by name is applied at
                    // once, even if no thickness target matches below.
                    if (pcConfiguration.name.equalsIgnoreCase(selectedDoneness))
                    {
                        setTargetTemperature(pcConfiguration);

                        String temperature = UnitConverter.formatTemperature(temperatureUnit,
                                pcConfiguration.setTemperature);
                        targetCookingTemperatureView.setText(temperature);


                        for (ThicknessTarget thicknessTarget : pcConfiguration.targetTimes)
                        {
                            // A -1/-1 target is taken as soon as it is reached, ahead of any later
                            // range. Otherwise this works like the thickness listener and keeps
                            // the old cook time when nothing matches.
                            if (thicknessTarget.minimum == -1 && thicknessTarget.maximum == -1)
                            {
                                //no thickness needed for this doneness, take the times
                                setCookTime(thicknessTarget);
                                showCookTime(thicknessTarget);
                                return;
                            }
                            else if (selectedThickness >= thicknessTarget.minimum &&
                                    selectedThickness <= thicknessTarget.maximum)
                            {
                                //found based on added doneness and thickness, update values
                                setCookTime(thicknessTarget);
                                showCookTime(thicknessTarget);
                                return;
                            }
                        }
                        return;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        return rootView;
    }

    /**
     * Splits minutes into hours and minutes, adding a space only when both parts show: 135 gives 2
     * hours and 15 minutes, 60 gives only the hour part, and 0 leaves the view empty. It changes
     * only the display; setCookTime sets the value that is sent.
     */
    protected void showCookTime(ThicknessTarget thicknessTarget)
    {
        int hours = thicknessTarget.targetTimeMins / 60; //since both are ints, you get an int
        int mins = thicknessTarget.targetTimeMins % 60;

        // Use a StringBuilder to make your life easy
        StringBuilder time = new StringBuilder();

        //hrs
        if (hours > 0)
        {
            time.append(String.valueOf(hours) + " " + getString(R.string.dialog_oven_set_mode_temp_hr));
            if (mins > 0)
            {
                time.append(" "); // for space between hours and mins
            }
        }

        //mins
        if (mins > 0)
        {
            time.append(String.valueOf(mins) + " " + getString(R.string.dialog_oven_set_mode_temp_min));
        }

        targetCookingTimeView.setText(time.toString());
    }

    private void setCookTime(ThicknessTarget target)
    {
        targetCookTime = target.targetTimeMins;
    }

    private void setTargetTemperature(CookingConfiguration configuration)
    {
        targetTemperature = configuration.setTemperature;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement UiDelegate or attaching throws. The delegate and JID are handed
        // to the PrecisionCookStarter that the start button uses.
        if (context instanceof OvenPrecisionCookRecipeListFragment.UiDelegate)
        {
            uiDelegate = (OvenPrecisionCookRecipeListFragment.UiDelegate) context;
            applianceJid = getActivity().getIntent().getStringExtra("SelectedJid");
            precisionCookStarter = new PrecisionCookStarter(getActivity(), uiDelegate, applianceJid);
        }
        else
        {
            throw new IllegalStateException("Activity must implement UiDelegate !");
        }
    }

    private PrecisionCookStarter precisionCookStarter;

    @Override
    public void onDetach()
    {
        super.onDetach();
        uiDelegate = null;
        precisionCookStarter = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (null != unbinder)
        {
            unbinder.unbind();
        }
    }

    //endregion

    //region Interaction

    @OnClick(R.id.favorite)
    public void onFavoriteButtonClicked()
    {
        // Opens the save-favorite screen prefilled with the current temperature and cook time in
        // minutes.
        uiDelegate.
                pushFragment(OvenPrecisionCookSaveFavoriteFragment.newInstanceForTarget(targetTemperature, targetCookTime));

    }

    @OnClick(R.id.btn_start)
    public void onStartButtonClicked()
    {
        // Sends the values last chosen by the sliders, or the defaults if no slider has moved.
        precisionCookStarter.startCooking(targetTemperature, targetCookTime);
    }

    //endregion
}
