/*
 * Shows one saved favorite's target temperature, cook time and note, and lets the user start
 * cooking it, delete it or edit it. onAttach requires the host to implement FavoriteDelegate and
 * UiDelegate, reads the appliance id from the activity intent's SelectedJid extra and creates a
 * PrecisionCookStarter. onCreateView then looks the favorite up by the id passed through
 * newInstance and formats its temperature with the appliance's unit attribute from
 * ApplianceRegistry. Here typeId holds the temperature, variantId the time and category the note.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.recipe.ApplianceDetails;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

public class OvenPrecisionCookFavoriteSettingFragment extends ScreenTrackingFragment {

    @BindView(R.id.precision_cooking_cook_time)
    TextView targetCookingTimeView;
    @BindView(R.id.precision_cooking_target_temperature)
    TextView targetCookingTemperatureView;
    @BindView(R.id.favorite_note_description)
    TextView favoriteNoteView;

    private Unbinder unbinder = null;

    private OvenPrecisionCookFavoriteListFragment.FavoriteDelegate favoriteDelegate;
    private OvenPrecisionCookRecipeListFragment.UiDelegate uiDelegate;
    private PrecisionCookStarter cookStarter;

    private String selectedJid = "";
    private String unitSetting = "";
    private String favoriteId = "";

    /**
     * The id travels in the arguments bundle, and onCreateView reads it back under the same key.
     */
    public static OvenPrecisionCookFavoriteSettingFragment newInstance(String id){
        OvenPrecisionCookFavoriteSettingFragment fragment = new OvenPrecisionCookFavoriteSettingFragment();

        Bundle args = new Bundle();
        args.putString("key_selected_favorite_item_id", id);
        fragment.setArguments(args);

        return fragment;
    }

    private ApplianceDetails favorite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_oven_precision_cooking_favorite_setting, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if(args != null){
            this.favoriteId = args.getString("key_selected_favorite_item_id");
        }
        // Relies on onAttach having set favoriteDelegate and selectedJid before this runs.
        this.favorite = this.favoriteDelegate.getFavoriteById(favoriteId);
        // The value of attribute 0x0007 for the selected appliance is passed to UnitConverter as
        // the unit setting.
        this.unitSetting = ApplianceRegistry.getInstance().getAttribute(this.selectedJid, "0x0007");
        String temperatures = UnitConverter.formatTemperature(unitSetting, favorite.typeId);
        targetCookingTemperatureView.setText(temperatures);

        // Split by 60 into an hour part and a remainder. For example, 135 gives 2 and 15, shown
        // with the hour and minute labels.
        int second = favorite.variantId;

        int hour = second / 60;
        int min = second % 60;
        StringBuilder temp = new StringBuilder();
        // Each part appears only when it is positive, and the space between them appears only when
        // both are present. A value of 0 leaves the text empty.
        if (hour > 0) {
            temp.append(String.valueOf(hour)).append(" ").append(getString(R.string.dialog_oven_set_mode_temp_hr));
            if (min > 0){
                temp.append(" ");
            }
        }
        if (min > 0) {
            temp.append(String.valueOf(min)).append(" ").append(getString(R.string.dialog_oven_set_mode_temp_min));
        }

        targetCookingTimeView.setText(temp.toString());

        favoriteNoteView.setText(favorite.category);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OvenPrecisionCookFavoriteListFragment.FavoriteDelegate){
            favoriteDelegate = (OvenPrecisionCookFavoriteListFragment.FavoriteDelegate)context;
        }else {
            throw new IllegalStateException("Activity must implement FavoriteDelegate !");
        }

        if(context instanceof OvenPrecisionCookRecipeListFragment.UiDelegate){
            uiDelegate = (OvenPrecisionCookRecipeListFragment.UiDelegate)context;
        }else {
            throw new IllegalStateException("Activity must implement UiDelegate !");
        }
        // Read here so the id is ready before onCreateView queries the registry.
        this.selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        this.cookStarter = new PrecisionCookStarter(getActivity(), uiDelegate, this.selectedJid);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        favoriteDelegate = null;
        uiDelegate = null;
        // cookStarter was built with the activity, so it is dropped along with the delegates.
        cookStarter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            unbinder.unbind();
        }
    }

    @Optional
    @OnClick(R.id.btn_start)
    public void onStartButtonClicked(){
        //Press Start button on favorite setting page
        this.cookStarter.startCooking(this.favorite.typeId, this.favorite.variantId);
    }

    @OnClick({R.id.delete, R.id.edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.delete:
                // Removes the favorite through the host, then pops this screen to return to the
                // previous fragment.
                this.favoriteDelegate.deleteFavorite(this.favoriteId);
                getFragmentManager().popBackStack();
                break;
            case R.id.edit:
                // Edit passes the loaded favorite object to the save screen, not just its id.
                OvenPrecisionCookSaveFavoriteFragment favoriteFragment = OvenPrecisionCookSaveFavoriteFragment.newInstanceForFavorite(this.favorite);
                this.uiDelegate.pushFragment(favoriteFragment);
                break;
        }
    }
}
