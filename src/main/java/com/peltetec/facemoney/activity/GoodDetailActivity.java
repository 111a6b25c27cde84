/*
 * Shows one shared listing. onCreate reads the informationId extra, and getData fetches the
 * record, parses the JSON response into an Information and hands it to initView. initView fills
 * the title, price, distance, description and photos. It also stores the record in mInformation,
 * which the click handlers read, and starts a background thread that asks the chat server for the
 * listing group's member count and posts it through mHandler to the UI thread. Until the response
 * arrives mInformation is null, so most handlers check it before opening the chat, order, profile
 * or dialer screens.
 */
package com.peltetec.facemoney.activity;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.SingleChatActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.eyekeysdk.utils.SharedPreferenceUtil;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.domain.Information;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.peltetec.facemoney.widget.BigImagePopWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class GoodDetailActivity extends BaseActivity {
	@ViewInject(R.id.name_type)
	private TextView name_type;
	@ViewInject(R.id.name_view)
	private TextView name_view;
	@ViewInject(R.id.name1)
	private TextView namet1;
	@ViewInject(R.id.distance)
	private TextView distance;
	@ViewInject(R.id.gooddes)
	private TextView goodes;
	@ViewInject(R.id.photo_ll)
	private LinearLayout photo_ll;
	@ViewInject(R.id.name2)
	private TextView namet2;
	@ViewInject(R.id.name3)
	private TextView name3;
	@ViewInject(R.id.name4)
	private TextView name4;
	@ViewInject(R.id.left_image)
	private ImageView leftImage;
	@ViewInject(R.id.count)
	private TextView count;
	@ViewInject(R.id.middl_text)
	private TextView middleText;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.single_talk)
	private LinearLayout singleTalk;
	BitmapUtils mBitmapUtils;
	@ViewInject(R.id.inviting_count)
	private TextView invitintCount;
	String id;
	@ViewInject(R.id.phone)
	LinearLayout phone;
	private String informationId = "";
	/**
	 * Set by initView after the fetch succeeds and null before that, which is why the click
	 * handlers guard against null.
	 */
	private Information mInformation;

	private DemoApplication mApplication;
	private MUser mMUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mBitmapUtils = new BitmapUtils(this);
		mApplication = (DemoApplication) getApplication();
		if (intent != null) {
			informationId = intent.getStringExtra("informationId");
		}
		mMUser = mApplication.getMUser();

		getData();
	}

	/**
	 * type "1" marks a request and any other value an offer; only offers show the order button
	 * with its price. When the logged-in user's mobile matches the owner's, the phone row and
	 * order button are hidden whatever the type.
	 */
	void initView(Information information) {
		this.mInformation = information;
		if (information.owner != null) {
			String name = information.owner.realName;
			middleText.setText("详情");
			if (information.type.equals("1"))
			{
				name_type.setText("需要: " + information.title);
				count.setVisibility(View.GONE);
				count.setClickable(false);
			}
			else
			{
				name_type.setText("提供: " + information.title);
				count.setVisibility(View.VISIBLE);
				count.setClickable(true);
				count.setText("下单: " + information.price + "共享币");
			}
			name_view.setText(name);
			if (mMUser.user.mobile.equals(information.owner.mobile)) { // 隐藏自己的
				phone.setVisibility(View.GONE);
				count.setVisibility(View.GONE);
			}
		}
		// distance is taken as meters. For example, 1500 becomes 1.5 and is formatted with
		// Locale.US as "1.50", so the decimal separator is a dot for parseFloat. It is then
		// printed as the float 1.5 km.
		if (!TextUtils.isEmpty(information.distance)) {
			DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			Double distances = Double.valueOf(information.distance);
			String newDistance = df1.format(distances/1000);
			distance.setText(Float.parseFloat(newDistance) + " km");
		}else{
			distance.setText("0.00 km");
		}
		goodes.setText(information.desc);
		initImage(information.imgUrls);
		// The member-count thread reads the id field, so id must be set before the thread starts.
		id = mInformation.huanxinGroupId;
		Thread thread = new Thread(runle);
		thread.start();
		leftImage.setVisibility(View.VISIBLE);
		// The private-chat row is shown only for a listing owned by someone else.
		if (mInformation!= null&&mInformation.owner != null&&!mInformation.owner.userId.equals(mMUser.userId)) {
			singleTalk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds one full-width image per URL under photo_ll, each with a 20 px top margin. Tapping an
	 * image opens it in a popup centred over photo_ll. A null or empty list adds nothing.
	 */
	void initImage(List<String> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setAdjustViewBounds(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 20, 0, 0);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				mBitmapUtils.display(imageView, list.get(i));
				// Copied into a final local so each click listener captures its own URL.
				final String url = list.get(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new BigImagePopWindow(GoodDetailActivity.this, url).showAtLocation(photo_ll, Gravity.CENTER, 0, 0);
					}
				});
				photo_ll.addView(imageView);
			}
		}
	}

	/**
	 * Requests the record for informationId from the intent. The view is filled only in the
	 * success callback, after super.ok has run.
	 */
	void getData() {
		AppRequest.getSingleObj(this, informationId, new SimpleCallBack(this) {
			@Override
			public void ok(String response) {
				super.ok(response);
				Information mInformation = JSON.parseObject(response,Information.class);
				initView(mInformation);
			}
		});
	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_good_detail;
	}

	@OnClick(R.id.left_image)
	void backs(View view) {
		onBackPressed();
	}

	@OnClick(R.id.group_talk)
	void group(View view) {
		startTalk();
	}

	@OnClick(R.id.single_talk)
	void single(View view) {
		singleTalk();
	}

	/**
	 * Opens a one-to-one chat (chatType 1) with the owner's chat id. With no owner, the extras
	 * carry only the default title and an empty nick.
	 */
	void singleTalk() {
		String usernick = "单聊";
		String userNick = "";
		Intent intent = new Intent();
		intent.putExtra("chatType", 1);
		if (mInformation.owner != null) {
			intent.putExtra("userId", mInformation.owner.huanXinId);
			intent.putExtra("id", mInformation.owner.huanXinId);
			usernick = mInformation.owner.realName;
			userNick = mMUser.user.realName;
		}
		intent.putExtra("userNcik", userNick);
		intent.putExtra("toptitle", usernick);
		intent.setClass(this, SingleChatActivity.class);
		startActivity(intent);
	}

	/**
	 * chatType 2 opens the item's group chat. It does nothing before the record loads or when
	 * there is no owner.
	 */
	void startTalk() {
		if (mInformation != null && mInformation.owner != null) {
			String usernick = mInformation.owner.realName;
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", mInformation.huanxinGroupId);
			intent.putExtra("toptitle", usernick);
			SharedPreferenceUtil.getInstance().save("isNeed", true);
			startActivity(intent);
		}
	}

	@OnClick(R.id.buy)
	void buy(View view) {
		// Ordering is allowed only on someone else's listing. The whole record goes to
		// OrderActivity, which reads it back with getSerializableExtra.
		if (mInformation!= null&&mInformation.owner != null&&!mInformation.owner.userId.equals(mMUser.user.userId)) {
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("data", mInformation);
			startActivity(intent);
		}

	}

	      @OnClick(R.id.phone)
	        void phone(View view){
	        if (mInformation != null && mInformation.owner != null) {
	        dialog(mInformation.owner.mobile);
	        }
	      }

	@OnClick(R.id.information_center)
	void center(View view) {
		if (mInformation != null && mInformation.owner != null) {
			Intent intent = new Intent(this, UserActivity.class);
			intent.putExtra("id", mInformation.owner.userId);
			startActivity(intent);
		}
	}

	/**
	 * Fetches the group from the server off the UI thread because the call blocks. A null member
	 * list sends nothing, and chat errors are only printed.
	 */
	Runnable runle = new Runnable() {

		@Override
		public void run() {
			try {
				EMGroup group = EMGroupManager.getInstance()
						.getGroupFromServer(id);
				List<String> members = group.getMembers();
				if (members != null) {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = members.size();
					mHandler.sendMessage(message);
				}

			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update invitintCount.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// obj holds the boxed int from members.size(), so 12 members show 12 followed by
				// the label.
				int count = (Integer) msg.obj;
				invitintCount.setText(count + "人正在访问");
				break;

			}
		}
	};
	/**
	 * Asks for confirmation before dialling. The confirm button starts ACTION_CALL with a tel:
	 * URI, which places the call directly and needs the CALL_PHONE permission.
	 */
	public void dialog(final String num){
        	Builder builder = new Builder(this);   
        	builder.setTitle("提示");   
        	builder.setIcon(android.R.drawable.ic_dialog_info);   
        	builder.setMessage("确定要拨打电话么吗?");   
        	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {   
  
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
           dialog.dismiss();   
         Intent intent = new Intent(Intent.ACTION_CALL);   
         Uri data = Uri.parse("tel:" + num);   
        intent.setData(data);   
          startActivity(intent);   
            }   
        });   
  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
             
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
                dialog.dismiss();   
            }   
        });   
  
        builder.create().show();   
       
        
    } 
}
