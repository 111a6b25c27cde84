/*
 * Shows a paged list of users, and uses a pull-down on that list to open a camera QR scanner for
 * starting a bike ride. When the views are built, initTrip asks the server for a trip in progress.
 * If one is found, a bottom dialog shows the bike number and a ticking ride time, with a button
 * that ends the trip. Otherwise the scanner header is attached to the list. A scanned code is
 * reduced to a bike number, a trip is started with the current location, and RidingActivity opens.
 * The list and the scanner share the header count of mSwipeMenuListView: a count of 1 means only
 * the list's own pull header is present, and 2 means the scanner header is attached too.
 */
package com.peltetec.facemoney.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.eyekeysdk.utils.ToastUtils;
import com.easemob.fragment.BaseFragment;
import com.easemob.listview.SwipeMenuListView;
import com.easemob.listview.XListViewHeader;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.adapter.DaiYanAdapter;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.Represent;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.qr.RideListActivity;
import com.qr.RidingActivity;
import com.qr.model.trip.StartTrip;
import com.qr.model.trip.TripResult;
import com.qr.utils.DateUtils;
import com.qr.utils.DensityUtil;
import com.qr.utils.QCodeSupport;
import com.qr.widget.ARFinderViewStyle;
import com.qr.widget.NoticeDialog;
import com.zxing.support.library.QRCodeSupport;

import java.util.ArrayList;

public class DaiyanFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, QCodeSupport.OnScanResultListener {

    private static final String TAG = "DaiyanFragment";
    private SwipeMenuListView mSwipeMenuListView;
    private DaiYanAdapter mDaiYanAdapter;
    /**
     * Offset of the next page request: 0 reloads from the top, and onLoadMore sets it to the
     * number of rows already loaded.
     */
    private int start = 0;
    /**
     * Page size sent with every list request.
     */
    private int limit = 10;
    private ImageView leftImage;
    private TextView rightText;
    private TextView middleText;
    private XListViewHeader xListViewHeader;
    private Dialog mBottomDialog;
    SurfaceView mSurface;
    private TextView noticeText;
    private boolean isLight = false;
    private View mLightBtn;
    private Camera m_Camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_daiyan, null);
    }

    @Override
    public void initViews() {
        middleText = (TextView) view.findViewById(R.id.middl_text);
        leftImage = (ImageView) view.findViewById(R.id.left_image);
        rightText = (TextView) view.findViewById(R.id.right_text);
        noticeText = (TextView) view.findViewById(R.id.notice);
        mSwipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.listview);
        leftImage.setVisibility(View.VISIBLE);
        mSwipeMenuListView.setPullLoadEnable(true);
        mSwipeMenuListView.setPullRefreshEnable(true);
        leftImage.setOnClickListener(this);
        mSwipeMenuListView.setOnItemClickListener(this);
        // The adapter starts empty and is filled by the getData callbacks.
        mDaiYanAdapter = new DaiYanAdapter(getActivity(), new ArrayList<MUser>());
        // The adapter and listeners are set before initTrip, because initTrip's callback can add
        // the scanner header to this list.
        initView();
        initTrip();

    }

    private void initTrip() {
        // An empty response, or one that parses to null, means no trip is in progress, so the
        // scanner is shown; any other result reopens the ride dialog for that trip.
        AppRequest.getRideTrip(getActivity(), new SimpleCallBack(getActivity()) {
            @Override
            public void ok(String t) {
                super.ok(t);
                if (TextUtils.isEmpty(t)) {
                    //show扫描二维码
                    showScan();
                } else {
                    TripResult tripResult = JSON.parseObject(t, TripResult.class);
                    if (tripResult == null) {
                        showScan();
                    } else {
                        showCameraDialog(tripResult);
                    }
                }
            }

            @Override
            public void error(String error, int errorCode) {
                super.error(error, errorCode);
                // Only these three codes get a response here: 20019 shows a toast asking the user
                // to log in again, and 20021 and 20022 open the matching notice dialog; any other
                // code adds nothing beyond super.error.
                switch (errorCode) {
                    case 20019:
                        ToastUtils.show(getActivity(), "用户信息错误,请重新登录");
                        break;
                    case 20021:
                        showNoticeDialog(20021);
                        break;
                    case 20022:
                        showNoticeDialog(20022);
                        break;
                }
            }
        });
    }

    private void dismissScan() {
        noticeText.setVisibility(View.VISIBLE);
        // Nulling the scanner makes the flash button in onClick and the cleanup in onDestroy skip
        // it until showScan builds a new one.
        if (mQRCodeSupport != null) {
            mQRCodeSupport.onPause();
            mQRCodeSupport.onDestory();
            mQRCodeSupport = null;
        }

        if (mSurface != null) {
            Canvas c = null;
            try {
                // Paints white and then clears to transparent, so the last camera frame is not
                // left on the surface. lockCanvas can return null; drawColor then throws, the
                // empty catch absorbs it, and finally unlocks only a canvas that was actually
                // obtained.
                c = mSurface.getHolder().lockCanvas(null);
                c.drawColor(Color.WHITE);
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    mSurface.getHolder().unlockCanvasAndPost(c);
                }
            }
        }
        // Removing the header drops the header count back to 1, which lets the next showScan
        // attach a fresh scanner.
        mSwipeMenuListView.removeHeaderView(mHeaderView);

        mHeaderView = null;
    }

    /**
     * Called from a pull-down (onRefresh), when initTrip finds no trip, and after a trip ends, so
     * pulling the list opens the camera instead of reloading data.
     */
    private void showScan() {

        noticeText.setVisibility(View.GONE);
        // A count of 1 means only the pull header is attached; when the scanner header is already
        // present, nothing is rebuilt.
        if (mSwipeMenuListView.getHeaderViewsCount() == 1) {
            if (mQRCodeSupport != null) {
                // Any scanner left from an earlier header is paused and destroyed before
                // initHeaderView replaces it.
                mQRCodeSupport.onPause();
                mQRCodeSupport.onDestory();
            }

            initHeaderView();
            mSwipeMenuListView.addHeaderView(mHeaderView);
        }
        // Ends the pull animation, because this refresh never calls getData, whose callback would
        // otherwise stop it.
        mSwipeMenuListView.stopRefresh();
        mSwipeMenuListView.stopLoadMore();
    }

    private void showNoticeDialog(int flag) {

        final NoticeDialog dialog = new NoticeDialog(getActivity());
        dialog.show();
        // Flag 20021 gets one dismiss button. Flag 20022 gets two buttons, and the positive one
        // opens the ride history in RideListActivity.
        if (flag == 20021) {
            dialog.setTextNotice("用户已被限制使用共享单车", "您的信用分已经扣完,已被限制使用共享单车");
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setVisible();
        } else if (flag == 20022) {
            dialog.setTextNotice("信用分被扣10分", "因为您上次骑行的车辆已经超过24小时无人解锁,系统判定您未上锁,或未履行共享精神.\n总共100信用分扣完您将被限制使用共享单车.");
            dialog.setPositiveButton("查看行程", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(), RideListActivity.class));
                }
            });
            dialog.setNegativeButton("知道了", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void initEvents() {

    }

    public void initView() {
        // Re-enables scan handling, which onScanResult blocks while this flag is true.
        isFirstScan = false;
        leftImage.setImageResource(R.drawable.img_search);
        middleText.setText("首页");
        mSwipeMenuListView.setXListViewListener(this);
        mSwipeMenuListView.setAdapter(mDaiYanAdapter);
        mSwipeMenuListView.setOnScrollListener(new SwipeMenuListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the row at position 3 becomes the first visible row, that is,
                // once the header rows have scrolled away; the camera is then released.
                if (firstVisibleItem == 3) {
                    dismissScan();
                }
            }
        });
        // Loads the first page. The argument passed here is not read by refresh.
        refresh(true);
        // Sets the pull header's texts for its idle, ready-to-release and loading states, so the
        // pull gesture reads as opening the scanner.
        xListViewHeader = mSwipeMenuListView.getmHeaderView();
        xListViewHeader.setNorText("下拉开始骑行");
        xListViewHeader.setReadText("松开开始扫码");
        xListViewHeader.setAfpterText("正在打开相机...");
    }

    private View mHeaderView;
    private QCodeSupport mQRCodeSupport;

    private View initHeaderView() {
        QRCodeSupport.Builder builder = new QRCodeSupport.Builder();
        int surfaceHeight;
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        int rectTop;
        int rectLeft;
        int rectWidth;
        int rectHeight;
        // The scan window is 180dp square, centred across the screen width and inside a 300dp
        // band. If dip2px gives 540 for 180dp and 900 for 300dp on a 1080-pixel-wide screen,
        // rectLeft = (1080 - 540) / 2 = 270 and rectTop = (900 - 540) / 2 = 180.
        surfaceHeight = DensityUtil.dip2px(getContext(), 300F);
        int w = DensityUtil.getScreenWidth(getContext());
        rectWidth = DensityUtil.dip2px(getContext(), 180F);
        rectHeight = DensityUtil.dip2px(getContext(), 180F);
        rectLeft = (w - rectWidth) / 2;
        rectTop = (surfaceHeight - rectHeight) / 2;
        builder.setScanRect(rectLeft, rectTop, rectWidth, rectHeight);
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.header_daiyan, null, false);
        mSurface = (SurfaceView) mHeaderView.findViewById(R.id.surface_recognition);
        mSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        ARFinderViewStyle mFinderView = (ARFinderViewStyle) mHeaderView.findViewById(R.id.finder_recognition);
        mLightBtn = mHeaderView.findViewById(R.id.iv_light);
        View mImageView = mHeaderView.findViewById(R.id.surface_image);

        // The surface and finder are made a full screen tall; the image gets the screen height
        // minus 300dp.
        mSurface.getLayoutParams().height = screenHeight;
        mFinderView.getLayoutParams().height = screenHeight;
        mImageView.getLayoutParams().height = screenHeight - DensityUtil.dip2px(getActivity(), 300F);

        // The layout params were changed in place, and setting them again makes the views lay out
        // with the new heights.
        mSurface.setLayoutParams(mSurface.getLayoutParams());
        mFinderView.setLayoutParams(mFinderView.getLayoutParams());
        mImageView.setLayoutParams(mImageView.getLayoutParams());
        mQRCodeSupport = new QCodeSupport(builder, mSurface, mFinderView);
        mQRCodeSupport.setScanResultListener(this);
        mLightBtn.setOnClickListener(this);
        // Resumes the scanner as soon as the header is built, since the fragment is already
        // resumed when a pull-down triggers this.
        mQRCodeSupport.onResume();
        return mHeaderView;
    }

    /**
     * Bike number from the last valid scan; startRide passes it on to RidingActivity.
     */
    private String bikeNo;

    private void startRide(StartTrip trip) {
        Intent intent = new Intent(getActivity(), RidingActivity.class);
        intent.putExtra("trip", trip);
        intent.putExtra("bikeNo", bikeNo);
        startActivity(intent);
    }

    void getData() {
        // Offset and page size are sent as strings.
        AppRequest.getDaiYanList(getActivity(), start + "", limit + "", new SimpleCallBack(getActivity()) {

            @Override
            public void ok(String t) {
                // The indicators are stopped first, so they end even if parsing below fails.
                mSwipeMenuListView.stopRefresh();
                mSwipeMenuListView.stopLoadMore();
                super.ok(t);
                Represent represent = JSON.parseObject(t, Represent.class);
                // start is read when the response arrives. A value of 0 replaces the rows, and any
                // other value appends the page.
                if (start == 0)
                    mDaiYanAdapter.clear();
                mDaiYanAdapter.addData(represent.representatives);
            }

            @Override
            public void error(String error) {
                mSwipeMenuListView.stopRefresh();
                mSwipeMenuListView.stopLoadMore();
            }

        });
    }

    @Override
    public void onRefresh() {
        showScan();

    }

    public void refresh(boolean showHeader) {
        start = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // If 10 rows are loaded, the next request asks for offset 10 with the page size of 10.
        start = mDaiYanAdapter.getCount();
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_light:
                // The flash toggle does nothing while no scanner exists, for example after
                // dismissScan.
                if (mQRCodeSupport != null) {
                    mQRCodeSupport.toggleFlashLight();
                }
                break;
            case R.id.left_image:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }
    }

    /**
     * Maps a row past the list's header rows (the pull header, and the scan header while attached) to its data index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - mSwipeMenuListView.getHeaderViewsCount();
        // A tap on a header row gives a negative index and is ignored. With the scanner header
        // attached (2 headers), position 2 maps to the first user.
        if (index >= 0 && index < mDaiYanAdapter.getData().size()) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("id", mDaiYanAdapter.getData().get(index).userId);
            startActivity(intent);
        }
    }

    private TextView ridingTime;
    /**
     * Message 1 redraws the elapsed ride time and reschedules itself every second. It stops when
     * the ride dialog is dismissed (trip ended, back pressed, or the fragment destroyed).
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String s = DateUtils.getTime(System.currentTimeMillis() - tripStartTime);
                    ridingTime.setText(s);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Trip start in epoch milliseconds, parsed from the server's time string; the ticker subtracts
     * it from the current time.
     */
    private long tripStartTime;

    private void showCameraDialog(final TripResult tripResult) {

        mBottomDialog = new Dialog(getActivity(), R.style.EFDialog);
        // Later set to false once the dialog is shown.
        mBottomDialog.setCanceledOnTouchOutside(true);
        // Every way the dialog closes stops the ticker, so message 1 does not keep updating a view
        // that is gone.
        mBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeMessages(1);
            }
        });
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_bottom_dialog, null);
        TextView ridingNumber = (TextView) root.findViewById(R.id.tv_riding_number);
        ridingTime = (TextView) root.findViewById(R.id.tv_riding_time);
        ridingNumber.setText(tripResult.getBike().getBikeNo());
        tripStartTime = DateUtils.stringToLong(tripResult.getTrip_start_time(), "yyyy-MM-dd HH:mm:ss");
        String s = DateUtils.getTime(System.currentTimeMillis() - tripStartTime);
        ridingTime.setText(s);
        // The first tick comes one second after the initial text above.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        root.findViewById(R.id.btn_end_riding).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A longitude or latitude of 0 counts as no location fix, so the request is not
                // sent and a toast asks the user to retry.
                if (DemoApplication.getLongitude() != 0 && DemoApplication.getLatitude() != 0) {
                    AppRequest.endTrip(getActivity(), tripResult.getT_id(), "" + DemoApplication.getLongitude(), "" + DemoApplication.getLatitude(), new SimpleCallBack(getActivity()) {
                        @Override
                        public void ok(String t) {
                            // Dismissing also triggers the dismiss listener; showScan then lets
                            // the user scan the next bike.
                            mBottomDialog.dismiss();
                            mHandler.removeMessages(1);
                            ToastUtils.show(getActivity(), "行程已结束!");
                            showScan();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), "定位失败,稍后重试!");
                }
            }
        });
        mBottomDialog.setContentView(root);
        Window dialogWindow = mBottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.EFDialogAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Zero specs are UNSPECIFIED, so root reports its natural height, and the window is sized
        // to it at full display width.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        // The navigation-bar handling is applied only on devices that have one, before the dialog
        // is shown.
        dialogDismissNavigation(BaseActivity.checkDeviceHasNavigationBar(getActivity()));
        mBottomDialog.show();
        mBottomDialog.setCanceledOnTouchOutside(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dialogDismissNavigation(boolean hasNavigation) {
        if (hasNavigation) {
            // Hides the navigation bar at once. The listener below hides it again each time the
            // system UI visibility changes.
            mBottomDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // 当UI可见性改变时通知。
            mBottomDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19. Older versions
                        // fall back to LOW_PROFILE.
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    mBottomDialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header count 2 means the scanner header is attached, so its camera is resumed.
        if (mSwipeMenuListView.getHeaderViewsCount() == 2) {
            mQRCodeSupport.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The scanner and its header are removed whenever the fragment leaves the foreground,
        // releasing the camera.
        dismissScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQRCodeSupport != null) {
            // Releases a scanner that was never dismissed. Dismissing the dialog also stops the
            // ride ticker through its dismiss listener.
            mQRCodeSupport.onDestory();
        }
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
        }
    }

    public String web = "http://www.plates.example/plate/";
    public String web_ = "http://plates.example/plate/";

    /**
     * Returns the scanned text with either of the two prefixes in web and web_ removed. Text
     * containing neither prefix, and null or empty text, yields an empty string, which
     * onScanResult rejects. For example, web followed by 12345 gives 12345. When both prefixes
     * occur, only the second replacement is kept.
     */
    private String checkBikeNo(String content) {
        String reslut = "";
        if (!TextUtils.isEmpty(content)) {
            if (content.contains(web)) {
                reslut = content.replace(web, "");
            }
        }

        if (!TextUtils.isEmpty(content)) {
            if (content.contains(web_)) {
                reslut = content.replace(web_, "");
            }
        }

        return reslut;
    }

    /**
     * True while a scan is being handled or has just been rejected; onScanResult ignores results
     * until firstHandler clears it.
     */
    private boolean isFirstScan = false;

    @Override
    public void onScanResult(String text, byte[] barcodeBitmap) {
        Log.i("tag", text);
        // The scanner can report the same code many times in a row; this flag limits handling to
        // one result at a time.
        if (!isFirstScan) {
            bikeNo = checkBikeNo(text);
            if (!TextUtils.isEmpty(bikeNo)) {
                // Set before the request so repeated reports of the same code do not start a
                // second trip.
                isFirstScan = true;
                if (DemoApplication.getLongitude() != 0 && DemoApplication.getLatitude() != 0)
                    AppRequest.startTrip(getActivity(), bikeNo, "" + DemoApplication.getLongitude(), "" + DemoApplication.getLatitude(), new SimpleCallBack(getActivity()) {

                        @Override
                        public void ok(String t) {
                            super.ok(t);
                            // Scanning is re-enabled three seconds after the response, whether it
                            // succeeds or fails.
                            firstHandler.sendEmptyMessageDelayed(0, 3000);
                            Log.d("startTrip", t);
                            StartTrip trip = JSON.parseObject(t, StartTrip.class);
                            startRide(trip);
                        }

                        @Override
                        public void error(String error, int errorCode) {
                            super.error(error, errorCode);
                            firstHandler.sendEmptyMessageDelayed(0, 3000);
                        }

                    });
                else {
                    ToastUtils.show(getContext(), "定位失败,稍后重试!");
                    firstHandler.sendEmptyMessageDelayed(0, 3000);
                }
            } else {
                Toast.makeText(getContext(), "车牌号无效", Toast.LENGTH_SHORT).show();
                // An unusable code also blocks scanning for three seconds, so the toast is not
                // repeated for every frame.
                isFirstScan = true;
                firstHandler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    /**
     * Clears isFirstScan on any message; every caller posts message 0 with a 3000 ms delay.
     */
    Handler firstHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isFirstScan = false;
        }
    };
}
