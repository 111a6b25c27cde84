/*
 * Lists the user's trips page by page in a pull-to-refresh list. onRefresh resets paging to page
 * 1, onLoadMore computes the next page from how many rows the adapter already holds, and both call
 * getData, whose callback clears the adapter for page 1, appends the trip list and records whether
 * the server reports more pages. The fields start and hasNext carry the paging state between these
 * steps.
 */
package com.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.listview.SwipeMenuListView;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.qr.adapter.RideAdapter;
import com.qr.model.list.RideData;

import java.util.ArrayList;

public class RideListActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener {

    private RideAdapter mRideAdapter;
    private SwipeMenuListView mListView;
    /**
     * 1-based page number sent to the server; limit is the page size sent with it.
     */
    private int start = 1;
    private int limit = 10;
    private TextView middleText;
    private ImageView leftImage;
    public boolean hasNext = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_list);
        initView();
    }


    private void initView() {
        mListView = (SwipeMenuListView) findViewById(R.id.listview);
        middleText = (TextView) findViewById(R.id.middl_text);
        middleText.setText("我的行程");

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        findViewById(R.id.left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setXListViewListener(this);
        mRideAdapter = new RideAdapter(this, new ArrayList<>());
        mListView.setAdapter(mRideAdapter);
        // Loads the first page right away instead of waiting for a pull gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        hasNext = true;
        start = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        if (hasNext){
            // Derives the page from rows already shown: with 20 rows and a limit of 10 it asks for
            // page 20 / 10 + 1 = 3.
            start = (mRideAdapter.getCount() / limit)+1;
            getData();
        }else {
            // With no more pages the loading indicators are stopped here, since no request will
            // come back to stop them.
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    void getData() {
        AppRequest.getRideTripList(this, start + "", limit + "", new SimpleCallBack(this) {
                    @Override
                    public void ok(String t) {
                        // Indicators are stopped before parsing, so they close even if the
                        // response handling throws.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        super.ok(t);
                        RideData result = JSON.parseObject(t, RideData.class);
                        // Page 1 replaces the list rather than appending to it, which is what
                        // makes onRefresh a full reload.
                        if (start == 1) {
                            mRideAdapter.clear();
                        }
                        hasNext = result.hasNext;
                        mRideAdapter.addData(result.trip);
                    }

                    @Override
                    public void error(String error) {
                        // On failure no paging state changes, so a later load more computes the
                        // same page again from the adapter count.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                });
    }
}
