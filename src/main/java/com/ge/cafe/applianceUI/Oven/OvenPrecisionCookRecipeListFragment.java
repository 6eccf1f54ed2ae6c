/*
 * Shows one level of the oven precision-cook menu, chosen by an integer present mode that
 * newInstance stores in the fragment arguments. onCreateView reads that mode and the selected
 * food. It then lets applyPresentMode choose the title and which header rows and list are visible,
 * and fills the RecyclerView adapter from the ScheduleDelegate list that matches the mode. Taps on
 * list rows go through onRecipeClicked. Depending on the mode, it pushes a deeper instance of this
 * fragment or a recipe-setting fragment, or in technique mode writes a temperature setpoint to the
 * appliance and finishes the activity. The host context must implement both delegate interfaces,
 * which onAttach enforces before any view is built.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.appliance2.TemperatureSetpoint;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.recipe.CookingConfiguration;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class OvenPrecisionCookRecipeListFragment extends ScreenTrackingFragment {

    // create instance
    public static OvenPrecisionCookRecipeListFragment newInstance(int present_mode,String food_name){
        OvenPrecisionCookRecipeListFragment fragment =new OvenPrecisionCookRecipeListFragment();
        Bundle bundle =new Bundle();
        bundle.putInt("key_current_present_mode",present_mode);
        // When food_name is null the key is left out, so onCreateView keeps selectedFood as the
        // empty string and the fallback layout leaves the title alone.
        if(food_name !=null)
            bundle.putString("key_current_selected_food", food_name);
        fragment.setArguments(bundle);

        return fragment;
    }

    // ------------------------------------------------------------------------------------------//
    //------------------------------------ Visual Component ------------------------------------ //
    // ------------------------------------------------------------------------------------------//
    // ButterKnife
    private Unbinder unbinder;

    // Bind UI elements
    @BindView(R.id.list_recipes)
    RecyclerView listRecipes;

    @BindView(R.id.quick_start)
    ViewGroup quickStartItem;

    @BindView(R.id.favorites)
    ViewGroup favoriteItem;

    @BindView(R.id.manual_control)
    ViewGroup manual_control;

    /**
     * This row is reused: its title and click target switch between the sous vide entry in mode 3
     * and the techniques entry in mode 4, so its listener is set in code rather than bound.
     */
    @BindView(R.id.techniques_or_sousvide)
    ViewGroup techniques_or_sousvide;

    @BindView(R.id.hestan_cue_explain_area)
    ViewGroup hestan_cue_explain_area;


    // ------------------------------------------------------------------------------------------//
    //--------------------------------------- Variables --------------------------------------- //
    // ------------------------------------------------------------------------------------------//
    private String selectedFood ="";
    /**
     * Appliance id read from the host activity's "SelectedJid" intent extra; used to read the
     * "0x0007" attribute and as the target of the setpoint write in mode 7.
     */
    private String selectedJid = "";
    private RecipeListAdapter recipeAdapter;
    /**
     * Menu level. 0 lists categories, 1 lists recipes for a food, 2 lists variants, 6 lists
     * categories under the sous vide title and 7 lists techniques. 3 and 4 are menus whose list
     * gets no data, and any other value gets the fallback layout and an empty list.
     */
    private int presentMode = 0;
    /**
     * True when the appliance attribute "0x0007" reads "00". It picks which technique names are
     * listed and is passed to UnitConverter when a technique temperature is sent.
     */
    private boolean isBaseVersion = true;

    /*** Delegate ***/
    private ScheduleDelegate scheduleDelegate;
    private UiDelegate uiDelegate;

    //--------  Delegate External Interface  --------//
    public interface ScheduleDelegate {
        /**
         * Data source for each list: categories for modes 0 and 6, recipes for mode 1, variants
         * for mode 2, technique names for mode 7. hasVariants, resolveRecipeId and
         * getRecipeSettings are called only when a row is tapped.
         */
        List<String> getCategoryNames();
        List<String> getRecipesForFood(String foodName);
        boolean hasVariants(String recipeTitle);
        String resolveRecipeId(String compositeKey);
        ArrayList<CookingConfiguration> getRecipeSettings(String recipeId, String foodName, String recipeName);
        List<String> getRecipeVariants(String foodName);
        List<String> getTechniqueNames(boolean recipe_version) ;
    }

    /**
     * Host hooks for navigation and dialogs; of these, only pushFragment, setTitle, showNotReady
     * and getCookState are called here.
     */
    public interface UiDelegate {
        void pushFragment(Fragment fragment);
        void setTitle(String title);
        void showNotReady();
        void showTemperatureRangeDialog(boolean isFahrenheit);
        void showAlert(int icon, String title, String message, String positive, String negative,
                       DialogInterface.OnClickListener listener);

        /*Get Cook State*/
        ClosedLoopDeviceInfo getCookState();
    }


    // ------------------------------------------------------------------------------------------//
    //--------------------------------Fragment CallBack Functions --------------------------------//
    // ------------------------------------------------------------------------------------------//
    // Function override from Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Bind UI elements
        View v=inflater.inflate(R.layout.fragment_oven_precision_cooking_recipe_list, container, false);
        // Binding must come before applyPresentMode and setupRecipeList, which dereference the
        // bound views; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        selectedJid = getActivity().getIntent().getStringExtra("SelectedJid");
        isBaseVersion =ApplianceRegistry.getInstance().getAttribute(selectedJid, "0x0007").equals("00");
        // Read the present mode and the selected food from the arguments
        if(getArguments()!=null){

            if (getArguments().containsKey("key_current_present_mode"))
                presentMode = getArguments().getInt("key_current_present_mode");
            if (getArguments().containsKey("key_current_selected_food"))
                selectedFood = getArguments().getString("key_current_selected_food");
        }
        // setupRecipeList must run before setRecipes below, because recipeAdapter is created
        // there.
        applyPresentMode(presentMode);
        setupRecipeList();

        // Select all data according to Mode
        List<String> dataList;
        // Modes 3 and 4 reach default and get an empty list, so their list shows no rows even when
        // it is visible.
        switch(presentMode){
            case 1:
                dataList = scheduleDelegate.getRecipesForFood(selectedFood);
                break;
            case 2:
                dataList = scheduleDelegate.getRecipeVariants(selectedFood);
                break;
            case 0:
            case 6:
                dataList = scheduleDelegate.getCategoryNames();
                break;
            case 7:
                dataList = scheduleDelegate.getTechniqueNames(isBaseVersion);
                break;
            default:
                dataList = new ArrayList<>();
                break;
        }
        recipeAdapter.setRecipes( dataList);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both checks throw IllegalStateException, so a host missing either interface fails at
        // attach time rather than on the first callback.
        if(context instanceof ScheduleDelegate) {
            scheduleDelegate = (ScheduleDelegate) context;
        } else {
            throw new IllegalStateException("Activity must implement ScheduleDelegate !");
        }

        if(context instanceof UiDelegate) {
            uiDelegate = (UiDelegate) context;
        } else {
            throw new IllegalStateException("Activity must implement UiDelegate !");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach and set again by the next onAttach.
        scheduleDelegate = null;
        uiDelegate = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // unbind nulls the bound fields and removes the bound listeners; it may run only once
            // per binding, and each onCreateView binds anew.
            unbinder.unbind();
        }
    }

    // ------------------------------------------------------------------------------------------//
    // ------------------------------ Launch Fragments From Click ------------------------------- //
    // ------------------------------------------------------------------------------------------//
    @OnClick(R.id.quick_start) public void onQuickStartItemClicked(){
        // This listener comes from the binding, so it is wired in every mode, even when the quick
        // start row is hidden.
        uiDelegate.pushFragment(new OvenPrecisionCookQuickStartFragment());
    }

    @OnClick(R.id.favorites) public void onFavoriteItemClicked(){
        uiDelegate.pushFragment(new OvenPrecisionCookFavoriteListFragment());
    }

    @OnClick(R.id.hestan_cue_link) public void linkToHestanCue() {
        // Opens a fixed external link with ACTION_VIEW; startActivity throws if no installed app
        // can handle the intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cue.app.link/cue_cafe")));
    }


    // ------------------------------------------------------------------------------------------//
    //------------------------------------- Functional Code ------------------------------------ //
    // ------------------------------------------------------------------------------------------//
    private void applyPresentMode(int mode) {
        // Each layout method sets the visibility of every row it relies on. The exception is
        // applyDefaultLayout, which leaves quickStartItem and favoriteItem as the layout inflated
        // them.
        switch (mode) {
            case 0:
                applyDefaultLayout();
                break;
            case 3:
                applyRecipeMenuLayout();
                break;
            case 4:
                applyHestanCueLayout();
                break;
            case 6:
                applySousVideLayout();
                break;
            case 7:
                applyTechniquesLayout();
                break;
            default:
                applyFallbackLayout();
                break;
        }
    }

    /**
     * Set up recipe list and add adapter
     */
    private void setupRecipeList() {
        // getContext is available here because this is called from onCreateView, after attach.
        recipeAdapter = new RecipeListAdapter(getContext());
        listRecipes.setHasFixedSize(true);
        listRecipes.setAdapter(recipeAdapter);
        listRecipes.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Apply default layout - recipe mode
     */
    private void applyDefaultLayout() {
        // Mode 0 shows quick start, favorites and the category list. The manual, technique and
        // explanation rows are hidden.
        uiDelegate.setTitle(getString(R.string.fragment_oven_precision_cooking));
        listRecipes.setVisibility(View.VISIBLE);
        manual_control.setVisibility(View.GONE);
        techniques_or_sousvide.setVisibility(View.GONE);
        hestan_cue_explain_area.setVisibility(View.GONE);

        ((TextView) quickStartItem.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_recipe_quick_start);
        ((TextView) favoriteItem.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_recipe_favorite);
    }

    /**
     * Apply recipe menu layout - Hestan Cue mode
     */
    private void applyRecipeMenuLayout() {
        // Shows the header rows with the list visible, but the list is empty because mode 3 gets
        // no data. Manual control opens quick start, and the second row opens this fragment in
        // sous vide mode 6.
        uiDelegate.setTitle(getString(R.string.fragment_oven_precision_cooking));

        ((TextView) favoriteItem.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_recipe_favorite);

        ((TextView) manual_control.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_manual_control);

        ((TextView) techniques_or_sousvide.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_sous_vide);


        quickStartItem.setVisibility(View.GONE);
        listRecipes.setVisibility(View.VISIBLE);
        favoriteItem.setVisibility(View.VISIBLE);
        manual_control.setVisibility(View.VISIBLE);
        techniques_or_sousvide.setVisibility(View.VISIBLE);
        hestan_cue_explain_area.setVisibility(View.GONE);

        manual_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiDelegate.pushFragment(new OvenPrecisionCookQuickStartFragment());
            }
        });

        techniques_or_sousvide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null leaves selectedFood empty in the new instance; mode 6 lists
                // categories and does not read it.
                uiDelegate.pushFragment(newInstance(6,null));
            }
        });

    }

    /**
     * Apply hestancue recipe layout - Hestan Cue recipe mode
     */
    private void applyHestanCueLayout() {
        // 1. set title
        uiDelegate.setTitle(getString(R.string.fragment_oven_precision_cooking));
        // 2. set ui -- show favorite + manual + Techniques
        ((TextView) favoriteItem.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_recipe_favorite);

        ((TextView) manual_control.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_manual_control);

        ((TextView) techniques_or_sousvide.findViewById(R.id.recipe_item_title))
                .setText(R.string.precision_cooking_techniques);

        // Unlike mode 3, the list is hidden and the explanation area is shown.
        quickStartItem.setVisibility(View.GONE);
        listRecipes.setVisibility(View.GONE);
        favoriteItem.setVisibility(View.VISIBLE);
        manual_control.setVisibility(View.VISIBLE);
        techniques_or_sousvide.setVisibility(View.VISIBLE);
        hestan_cue_explain_area.setVisibility(View.VISIBLE);

        // 3. listener
        manual_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here manual control leads to a different manual screen than in mode 3, which is
                // why the listener is replaced per mode.
                uiDelegate.pushFragment(new OvenPrecisionCookManualHestanCueFragment());
            }
        });
        techniques_or_sousvide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this fragment in technique mode 7, whose rows send a temperature instead
                // of navigating.
                uiDelegate.pushFragment(newInstance(7,null));
            }
        });
    }

    /**
     * Apply hestancue technique layout - Hestan Cue techniques mode
     */
    private void applyTechniquesLayout() {
        uiDelegate.setTitle(getString(R.string.precision_cooking_techniques));
        listRecipes.setVisibility(View.VISIBLE);
        quickStartItem.setVisibility(View.GONE);
        favoriteItem.setVisibility(View.GONE);
        manual_control.setVisibility(View.GONE);
        techniques_or_sousvide.setVisibility(View.GONE);
        hestan_cue_explain_area.setVisibility(View.GONE);
    }

    /**
     * Apply souvide layout - sous vide mode
     */
    private void applySousVideLayout() {
        uiDelegate.setTitle(getString(R.string.precision_cooking_sous_vide));
        listRecipes.setVisibility(View.VISIBLE);
        quickStartItem.setVisibility(View.GONE);
        favoriteItem.setVisibility(View.GONE);
        manual_control.setVisibility(View.GONE);
        techniques_or_sousvide.setVisibility(View.GONE);
        hestan_cue_explain_area.setVisibility(View.GONE);
    }

    /**
     * Default fallback layout
     */
    private void applyFallbackLayout() {
        // Used for modes 1 and 2 and any unknown mode: only the list is visible.
        listRecipes.setVisibility(View.VISIBLE);
        quickStartItem.setVisibility(View.GONE);
        favoriteItem.setVisibility(View.GONE);
        manual_control.setVisibility(View.GONE);
        techniques_or_sousvide.setVisibility(View.GONE);
        hestan_cue_explain_area.setVisibility(View.GONE);

        // The title becomes the selected food or recipe name, such as the category chosen in mode
        // 0 or the recipe chosen in mode 1.
        if (!selectedFood.isEmpty()) {
            uiDelegate.setTitle(selectedFood);
        }
    }

    /**
     * RecyclerView Adapter for recipe options
     */
    private class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        /**
         * Null until setRecipes is called; the adapter keeps the given list reference rather than
         * a copy.
         */
        private List<String> recipes;

        public RecipeListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.include_oven_precision_cook_recipe_list_item, parent, false);
            return new RecipeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Relies on position being in range, which holds because getItemCount reports the list
            // size.
            String title = recipes.get(position);
            ((RecipeViewHolder) holder).titleView.setText(title);

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return recipes != null ? recipes.size() : 0;
        }

        public void setRecipes(List<String> recipes) {
            this.recipes = recipes;
            notifyDataSetChanged();
        }

        public String getRecipeAt(int position) {
            // Returns "" for a null list or an out-of-range position, such as -1 from
            // getAdapterPosition while the row is being rebound.
            return (recipes != null && position >= 0 && position < recipes.size()) ? recipes.get(position) : "";
        }

        public int sendTemperature(int position,boolean isBaseVersion){
            String text = getRecipeAt(position);
            // Takes the text between "(" and ")" and drops its last two characters. For example,
            // "Steak (55°C)" gives the digits "55", so tempC is 55. A title without both brackets
            // or with non-digits there makes this throw.
            int tempC = Integer.parseInt( text.substring(text.indexOf("(") + 1, text.indexOf(")")-2));
            Toast.makeText(OvenPrecisionCookRecipeListFragment.this.getContext(),"Send Target Temperature - "+tempC, Toast.LENGTH_SHORT).show();
            // The toast shows the parsed value; the value returned is whatever UnitConverter gives
            // for that value and the base-version flag.
            return UnitConverter.toFahrenheitIfNeeded(isBaseVersion,tempC);
        }
        /**
         * ViewHolder for recipe item
         */
        private class RecipeViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public View itemView;

            public RecipeViewHolder(View itemView) {
                super(itemView);
                // The click listener sits on the inner recipe_item_view, so only that child view,
                // not the whole row, reacts to taps.
                this.itemView = itemView.findViewById(R.id.recipe_item_view);
                this.titleView = (TextView) itemView.findViewById(R.id.recipe_item_title);

                // Process listener
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so it matches the row's current place
                        // in the adapter.
                        onRecipeClicked(getAdapterPosition());
                    }
                });
            } // RecipeViewHolder

        } // class RecipeViewHolder
        private void onRecipeClicked(int position) {
            int temp= 0;
            switch (presentMode) {
                case 0:
                    String category = getRecipeAt(position);
                    // Opens mode 1 with the tapped category as the selected food.
                    uiDelegate.pushFragment(newInstance(1,category));
                    break;
                case 1:
                    String recipeName = getRecipeAt(position);
                    String foodName = selectedFood;
                    // A recipe with variants opens another list level (mode 2). Otherwise its
                    // settings are fetched at once and shown in the recipe-setting fragment.
                    if (scheduleDelegate.hasVariants(recipeName)) {
                        uiDelegate.pushFragment(newInstance(2, recipeName));
                    } else {
                        ArrayList<CookingConfiguration> configurations =
                                scheduleDelegate.getRecipeSettings(foodName, recipeName, "");
                        uiDelegate.pushFragment(OvenPrecisionCookRecipeSettingFragment.newInstance(configurations, recipeName));
                    }
                    break;
                case 2:
                    // Recipe Variant -> launch the recipe setting fragment with specific settings
                    foodName = selectedFood;
                    recipeName = getRecipeAt(position);
                    // The key joins food and variant with "@". For example, food "Beef" and
                    // variant "Rare" give "Beef@Rare", which the delegate turns into a recipe id.
                    String compositeKey = foodName + "@" + recipeName;
                    String recipeId = scheduleDelegate.resolveRecipeId(compositeKey);
                    ArrayList<CookingConfiguration> configurations =
                            scheduleDelegate.getRecipeSettings(recipeId, foodName, recipeName);
                    uiDelegate.pushFragment(OvenPrecisionCookRecipeSettingFragment.newInstance(configurations, recipeName));
                    break;

                case 6:
                    recipeName = getRecipeAt(position);
                    // From the sous vide list, the tapped name becomes the selected food of a new
                    // mode-1 list.
                    uiDelegate.pushFragment(newInstance(1,recipeName));
                    break;
                case 7:
                    // Techniques -> send the target temperature to the appliance and finish the activity
                    if (uiDelegate.getCookState().size >= 2) {
                        // Sending happens only when the cook state reports a size of at least 2.
                        // The temperature parsed from the row title is encoded by
                        // TemperatureSetpoint.
                        temp = sendTemperature(position, isBaseVersion);
                        String cmd = TemperatureSetpoint.encode(temp);
                        // The write goes to the attribute code given by a second getCookState call
                        // on the appliance identified by selectedJid.
                        ApplianceRegistry.getInstance().setApplianceAttribute(selectedJid, uiDelegate.getCookState().attributeCode, cmd);
                        // Finishing the activity closes the whole precision-cook flow once the
                        // setpoint has been written.
                        OvenPrecisionCookRecipeListFragment.this.getActivity().finish();
                    }else{
                        // Otherwise nothing is written, and the host shows its not-ready message.
                        uiDelegate.showNotReady();
                    }
                    break;
            }
        }
    }
}
