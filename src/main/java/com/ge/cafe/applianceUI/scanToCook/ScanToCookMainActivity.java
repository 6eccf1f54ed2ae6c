/*
 * Hosts the scan-to-cook flow as four pages swapped into one container: barcode scanner,
 * instruction selection, appliance selection and recipe. It is the ScanToCookView that each page
 * reads and writes, and it holds the scanned code, search result, instructions and selections. A
 * scan trims the code and shows it briefly, then a main-thread Handler moves to page 1 after the
 * delay; later pages advance through navigateTo. Back and the toolbar home button step backwards
 * and skip pages flagged as not chosen. Returning to page 0 clears all flow state.
 */
package com.ge.cafe.applianceUI.scanToCook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ge.cafe.R;
import com.ge.cafe.applianceUI.dashboard.DashboardActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.commonframework.https.jsonstructure.scantocook.recipeinstructionresult.RecipeInstruction;
import com.ge.commonframework.https.jsonstructure.scantocook.recipesearch.RecipeSearchResult;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.List;

public class ScanToCookMainActivity extends AppCompatActivity implements ScanToCookView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scan_result)
    TextView scanResultText;

    /**
     * Time in milliseconds that a scanned code stays on screen before the flow moves to page 1.
     */
    private final int scanDelayMs = 2000;
    private final int maxCodeLength = 12;

    /**
     * Each page's fragment is added under one of these tags, and isFragmentShown looks it up by
     * the same tag to avoid adding a visible page again.
     */
    private final String scannerTag = "fragmentTagScanner";
    private final String selectInstructionTag = "fragmentTagSelectInstruction";
    private final String selectApplianceTag = "fragmentTagSelectAppliance";
    private final String instructionTag = "fragmentTagInstruction";

    private Handler handler;

    /**
     * This changes only when a fragment is actually replaced; handleBack reads it to choose the
     * previous page.
     */
    private int currentPage = 0;
    private String scanCode = "";
    private String instructionId = "";
    private RecipeSearchResult searchResult;
    private RecipeInstruction selectedInstruction;

    /**
     * handleBack reads both flags to decide whether pages 2 and 1 are returned to or skipped.
     */
    private boolean applianceChosen = false;
    private boolean instructionChosen = false;
    private ArrayList<RecipeInstruction> instructions;


    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            String raw = result.getText().trim();

            // Keep only the last maxCodeLength characters of the scanned code.
            int rawLength = raw.length();
            String finalCode = raw;
            // For example, a 14-character scan keeps characters 2 to 13 (start = 14 − 12). A scan
            // of 12 characters or fewer is kept whole.
            if(rawLength > maxCodeLength) {
                int start = rawLength - maxCodeLength;
                finalCode = raw.substring(start);
            }
            setScanCode(finalCode);

            scanResultText.setVisibility(View.VISIBLE);

            scanResultText.setText(String.format(getApplicationContext().getString(R.string.scan_to_cook_scan_barcode_result_format), finalCode));

            // Continuous decoding may post several hide tasks. The first one to run hides the text
            // and removes the rest, so page 1 is shown once.
            handler.postDelayed(hideScanResultTask, scanDelayMs);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private Runnable hideScanResultTask = new Runnable() {
        @Override
        public void run() {
            // The visibility check makes a leftover run do nothing once the text is hidden.
            if(scanResultText.getVisibility() == View.VISIBLE) {
                scanResultText.setVisibility(View.GONE);
                handler.removeCallbacks(this);

                showFragment(1, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_cook_main);
        ButterKnife.bind(this);

        setupToolbar();
        // The Handler is bound to the main looper, so the hide task, which changes views and
        // fragments, runs on the UI thread.
        handler = new Handler(
                Looper.getMainLooper()
        );

        // Show the scanner fragment
        showFragment(0, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_to_cook_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back one page; on the scanner page, and for action_home,
        // the dashboard is opened instead.
        switch(item.getItemId()) {
            case android.R.id.home:
                if(handleBack()) {
                    break;
                }

                return super.onOptionsItemSelected(item);

            case R.id.action_home:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing DashboardActivity forward and drops the
        // activities above it; finish then closes this flow.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back one page. The activity closes only when it is already on page 0.
        if(handleBack()) {
            super.onBackPressed();
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.back);

        setSupportActionBar(toolbar);

        // Setup actionbar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // Pages: 0 scanner, 1 instruction selection, 2 appliance selection, 3 recipe.
    private void showFragment(int targetPage, boolean forward) {
        ScreenTrackingFragment fragment = null;
        String tag = "";
        switch(targetPage) {
            case 0:
                // Entering the scanner always clears the flow state, so a new scan starts from
                // nothing.
                resetState();
                tag = scannerTag;
                // A page that is already visible is not created again, and currentPage is then
                // left unchanged.
                if(!isFragmentShown(tag)) {
                        fragment = new ScanToCookScannerFragment();
                        ((ScanToCookScannerFragment)fragment).setBarcodeCallback(barcodeCallback);
                }
                break;

            case 1:
                tag = selectInstructionTag;
                if(!isFragmentShown(tag)) {
                    fragment = new RecipeSearchFragment();
                }
                break;

            case 2:
                tag = selectApplianceTag;
                if(!isFragmentShown(tag)) {
                    fragment = new ApplianceSelectFragment();
                }
                break;

            case 3:
                tag = instructionTag;
                if(!isFragmentShown(tag)) {
                    fragment = new ScanToCookInstructionRecipeFragment();
                }
                break;

            // An unknown page leaves fragment null, so nothing changes.
            default:
                break;
        }

        if(fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(forward) {
                transaction.setCustomAnimations(R.anim.slide_in_right_fragment,
                        R.anim.slide_out_left_fragment);

            }else {
                transaction.setCustomAnimations(R.anim.slide_in_left_fragment,
                        R.anim.slide_out_right_fragment);
            }
            // The tag lets isFragmentShown find the page again.
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();

            currentPage = targetPage;
        }
    }

    private void resetState() {
        scanCode = "";
        instructionId = "";
        instructions = null;
        searchResult = null;
        selectedInstruction = null;

        applianceChosen = false;
        instructionChosen = false;
    }

    private boolean isFragmentShown(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Returns false when no fragment has the tag, or when one exists but is not visible.
        return fragment != null ? fragment.isVisible() : false;
    }


    // Goes back one page; returns true only when already on the scanner page.
    private boolean handleBack() {
        boolean finalStep = currentPage == 0;

        if(!finalStep) {
            int targetPage = currentPage - 1;

            // Page 1 goes back to 0. Page 2 goes to 1 if instructionChosen, otherwise to 0. Page 3
            // goes to 2 if applianceChosen, otherwise to 1 or 0 by instructionChosen. For example,
            // page 3 with applianceChosen false and instructionChosen true returns to page 1.
            switch (currentPage) {
                case 2:
                    targetPage = instructionChosen ? 1 : 0;
                    break;

                case 3:
                    targetPage = applianceChosen ? 2 : (instructionChosen ? 1 : 0);
                    break;
            }

            showFragment(targetPage, false);
        }

        return finalStep;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scan shown when the activity paused still moves on to page 1 after the delay.
        if(scanResultText.getVisibility() == View.VISIBLE) {
            // Removing first leaves only one hide task pending after the repost.
            handler.removeCallbacks(hideScanResultTask);
            handler.postDelayed(hideScanResultTask, scanDelayMs);
        }
    }

    @Override
    protected void onPause() {
        // The hide task changes fragments, so it waits until the activity is resumed.
        handler.removeCallbacks(hideScanResultTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending tasks are dropped so none runs against this destroyed activity's views.
        handler.removeCallbacks(hideScanResultTask);
        super.onDestroy();
    }

    @Override
    public String getUpcA() {
        return scanCode;
    }

    @Override
    public String getSelectedInstructionId() {
        return instructionId;
    }

    @Override
    public ArrayList<RecipeInstruction> getInstructions() {
        return instructions;
    }

    @Override
    public RecipeInstruction getSelectedInstruction() {
        return selectedInstruction;
    }

    @Override
    public RecipeSearchResult getRecipeSearchResult() {
        return searchResult;
    }

    @Override
    public void setInstructions(ArrayList<RecipeInstruction> instructions) {
        this.instructions = instructions;
    }

    public void setScanCode(String code) {
        scanCode = code;
    }

    @Override
    public void setSelectedInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }

    @Override
    public void setSelectedInstruction(RecipeInstruction instruction) {
        this.selectedInstruction = instruction;
    }

    @Override
    public void setRecipeSearchResult(RecipeSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    @Override
    public void setMultipleMatches(boolean multipleMatches) {
        // The value is stored in applianceChosen, which handleBack uses to decide whether page 2
        // is revisited from page 3.
        this.applianceChosen = multipleMatches;
    }

    @Override
    public void setApplianceSelectionShown(boolean selectionShown) {
        // The value is stored in instructionChosen, which handleBack uses to decide whether page 1
        // is revisited.
        this.instructionChosen = selectionShown;
    }

    @Override
    public void navigateTo(int page, boolean isForward) {
        // Page numbers follow showFragment, and navigating to 0 also resets the flow state.
        showFragment(page, isForward);
    }

}
