/*
 * Provides a form on top of OvenPrecisionCookQuickStartFragment's pickers for saving a
 * precision-cook temperature and cook time as a favorite, or for editing one. Each factory stores
 * arguments; onCreateView runs setupPickers, which sets up the text fields and then calls
 * readArguments to turn the arguments into picker positions and prefilled text. Save packs the
 * result into an ApplianceDetails: name in subtitle, note in category, temperature in typeId,
 * minutes in variantId, id in label. A supplied name argument decides between update and add.
 */
package com.ge.cafe.applianceUI.Oven;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ge.cafe.R;
import com.ge.cafe.recipe.ApplianceDetails;
import com.ge.commonframework.systemUtility.UnitConverter;

import java.util.Arrays;

public class OvenPrecisionCookSaveFavoriteFragment extends OvenPrecisionCookQuickStartFragment
{
    //region Member

    @BindView(R.id.favorite_name_edit_field)
    EditText favoriteNameEditField;

    @BindView(R.id.favorite_note_edit_field)
    EditText favoriteNoteEditField;

    @BindView(R.id.btn_save)
    Button saveButton;

    private Unbinder unbinder = null;

    @BindView(R.id.favorite)
    View favoriteButton;

    /**
     * Picker positions stay -1 until readArguments finds a matching argument.
     */
    private int temperatureIndex = -1;
    private int hourIndex = -1;
    private int minIndex = -1;
    private String favoriteId = "";
    private OvenPrecisionCookFavoriteListFragment.FavoriteDelegate favoriteDelegate;
    /**
     * True only when a favorite name argument was supplied. It picks update over add on save and
     * stops the keyboard from opening on its own.
     */
    private boolean isEditingFavorite;

    //endregion

    //region Constuctor & Argument Binder

    public static OvenPrecisionCookSaveFavoriteFragment newInstanceForPickers(int temperatureIndex, int
            hourPickerIndex, int minPickerIndex)
    {
        // Stores picker positions as given.
        OvenPrecisionCookSaveFavoriteFragment fragment = new OvenPrecisionCookSaveFavoriteFragment();
        Bundle args = new Bundle();
        args.putInt("key_current_temp_picker_index", temperatureIndex);
        args.putInt("key_current_hour_picker_index", hourPickerIndex);
        args.putInt("key_current_min_picker_index", minPickerIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static OvenPrecisionCookSaveFavoriteFragment newInstanceForTarget(int targetTemperature, int
            targetCookTimeMins)
    {
        // Stores raw temperature and minutes; readArguments converts them to picker positions.
        OvenPrecisionCookSaveFavoriteFragment fragment = new OvenPrecisionCookSaveFavoriteFragment();
        Bundle args = new Bundle();
        args.putInt("key_current_target_temperature", targetTemperature);
        args.putInt("key_current_target_cook_time", targetCookTimeMins);
        fragment.setArguments(args);
        return fragment;
    }

    public static OvenPrecisionCookSaveFavoriteFragment newInstanceForFavorite(ApplianceDetails selectedRecipe)
    {
        // Reads typeId as the temperature and variantId as minutes, the same way onViewClicked
        // stores them. It then adds the name, note and id; the name key puts the screen into edit
        // mode.
        OvenPrecisionCookSaveFavoriteFragment fragment = OvenPrecisionCookSaveFavoriteFragment.newInstanceForTarget(selectedRecipe.typeId, selectedRecipe.variantId);

        Bundle bundle = fragment.getArguments();
        bundle.putString("key_current_favorite_name", selectedRecipe.subtitle);
        bundle.putString("key_current_favorite_note", selectedRecipe.category);
        bundle.putString("key_current_favorite_id", selectedRecipe.label);

        fragment.setArguments(bundle);
        return fragment;
    }

    public OvenPrecisionCookSaveFavoriteFragment()
    {
        // Required empty public constructor
    }

    //endregion

    //region Life Cycle Callback

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement both delegates, FavoriteDelegate first. uiDelegate is the field
        // inherited from the quick-start fragment.
        if (context instanceof OvenPrecisionCookFavoriteListFragment.FavoriteDelegate)
        {
            this.favoriteDelegate = (OvenPrecisionCookFavoriteListFragment.FavoriteDelegate) context;
        }
        else
        {
            throw new IllegalStateException("Activity must implement FavoriteDelegate !");
        }

        if (context instanceof OvenPrecisionCookRecipeListFragment.UiDelegate)
        {
            this.uiDelegate = (OvenPrecisionCookRecipeListFragment.UiDelegate) context;
        }
        else
        {
            throw new IllegalStateException("Activity must implement UiDelegate !");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.favoriteDelegate = null;
        this.uiDelegate = null;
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

    /**
     * Later keys override earlier ones, so target values win over picker indices. Cook time is
     * split into positions: 135 minutes sets the hour picker to 2 and the minute picker to 15. The
     * pickers are set even when no key is present, using -1.
     */
    protected void readArguments()
    {

        if (null != getArguments())
        {
            Bundle bundle = getArguments();
            if (bundle.containsKey("key_current_temp_picker_index"))
            {
                temperatureIndex = bundle.getInt("key_current_temp_picker_index");
            }

            if (bundle.containsKey("key_current_hour_picker_index"))
            {
                hourIndex = bundle.getInt("key_current_hour_picker_index");
            }

            if (bundle.containsKey("key_current_min_picker_index"))
            {
                minIndex = bundle.getInt("key_current_min_picker_index");
            }

            if (bundle.containsKey("key_current_target_temperature"))
            {
                int targetTemperature = bundle.getInt("key_current_target_temperature");
                temperatureIndex = getTemperaturePickerIndex(targetTemperature);
            }

            if (bundle.containsKey("key_current_target_cook_time"))
            {
                int targetCookTime = bundle.getInt("key_current_target_cook_time");
                int targetHr = targetCookTime / 60; //since both are ints, you get an int
                int targetMin = targetCookTime % 60;

                hourIndex = targetHr;
                minIndex = targetMin;
            }

            temperaturePicker.setValue(temperatureIndex);
            pickerHour.setValue(hourIndex);
            pickerMin.setValue(minIndex);

            if (bundle.containsKey("key_current_favorite_name"))
            {
                String favoriteName = bundle.getString("key_current_favorite_name");
                favoriteNameEditField.setText(favoriteName);
                // Only the name key marks editing; a note or id alone does not.
                isEditingFavorite = true;
            }
            if (bundle.containsKey("key_current_favorite_note"))
            {
                String favoriteNote = bundle.getString("key_current_favorite_note");
                favoriteNoteEditField.setText(favoriteNote);
            }
            if (bundle.containsKey("key_current_favorite_id"))
            {
                this.favoriteId = bundle.getString("key_current_favorite_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflateLayout(inflater, container);
        // Runs after inflation because setupPickers uses the views bound in inflateLayout.
        setupPickers();
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Closes the keyboard that showKeyboard may have opened.
        hideKeyboard();
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.fragment_oven_precision_cooking_save_favorite, container, false);
        // Binding through the subclass binding also fills the inherited picker fields, since its
        // constructor calls the parent binding first.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    protected void setupPickers()
    {
        super.setupPickers();
        InputFilter alphaNumFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend)
            {
                // Rejects the whole inserted chunk if any character is not a letter, digit or
                // space: returning "" drops it and null keeps it. Pasting "ab!c" inserts nothing,
                // while "ab c" is kept.
                for (int i = start; i < end; i++)
                {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source
                            .charAt(i)))
                    {
                        return "";
                    }
                }
                return null;
            }
        };

        int maxNameLength = 25;
        InputFilter[] maxNameLenghtFilter = new InputFilter[2];
        maxNameLenghtFilter[0] = alphaNumFilter;
        // Filters run in order, so characters are checked before the 25-character cap. The note
        // gets the same rules with a cap of 50.
        maxNameLenghtFilter[1] = new InputFilter.LengthFilter(maxNameLength);
        favoriteNameEditField.setFilters(maxNameLenghtFilter);
        favoriteNameEditField.requestFocus();

        int maxNoteLength = 50;
        InputFilter[] maxNoteLenghtFilter = new InputFilter[2];
        maxNoteLenghtFilter[0] = alphaNumFilter;
        maxNoteLenghtFilter[1] = new InputFilter.LengthFilter(maxNoteLength);
        favoriteNoteEditField.setFilters(maxNoteLenghtFilter);

        favoriteNameEditField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Save is enabled only while the name is non-empty; the note may be empty.
                if (s.length() > 0)
                {
                    saveButton.setEnabled(true);
                }
                else
                {
                    saveButton.setEnabled(false);
                }
            }
        });

        // Runs after the filters and watcher are attached, so a prefilled name passes through them
        // and enables Save.
        readArguments();

        // INVISIBLE hides the favorite button but keeps its space in the layout.
        favoriteButton.setVisibility(View.INVISIBLE);

        if(!isEditingFavorite)
        {
            // Only a new favorite opens the keyboard on its own.
            showKeyboard();
        }

        if(favoriteNoteEditField.isFocused())
        {
            favoriteNoteEditField.requestFocus();
        }

    }
    //endregion

    //region Interaction

    @OnClick(R.id.btn_save)
    public void onViewClicked()
    {
        int currentTemperature = getSelectedTemperature();
        int currentCookTime = getCookTimeMinutes();
        String name = favoriteNameEditField.getText().toString();
        String note = favoriteNoteEditField.getText().toString();

        // A cook time of -1 blocks saving with a toast and leaves the screen as it is.
        if (currentCookTime == -1)
        {
            Toast.makeText(getContext(), "Cook time is required to save a favorite item !", Toast.LENGTH_SHORT).show();
        }
        else
        {
            ApplianceDetails favorite = new ApplianceDetails();
            favorite.subtitle = name;
            favorite.category = note;
            favorite.typeId = currentTemperature;
            favorite.variantId = currentCookTime;

            // Edit mode reuses the stored id so the delegate can replace the entry, then returns
            // to the previous screen.
            if (isEditingFavorite)
            {
                //update existing
                favorite.label = favoriteId;
                favoriteDelegate.updateFavorite(favorite);
                getFragmentManager().popBackStack();
            }
            else
            {
                //new
                if (!favoriteDelegate.addFavorite(favorite))
                {
                    Toast.makeText(getContext(), "Maximum limit to save has reached !", Toast.LENGTH_LONG).show();
                }
                uiDelegate.pushFragment(new OvenPrecisionCookFavoriteListFragment());
            }
        }
    }

    private void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Converts with the inherited unit, then looks up the number's decimal text, such as "350",
     * among the picker's displayed values. indexOf gives -1 when it is not listed.
     */
    protected int getTemperaturePickerIndex(int targetTemperature)
    {
        int celsius = UnitConverter.toCelsiusIfUnit(unit, targetTemperature);
        int pickerIndex = Arrays.asList(temperaturePicker.getDisplayedValues()).indexOf(String.valueOf(celsius));

        return pickerIndex;
    }

    //endregion
}
