/*
 * Extends the quick-start binding for the save-favorite fragment. The parent constructor binds the
 * inherited views first; this class then binds the name and note fields, the save button and the
 * favorite button, and wires save to onViewClicked. unbind clears this class's references first,
 * calls the parent's unbind last, and throws on a second call.
 */
package com.ge.cafe.applianceUI.Oven;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ge.cafe.R;

public class OvenPrecisionCookSaveFavoriteFragment_ViewBinding extends OvenPrecisionCookQuickStartFragment_ViewBinding
{
    private OvenPrecisionCookSaveFavoriteFragment target;

    private View saveClickView;

    public OvenPrecisionCookSaveFavoriteFragment_ViewBinding(final OvenPrecisionCookSaveFavoriteFragment target,
                                                             View source)
    {
        super(target, source);

        this.target = target;

        View view;
        target.favoriteNameEditField = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.favorite_name_edit_field, "field 'favoriteNameEditField'", EditText.class);
        target.favoriteNoteEditField = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.favorite_note_edit_field, "field 'favoriteNoteEditField'", EditText.class);
        // One lookup serves both the saveButton field and its click handler; the view is cast to
        // Button separately.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_save, "field 'saveButton' and method 'onViewClicked'");
        target.saveButton = butterknife.internal.Utils.castView(view, R.id.btn_save, "field 'saveButton'", Button.class);
        saveClickView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onViewClicked();
            }
        });

        target.favoriteButton = butterknife.internal.Utils.findRequiredView(source, R.id.favorite, "field 'favoriteButton'");
    }

    @Override
    public void unbind()
    {
        OvenPrecisionCookSaveFavoriteFragment target = this.target;
        if (null == target)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.favoriteNameEditField = null;
        target.favoriteNoteEditField = null;
        target.saveButton = null;
        target.favoriteButton = null;

        // Removing the listener keeps the save button from calling the fragment after unbinding.
        saveClickView.setOnClickListener(null);
        saveClickView = null;

        super.unbind();
    }
}
