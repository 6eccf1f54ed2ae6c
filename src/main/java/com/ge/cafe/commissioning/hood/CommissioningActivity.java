/*
 * Runs a paged, step-by-step setup flow for an appliance, choosing its pages and branches from the
 * "productType" intent extra. onCreate builds the pages through CommissioningViewFactory, gives
 * them to CommissioningPagerAdapter on a BlockableViewPager, and creates a
 * CommissioningServiceConnector with this activity as its listener. Navigation is done by page
 * tags: Next and Show Me How clicks, back presses, connector callbacks and activity results each
 * move the pager by index or by tag. Networks reported by the connector are kept in homeNetworks
 * and handed to CommissioningStepHomeNetworkList, whose result returns through onActivityResult
 * under request code 1018. Three callbacks (onRequestStarted, onMacIdStored and onError) do their
 * UI work inside runOnUiThread.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.BlockableViewPager;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.appliance3.ApplianceType;
import com.ge.cafe.commissioning.CommissioningFlashFailedActivity;
import com.ge.cafe.commissioning.CommissioningFridgeCE5ShowMeHowActivity;
import com.ge.cafe.commissioning.CommissioningSettings;
import com.ge.cafe.commissioning.CommissioningStepHomeNetworkList;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.dataModel.WifiNetworkInfo;

import java.util.ArrayList;

/**
 * The main Activity of Commissioning flow.
 */
public class CommissioningActivity extends AppCompatActivity
        implements CommissioningCommonView.ShowMeHowListener, CommissioningListener, CommissioningPageView.NextButtonListener {
    private String className = getClass().getSimpleName();

    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.commissioning_pager)
    BlockableViewPager viewPager;

    /**
     * Holds the page views for this product, maps tags to indexes and supplies page titles; most
     * navigation here goes through its indexOfTag.
     */
    private CommissioningPagerAdapter pagerAdapter;
    /**
     * Static, so the value is shared by every instance of this activity; each onCreate sets it
     * from the product type: true only for "connect_plus".
     */
    public static boolean connectPlus = false;

    /**
     * Created in onCreate; onResume, onPause and onDestroy forward to it, and its callbacks arrive
     * through the CommissioningListener methods below.
     */
    private CommissioningServiceConnector controller;

    /**
     * Created lazily on the first onRequestStarted and reused after that; onMacIdStored and
     * onError dismiss it.
     */
    private ActivityDialog waitDialog = null;

    /**
     * Used as its own lock; each onNetworksReceived replaces its whole content, and onMacIdStored
     * sends it on as the "homeNetworks" extra.
     */
    private final ArrayList<WifiNetworkInfo> homeNetworks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commissioning_base);
        ButterKnife.bind(this);

        final String productType = getIntent().getStringExtra("productType");

        viewPager.block();

        connectPlus = productType.equals("connect_plus");

        // This activity is both the Next and the Show Me How listener, so button clicks on every
        // page come back to onClickNextButton or onShowMeHowClickListener.
        ArrayList<CommissioningPageView> pages = CommissioningViewFactory.create(this)
                .setNextButtonListener(this)
                .setShowMeHowListener(this)
                .createPages(productType);

        // The field badge is shown only when the endpoint configuration is not production.
        if (!EndpointConfig.isProduction()) {
            findViewById(R.id.field_badge).setVisibility(View.VISIBLE);
        }

        pagerAdapter = new CommissioningPagerAdapter(this, productType, pages);
        viewPager.setAdapter(pagerAdapter);

        // The connector is created after the adapter, so callbacks that look up pages by tag find
        // them in place.
        controller = new CommissioningServiceConnector(this);
        controller.setListener(this);
    }

    @Override
    protected void onResume() {
        // Resets the title to the current page, since the page may have changed while another
        // activity was in front.
        int currentPage = viewPager.getCurrentItem();
        titleView.setText(pagerAdapter.getPageTitle(currentPage));
        super.onResume();
        controller.refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.stopMonitoring();
    }

    /**
     * OvenLCD finishes on any result. Under request code 1018, result 24 resumes the flow and
     * result 48 is passed up to this activity's caller before finishing. Everything else goes to
     * the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String productType = getIntent().getStringExtra("productType");

        if (productType.equals(ApplianceType.OvenLCD.toString())) {
            finish();
        } else if (requestCode == 1018 && resultCode == 24) {

            // Range with an oven module starts commissioning again; a Range without one moves on
            // one page.
            if (productType.equals(ApplianceType.Range.toString())) {
                if (controller.isOvenModule()) {
                    controller.beginCommissioning();
                } else {
                    int currentPage = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPage + 1);
                }
            } else {
                // Other products clear the pending password and jump back to the password page
                // without animation. The jump is skipped when there is no password page.
                controller.setPendingPassword("");
                int passwordPage = pagerAdapter.indexOfTag("password");
                if (passwordPage != -1)
                    viewPager.setCurrentItem(passwordPage, false);
            }
        } else if (requestCode == 1018 && resultCode == 48) {
            // Passes result 48 on to whoever started this activity, so it can react to the same
            // outcome.
            setResult(48);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back moves through pages by tag and leaves the activity only from the first page or when no
     * page is found. From "wrong_password" it jumps straight to the password page without
     * animation. From "plug_in_how_complete" it goes back two pages. Anywhere else it goes back
     * one page.
     */
    @Override
    public void onBackPressed() {
        int currentPosition = viewPager.getCurrentItem();
        CommissioningPageView pageView = pagerAdapter.getPage(currentPosition);

        if (pageView != null) {
            if ("wrong_password".equals(pageView.getTag())) {
                int passwordPage = pagerAdapter.indexOfTag("password");
                viewPager.setCurrentItem(passwordPage, false);
                return;
            } else if ("plug_in_how_complete".equals(pageView.getTag())) {
                // For example, back from position 5 lands on 3, skipping the page right before it.
                viewPager.setCurrentItem(currentPosition - 2);
                return;
            } else if (currentPosition > 0) {
                viewPager.setCurrentItem(currentPosition - 1);
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Called through the page-change listener each time a page is selected. The title follows the
     * page, the "plug_in_how_complete" page is initialised again on every visit, and reaching
     * "start_commissioning" resets the connector's receiver.
     */
    @OnPageChange(R.id.commissioning_pager)
    void onPageChanged(int position) {
        titleView.setText(pagerAdapter.getPageTitle(position));

        if (position == pagerAdapter.indexOfTag("plug_in_how_complete")) {
            pagerAdapter.initPage(position);
        }

        CommissioningPageView page = pagerAdapter.getPage(position);

        if (page != null && "start_commissioning".equals(page.getTag()))
            controller.resetReceiver();
    }

    /**
     * The clicked view's tag decides the step. A null, empty, "plug_in_how" or unknown tag
     * advances one page, and "has_plug_in_how" advances two. "wrong_password" clears the pending
     * password and returns to the password page. "password" stores the typed password, and
     * "start_commissioning" starts commissioning, depending on product and module.
     */
    @Override
    public void onClickNextButton(View view) {
        String nextTag = (String) view.getTag();

        if (nextTag == null || nextTag.isEmpty() || nextTag.equals("plug_in_how")) {
            int currentPage = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentPage + 1);
        } else if (nextTag.equals("wrong_password")) {
            controller.setPendingPassword("");

            int passwordPage = pagerAdapter.indexOfTag("password");
            if (passwordPage != -1)
                viewPager.setCurrentItem(passwordPage, false);

        } else if (nextTag.equals("password")) {
            // The cast relies on the view tagged "password" being a CommissioningPasswordView,
            // which sets that tag on itself in initViews.
            CommissioningPasswordView passwordView = (CommissioningPasswordView) view;
            String password = passwordView.getPassword();
            controller.setPendingPassword(password);

            String productType = getIntent().getStringExtra("productType");

            // Range starts commissioning as soon as the password is entered; other products first
            // go on to the next page.
            if (productType.equals(ApplianceType.Range.toString())) {
                controller.beginCommissioning();
            } else {
                int currentPage = viewPager.getCurrentItem();
                viewPager.setCurrentItem(currentPage + 1);
            }

        } else if (nextTag.equals("start_commissioning")) {
            final String productType = getIntent().getStringExtra("productType");

            if (productType.equals(ApplianceType.Range.toString())) {
                if (controller.isOvenModule()) {
                    controller.beginCommissioning();
                } else {
                    int currentPage = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPage + 1);
                }
            } else {
                // After commissioning starts, the password field is emptied, which also disables
                // its Next button through checkPassword.
                controller.beginCommissioning();
                pagerAdapter.getPasswordPage().clearPassword();
            }
        } else if (nextTag.equals("has_plug_in_how")) {
            int currentPage = viewPager.getCurrentItem();
            // For example, from position 2 this lands on 4, passing over the page in between.
            viewPager.setCurrentItem(currentPage + 2);
        } else {
            int currentPage = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    /**
     * The adapter filters its pages first and is notified afterwards, so the pager redraws from
     * the filtered list.
     */
    @Override
    public void onNextWithTag(String tag) {
        pagerAdapter.filterPages(getIntent().getStringExtra("productType"), tag);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog == null) {
                    waitDialog = new ActivityDialog(
                            CommissioningActivity.this,
                            getString(R.string.popup_please_wait),
                            getString(R.string.commissioning_waiting_message));
                }
                waitDialog.show();
            }
        });
    }

    @Override
    public void onNetworksReceived(ArrayList<WifiNetworkInfo> networks) {
        // Clearing and refilling under the lock keeps another thread from seeing a half-replaced
        // list.
        synchronized (homeNetworks) {
            homeNetworks.clear();
            homeNetworks.addAll(networks);
        }
    }

    /**
     * Stops the commissioning service and then, on the UI thread, opens the home network list with
     * the networks received so far. Its result comes back through onActivityResult with request
     * code 1018.
     */
    @Override
    public void onMacIdStored() {
        controller.stopCommissioningService();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CommissioningActivity.this, CommissioningStepHomeNetworkList.class);
                intent.putExtra("homeNetworks", homeNetworks);
                startActivityForResult(intent, 1018);
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Stops the service and dismisses the wait dialog. A Range with an oven module shows a dialog
     * when the message contains "901"; any other message there opens
     * CommissioningFlashFailedActivity under 1018. Every other case jumps to the "wrong_password"
     * page without animation.
     */
    @Override
    public void onError(final String message) {

        controller.stopCommissioningService();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog.dismiss();

                if (getIntent().getStringExtra("productType")
                        .equals(ApplianceType.Range.toString())) {
                    if (controller.isOvenModule()) {
                        if (message.contains("901")) {
                            new LinkifyDialog(CommissioningActivity.this,
                                    R.string.popup_modelNumberOops, R.string.commissioning4of5_Popup,
                                    R.string.popup_button_OK, null).show();
                        } else {
                            CommissioningSettings.statusText = "GEnetwork";
                            // statusFlag is true only when the lowercased message contains
                            // "commissioning"; for example "Commissioning timed out" sets it to
                            // true.
                            if (message.toLowerCase().contains("commissioning"))
                                CommissioningSettings.statusFlag = true;
                            else CommissioningSettings.statusFlag = false;
                            Intent intent = new Intent(getBaseContext(), CommissioningFlashFailedActivity.class);
                            startActivityForResult(intent, 1018);
                        }
                    } else {
                        int wrongPage = pagerAdapter.indexOfTag("wrong_password");
                        viewPager.setCurrentItem(wrongPage, false);
                    }
                } else {
                    int wrongPage = pagerAdapter.indexOfTag("wrong_password");
                    viewPager.setCurrentItem(wrongPage, false);
                }
            }
        });
    }

    /**
     * Next on the start page is enabled only while connectedToDevice is true. findViewWithTag
     * searches only the pager's attached child views, so when that page is not attached nothing is
     * enabled here.
     */
    @Override
    public void onConnectionChanged(String ssid, boolean connectedToDevice) {
        CommissioningPageView view = (CommissioningPageView) viewPager.findViewWithTag("start_commissioning");
        if(view != null) {
            view.setNextButtonEnable(connectedToDevice);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * A page tagged "has_plug_in_how" opens the "plug_in_how" page inside the pager. Any other
     * page opens the show-me-how activity, passing the same product type.
     */
    @Override
    public void onShowMeHowClickListener(View view) {
        if (view.getTag().equals("has_plug_in_how")) {
            int pageIndex = pagerAdapter.indexOfTag("plug_in_how");
            viewPager.setCurrentItem(pageIndex);
        } else {
            Intent intent = new Intent(this, CommissioningFridgeCE5ShowMeHowActivity.class);
            intent.putExtra("productType", getIntent().getStringExtra("productType"));
            startActivity(intent);
        }
    }
}
