/*
 * Shows a horizontally paged strip of ad images and reports each page the user lands on.
 * initEvents fetches the ad list, and addView turns it into reusable image views. Those views are
 * served by an adapter that claims 500 positions. onPageSelected sends the selected ad's id; a
 * reply carrying a non-zero coin count starts showMyToast and sets the pager's no-scroll flag. The
 * flag stays set until showMyToast's second timer clears it. While the flag is set, image clicks
 * do not open the ad link.
 */
package com.easemob.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.AboutActivity;
import com.easemob.domain.CountC;
import com.easemob.domain.Pager;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.peltetec.facemoney.widget.NoScrollViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FaceMoneyFragment extends BaseFragment {
    private NoScrollViewPager viewPager;
    /**
     * Replaced wholesale by the initEvents reply. onPageSelected maps positions onto it by the
     * same modulo that the adapter uses on viewList.
     */
    ArrayList<Pager> pager = new ArrayList<>();
    ArrayList<View> viewList = new ArrayList<>();
    private boolean request = true;
    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_new_pager, null);
    }

    @Override
    public void initViews() {
        viewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // This limit also sizes addView's view pool: 3 pages each side plus the current one gives
        // 7 live pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // viewList's size is always a multiple of the ad count, so the view and the
                // reported ad agree. For example, with 3 ads and 9 views, position 10 shows view
                // 1, which holds ad 10 % 3 = 1.
                if (pager != null && pager.size() != 0) {
                    Log.i("tag", "diaole");
                    int index = 0;
                    if (position != 0) {
                        index = position % pager.size();
                    }
                    // The reply is parsed as CountC. Only a non-zero scanFm rewards the user; an
                    // empty reply or a zero count changes nothing.
                    AppRequest.setPager(getContext(), pager.get(index).id, new SimpleCallBack() {
                        @Override
                        public void ok(String t) {
                            if (!TextUtils.isEmpty(t)) {
                                CountC c = JSON.parseObject(t, CountC.class);
                                if (c != null && c.scanFm != 0) {
                                    Toast toast = Toast.makeText(getActivity(), "您获得" + c.scanFm + "共享币", Toast.LENGTH_SHORT);
                                    // The toast is kept up for 3000 ms. The no-scroll flag set
                                    // next is cleared by the same showMyToast call when that time
                                    // ends.
                                    showMyToast(toast,3000);
                                    viewPager.setNoScroll(true);
                                }
                            }
                        }

                        @Override
                        public void error(String error) {
                            super.error(error);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void initEvents() {
        AppRequest.getPager(getContext(), "1", new SimpleCallBack(getActivity()) {
            @Override
            public void ok(String t) {
                // If the parse yields null or an empty list, addView returns early, and
                // onPageSelected's null and size check skips reporting.
                pager = (ArrayList<Pager>) JSON.parseArray(t, Pager.class);
                addView(pager);
            }
        });
    }

    /**
     * The 500-page count is fixed; only viewList.size() views exist. destroyItem does nothing, so
     * views stay attached until instantiateItem needs them for another position.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Until addView has run, the pager shows nothing, and onPageSelected never fires.
            if (viewList == null || viewList.size() == 0) {
                return 0;
            }
            return 500;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One view serves several positions, never two live ones. A view can have only one
            // parent, so it is detached before being added again.
            ViewParent parent = viewList.get(position % viewList.size()).getParent();
            if (parent != null) {
                // The container is the pager itself, so removing the view from viewPager frees it
                // for the addView below.
                viewPager.removeView(viewList.get(position % viewList.size()));
            }
            container.addView(viewList.get(position % viewList.size()), 0);
            return viewList.get(position % viewList.size());
        }
    };

    private void addView(ArrayList<Pager> pager) {
        if (pager == null || pager.size() == 0) {
            return;
        }

        // The list is replaced, not appended to, so a second reply does not mix old and new
        // images. Each ad gets as many views as it takes to give every page the pager keeps alive
        // (the current one and the offscreen limit on each side) a view of its own.
        viewList = new ArrayList<>();
        // The loop bound rounds live up to a whole multiple of the ad count. With 7 live pages and
        // 3 ads, (7 + 2) / 3 = 3 rounds give 9 views. 1 ad gives 7 views, and 10 ads give 10.
        int live = viewPager.getOffscreenPageLimit() * 2 + 1;
        for (int i = 0; i < pager.size() * ((live + pager.size() - 1) / pager.size()); i++) {

            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewList.add(imageView);

            // Views past the first round reuse earlier ads through i % size. Each image is loaded
            // asynchronously and scaled to 720 by 1280 before cropping.
            Picasso.with(getContext()).load(pager.get(i % pager.size()).pic_url).resize(720, 1280).into(imageView);
            // Captured per view, so each click handler opens the link of the ad its image shows.
            // It reads the list passed in, not a later field value.
            int finalI = i % pager.size();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a reward toast is showing, the flag is set and the tap is ignored.
                    if (!viewPager.isNoScroll()) {
                        Intent intent = new Intent(getActivity(), AboutActivity.class);
                        intent.putExtra("url", pager.get(finalI).ad_url);
                        getActivity().startActivity(intent);
                    }


                }
            });

        }

        // Moves getCount from 0 to 500, which makes the pager build its pages.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The first timer shows the toast at once and again every 3000 ms. The second fires once after
     * cnt ms; it clears the no-scroll flag, cancels the toast and stops the repeating timer.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                viewPager.setNoScroll(false);
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }


}
