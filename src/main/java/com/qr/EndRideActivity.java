/*
 * Confirms the end of a ride: the confirm button sends the trip id from the launching intent plus
 * the current coordinates to the server, and the cancel button closes the screen. Coordinates come
 * from application-wide getters and are sent as decimal strings; a success opens the main screen,
 * a failure only shows a toast.
 */
package com.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.activity.MainActivity;
import com.easemob.eyekeysdk.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;

public class EndRideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_ride);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_end_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end_confirm:
                endRiding();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    private void endRiding() {
        // A zero longitude or latitude is taken as having no location fix, so no request is sent
        // and the user is asked to retry.
        if (DemoApplication.getLongitude() == 0.0f || DemoApplication.getLatitude() == 0.0f) {
            ToastUtils.show(this, "定位失败,稍后重试!");
            return;
        }
        AppRequest.endTrip(this, getTripId(), DemoApplication.getLongitude() + "",
                DemoApplication.getLatitude() + "", new SimpleCallBack(this) {
                    @Override
                    public void ok(String t) {
                        // Runs the base success handling of SimpleCallBack before navigating.
                        super.ok(t);
                        startActivity(new Intent(EndRideActivity.this, MainActivity.class));
                    }

                    @Override
                    public void error(String error) {
                        ToastUtils.show(EndRideActivity.this, "结束失败,请稍后再试!");
                    }
                });
    }

    /**
     * Returns null when the launching intent carried no tripId extra; RidingActivity sets this
     * extra when it opens this screen.
     */
    public String getTripId() {
        return getIntent().getStringExtra("tripId");
    }
}
