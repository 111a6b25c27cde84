/*
 * Hosts two NeedFragment tabs in a ViewPager tied to a TabLayout, plus a search icon that opens
 * SearchActivity. Tab i shows fragments[i] under title[i]: the first tab (我提供) lists type 2 and
 * the second (我需要) type 1. getCount uses the length of title, so the two arrays must keep the same
 * length and order.
 */
package com.easemob.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.SearchActivity;

public class NeedNewFragment extends BaseFragment {
    private TextView middleText;
    private ImageView rightImage;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] title = {"我提供", "我需要"};
    NeedFragment[] fragments;

    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_need_new, null);
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) view.findViewById(R.id.indicator);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        rightImage = (ImageView) view.findViewById(R.id.right_image);
        // Built once per initViews; getItem returns these same instances.
        fragments = new NeedFragment[]{
                NeedFragment.newInstance(2),
                NeedFragment.newInstance(1)
        };
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabPageIndicatorAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SearchActivity.class));
            }
        });
    }

    @Override
    public void initEvents() {

    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
