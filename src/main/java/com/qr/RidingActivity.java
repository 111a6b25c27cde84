/*
 * Shows an active ride: the bike's unlock password, an optional sponsor image and a countdown,
 * then, once the countdown ends, a running ride timer. Data comes from the launching intent, a
 * bike number and a StartTrip parcel. A Handler drives the timing with three message codes: 1
 * waits, 3 ticks the countdown once per second, and 2 ticks the ride duration; onDestroy removes
 * all three. Buttons open EndRideActivity with the trip id or send a repair report with the
 * current coordinates.
 */
package com.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.qr.model.trip.StartTrip;
import com.qr.utils.DateUtils;

public class RidingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mADView;
    private ViewFlipper mViewFlipper;
    private TextView mRidingNumberUnlock;
    private TextView mPwd1, mPwd2, mPwd3, mPwd4, mPwd5, mPwd6;
    private TextView mRidingNumber;
    private TextView mRidingTime;
    private String ridingNumber;
    private BitmapUtils bitmapUtils;

    /**
     * Trip from the intent; the password and trip id are read from it, so later code expects it to
     * be present.
     */
    private StartTrip trip;
    private TextView mTripTimer;
    /**
     * Seconds left before the trip is counted; message 3 decrements it down to 0.
     */
    private int startTripTimer = 120;
    /**
     * Elapsed ride seconds, counted by message 2 once the countdown is over.
     */
    private long tripTimer = 0;
    private ImageView ingPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding);
        initData();
        initView();
    }

    private void initData() {
        ridingNumber = getIntent().getStringExtra("bikeNo");
        trip = getIntent().getParcelableExtra("trip");
        bitmapUtils = new BitmapUtils(this);
        // RGB_565 takes 2 bytes per pixel and keeps the ad's colours, half the memory of ARGB_8888.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Shown in place of the sponsor image when it fails to load.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.drawable_unlock_bg);
    }

    private void initView() {
        mADView = (ImageView) findViewById(R.id.iv_ad);
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mRidingNumberUnlock = (TextView) findViewById(R.id.tv_riding_number_unlock);
        mPwd1 = (TextView) findViewById(R.id.tv_pwd_1);
        mPwd2 = (TextView) findViewById(R.id.tv_pwd_2);
        mPwd3 = (TextView) findViewById(R.id.tv_pwd_3);
        mPwd4 = (TextView) findViewById(R.id.tv_pwd_4);
        mPwd5 = (TextView) findViewById(R.id.tv_pwd_5);
        mPwd6 = (TextView) findViewById(R.id.tv_pwd_6);
        mTripTimer = (TextView) findViewById(R.id.tv_timer);
        ingPic = (ImageView) findViewById(R.id.ing_pic);
        findViewById(R.id.btn_repair).setOnClickListener(this);
        mRidingNumber = (TextView) findViewById(R.id.tv_riding_number);
        mRidingTime = (TextView) findViewById(R.id.tv_riding_time);
        findViewById(R.id.btn_end_riding).setOnClickListener(this);
        // The sponsor ad is optional; without sponsor info the ad view keeps what the layout gives
        // it.
        if (trip != null && trip.getSponsor_info() != null) {
            bitmapUtils.display(mADView, trip.getSponsor_info().sponsorAdImage);
        }
        mRidingNumberUnlock.setText("NO." + ridingNumber + "的开锁密码");
        mTripTimer.setText(startTripTimer + " s后开始计算行程,如有问题请报修");
        // The password needs at least four characters; only the first four are placed in the
        // boxes.
        char[] pwds = trip.getBike_password().toCharArray();
        mPwd1.setText(pwds[0] + "");
        mPwd2.setText(pwds[1] + "");
        mPwd3.setText(pwds[2] + "");
        mPwd4.setText(pwds[3] + "");
        // Starts the timing chain: message 1 after one second schedules the first countdown tick
        // five seconds later.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        mRidingNumber.setText("(车牌号: " + ridingNumber + ")");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The only first sending of message 3; together with the initial one-second
                    // delay the text showing 120 s stays for about six seconds.
                    sendEmptyMessageDelayed(3, 5000);
                    break;
                case 2:
                    tripTimer++;
                    mRidingTime.setText(DateUtils.getDurationStr(tripTimer));
                    // Reschedules itself every second until onDestroy removes it, so the elapsed
                    // time keeps counting.
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    // ingPic disappears with the first countdown tick; hiding it again on later
                    // ticks changes nothing.
                    ingPic.setVisibility(View.GONE);

                    startTripTimer--;
                    // Trace: the first tick at about 6 s takes 120 to 119, then one per second, so
                    // 0 is reached near 125 s after the screen opens.
                    if (startTripTimer == 0) {
                        // Child 1 of the flipper is the riding view with the elapsed timer, and
                        // message 2 starts counting one second later.
                        mViewFlipper.setDisplayedChild(1);
                        mHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        mTripTimer.setText(startTripTimer + " s后开始计算行程,如有问题请报修");
                        mHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
            }
        }
    };

    private void endRiding() {
        Intent intent = new Intent(this, EndRideActivity.class);
        // EndRideActivity reads this id back through its tripId extra to send with the end
        // request.
        intent.putExtra("tripId", trip.getTrip_id());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end_riding:
                endRiding();
                break;
            case R.id.btn_repair:
                repair();
                break;
        }
    }

    private void repair() {
        // Argument order here is bike number, latitude, then longitude, each coordinate turned
        // into a string by concatenation.
        AppRequest.putRepair(this, ridingNumber, DemoApplication.getLatitude() + "", DemoApplication.getLongitude() + "", new SimpleCallBack() {
                    @Override
                    public void ok(String t) {
                        Toast.makeText(RidingActivity.this, "报修成功", Toast.LENGTH_SHORT).show();
                        // Leaves the screen after a successful report; no error override is given,
                        // so failures get only the base callback's handling.
                        onBackPressed();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all codes stops the self-rescheduling messages 2 and 3, which would otherwise
        // keep firing and updating views of the destroyed activity.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);

    }
}
