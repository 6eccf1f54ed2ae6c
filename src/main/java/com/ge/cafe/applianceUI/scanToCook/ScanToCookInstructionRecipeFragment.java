/*
 * Final scan-to-cook page. It loads the chosen recipe, lists the steps of the instruction the user
 * picked, and posts that instruction to the microwave. onCreateView sets up the layout, the
 * progress dialog and the step adapter, then starts loadRecipe. loadRecipe gets a bearer token,
 * requests the recipe by the id stored on the host, and shows the image and filtered steps on the
 * main thread. The send button runs sendRecipe with the same token-then-request chain: success
 * opens MicrowaveMainActivity and finishes this activity, while failure re-enables the button and
 * shows an error dialog.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;
import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.appliance.ApplianceInfo;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.scantocook.RecipeExecutionId;
import com.ge.commonframework.https.jsonstructure.scantocook.recieppost.RecipePostData;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Media;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.ParameterInstruction;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Recipe;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.RecipeResult;
import com.ge.commonframework.https.jsonstructure.scantocook.reciperesult.Step;
import com.ge.commonframework.xmpp.XmppManager;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScanToCookInstructionRecipeFragment extends ScanToCookBaseFragment {

    private StepAdapter stepAdapter;
    ActivityDialog progressDialog;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // super inflates, binds and sets host. applyLayout and loadRecipe both depend on those, so
        // they must come after it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        applyLayout(true);

        loadRecipe();

        return view;
    }



    /**
     * progressDialog and stepAdapter are created here, so onClickSendButton and showSteps rely on
     * this having run first.
     */
    @Override
    protected void applyLayout(boolean isShowImage) {

        super.applyLayout(isShowImage);

        createProgressDialog();

        sub_title.setText(getString(R.string.scan_to_cook_recipe_instruction_title));

        sendButton.setVisibility(View.VISIBLE);

        stepAdapter =
                new StepAdapter(getContext());

        instructionList.setAdapter(stepAdapter);
    }


    @OnClick(R.id.sendButton)
    public void onClickSendButton() {
        // Disabling the button blocks a second post while one is running. Only onError enables it
        // again, because success leaves the activity.
        sendButton.setEnabled(false);
        sendRecipe();
        // The dialog is closed by dismissProgressDialog from either onCompleted or onError.
        progressDialog.show();
    }




    private void showRecipeImage(ArrayList<Media> media, String label) {
        // Only the first size of the first media item is used. With no media or no sizes, only the
        // label is set and the image keeps its layout default.
        if(media.size() > 0 && media.get(0).sizes.size() > 0) {
            recipeImageTitle.setText(label);


            Glide
                    .with(getContext())
                    .load(media.get(0).sizes.get(0).internalMediaUrl)
                    .into(recipeImage);

            // The background colour is set only when an image is loaded.
            recipeImage.setBackgroundColor(getContext().getResources().getColor(R.color.scantocook_recipe_step_divider));

        }else{
            recipeImageTitle.setText(label);
        }
    }




    public void loadRecipe() {


        // flatMap starts the HTTP request only after a token is emitted. subscribeOn runs both on
        // the io scheduler, and observeOn delivers results on the main thread, where views may be
        // changed.
        Subscription subscription =
                ModelInfoRepository
                        .getBearerToken()
                        .flatMap(new Func1() {

                            @Override
                            public Object call (Object bearerToken) {
                                return fetchRecipe((String) bearerToken);
                            }

                            public Observable<RecipeResult> fetchRecipe(String bearerToken) {
                                return HttpManager
                                        .getInstance()
                                        .getRecipe(bearerToken,
                                                   host.getRecipeSearchResult().recipeID);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {

                                       @Override
                                       public void onCompleted() {

                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           handleErrorCode(HttpManager.getInstance().getStatusCode(e));
                                       }

                                       @Override
                                       public void onNext(Object o) {
                                           handleResult((RecipeResult) o);
                                       }


                                       public void handleResult(RecipeResult recipeResult) {


                                           // A recipe without steps gets the not-found dialog,
                                           // which finishes the activity when closed.
                                           if (recipeResult.recipe.steps == null){
                                               showErrorDialog(0);
                                           }else {
                                               showRecipeImage(recipeResult.recipe.media, recipeResult.recipe.label);
                                               showSteps(recipeResult.recipe);

                                           }
                                       }

                                   }
                        );

        // Registering the subscription lets onDestroy cancel the request if the fragment goes away
        // first.
        subscriptions.add(subscription);
    }



    // Shows the steps of the selected instruction, in that instruction's order.
    private void showSteps(Recipe recipe) {
        // The list starts empty, so if no instruction matches the host's selected id, an empty
        // step list is shown.
        ArrayList<String> instructionStepIds = new ArrayList<>();
        for (ParameterInstruction parameterInstruction: recipe.parameterInstructions) {
            if (parameterInstruction.id.equals(host.getSelectedInstructionId())) {
                instructionStepIds = parameterInstruction.steps;
                break;
            }
        }

        ArrayList<Step> steps = new ArrayList<>();
        // The outer loop over the instruction's step ids keeps the instruction's order, not the
        // recipe's. For example, ids [s3, s1] with steps [s1, s2, s3] give [s3, s1]. An id with no
        // matching step is skipped, and a repeated id appears twice.
        for (String stepId : instructionStepIds) {
            for (Step step: recipe.steps) {
                if (stepId.equals(step.id)) {
                    steps.add(step);
                }
            }
        }

        stepAdapter.setSteps(steps);

        stepAdapter.notifyDataSetChanged();

        // The progress area is hidden only here, so after an error or a recipe without steps it
        // stays visible until the activity finishes.
        progressArea.setVisibility(View.GONE);

    }





    /**
     * The ids come from the host's selected instruction and search result, and the user id is the
     * home id from XmppManager. startState and ackTimeout are fixed strings sent as they are.
     */
    private RecipePostData buildPostData() {
        RecipePostData data = new RecipePostData();

        data.userId = XmppManager.getInstance().getHomeId();
        data.applianceId = host.getSelectedInstruction().applianceId;
        data.applianceType = host.getSelectedInstruction().applianceType;
        data.recipeId = host.getRecipeSearchResult().recipeID;
        data.instruction = host.getSelectedInstruction().instructionId;
        data.startState = "paused";
        data.ackTimeout = "10";

        return data;
    }



    private void sendRecipe() {
        Subscription subscription =
                ModelInfoRepository
                        .getBearerToken()
                        .flatMap(new Func1() {

                            @Override
                            public Object call (Object bearerToken) {
                                return postRecipe((String) bearerToken);
                            }


                            // The appliance and recipe ids are sent both as call arguments and
                            // inside the body built by buildPostData.
                            public Observable<RecipeExecutionId> postRecipe(String bearerToken) {
                                return HttpManager
                                        .getInstance()
                                        .postRecipeToMicrowave(bearerToken,
                                                               host.getSelectedInstruction().applianceId,
                                                               host.getRecipeSearchResult().recipeID,
                                                               buildPostData());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {


                            @Override
                            public void onNext(Object o) {
                                handleExecution((RecipeExecutionId) o);
                            }

                            @Override
                            public void onCompleted() {
                                // The progress dialog is dismissed on completion and on error
                                // alike. sendButton is enabled again only on error.
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                sendButton.setEnabled(true);
                                handleErrorCode(HttpManager.getInstance().getStatusCode(e));
                            }


                            // Opens the microwave screen for the appliance the recipe was sent to.
                            public void handleExecution(RecipeExecutionId recipeExecutionId) {

                                // FLAG_ACTIVITY_CLEAR_TOP reuses a MicrowaveMainActivity already
                                // in the task and clears the activities above it.
                                Intent intent = new Intent(ScanToCookInstructionRecipeFragment.this.getActivity(), MicrowaveMainActivity.class);

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // The selected appliance id is lowercased and matched as a
                                // substring of each registry id. For example, selected "ABC"
                                // matches a registry id containing "abc". Only the first match is
                                // used; with no match, the SelectedJid extra is left out.
                                for (ApplianceInfo appl: ApplianceRegistry.getInstance().getApplianceList()) {
                                    if (appl.getApplianceId().contains(host.getSelectedInstruction().applianceId.toLowerCase())) {
                                        intent.putExtra("SelectedJid", appl.getApplianceId());
                                        break;
                                    }
                                }


                                // putExtra accepts the result only because RecipeExecutionId is
                                // Serializable or Parcelable.
                                intent.putExtra("recipeExexutionResult", recipeExecutionId);
                                ScanToCookInstructionRecipeFragment.this.startActivity(intent);
                                // Finishing removes the scan-to-cook flow from the back stack, so
                                // Back from the microwave screen does not return here.
                                ScanToCookInstructionRecipeFragment.this.getActivity().finish();
                            }
                        });

        subscriptions.add(subscription);
    }



    private void createProgressDialog() {
        progressDialog
                = new ActivityDialog(
                getActivity(),
                getString(R.string.popup_please_wait),
                getString(R.string.popup_waiting_content_communicate_with_appliance));
    }



    /**
     * This goes through getActivity(), so the fragment must still be attached when the callback
     * arrives.
     */
    private void dismissProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

}
