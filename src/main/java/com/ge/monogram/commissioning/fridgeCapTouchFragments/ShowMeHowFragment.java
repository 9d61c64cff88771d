/*
 * Hosts a six-slide walkthrough inside a commissioning step. A pager adapter on the child fragment
 * manager creates each slide by its position. A page-change listener fills the dot that matches
 * the selected page and empties the other five. goBack moves the pager back one slide, or from the
 * first slide asks the host activity to go to the previous step. The close menu item also goes to
 * the previous step. The host is set in onAttach and cleared in onDetach, and goBack,
 * onViewCreated and the menu handler all call it.
 */
package com.ge.monogram.commissioning.fridgeCapTouchFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ge.monogram.R;
import com.ge.monogram.base2.TrackedFragment;
import com.ge.monogram.commissioning.CommissioningStepView;

public class ShowMeHowFragment extends TrackedFragment {
    /**
     * The attached activity cast to CommissioningStepView. It is null after onDetach, so host
     * calls are valid only while the fragment is attached.
     */
    private CommissioningStepView host;
    /**
     * Set in onCreateView. goBack reads it, so goBack needs the view to exist.
     */
    private ViewPager pager;
    /**
     * One dot for each slide, in pager order: dotIndicator1 stands for position 0, and so on up to
     * dotIndicator6 for position 5.
     */
    private ImageView dotIndicator1 = null;
    private ImageView dotIndicator2 = null;
    private ImageView dotIndicator3 = null;
    private ImageView dotIndicator4 = null;
    private ImageView dotIndicator5 = null;
    private ImageView dotIndicator6 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_commissioning_show_me_how, container, false);

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        dotIndicator1 = (ImageView) rootView.findViewById(R.id.dot1);
        dotIndicator2 = (ImageView) rootView.findViewById(R.id.dot2);
        dotIndicator3 = (ImageView) rootView.findViewById(R.id.dot3);
        dotIndicator4 = (ImageView) rootView.findViewById(R.id.dot4);
        dotIndicator5 = (ImageView) rootView.findViewById(R.id.dot5);
        dotIndicator6 = (ImageView) rootView.findViewById(R.id.dot6);

        // The child fragment manager makes the slides nested fragments owned by this fragment, not
        // by the activity.
        pager.setAdapter(new ShowMeHowPagerAdapter(getChildFragmentManager()));

        // Dot 1 starts filled to match the pager's first page, before any page change is reported.
        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_filled);
        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);

        // Only onPageSelected does any work. Scroll progress and scroll state are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Each case fills exactly one dot and empties the other five. For example,
                // position 3 fills dotIndicator4. getCount returns 6, so positions 0 to 5 are the
                // only ones the pager selects.
                switch (position) {
                    case 0:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_filled);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);
                        break;

                    case 1:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_filled);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);
                        break;

                    case 2:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_filled);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);
                        break;


                    case 3:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_filled);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);
                        break;

                    case 4:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_filled);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_empty);
                        break;

                    case 5:
                        dotIndicator1.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator2.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator3.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator4.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator5.setImageResource(R.drawable.vector_ic_dot_empty);
                        dotIndicator6.setImageResource(R.drawable.vector_ic_dot_filled);
                        break;

                }

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // enable options menu
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // host is set only when getActivity() is a CommissioningStepView. Otherwise it keeps its
            // previous value.
            host = (CommissioningStepView)getActivity();
        } catch (ClassCastException ex) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host is cleared after the superclass detach, so later host calls need a new onAttach
        // first.
        host = null;
 }


    // Navigate back in the show me how slides
    public void goBack() {

        // From the first slide (index 0), back leaves the walkthrough through the host. Otherwise
        // the pager steps back one page; for example, index 2 goes to index 1, which fires
        // onPageSelected and moves the filled dot.
        if (pager.getCurrentItem() == 0) {
            host.moveToPreviousStep();

        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title goes through the host, so host must already be set by onAttach when the view
        // is created.
        host.setToolbarTitle(getString(R.string.CommissioningFridgeCE5_1_TitleShowMeHow));
        // The toolbar is looked up in this fragment's own view, and its navigation icon is
        // cleared.
        Toolbar actionBar = (Toolbar) view.findViewById(R.id.app_bar);
        //hide the navigation icon
        actionBar.setNavigationIcon(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This is called because onCreateView calls setHasOptionsMenu(true). The close item that
        // onOptionsItemSelected checks comes from this menu.
        inflater.inflate(R.menu.menu_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close leaves the walkthrough the same way back does from the first slide. The superclass
        // result is still returned, so this method does not itself report the item as handled.
        if (id == R.id.close) {
            host.moveToPreviousStep();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * FragmentPagerAdapter keeps the slide fragments it has created in the fragment manager. It
     * calls getItem only for a position whose fragment does not exist yet.
     */
    private class ShowMeHowPagerAdapter extends FragmentPagerAdapter {

        public ShowMeHowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            TrackedFragment fragment = null;

            // Maps each position to its slide class, in the same order as the dot indicators.
            switch (i) {
                case 0:
                    fragment = new ShowMeHowStep1Fragment();
                    break;
                case 1:
                    fragment = new ShowMeHowTapAppsFragment();
                    break;
                case 2:
                    fragment = new ShowMeHowTapSettingsFragment();
                    break;
                case 3:
                    fragment = new ShowMeHowChooseWifiFragment();
                    break;
                case 4:
                    fragment = new ShowMeHowDisableSmartNetworkFragment();
                    break;
                case 5:
                    fragment = new ShowMeHowChooseGeModuleFragment();
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            // This count must stay equal to the number of cases in getItem and to the six dot
            // indicators.
            return 6;
        }
    }

}
