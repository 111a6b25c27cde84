/*
 * Shows a paged, pull-to-refresh list of posts of one type and lets the user open a post, search,
 * or start publishing a need or an offer. initViews binds the views, wraps listChatRooms in the
 * adapter and calls onRefresh, which fetches from offset 0. onLoadMore then uses the adapter's
 * current row count as the next offset, so start, limit and the adapter's contents move together.
 * A Handler runs a separate message chain (200, then 201, then an encrypted POST) that builds the
 * current user's chat room entry and resolves a location from the application or saved
 * preferences. The release and cancel buttons swap which of two panels is visible.
 */
package com.easemob.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.SecondViewIneed;
import com.easemob.adapter.MyCommandAdapter;
import com.easemob.chat.EMGroup;
import com.easemob.domain.ChatRoomListJsonData;
import com.easemob.eyekeysdk.utils.SharedPreferenceUtil;
import com.easemob.listview.SwipeMenuListView;
import com.easemob.utils.BaseAESOperrator;
import com.easemob.utils.FriendTimeUtils;
import com.easemob.utils.ProgressDialogUtils;
import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.GoodDetailActivity;
import com.peltetec.facemoney.activity.SearchActivity;
import com.peltetec.facemoney.domain.Information;
import com.peltetec.facemoney.domain.Represent;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener and as the click listener for the search
 * icon and the need and provide views.
 */
public class NeedFragment extends BaseFragment implements SwipeMenuListView.IXListViewListener, View.OnClickListener {

    /**
     * Sent as PageIndex in the encrypted list request; nothing in this file changes it from 1.
     */
    private int pageIndex = 1;
    /**
     * Static, so one value is shared by every instance, including both tabs that NeedNewFragment
     * creates; onRefresh resets it to 1.
     */
    public static int pageMoreIndex = 1;
    private ImageView leftImage;
    private TextView middleText;
    private SwipeMenuListView lv_command;
    private MyCommandAdapter mCommandAdapter;
    private HttpUtils http;
    private EMGroup group;
    private String mHXGroupID;//环信id
    private Date mDefaultDate;//默认时间了
    private EditText et_search;
    private TextView tvSearch;
    private ImageButton search_clear;
    private LinearLayout topbar;
    private TextView rightText;
    /**
     * Offset of the first row to request; onRefresh sets it to 0 and onLoadMore sets it to the
     * adapter's count.
     */
    int start = 0;
    /**
     * Page size sent with every list request.
     */
    int limit = 20;
    /**
     * Read from the arguments in initViews and stays 0 when none are set.
     */
    int type = 0;
    private LinearLayout rightDia;
    /**
     * The list object handed to the adapter in initViews.
     */
    List<Information> listChatRooms = new ArrayList<Information>();
    private LocationManager locationManager;
    private TextView need;
    private TextView provide;
    /**
     * Built by message 200 from the first chat room in the response, or from the user name alone.
     */
    private ChatRoomListJsonData.ChatRoomsData myChatRoomsData;

    public int getPageMoreIndex() {
        return pageMoreIndex;
    }

    public void setPageMoreIndex(int pageMoreIndex) {
        NeedFragment.pageMoreIndex = pageMoreIndex;
    }

    /**
     * 处理系统消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strLatitude;
            String strLongitude;
            switch (msg.what) {
                case 200:
                    String mListJson = (String) msg.obj;
                    try {
                        // Only the first element of ChatRooms is read; an empty array or any
                        // missing key throws JSONException, which goes to 404 and closes the
                        // loading dialog.
                        JSONObject jj = new JSONObject(mListJson);
                        String statusCode = jj.getString("StatusCode");
                        if ("1".equals(statusCode)) {
                            JSONArray jjAr = jj.getJSONArray("ChatRooms");
                            JSONObject jsonObject = jjAr.getJSONObject(0);
                            String chatRoomMsg = jsonObject.getString("ChatRoomMsg");
                            String createTime = jsonObject.getString("CreateTime");
                            String imageUrl = jsonObject.getString("ImageUrl");
                            String userID = jsonObject.getString("UserID");
                            String RealName = jsonObject.getString("RealName");
                            myChatRoomsData = new ChatRoomListJsonData.ChatRoomsData();
                            myChatRoomsData.setUserID(userID);
                            // A two-character name gets a full-width space before the suffix, so
                            // two- and three-character names come out the same width; any other
                            // length gets the suffix directly.
                            if (RealName.length() == 2) {
                                myChatRoomsData.setRealName(RealName + "　印");
                            } else {
                                myChatRoomsData.setRealName(RealName + "印");
                            }
                            myChatRoomsData.setChatRoomMsg(chatRoomMsg);
                            // getUploadTime returns null for an empty or unparsable time, so the
                            // stored create time can be null.
                            myChatRoomsData.setCreateTime(getUploadTime(createTime));
                            myChatRoomsData.setImageUrl(imageUrl);

                            handler.sendEmptyMessage(201);

                        } else {
                            // Any StatusCode other than "1" still moves on to 201, with an entry
                            // whose only value is the current user's name as its ID.
                            myChatRoomsData = new ChatRoomListJsonData.ChatRoomsData();
                            myChatRoomsData.setUserID(DemoApplication.getInstance().getUserName());
                            handler.sendEmptyMessage(201);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(404);
                    }

                    break;
                case 201:
                    System.out.println("第一次登陆的经纬度" + DemoApplication.getLongitude());
                    float latitude = DemoApplication.getLatitude();
                    float longitude = DemoApplication.getLongitude();

                    // Zero is treated as no fix; nonzero coordinates from the application are
                    // saved to preferences as strings so a later run can fall back to them.
                    if (latitude != 0.0) {
                        SharedPreferenceUtil.getInstance().saveString("latitude", latitude + "");
                    }
                    if (longitude != 0.0) {
                        SharedPreferenceUtil.getInstance().saveString("longitude", longitude + "");
                    }

                    // A zero coordinate is replaced by the saved one when there is one; for
                    // example a zero longitude with "116.4" saved becomes 116.4f and the request
                    // goes ahead.
                    if (latitude == 0.0) {
                        strLatitude = SharedPreferenceUtil.getInstance().getString("latitude");
                        if (!TextUtils.isEmpty(strLatitude)) {
                            latitude = Float.parseFloat(strLatitude);
                        }
                    }
                    if (longitude == 0.0) {
                        strLongitude = SharedPreferenceUtil.getInstance().getString("longitude");
                        if (!TextUtils.isEmpty(strLongitude)) {
                            longitude = Float.parseFloat(strLongitude);
                        }
                    }
                    // If longitude is still zero after the fallback, the case ends here and no
                    // request is sent; a zero latitude alone does not stop it.
                    if (longitude == 0.0) {
                        DemoApplication.getInstance().getLongitude();
                        DemoApplication.getInstance().getLatitude();
                        break;
                    }


                    // Built by string concatenation: the user name goes in unescaped, PageIndex
                    // and MessageType are quoted strings, and Lng and Lat are bare numbers.
                    String ChatRoomList = "{\"Token\":\"YOUR_API_TOKEN\",\"AppSystem\":\"Android\",\"UserID\":\"" + DemoApplication.getInstance().getUserName() + "\",\"PageIndex\":\"" + pageIndex + "\",\"MessageType\":\"1\",\"Lng\":" + longitude + ",\"Lat\":" + latitude + "}";
                    System.out.println("第一次登陆的经纬度" + DemoApplication.getLongitude());

                    // The whole JSON text is encrypted by BaseAESOperrator and sent as one body
                    // parameter with an empty name.
                    String setAES_Login = BaseAESOperrator.setAESOperator(ChatRoomList);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("", setAES_Login);
                    http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/ChatRoomList", params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onFailure(HttpException exception, String message) {
                                    // A failed request closes the loading dialog through message
                                    // 404.
                                    handler.sendEmptyMessage(404);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    System.out.println("解密前" + responseInfo.result);
                                    // The decrypted response is posted as message 202 so it is
                                    // handled on the handler's thread, not in the callback.
                                    String getAES_Login = BaseAESOperrator.getAESOperator(responseInfo.result);
                                    System.out.println("解密前" + getAES_Login);
                                    Message msg = Message.obtain();
                                    msg.what = 202;
                                    msg.obj = getAES_Login;
                                    handler.sendMessage(msg);
                                }
                            });

                    break;
                case 404:
                    ProgressDialogUtils.closeDialog(getActivity());
                    break;
                case 666:
                    // Posted by initCommandView with an 800 ms delay; stops the header and footer
                    // indicators and redraws the rows.
                    onLoad();
                    mCommandAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**
     * The type goes into the arguments, which the framework keeps when it recreates the fragment;
     * initViews reads it back.
     */
    public static NeedFragment newInstance(int type) {
        NeedFragment fragment = new NeedFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_commandpager, null);
    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        mCommandAdapter = new MyCommandAdapter(mContext, listChatRooms);
        // Shown here; it is the screen's one loading dialog, so the list request's answer closes
        // it, as does message 404.
        ProgressDialogUtils.showDialog(getActivity(), "正在加载...");
        lv_command = (SwipeMenuListView) view.findViewById(R.id.lv_commandpager);
        http = new HttpUtils();
        et_search = (EditText) view.findViewById(R.id.text_write);
        tvSearch = (TextView) view.findViewById(R.id.text_search);
        search_clear = (ImageButton) view.findViewById(R.id.ib_clear);
        topbar = (LinearLayout) view.findViewById(R.id.top_bar);
        topbar.setVisibility(View.GONE);
        view.findViewById(R.id.top).setVisibility(View.GONE);
        middleText = (TextView) view.findViewById(R.id.middl_text);
        leftImage = (ImageView) view.findViewById(R.id.left_image);
        rightText = (TextView) view.findViewById(R.id.right_text);
        leftImage.setImageResource(R.drawable.img_search);
        lv_command.setAdapter(mCommandAdapter);
        leftImage.setVisibility(View.VISIBLE);
        middleText.setText("供求");
        // Release hides itself and shows the cancel panel; cancel does the reverse.
        view.findViewById(R.id.release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancle();
            }
        });
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelease();
            }
        });
        view.findViewById(R.id.need).setOnClickListener(this);
        view.findViewById(R.id.provide).setOnClickListener(this);
        leftImage.setOnClickListener(this);
        lv_command.setXListViewListener(this);
        // The first page is requested as soon as the views are bound, before pull-to-load is
        // switched on.
        onRefresh();
        lv_command.setPullLoadEnable(true);


        lv_command.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GoodDetailActivity.class);
                // The list position is shifted down by one before indexing the adapter, so the row
                // at position 1 opens the first post.
                intent.putExtra("informationId", mCommandAdapter.getItem(position - 1).informationId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Redraws the existing adapter or, when there is none yet, creates one and attaches it; either
     * way message 666 follows 800 ms later to end the refresh indicators.
     */
    private void initCommandView() {
        if (listChatRooms != null) {
            if (mCommandAdapter != null) {
                mCommandAdapter.notifyDataSetChanged();
            } else {
                mCommandAdapter = new MyCommandAdapter(mContext, listChatRooms);
                lv_command.setAdapter(mCommandAdapter);
            }
            handler.sendEmptyMessageDelayed(666, 800);
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen and truncates; at
     * density 2.0, dp2px(10) gives 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    @Override
    public void initEvents() {

    }

    @Override
    public void onRefresh() {
        // Resets paging to offset 0 and puts the shared pageMoreIndex back to 1.
        pageMoreIndex = 1;
        start = 0;
        AppRequest.getNeedInfo(getActivity(), start + "", limit + "", type, new SimpleCallBack(getActivity()) {
            @Override
            public void ok(String t) {
                super.ok(t);
                // The indicator stops before parsing, so it ends even when the response cannot be
                // parsed.
                lv_command.stopRefresh();
                Information information = JSON.parseObject(t, Information.class);
                if (information.informations != null) {
                    // The first page goes to refresh here, while onLoadMore passes later pages to
                    // add; a response with null informations leaves the adapter as it was.
                    mCommandAdapter.refresh(information.informations);
                }
            }

        });


    }

    @Override
    public void onLoadMore() {
        // The next offset is the number of rows already shown; after two full pages of 20 the
        // request asks for start 40 with limit 20.
        start = mCommandAdapter.getCount();
        AppRequest.getNeedInfo(getActivity(), start + "", limit + "", type, new SimpleCallBack(getActivity()) {
            @Override
            public void ok(String t) {
                super.ok(t);
                lv_command.stopLoadMore();
                Information information = JSON.parseObject(t, Information.class);
                if (information.informations != null) {
                    mCommandAdapter.add(information.informations);
                }
            }

        });

    }

    /**
     * Resets the header and stops both indicators whichever one is running.
     */
    private void onLoad() {
        lv_command.resetHeaderHeight();
        lv_command.stopRefresh();
        lv_command.stopLoadMore();

    }

    /**
     * Parses the time as a pattern with a literal T and no zone, then hands the Date to
     * FriendTimeUtils for display text; empty or unparsable input yields null.
     */
    private String getUploadTime(String time) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            if (!TextUtils.isEmpty(time)) {

                return FriendTimeUtils.getTimeFormatText(df.parse(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK falls to default and does not refresh.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                onRefresh();
                break;
            // 1 equals Activity.RESULT_FIRST_USER; it and RESULT_CANCELED (0) both reload the
            // first page.
            case 1:
                onRefresh();
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.need:
                // Both publish paths restore the release button and start SecondViewIneed with
                // request code 0, and the result comes back to onActivityResult.
                Intent needIntent = new Intent(getActivity(), SecondViewIneed.class);
                needIntent.putExtra("type", SecondViewIneed.NEED);
                showRelease();
                startActivityForResult(needIntent, 0);
                break;
            case R.id.provide:
                // Only a user whose represent has a non-empty representId may publish an offer;
                // anyone else gets a toast, and the panel still closes.
                DemoApplication application = (DemoApplication) getActivity().getApplication();
                Represent represent = application.getMUser().user.represent;
                if (represent != null && !TextUtils.isEmpty(represent.representId)) {
                    Intent provideIntent = new Intent(getActivity(), SecondViewIneed.class);
                    provideIntent.putExtra("type", SecondViewIneed.PROVIDE);
                    showRelease();
                    startActivityForResult(provideIntent, 0);
                } else {
                    ToastUtils.show(getActivity(), "代言人才可以发布哦");
                    showRelease();
                }

                break;
            case R.id.right_text:
                // Toggles rightDia between visible and gone.
                if (rightDia.getVisibility() == View.VISIBLE) {
                    rightDia.setVisibility(View.GONE);
                } else {
                    rightDia.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows the release button and hides the cancel panel; showCancle is the reverse, so exactly
     * one of the two is visible after either call.
     */
    protected void showRelease() {
        view.findViewById(R.id.release).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cancle_rel).setVisibility(View.GONE);
    }

    private void showCancle() {
        view.findViewById(R.id.release).setVisibility(View.GONE);
        view.findViewById(R.id.cancle_rel).setVisibility(View.VISIBLE);
    }

    /**
     * A dialog pinned to the bottom of the window that closes on an outside touch; the
     * one-argument constructor applies ShareDialogStyle.
     */
    private class releaseDialog extends Dialog {
        ImageView release;
        ImageView need;
        ImageView cancle;

        public releaseDialog(@NonNull Context context) {
            super(context, R.style.ShareDialogStyle);
        }

        public releaseDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        protected releaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.release_dialog);
            setListener();
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes();
            setCanceledOnTouchOutside(true);
        }

        private void setListener() {


        }
    }
}
