/*
 * Shared base for the scan-to-cook pages that show a recipe instruction list. It inflates the
 * instruction layout, binds its views, and keeps the hosting activity as the ScanToCookView that
 * subclasses read the flow's state from. Subclasses call applyLayout after onCreateView to set up
 * the image area and the list. Request failures go through handleErrorCode, which picks one of two
 * error dialogs, and either dialog finishes the activity. Rx subscriptions collected in
 * subscriptions are cancelled, and the views unbound, in onDestroy.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.firebase.ScreenTrackingFragment;

import rx.subscriptions.CompositeSubscription;

public class ScanToCookBaseFragment extends ScreenTrackingFragment {
    protected String tag = getClass().getSimpleName();
    protected ScanToCookView host;
    /**
     * Subclasses add each request's Subscription here so onDestroy can cancel any request still in
     * flight before its callbacks touch views.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    protected Unbinder unbinder;

    @BindView (R.id.sub_title)
    TextView sub_title;
    @BindView (R.id.recipeImageTitle)
    TextView recipeImageTitle;
    @BindView (R.id.sendButton)
    Button sendButton;

    @BindView (R.id.recipeImage)
    ImageView recipeImage;
    @BindView (R.id.instruction_list)
    RecyclerView instructionList;

    @BindView (R.id.layoutImageArea)
    RelativeLayout layoutImageArea;

    @BindView (R.id.progressArea)
    RelativeLayout progressArea;



    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_select_instruction, container, false);
        unbinder = ButterKnife.bind (this, view);
        // The hosting activity must implement ScanToCookView, or this cast throws
        // ClassCastException; subclasses read all selection state through host.
        host = (ScanToCookView) getActivity();

        return view;
    }

    /**
     * Only the true case does anything; false leaves the area with the visibility and weight the
     * layout gives it. The cast needs the area's parent to be a LinearLayout, and the 0.8 weight
     * sets its share of spare space relative to its siblings' weights.
     */
    private void setImageAreaVisible(boolean show){
        if(show){
            layoutImageArea.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) layoutImageArea.getLayoutParams()).weight = 0.8f;
            layoutImageArea.refreshDrawableState();
        }
    }


    @Override
    public void onDestroy () {
        // Unsubscribing first stops any pending onNext or onError from reaching views that unbind
        // is about to null.
        subscriptions.unsubscribe();
        unbinder.unbind();
        super.onDestroy();
    }

    // 404 means the recipe was not found; any other code gets the generic error.
    protected void handleErrorCode(int code) {
        switch(code) {
            case 404:
                showErrorDialog(0);
                break;

            default:
                showErrorDialog(1);
                break;
        }
    }

    // 0: recipe not found, 1: generic error. Closing the dialog finishes the activity.
    protected void showErrorDialog(int pageFormatCode) {
        String title = "";
        String content = "";
        switch(pageFormatCode) {
            case 0:
                title = getString(R.string.scan_to_cook_recipe_not_found_title);
                content = getString(R.string.scan_to_cook_recipe_not_found_context);
                break;
            case 1:
                title = getString(R.string.oops);
                content = getString(R.string.scan_to_cook_recipe_oops_context);
                break;
            default:
                break;
        }

        // Any code other than 0 or 1 leaves the title and content blank. OK finishes the host
        // activity, which ends the whole scan-to-cook flow rather than returning to an earlier
        // page.
        new LinkifyDialog(getActivity(),
                          title,
                          content,
                          getString(R.string.popup_button_OK),
                          new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive (MaterialDialog dialog) {
                                  getActivity().finish();
                              }
                          }).show();
    }


    /**
     * This must run after onCreateView, because both steps use the bound views.
     */
    protected void applyLayout(boolean isShowImage) {
        setImageAreaVisible(isShowImage);

        setupInstructionList(isShowImage);

    }


    private void setupInstructionList(boolean isShowImage) {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity());
        instructionList.setLayoutManager(layoutManager);

        if(isShowImage){
            // Margins are in pixels, not dp. The cast needs the list's parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) instructionList.getLayoutParams();
            layoutParams.setMargins(50,0,20,0);
            instructionList.setLayoutParams(layoutParams);
        }

        DividerItemDecoration divider =
                new DividerItemDecoration(instructionList.getContext(), 1);
        Drawable drawable =
                ContextCompat.getDrawable(getContext(), R.drawable.divider_scantocook_text);
        divider.setDrawable(drawable);
        // addItemDecoration appends, so running this twice on one list would draw each divider
        // twice.
        instructionList.addItemDecoration(divider);
    }


}
