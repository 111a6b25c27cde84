/*
 * Shows another user's profile and that user's posted items in a pull-to-refresh list. On creation
 * it reads the user id from the intent, then starts the paged item request and the profile request
 * side by side. The profile reply fills the header and decides how the viewer can interact: the
 * logged-in user viewing their own profile can long-press an item to delete it, and anyone else
 * sees a one-to-one chat button. The paging state start/limit is shared by geteData, onRefresh and
 * onLoadMore.
 */
package com.peltetec.facemoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.SingleChatActivity;
import com.easemob.listview.SwipeMenuListView;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.adapter.DaiYanAdapter;
import com.peltetec.facemoney.adapter.UserDaiYanAdapter;
import com.peltetec.facemoney.domain.Information;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.Represent;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.peltetec.facemoney.widget.DeleteDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class UserActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener {
	BitmapUtils mBitmapUtils;
	@ViewInject(R.id.middl_text)
	private TextView								middleText;
	@ViewInject(R.id.name1)
	private TextView								name1;
	@ViewInject(R.id.name2)
	private TextView								name2;
	@ViewInject(R.id.name3)
	private TextView								name3;
	@ViewInject(R.id.name4)
	private TextView								name4;
	@ViewInject(R.id.is_line)
	private TextView								isLine;
	@ViewInject(R.id.distance)
	private TextView								distance;
	@ViewInject(R.id.single_talk)
	private LinearLayout							singleTalk;
	@ViewInject(R.id.repre_empty)
	private TextView								daiYanEmpty;
	@ViewInject(R.id.daiyan_text)
	private TextView								daiYan;
	@ViewInject(R.id.logo)
	private ImageView								logo;
	@ViewInject(R.id.listview)
	private SwipeMenuListView	mSwipeMenuListView;
	@ViewInject(R.id.repre_detail)
	private RelativeLayout						detail;
	private Represent								data;
	private UserDaiYanAdapter	mUserDaiYanAdapter;
	private DeleteDialog							dialog;
	private DemoApplication		mApplication;
	private MUser									mMUser;
	private MUser									loginUser;
	@ViewInject(R.id.empty_need)
	private TextView							emptyNeed;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	void initView() {
		Intent intent = this.getIntent();
		// The adapter starts empty so the list can be attached before any data arrives; geteData
		// fills it later.
		mUserDaiYanAdapter = new UserDaiYanAdapter(this, new ArrayList<>());
		mSwipeMenuListView.setAdapter(mUserDaiYanAdapter);
		mSwipeMenuListView.setPullLoadEnable(true);
		mSwipeMenuListView.setPullRefreshEnable(true);
		mBitmapUtils = new BitmapUtils(this);
		// The logged-in user is kept here because singleTalk reads its realName when opening the
		// chat.
		loginUser = ((DemoApplication) this.getApplication()).getMUser();
		if (intent != null) {
			// userId must be set before geteData and getUserInfo run, since both send it. Without
			// the "id" extra it stays null.
			userId = intent.getStringExtra("id");
			geteData();
			AppRequest.getUserInfo(UserActivity.this, userId, new SimpleCallBack(UserActivity.this) {
				public void ok(String result) {
					super.ok(result);
					MUser user = JSON.parseObject(result, MUser.class);
					initHeader(user.user);
				}
			});
		}
		mSwipeMenuListView.setXListViewListener(this);
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserActivity.this, GoodDetailActivity.class);
				// List positions are offset by one from adapter positions, so tapping position 1
				// opens adapter item 0.
				intent.putExtra("informationId", mUserDaiYanAdapter.getItem(position - 1).informationId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Offset of the next page. A value of 0 means a fresh load that replaces the list, and any
	 * other value appends to it.
	 */
	private int start = 0;
	private int limit = 20;

	void geteData() {
		AppRequest.getHist(UserActivity.this, start + "", limit + "", userId, new SimpleCallBack(UserActivity.this) {
			@Override
			public void ok(String result) {
				super.ok(result);
				// Both indicators are stopped whichever gesture started the request, since
				// geteData serves both refresh and load-more.
				mSwipeMenuListView.stopRefresh();
				mSwipeMenuListView.stopLoadMore();
				Information information = JSON.parseObject(result, Information.class);
				if (information != null && information.informations != null) {
					// For example, with 20 items shown, a load-more sends start 20 and limit 20,
					// and the reply is appended as items 20 to 39.
					if (start == 0) {
						mUserDaiYanAdapter.refresh(information.informations);
					} else {
						mUserDaiYanAdapter.add(information.informations);
					}
				}
				if (mUserDaiYanAdapter.getCount() == 0) {
					emptyNeed.setVisibility(View.VISIBLE);
					mSwipeMenuListView.setVisibility(View.GONE);
				}
			}
		});
	}

	private String					userId;

	void initHeader(MUser mMUser) {
		this.mMUser = mMUser;
		String name = mMUser.realName;
		middleText.setText(mMUser.realName);
		if (!TextUtils.isEmpty(name)) {
			DaiYanAdapter.setName(name, name1, name2, name3, name4);
		}
		// The distance is divided by 1000 and shown with two decimals, so "1534" becomes "1.53
		// km". A value that is not a number makes parseDouble throw.
		distance.setText(String.format("%.2f", Double.parseDouble(mMUser.distance) / 1000) + " km");
		// Without a represent entry, only the empty label is shown. Otherwise its name is shown,
		// and the logo is loaded only when an image URL is present.
		if (mMUser.represent == null) {
			daiYanEmpty.setVisibility(View.VISIBLE);
		} else {
			daiYanEmpty.setVisibility(View.GONE);
			daiYan.setText(mMUser.represent.name);
			if (!TextUtils.isEmpty(mMUser.represent.imgUrl)) {
				mBitmapUtils.display(logo, mMUser.represent.imgUrl);
			}
		}
		mApplication = (DemoApplication) getApplication();
		MUser loginM = mApplication.getMUser();
		dialog = new DeleteDialog(this);
		// Ownership is decided by comparing user ids. Only the owner gets the long-press delete,
		// and everyone else gets the chat button.
		if (loginM.userId.equals(mMUser.userId)) {
			mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					dialog.setDelete(new DeleteDialog.Delete() {
						@Override
						public void del() {
							dialog.dismiss();
							// The item id is read when the dialog is confirmed, and the row is
							// removed only after the server reports success.
							AppRequest.deleteNeed(UserActivity.this, mUserDaiYanAdapter.getItem(position - 1).informationId, new SimpleCallBack(UserActivity.this) {
								@Override
								public void ok(String result) {
									mUserDaiYanAdapter.remove(position - 1);
								}
							});
						}
					});
					dialog.show();
					// Returning true consumes the long press, so the normal item click does not
					// also open the detail screen.
					return true;
				}
			});
		} else {
			singleTalk.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.single_talk)
	private void singleTalk(View v) {
		String toptitle = "单聊";
		String userNc = "";
		Intent mIntent = new Intent();
		mIntent.putExtra("chatType", 1);
		// Until the profile reply has arrived, mMUser is null and the chat opens with the default
		// title and an empty nickname.
		if (mMUser != null) {
			mIntent.putExtra("userId", mMUser.huanXinId);
			mIntent.putExtra("id", mMUser.huanXinId);
			toptitle = mMUser.realName;
			userNc = loginUser.user.realName;
		}
		mIntent.putExtra("toptitle", toptitle);
		mIntent.putExtra("userNcik", userNc);
		mIntent.setClass(UserActivity.this, SingleChatActivity.class);
		startActivity(mIntent);

	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_user;
	}

	@Override
	public void onRefresh() {
		start = 0;
		geteData();
	}

	@Override
	public void onLoadMore() {
		// Load-more continues from the number of items already shown, so no page is requested
		// twice while the list is unchanged.
		start = mUserDaiYanAdapter.getCount();
		geteData();
	}

}
