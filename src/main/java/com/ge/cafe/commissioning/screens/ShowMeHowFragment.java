/*
 * Runs a six-page walkthrough in a ViewPager, with a row of six dot images that marks the current
 * page. PagesAdapter creates a fresh step fragment for each position. A page-change listener fills
 * the dot that matches the selected page and empties the other five. The first dot is filled by
 * hand because the listener is added after the adapter and never reports the starting page. The
 * exit view always returns the host to the previous step, while goBack first walks back through
 * the pages.
 */
package com.ge.cafe.commissioning.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ge.cafe.R;
import com.ge.cafe.commissioning.CommissioningHost;
import com.ge.cafe.firebase.ScreenTrackingFragment;

public class ShowMeHowFragment extends ScreenTrackingFragment {

    private CommissioningHost host;

    private ViewPager pager;
    /**
     * The dots follow page order, with dot1 for page 0 through dot6 for page 5; all of them are
     * null until onCreateView finds them.
     */
    private ImageView firstDot = null;
    private ImageView secondDot = null;
    private ImageView thirdDot = null;
    private ImageView fourthDot = null;
    private ImageView fifthDot = null;
    private ImageView sixthDot = null;

    /////////////////////////////////////////////////////
    //Lifecycle
    /////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing the pager and the page dots.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.activity_commissioning_show_me_how, container, false);

        //pager
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        firstDot = (ImageView) rootView.findViewById(R.id.dot1);
        secondDot = (ImageView) rootView.findViewById(R.id.dot2);
        thirdDot = (ImageView) rootView.findViewById(R.id.dot3);
        fourthDot = (ImageView) rootView.findViewById(R.id.dot4);
        fifthDot = (ImageView) rootView.findViewById(R.id.dot5);
        sixthDot = (ImageView) rootView.findViewById(R.id.dot6);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one. The state adapter keeps only nearby pages alive and saves the state of the others.
        pager.setAdapter(new PagesAdapter(getChildFragmentManager()));

        // Starting state for page 0; the listener added below would not set it, since no selection
        // event fires for the initial page.
        firstDot.setImageResource(R.drawable.img_dot_filled);
        secondDot.setImageResource(R.drawable.img_dot_empty);
        thirdDot.setImageResource(R.drawable.img_dot_empty);
        fourthDot.setImageResource(R.drawable.img_dot_empty);
        fifthDot.setImageResource(R.drawable.img_dot_empty);
        sixthDot.setImageResource(R.drawable.img_dot_empty);

        rootView.findViewById(R.id.showmehowExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the walkthrough at once from any page, unlike goBack, which steps back
                // one page at a time.
                host.goToPreviousStep();
            }
        });

        // Only onPageSelected does any work; scroll offsets and scroll state changes are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each case fills exactly one dot and empties the other five. A swipe from page 2
                // to page 3 gives case 3, which fills dot4 and empties dot3. ViewPager only
                // selects positions below getCount, so i ranges from 0 to 5.
                switch (i) {
                    case 0:
                        firstDot.setImageResource(R.drawable.img_dot_filled);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 1:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_filled);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 2:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_filled);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 3:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_filled);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 4:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_filled);
                        sixthDot.setImageResource(R.drawable.img_dot_empty);
                        break;
                    case 5:
                        firstDot.setImageResource(R.drawable.img_dot_empty);
                        secondDot.setImageResource(R.drawable.img_dot_empty);
                        thirdDot.setImageResource(R.drawable.img_dot_empty);
                        fourthDot.setImageResource(R.drawable.img_dot_empty);
                        fifthDot.setImageResource(R.drawable.img_dot_empty);
                        sixthDot.setImageResource(R.drawable.img_dot_filled);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The activity must implement CommissioningHost: on a failed cast the exception is
            // caught and host stays null.
            host = (CommissioningHost) getActivity();
        } catch (ClassCastException Ex) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field leaves no reference to the activity once this fragment is detached.
        host = null;
    }

    public void goBack() {
        // Requires the pager from onCreateView. From page 3 it moves to page 2, and only on page 0
        // does it hand control to the host.
        if (pager.getCurrentItem() == 0) {
            host.goToPreviousStep();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }


    /**
     * Maps pager positions 0 to 5 to the six step fragments, in the same order as the dots.
     */
    private class PagesAdapter extends FragmentStatePagerAdapter {

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // A new fragment is built on every call, because the state adapter calls getItem again
            // whenever a page it destroyed comes back into range.
            ScreenTrackingFragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new ShowMeHowStep1Fragment();
                    break;
                case 1:
                    fragment = new ShowMeHowStep2Fragment();
                    break;
                case 2:
                    fragment = new ShowMeHowStep3Fragment();
                    break;
                case 3:
                    fragment = new ShowMeHowStep4Fragment();
                    break;
                case 4:
                    fragment = new ShowMeHowStep5Fragment();
                    break;
                case 5:
                    fragment = new ShowMeHowStep6Fragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        // Number of pages
        @Override
        public int getCount() {
            // Must match the six cases in getItem(int) and the six dots.
            return 6;
        }
    }

}
