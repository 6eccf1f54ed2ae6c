/*
 * Supplies commissioning pages to a ViewPager, showing either the full page list or a
 * Range-specific branch subset. The constructor shows every page; filterPages later swaps
 * visiblePages, and because getItemPosition always reports POSITION_NONE the pager rebuilds each
 * page on the next data-set change. Pages are views themselves, so instantiateItem adds the page
 * to the container and uses it as its own key. Every lookup helper searches only the visible list.
 */
package com.ge.cafe.commissioning.hood;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ge.cafe.appliance3.ApplianceType;

import java.util.ArrayList;

public class CommissioningPagerAdapter extends PagerAdapter {
    private static final Class selfClass = CommissioningPagerAdapter.class;
    private final Context context;
    private ArrayList<CommissioningPageView> allPages;

    public CommissioningPagerAdapter(Context context, String applianceType, ArrayList<CommissioningPageView> pages)
    {
        super();
        this.context = context;
        this.allPages = pages;
        // A null branch yields the full list whatever the appliance type.
        filterPages(applianceType, null);
    }

    /**
     * Either the same list object as allPages or a filtered copy; every position-based method
     * indexes this list.
     */
    private ArrayList<CommissioningPageView> visiblePages;

    @Override
    public int getCount()
    {
        return visiblePages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == (CommissioningPageView) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        CommissioningPageView page = visiblePages.get(position);
        // The page view itself is the pager key, which is why isViewFromObject compares by
        // identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((CommissioningPageView) object);
    }

    public int indexOfTag(String tag)
    {
        int index = 0;
        while (index < visiblePages.size()) {
            // Returns the first visible position whose view tag equals the given tag, or -1; tag
            // must be non-null, while pages without a tag simply never match.
            if (tag.equals(visiblePages.get(index).getTag())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public CommissioningPasswordView getPasswordPage()
    {
        for (int i = 0; i < visiblePages.size(); i++) {
            CommissioningPageView page = visiblePages.get(i);
            if (page instanceof CommissioningPasswordView) {
                return (CommissioningPasswordView) page;
            }
        }
        return null;
    }

    public CommissioningPageView getPage(int i)
    {
        CommissioningPageView page = null;
        try {
            // Out-of-range indexes are caught and give null instead of throwing.
            page = visiblePages.get(i);
        } catch (Exception e) {

        }
        return page;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes ViewPager re-instantiate all pages after
        // notifyDataSetChanged, so a new filter result is picked up.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        String title = "";
        try {
            CommissioningPageView page = visiblePages.get(position);
            if (page != null) {
                title = page.getPageTitle();
            }
        } catch (Exception e) {
            // don't care about title if there is an exception
        }
        return title;
    }

    public void initPage(int index) {
        // Unlike getPage, an out-of-range index throws here.
        CommissioningPageView page = visiblePages.get(index);
        // Only CommissioningCommonView pages get the flash animation set up; other page types are
        // left alone.
        if (page instanceof CommissioningCommonView) {
            ((CommissioningCommonView)page).setupFlashAnimation(context);
        }
    }

    public void filterPages(String applianceType, String branchIndicator) {
        ArrayList<CommissioningPageView> tempPageList = new ArrayList<>(allPages);
        // Branch filtering applies only to the Range appliance type with a branch given; e.g.
        // Range with null, or any other type with FIRST_BRANCH, shows all pages.
        if(applianceType.equals(ApplianceType.Range.toString())	&& (branchIndicator != null))
        {
            visiblePages = filterByBranch(branchIndicator);
        } else {
            visiblePages  = allPages;
        }
    }

    private ArrayList<CommissioningPageView> filterByBranch(String branchIndicator){
        // Works on a copy so allPages keeps every page for later refiltering.
        ArrayList<CommissioningPageView> tempPageList = new ArrayList<>(allPages);
        for(CommissioningPageView page: allPages) {
            // FIRST_BRANCH hides the rangePage2_1 page, SECOND_BRANCH hides rangePage1_1 and
            // rangePage1_2, and any other value keeps all pages; for the two known branches every
            // page needs a non-null tag.
            switch(branchIndicator) {
                case "FIRST_BRANCH"	:	if(page.getTag().equals("rangePage2_1")) {
                    tempPageList.remove(page);
                }
                    break;
                case "SECOND_BRANCH"  :  if(page.getTag().equals("rangePage1_1")	||
                        page.getTag().equals("rangePage1_2"))
                {
                    tempPageList.remove(page);
                }
                    break;
            }
        }
        return tempPageList;
    }
}
