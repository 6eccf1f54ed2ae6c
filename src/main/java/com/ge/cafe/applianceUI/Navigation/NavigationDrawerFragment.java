package com.ge.cafe.applianceUI.Navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ge.cafe.InvalidCertificateActivity;
import com.ge.cafe.R;
import com.ge.cafe.ViewUtility.ActivityDialog;
import com.ge.cafe.ViewUtility.LinkifyDialog;
import com.ge.cafe.WelcomeActivity;
import com.ge.cafe.applianceUI.ApplianceMainActivity;
import com.ge.cafe.applianceUI.ApplianceThemeHelper;
import com.ge.cafe.commissioning.CommissioningCheckModelNumberActivity;
import com.ge.cafe.commissioning.CommissioningSelectApplianceActivity;
import com.ge.cafe.firebase.ScreenTrackingFragment;
import com.ge.cafe.settings.SettingsMainActivity;
import com.ge.commonframework.EndpointConfig;
import com.ge.commonframework.appliance.ApplianceRegistry;
import com.ge.commonframework.https.HttpManager;
import com.ge.commonframework.https.jsonstructure.ModelInformation;
import com.ge.commonframework.https.jsonstructure.oauth.Token;
import com.ge.commonframework.systemUtility.UnitConverter;
import com.ge.commonframework.xmpp.XmppDataResponse;
import com.ge.commonframework.xmpp.XmppListener;
import com.ge.commonframework.xmpp.XmppManager;
import com.ge.commonframework.xmpp.XmppRosterResponse;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Drawer menu with two states. Collapsed: row 0 is the current appliance's group header and the
 * rows after it are that appliance's menu items. Expanded: one group row per appliance, so another
 * appliance can be picked. submenuExpanded records which state is showing.
 */
public class NavigationDrawerFragment extends ScreenTrackingFragment implements NavigationDrawerAdapter.ItemClickListener {

    private NavigationDrawerAdapter adapter;
    private RecyclerView submenuList;
    private DrawerLayout drawerLayout;
    private ActivityDialog progressDialog = null;
    private NavigationMenu.ApplianceEntry selectedGroup;
    private XmppListener xmppListener = new XmppListener() {
        @Override
        public void onRosterUpdated(ArrayList<XmppRosterResponse> rosterList) {

        }

        @Override
        public void onReceivedData(XmppDataResponse xmppResponse) {

        }
    };
    private ActionBarDrawerToggle drawerToggle;
    private boolean submenuExpanded = false;
    private int selectedPosition = 0;
    private Handler handler = new Handler();
    private Subscription modelSubscription;
    /**
     * Row of the last chosen menu item. The default of 1 is the first row after the header in row
     * 0.
     */
    private int lastPosition = 1;
    /**
     * -1 means no appliance was picked since the toggle's onDrawerOpened() callback reset it.
     * onDrawerClosed() only calls notifyPageSelected when it is not -1.
     */
    private int selectedApplianceIndex = -1;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Hooks up all the buttons on click listeners
     * Sets 'expanded' to false so we display the main category naming instead of the sub categories
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return initialized view representative of the Navigation Drawer Menu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        submenuList = (RecyclerView) view.findViewById(R.id.drawerListSubmenu);

        view.findViewById(R.id.buttonSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity().getApplicationContext(), SettingsMainActivity.class));
            }
        });
        view.findViewById(R.id.buttonAddAppliance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CommissioningSelectApplianceActivity.class));
            }
        });

        adapter = new NavigationDrawerAdapter(getActivity(), buildMenuItems());
        adapter.setItemClickListener(this);
        adapter.expanded = false;

        submenuList.setAdapter(adapter);
        submenuList.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added in onResume() and removed in onPause(), so each registration is matched by one
        // removal.
        XmppManager.getInstance().addListener(xmppListener);
    }

    @Override
    public void onPause() {
        XmppManager.getInstance().removeListener(xmppListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (modelSubscription != null) {
            modelSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Inflates the toolbar menu so that the native menu can appear
     * (the 3 vertical dots)
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_navigation_drawer, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * List of all the submenu top the drawer menu
     *
     * @return the list of menu items in the submenu located in the drawer
     */
    public List<NavigationItem> buildMenuItems() {
        NavigationMenu navigationMenu = NavigationMenu.getInstance();
        ApplianceRegistry registery = ApplianceRegistry.getInstance();
        /* Grab the selected position or JID of the appliance */
        String jid = getActivity().getIntent().getStringExtra("SelectedJid");
        int applianceCount = registery.getApplianceCount();

        // Falls back to entry 0 when no entry's jid matches the "SelectedJid" extra. This includes
        // a missing extra, since equals(null) is false.
        selectedPosition = 0;

        // The shared NavigationMenu is rebuilt from the registry in registry order. Entry i
        // therefore matches registry index i, which openModelCommissioning relies on.
        navigationMenu.clear();
        for (int i = 0; i < applianceCount; i++) {
            String presence = registery.getApplianceIdAt(i);
            String state = registery.getApplianceTypeAt(i);

            navigationMenu.addEntry(registery.getTypeCodeAt(i), presence, state);
        }

        for (int i = 0; i < navigationMenu.getEntryCount(); i++) {
            NavigationMenu.ApplianceEntry entry = navigationMenu.getEntry(i);

            if (entry.getJid().equals(jid)) {
                selectedPosition = i;
                break;
            }
        }

        return navigationMenu.getMenuItems(selectedPosition);
    }

    /**
     * Initialize and setups the properties of the drawer
     *
     * @param fragmentId
     * @param drawerLayout
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Below 60% open, toolbar alpha is 1 - offset, so an offset of 0.5 gives alpha
                // 0.5. Past 0.6 the last alpha set is kept.
                if (slideOffset < 0.6) {
                    toolbar.setAlpha((float) (1 - slideOffset));
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                selectedApplianceIndex = -1;
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (selectedApplianceIndex != -1) {
                    ApplianceMainActivity activity = (ApplianceMainActivity) getActivity();

                    activity.notifyPageSelected(selectedApplianceIndex);
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);

        // Set hamburger icon to VectorDrawable
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
                toolbar.setNavigationIcon(R.drawable.vector_ic_hamburger);
            }
        });

        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Affects how the submenu controls itself,
     * When clicked in 2 different states
     * Entry State: When main categories are being shown
     * Exit State: When the sub categories of a category are shown
     * <p/>
     * Clicking into a category will enter an exit state
     * Clicking into an item in the category will appear like an exit state,
     * but really show the contents of the clicked item
     *
     * @param view     the clicked view
     * @param position the position of the clicked view in the list
     */
    @Override
    public void onItemClick(View view, int position) {
        /* RecyclerView doesn't handle selecting item, so it needs to be handled manually */
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int i;
        int count;
        NavigationItem item = adapter.getItem(position);
        NavigationMenu menu = NavigationMenu.getInstance();

        if (submenuExpanded) {
            // While expanded, adapter rows line up one-to-one with menu entries. The clicked row
            // is therefore also the entry index used below.
            selectedPosition = position;

            count = adapter.getItemCount();

            /* This is when we're in the category of the appliances ! */

            boolean wasSelected = adapter.getItem(position).selected;
            // Removes every row except the clicked one. Before the clicked row, the front is
            // removed; after it, index 1 is removed. With 3 rows and a click on row 1: remove 0
            // gives [B,C], then remove 1 gives [B].
            int targetIndex = 0;
            for (i = 0; i < count; i++) {
                if (i == position) {
                    targetIndex = 1;
                } else {
                    adapter.removeItem(targetIndex);
                }
            }

            adapter.getItem(0).selected = true;
            adapter.notifyItemChanged(0);

            NavigationMenu.ApplianceEntry entry = menu.getEntry(selectedPosition);
            String availability = ApplianceRegistry.getInstance().getPresence(entry.getJid());

            // Only items whose enabled flag equals the appliance's availability are listed. When
            // "available", the enabled items appear; otherwise only items with enabled == false
            // appear.
            boolean available = availability.equals("available");

            for (i = 0; i < entry.getItemCount(); i++) {
                NavigationMenu.SectionItem newItem;

                newItem = entry.getItem(i);
                if (newItem.enabled == available) {
                    NavigationItem newNavigationItem = new NavigationItem(null, newItem, false, false, newItem.getId());

                    adapter.addItem(newNavigationItem);
                }
            }

            adapter.expanded = false;
            submenuExpanded = false;

            // Picking the appliance already shown only collapses the list. Picking another one
            // stores it in selectedGroup, which openAppliance and openModelCommissioning read,
            // then starts the model check behind the wait dialog.
            if (!wasSelected) {
                selectedGroup = entry;
                if (progressDialog == null) {
                    progressDialog = new ActivityDialog(getActivity(), getString(R.string.popup_please_wait), getString(R.string.popup_reconnecting_contents));
                    progressDialog.show();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                checkModelNumber(item.group.getJid());
            }

            // Restores the highlight on the last chosen item when the rebuilt list is long enough.
            if (adapter.getItemCount() > lastPosition) {
                adapter.getItem(lastPosition).selected = true;
                adapter.notifyItemChanged(lastPosition);
            }
        } else {
            /* Else we haven't pressed any categories yet */

            if (item.isGroup) {
                /* If we're clicking into a category but haven't done it yet,
                 * remove all categories, leaving only the clicked category title
                 */
                count = adapter.getItemCount();

                // Leaves only row 0, the current group header.
                for (i = 0; i < (count - 1); i++) {
                    adapter.removeItem(1);
                }

                NavigationMenu.ApplianceEntry entry = adapter.getItem(0).group;

                // Rebuilds one group row per menu entry in menu order. Inserting before the kept
                // header shifts it down, so it lands at its own entry index. With the header for
                // entry 1 of 3: insert entry 0 at 0, mark row 1, insert entry 2 at 2.
                for (i = 0, count = 0; i < menu.getEntryCount(); i++, count++) {
                    NavigationMenu.ApplianceEntry entry2 = menu.getEntry(i);

                    if (entry == entry2) {
                        adapter.getItem(count).selected = true;

                        adapter.notifyItemChanged(count);
                    } else {
                        NavigationItem newNavigationItem = new NavigationItem(entry2, null, false, true, -1);

                        adapter.addItem(count, newNavigationItem);
                    }
                }

                adapter.expanded = true;

                /* Now we're in the category of the appliances ! */
                submenuExpanded = true;
            } else {
                /* Get the index of the appliance so we can notify the pager the page changed
                 * and to set certain properties accordingly
                 */
                selectedApplianceIndex = adapter.getItem(position).index;

                /* The clicked item will appear selected, unclick the rest */
                count = adapter.getItemCount();

                // Row 0 is the group header, so deselecting starts at 1.
                for (i = 1; i < count; i++) {
                    adapter.getItem(i).selected = false;
                    adapter.notifyItemChanged(i);
                }

                adapter.getItem(position).selected = true;
                adapter.notifyItemChanged(position);

                // Stored so collapsing the list or rebuilding it in refreshMenu can re-highlight
                // this row.
                lastPosition = position;
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    /**
     * A way to programmatically click on the drawer items
     *
     * @param position the position of the clicked item
     */
    public void selectAppliance(int position) {
        ApplianceMainActivity activity;

        selectedApplianceIndex = position;
        activity = (ApplianceMainActivity) getActivity();
        activity.notifyPageSelected(selectedApplianceIndex);


        int count = adapter.getItemCount();

        // Appliance index i is shown at row i + 1 because row 0 is the header. Index 0 maps to row
        // 1.
        position++;

        for (int i = 1; i < count; i++) {
            adapter.getItem(i).selected = false;
            adapter.notifyItemChanged(i);
        }

        adapter.getItem(position).selected = true;
        adapter.notifyItemChanged(position);

        lastPosition = position;
    }

    /**
     * Get the drawer of the toggle object
     *
     * @return the drawer toggle
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Update the header view of the drawer
     */
    public void refreshHeader() {
        adapter.notifyItemChanged(0);
    }

    /**
     * Update the contents of the drawer
     */
    public void refreshMenu() {
        List<NavigationItem> items = buildMenuItems();

        // Only a saved position beyond the first item is carried over. Row 1's default highlight
        // then moves to lastPosition.
        if (lastPosition > 1 && ((items != null) & (items.size() > lastPosition))) {
            items.get(1).selected = false;
            items.get(lastPosition).selected = true;
        }

        adapter.setItems(items);
    }

    /**
     * Looks up the model information for the appliance's stored serial number
     * and opens the appliance, or the model number commissioning when none is found
     *
     * @param jid
     */
    private void checkModelNumber(final String jid) {
        // The presence is read before the registry is briefly set to "available" below, so it can
        // be restored afterwards.
        final String presence = ApplianceRegistry.getInstance().getPresence(jid);
        final String serialNumber = ApplianceRegistry.getInstance().getSerialNumber(jid);

            // With no stored serial number, model commissioning opens without any network request.
            if ("".equals(serialNumber)) {
                openModelCommissioning(jid);
            } else {
                modelSubscription = HttpManager.getInstance().requestGeToken()
                        .flatMap(new Func1<Token, Observable<ModelInformation>>() {
                            @Override
                            public Observable<ModelInformation> call(Token token) {
                                // The token is kept in shared EndpointConfig as "<token_type>
                                // <access_token>", for example "Bearer abc", and then used for the
                                // model lookup.
                                EndpointConfig.accountToken = token.token_type + ' ' + token.access_token;
                                EndpointConfig.accountRegion = token.id_token;
                                return HttpManager.getInstance().getModelInformation(EndpointConfig.accountToken, serialNumber);
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ModelInformation>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Intent intent;

                                // 401 sends the user to WelcomeActivity, 1000 to
                                // InvalidCertificateActivity, and anything else shows the
                                // model-number dialog. The wait dialog is dismissed in every case.
                                switch (HttpManager.getInstance().getStatusCode(e)) {
                                    case 401:
                                        intent = new Intent(getActivity(), WelcomeActivity.class);
                                        startActivity(intent);
                                        break;
                                    case 1000:
                                        intent = new Intent(getActivity(), InvalidCertificateActivity.class);
                                        startActivity(intent);
                                        break;
                                    default:
                                        new LinkifyDialog(getActivity(), R.string.popup_modelNumberOops, R.string.popup_modelNumberOops_contents, R.string.popup_button_OK, null).show();
                                        break;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onNext(ModelInformation modelInformation) {
                                handleModelInformation(modelInformation);
                            }

                            public void handleModelInformation(ModelInformation modelInformation) {
                                if (modelInformation.valid) {
                                    String hexSerial;

                                    hexSerial = UnitConverter.toLengthPrefixedHex(UnitConverter.toHexString(serialNumber));

                                    // The presence is "available" only while the serial attribute
                                    // and features are written, then set back to the value read on
                                    // entry.
                                    ApplianceRegistry.getInstance().setPresence(jid, "available");
                                    ApplianceRegistry.getInstance().setApplianceAttribute(jid, "0x0001", hexSerial);
                                    ApplianceRegistry.getInstance().setPresence(jid, presence);
                                    ApplianceRegistry.getInstance().setFeatures(jid, modelInformation.capabilities);

                                    Handler handler = new Handler();

                                    // Posted to this fragment's thread. lastPosition returns to 1
                                    // so the newly opened appliance starts on its first item, and
                                    // this activity finishes.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            lastPosition = 1;

                                            openAppliance(jid);
                                            getActivity().finish();
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    openModelCommissioning(jid);
                                }
                            }
                        });
            }
    }

    private void openModelCommissioning(String jid) {
        ApplianceRegistry registry = ApplianceRegistry.getInstance();
        Intent intent = new Intent(getActivity(), CommissioningCheckModelNumberActivity.class);

        // Uses registry index selectedPosition, which matches the menu entry because the menu is
        // built in registry order.
        String type = registry.getTypeCodeAt(selectedPosition);

        intent.putExtra("SelectedJid", jid);
        // The presence is always passed as "available" here, whatever the registry holds.
        intent.putExtra("SelectedPresence", "available");
        intent.putExtra("SelectedTheme", ApplianceThemeHelper.getThemeStyle(getActivity(), type));
        intent.putExtra("SelectedColor", ApplianceThemeHelper.getPrimaryColor(type));

        intent.putExtra("SourceActivity", "NavigationDrawerFragment");
        // Requires selectedGroup, which onItemClick sets before starting the model check.
        intent.putExtra("DestinationActivity", selectedGroup.getActivityClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void openAppliance(String jid) {
        ApplianceRegistry registry = ApplianceRegistry.getInstance();
        Intent intent = new Intent(getActivity(), selectedGroup.getActivityClass());

        intent.putExtra("SelectedJid", jid);
        intent.putExtra("SelectedPresence", registry.getPresence(jid));
        intent.putExtra("SelectedTheme", ApplianceThemeHelper.getThemeStyle(getActivity(), ApplianceRegistry.getInstance().getTypeCode(jid)));
        intent.putExtra("SelectedColor", ApplianceThemeHelper.getPrimaryColor(ApplianceRegistry.getInstance().getTypeCode(jid)));
        // Reads the "DRS" feature that handleModelInformation stores just before this call.
        intent.putExtra("drsStatus", ApplianceRegistry.getInstance().getFeature(jid, "DRS"));

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
