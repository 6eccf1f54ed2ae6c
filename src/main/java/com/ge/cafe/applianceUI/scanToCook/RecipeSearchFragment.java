/*
 * Looks up the recipe for the scanned UPC-A code and decides which screen comes next. searchRecipe
 * posts the home id and code, keeps the first search hit on the host, and feeds that hit's recipe
 * id to loadInstructions. The returned instructions are cut down to microwave ones and stored on
 * the host. Depending on how many distinct instruction ids remain, the fragment shows an error,
 * picks the only id, or lists one card per id. selectInstruction then moves to step 3 when one
 * instruction has that id, or to step 2 when several do.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ge.cafe.appliance4.ModelInfoRepository;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.scantocook.recieppost.RecipeSearchPostData;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstruction;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstructionsResult;
import com.ge.commonframework.https.jsonstructure.scantocook.recipesearch.RecipeSearch;
import com.ge.commonframework.xmpp.XmppManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecipeSearchFragment extends ScanToCookBaseFragment implements InstructionAdapter.ItemClickListener {

    InstructionAdapter instructionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyLayout(false);
        // The search starts after the base class's onCreateView, so instructionAdapter exists by
        // the time results arrive.
        searchRecipe();
        return view;
    }

    @Override
    protected void applyLayout(boolean show){
        super.applyLayout(show);

        this.instructionAdapter = new InstructionAdapter(getContext());
        this.instructionAdapter.setClickListener(this);
        this.instructionList.setAdapter(this.instructionAdapter);
    }

    private void searchRecipe() {
        final RecipeSearchPostData postData = new RecipeSearchPostData();
        postData.userId = XmppManager.getInstance().getHomeId();
        // Both fields are read once here, and the same postData object is reused by the retry
        // below.
        postData.upcA = host.getUpcA();

        Subscription subscription = ModelInfoRepository.getBearerToken()
            .flatMap(new Func1<String, Observable<RecipeSearch>>() {
                @Override
                public Observable<RecipeSearch> call(String idToken) {
                    return HttpManager.getInstance().getRecipeSearchResult(idToken, postData);
                }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends RecipeSearch>>() {
                @Override
                public Observable<? extends RecipeSearch> call(final Throwable throwable) {
                    // Only an HTTP 401 triggers a retry: the token is refreshed and the same
                    // search is sent once more with the new token. Any other error passes
                    // unchanged to onError. A second 401 is not retried, because this handler
                    // wraps only the first request.
                    return HttpManager.getInstance().getStatusCode(throwable) == HttpURLConnection.HTTP_UNAUTHORIZED ?
                            ModelInfoRepository.refreshToken().flatMap(new Func1<String, Observable<? extends RecipeSearch>>() {
                                @Override
                                public Observable<? extends RecipeSearch> call(String idToken) {
                                    return HttpManager.getInstance().getRecipeSearchResult(idToken, postData);
                                }
                            }) : Observable.error(throwable);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<RecipeSearch>() {
                @Override
                public void onCompleted() { }

                @Override
                public void onError(Throwable throwable) {
                    int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                    // Turns the throwable into an HTTP status code for handleErrorCode.
                    handleErrorCode(statusCode);
                }

                @Override
                public void onNext(RecipeSearch recipeSearch) {
                    handleSearchResult(recipeSearch);
                }

                private void handleSearchResult(RecipeSearch result) {
                    // Only the first hit is used; three hits for one code keep hit 0. An empty
                    // list shows error dialog 0, the same dialog used when no microwave
                    // instructions remain.
                    if ( result.result.size() > 0 ) {
                        /* use first one */
                        host.setRecipeSearchResult(result.result.get(0));
                        loadInstructions(result.result.get(0).recipeID);
                    } else {
                        showErrorDialog(0);
                    }
                }
            });
        // Added to the inherited subscriptions collection, as the instruction request's
        // subscription is.
        subscriptions.add(subscription);
    }

    private void loadInstructions(final String recipeId) {
        // Unlike the search, a 401 here is not retried with a refreshed token; every error goes to
        // handleErrorCode.
        Subscription subscription = ModelInfoRepository.getBearerToken()
                .flatMap(new Func1<String, Observable<RecipeInstructionsResult>>() {
                    @Override
                    public Observable<RecipeInstructionsResult> call(String idToken) {
                        return HttpManager.getInstance().getRecipeInstructionsResult(idToken, recipeId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RecipeInstructionsResult>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        int statusCode = HttpManager.getInstance().getStatusCode(throwable);
                        handleErrorCode(statusCode);
                    }

                    @Override
                    public void onNext(RecipeInstructionsResult recipeInstructionsResult) {
                        deliverInstructions(recipeInstructionsResult);
                    }

                    private void deliverInstructions(RecipeInstructionsResult result) {
                        handleInstructionsResult(result);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Keeps instructions whose applianceType is "microwave" in any letter case, then branches on
     * the number of distinct instruction ids. None shows error dialog 0. One stores the list,
     * records that appliance selection was skipped, and selects that id at once. Several store the
     * list, record that selection is shown, fill the cards and hide the progress area. For
     * example, ids A, A, B give two distinct ids, so cards for A and B appear.
     */
    private void handleInstructionsResult(RecipeInstructionsResult result){
        /* filter instructions for microwave */
        ArrayList<RecipeInstruction> filteredInstructions = new ArrayList<>();
        for ( RecipeInstruction instruction : result.instructions ) {
            if (instruction.applianceType.equalsIgnoreCase("microwave")) {
                filteredInstructions.add(instruction);
            }
        }

        /* get distinct options */
        ArrayList<String> distinctIds = getDistinctInstructionIds(filteredInstructions);

        if (distinctIds.size() == 0) {
            /* no instructions */
            showErrorDialog(0);
        } else if ( distinctIds.size() == 1 ) {
            /* one instruction set, move on to next screen */
            this.host.setApplianceSelectionShown(false);
            // The full filtered list, duplicates included, is stored because selectInstruction
            // counts matches in it.
            this.host.setInstructions(filteredInstructions);
            selectInstruction(distinctIds.get(0));
        } else {
            /* multiple instructions, let's user choose */
            this.host.setApplianceSelectionShown(true);
            this.host.setInstructions(filteredInstructions);
            showInstructionChoices(filteredInstructions);
            // The progress area is hidden only in this branch; the other branches leave through a
            // dialog or through selectInstruction.
            progressArea.setVisibility(View.GONE);
        }
    }

    /**
     * Returns instruction ids in order of first appearance, without repeats, using a linear
     * contains check for each item.
     */
    private ArrayList<String> getDistinctInstructionIds(ArrayList<RecipeInstruction> rawInstructions) {
        ArrayList<String> distinctInstructionIds = new ArrayList<>();
        for ( RecipeInstruction instruction : rawInstructions) {
            if (!distinctInstructionIds.contains(instruction.instructionId)){
                distinctInstructionIds.add(instruction.instructionId);
            }
        }
        return distinctInstructionIds;
    }

    private void showInstructionChoices(ArrayList<RecipeInstruction> rawInstructions) {
        /* build map */
        HashMap<String, RecipeInstruction> map = new HashMap<>();
        for ( RecipeInstruction instruction : rawInstructions) {
            // The first instruction seen for each id stands for it, and later ones with that id
            // are ignored. Card order comes from HashMap iteration, so it need not match the
            // server's order.
            if (!map.containsKey(instruction.instructionId)){
                map.put(instruction.instructionId, instruction);
            }
        }

        /* set to list view */
        instructionAdapter.setInstructions(new ArrayList<RecipeInstruction>(map.values()), true);
        instructionAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(View view, int index) {
        /* user selected instruction at index, perform setup */
        RecipeInstruction instruction = instructionAdapter.getInstruction(index);
        selectInstruction(instruction.instructionId);
    }


    /**
     * Stores the chosen id on the host, then counts the instructions in host.getInstructions that
     * have that id. One match is stored as the selected instruction and navigates to step 3.
     * Several set multipleMatches and navigate to step 2, where ApplianceSelectFragment lists
     * them. Zero shows error dialog 1. For example, with A, A, B stored, choosing A counts 2 and
     * goes to step 2, while choosing B counts 1 and goes to step 3.
     */
    private void selectInstruction(String selectedInstructionId) {
        host.setSelectedInstructionId(selectedInstructionId);

        /* check how many instructions for the same appliance type */
        RecipeInstruction singleInstruction = null;
        int count = 0;
        for ( RecipeInstruction instruction : host.getInstructions()) {
            if (instruction.instructionId.equals(selectedInstructionId)) {
                count++;
                singleInstruction = instruction;
            }
        }

        if ( count == 0 ) {
            /* something wrong, should not happen */
            showErrorDialog(1);
        } else if ( count == 1 ) {
            /* single instruction for this appliance type, move on to next screen */
            host.setMultipleMatches(false);
            host.setSelectedInstruction(singleInstruction);
            host.navigateTo(3, true);
        } else {
            /* multiple instructions for this appliance type, ask user to choose */
            host.setMultipleMatches(true);
            host.navigateTo(2, true);
        }

    }

}
