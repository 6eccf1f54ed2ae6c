package com.ge.cafe.applianceUI.Navigation;

import android.app.Fragment;

import com.ge.cafe.applianceUI.Dishwasher.DishwasherMainActivity;
import com.ge.cafe.applianceUI.Fridge.FridgeMainActivity;
import com.ge.cafe.applianceUI.Oven.OvenMainActivity;
import com.ge.cafe.applianceUI.cooktop.CooktopMainActivity;
import com.ge.cafe.applianceUI.hood.HoodMainActivity;
import com.ge.cafe.applianceUI.microwave.MicrowaveMainActivity;
import com.ge.commonframework.appliance.ApplianceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton that keeps track of the navigation items
 */
public class NavigationMenu {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * check.
     */
    private static NavigationMenu instance = new NavigationMenu();

    private String tag = NavigationMenu.class.getSimpleName();

    //
    // These are the tabs accessible to each appliance
    //
    public static class SectionItem {
        private int id;
        private String label;

        private Fragment fragment;

        /**
         * getMenuItems compares this flag with the appliance's availability. True items show only
         * while the appliance reports "available", and false items only while it does not.
         */
        public boolean enabled;

        /**
         * No fragment is attached at construction, so fragment always starts null.
         */
        public SectionItem(int id, String label, boolean enabled) {
            this.id = id;
            this.label = label;
            this.fragment = null;
            this.enabled = enabled;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

    }

    //
    // Navigation data of one appliance
    //
    public static class ApplianceEntry {
        private String jid;
        private String name;            // appliance name
        private Class<?> activityClass; // mainActivity class to display (this relies on the descriptionCode)
        /**
         * The constructor replaces this default with the caller's list as is, without copying it.
         * Later changes to that list show up here.
         */
        private List<SectionItem> items = Collections.emptyList();

        public ApplianceEntry(String jid, String name, Class<?> activityClass, List<SectionItem> items) {
            this.jid = jid;
            this.items = items;
            this.name = name;
            this.activityClass = activityClass;
        }

        /**
         * Valid indices are 0 to getItemCount() - 1. Anything else throws from List.get.
         */
        public SectionItem getItem(int pIndex)
        {
            return items.get(pIndex);
        }

        public String getName()
        {
            return name;
        }

        public String getJid() { return jid; }

        public Class<?> getActivityClass() { return activityClass; }

        public int getItemCount()
        {
            return items.size();
        }

        public void setName(String pName)
        {
            this.name = pName;
        }
    }

    //
    // This data is accessible to the navigation drawer
    //
    private List<ApplianceEntry> entries=Collections.emptyList();

    //
    //
    private NavigationMenu()
    {
        // Swaps the immutable empty list for an ArrayList, because add and clear would throw on
        // Collections.emptyList().
        entries = new ArrayList<>();
    }

    /**
     * Returns a reference to the NavigationMenu-singleton
     * @return Reference to the singleton
     */
    public static NavigationMenu getInstance()
    {
        return instance;
    }

    /**
     * Returns an Entry from the "Entries"-list
     * @param pIndex Index of the desired Entry
     * @return The queried Entry
     */
    public ApplianceEntry getEntry(int pIndex)
    {
        return entries.get(pIndex);
    }

    /**
     * Returns the amount of entries in the "Entries"-list
     * @return Size of the "Entries"-list
     */
    public int getEntryCount()
    {
        return entries.size();
    }

    /**
     * Removes all Entries from the "Entries"-list
     */
    public void clear()
    {
        entries.clear();
    }

    /**
     * Adds an entry to the "Entries"-list
     * @param sCdCode The appliance-description code, selects the main activity and its tabs
     * @param pJid The appliance's jid
     * @param pName The appliance's name
     */
    public void addEntry(String sCdCode, String pJid, String pName)
    {
        // Codes match exactly and case-sensitively, so "0F" does not match "0f". Unknown codes add
        // nothing, so entry indices cover only recognised appliances. A null code throws from the
        // String switch. The same jid is not checked, so adding it twice gives two entries.
        switch (sCdCode)
        {
            case "03":
                Class fridgeActivityClass = FridgeMainActivity.class;

                List<SectionItem> fridgeArray = FridgeMainActivity.buildNavigationItems();

                ApplianceEntry fridgeEntry = new ApplianceEntry(pJid, pName, fridgeActivityClass, fridgeArray);
                entries.add(fridgeEntry);

                break;

            case "04":
                Class microActivityClass = MicrowaveMainActivity.class;

                List<SectionItem> microArray = MicrowaveMainActivity.buildNavigationItems();

                ApplianceEntry microEntry = new ApplianceEntry(pJid, pName, microActivityClass, microArray);
                entries.add(microEntry);

                break;

            case "0f":
                Class hoodActivityClass = HoodMainActivity.class;

                List<SectionItem> hoodArray = HoodMainActivity.buildNavigationItems();

                ApplianceEntry hoodEntry = new ApplianceEntry(pJid, pName, hoodActivityClass, hoodArray);
                entries.add(hoodEntry);

                break;

            case "11":
                Class cooktopActivityClass = CooktopMainActivity.class;

                List<SectionItem> cooktopArray = CooktopMainActivity.buildNavigationItems();

                ApplianceEntry cooktopEntry = new ApplianceEntry(pJid, pName, cooktopActivityClass, cooktopArray);
                entries.add(cooktopEntry);

                break;

            case "07":
                Class ovenActivityClass = OvenMainActivity.class;

                List<SectionItem> ovenArray = OvenMainActivity.buildNavigationItems(pJid);

                ApplianceEntry ovenEntry = new ApplianceEntry(pJid, pName, ovenActivityClass, ovenArray);
                entries.add(ovenEntry);

                break;

            case "06":
                Class dishwasherActivityClass = DishwasherMainActivity.class;

                // Unlike the other cases, the dishwasher tabs are built from the appliance's jid.
                List<SectionItem> dishwasherArray = DishwasherMainActivity.buildNavigationItems(pJid);

                ApplianceEntry dishwasherEntry = new ApplianceEntry(pJid, pName, dishwasherActivityClass, dishwasherArray);
                entries.add(dishwasherEntry);

                break;

            default:
                break;
        }
    }

    /**
     * Creates an array of Menu-items
     * @param pCurrentEntry Index of the ApplianceEntry for which we want to get the MenuItems
     * @return List of Menu-items, ready to get shown to the user
     */
    public List<NavigationItem> getMenuItems(int pCurrentEntry)
    {
        List<NavigationItem> array = new ArrayList<>();

        // With no entries this returns an empty list whatever the index. Otherwise pCurrentEntry
        // must be a valid entry index.
        if(!entries.isEmpty()) {
            ApplianceEntry entry = entries.get(pCurrentEntry);

            // get connectivity
            ApplianceRegistry mgr = ApplianceRegistry.getInstance();
            String connectivity = mgr.getPresence(entry.getJid());
            // Only the exact string "available" counts as ready.
            boolean ready = connectivity.equals("available");

            // add the title
            NavigationItem titleItem = new NavigationItem(entry, null, true, true, -1);
            array.add(titleItem);

            for (int j = 0; j < entry.getItemCount(); j++) {
                SectionItem item = entry.getItem(j);

                // only items whose enabled flag matches the availability are shown
                if(item.enabled == ready) {
                    NavigationItem listItem = new NavigationItem(null, item, false, false, item.getId());
                    // add the menu item to the drawer
                    array.add(listItem);
                }

            }
            // Example with the oven tabs: when available, ids 0, 1, 2, 3 and 6 follow the title;
            // otherwise only id 9 does. Either way index 1 is the first tab.
            array.get(1).selected = true;
        }
        return array;
    }

    /**
     * Sets name for appliance using the appliance's jid
     * @param pJid The appliance's jid
     * @param pName New name to use for appliance
     */
    public void setNameByJid(String pJid, String pName)
    {
        for(ApplianceEntry entry: entries)
        {
            // The first entry with a matching jid wins, compared case-sensitively. If no entry
            // matches, nothing changes.
            if(entry.getJid().equals(pJid))
            {
                entry.setName(pName);
                return;
            }
        }
    }
}
