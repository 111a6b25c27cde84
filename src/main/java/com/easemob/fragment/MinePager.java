/*
 * Builds the "mine" tab. initViews looks up the header and menu rows, registers this fragment as
 * their click listener, then requests the user's coin total through AppRequest and fills the
 * credit score and real name from the application's cached MUser. onClick maps each row id to a
 * screen; the settings and coin-detail screens are started for a result and come back through
 * onActivityResult. initEvents passes the stored real name and four labels to
 * DaiYanAdapter.setName. A Handler reads count replies posted as message 10 and reports failure on
 * message 11.
 */
package com.easemob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.AboutActivity;
import com.easemob.eyekeysdk.utils.ToastUtils;
import com.easemob.secondview.SecondViewJoinIn;
import com.easemob.secondview.SecondViewRepresent;
import com.easemob.secondview.SecondViewSetUp;
import com.easemob.secondview.SecondViewShareHolder;
import com.easemob.thirdview.ThirdViewFeedback;
import com.easemob.thirdview.ThirdViewTradeDetail;
import com.easemob.utils.BaseAESOperrator;
import com.easemob.utils.ProgressDialogUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.adapter.DaiYanAdapter;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.UserCount;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.HttpUtils;
import com.qr.RideListActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MinePager extends BaseFragment implements View.OnClickListener{
	private TextView name1,name2,name3,name4;
	private HttpUtils http;
	private TextView tv_mine_total;
	private RelativeLayout rl_setup,rl_totalcoin,rl_represent,rl_joinin,rl_shareholder,rl_about,my_trip,hezuo,feedBack;
	private TextView icon,nameView;
	private TextView title;
	private TextView xinyongIcon;
	/**
	 * Message 10 must carry the reply text in obj. It goes through
	 * BaseAESOperrator.getAESOperator, is trimmed, and its ExFM, InviteFM and LoanFM strings are
	 * parsed as ints and added; e.g. "3", "5" and "2" give 10. Only JSONException is caught, so
	 * the dialog is closed here only when a key is missing or the text is not JSON.
	 */
	private	Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					String json = (String) msg.obj;
					String getAES_Login = BaseAESOperrator.getAESOperator(json);
					try {
						JSONObject jsonObject = new JSONObject(getAES_Login.trim());
						String ExFMCount = jsonObject.getString("ExFM");
						String InviteFMCount = jsonObject.getString("InviteFM");
						String LoanFMCount = jsonObject.getString("LoanFM");
						int x = Integer.parseInt(ExFMCount);
						int y = Integer.parseInt(InviteFMCount);
						int z = Integer.parseInt(LoanFMCount);
						int i = x+y+z;
					} catch (JSONException e) {
						ProgressDialogUtils.closeDialog(getActivity());
						e.printStackTrace();
					}
					break;
				case 11:
					// Case 11 falls through to default, which only breaks, so nothing else runs
					// after the toast.
					ProgressDialogUtils.closeDialog(getActivity());
					ToastUtils.show(getActivity(), "共享币获取失败");
				default:
					break;
				}
				
			};
		};

	@Override
	public void initViews() {
		view.findViewById(R.id.rl_searchBar).setBackgroundResource(R.color.white);
		view.findViewById(R.id.rl_search).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btn_menu).setVisibility(View.INVISIBLE);
		// This local TextView, not the field of the same name, is the one that gets the colour and
		// text below.
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		
		name1=(TextView) view.findViewById(R.id.name1);
		name2=(TextView) view.findViewById(R.id.name2);
		name3=(TextView) view.findViewById(R.id.name3);
		name4=(TextView) view.findViewById(R.id.name4);		
		nameView=(TextView) view.findViewById(R.id.name);
		
		title.setTextColor(getResources().getColor(R.color.black));
		title.setText("我的");
		// 个人设置页前往
		rl_setup = (RelativeLayout) view.findViewById(R.id.rl_setup);
		// 共享币前往
		rl_totalcoin = (RelativeLayout) view.findViewById(R.id.rl_totalcoin);
		// 业务代表前往
		rl_represent = (RelativeLayout) view.findViewById(R.id.rl_represent);
		// 加入形式前往
		rl_joinin = (RelativeLayout) view.findViewById(R.id.rl_joinin);
		// 股东授权前往
		rl_shareholder = (RelativeLayout) view.findViewById(R.id.rl_shareholder);
		// 更多前往
		rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
		//股币
		icon = (TextView) view.findViewById(R.id.icon_totle);
		//信用分
		xinyongIcon = (TextView) view.findViewById(R.id.xinyong_score);
		//行程
		my_trip=(RelativeLayout) view.findViewById(R.id.my_trip);
		
		//商务交流
		view.findViewById(R.id.hezuo).setOnClickListener(this);
		//反馈
		view.findViewById(R.id.feed_back).setOnClickListener(this);
		// bibi has no field of its own; onClick sends it to the same screen as rl_totalcoin.
		view.findViewById(R.id.bibi).setOnClickListener(this);
		rl_setup.setOnClickListener(this);
		rl_totalcoin.setOnClickListener(this);
		rl_represent.setOnClickListener(this);
		rl_joinin.setOnClickListener(this);
		rl_shareholder.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		my_trip.setOnClickListener(this);
		
		DemoApplication application = (DemoApplication) getActivity().getApplication();
		String userId = application.getUserInfo().userId;
		// The callback parses the reply into UserCount and shows totalFm before handing the text
		// to the base ok.
		AppRequest.getUserCount(getActivity(), userId, new SimpleCallBack(getActivity()) {
			@Override
			public void ok(String t) {
				UserCount account = JSON.parseObject(t, UserCount.class);
				icon.setText(account.totalFm);
				super.ok(t);
			}
		});

		MUser userInfo = application.getMUser();
		// When no MUser is cached, the credit and name labels keep whatever the layout gives them.
		if(userInfo!=null){
			xinyongIcon.setText(userInfo.user.credit_score);
			nameView.setText(userInfo.user.realName);
		}
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_about:
			Intent i = new Intent(mContext,AboutActivity.class);
			startActivity(i);
			break;
		//个人设置
		case R.id.rl_setup:
			intent = new Intent(mContext,SecondViewSetUp.class);
			// Request code 0 marks a return from settings; onActivityResult does not look at the
			// code.
			startActivityForResult(intent, 0);
			break;
		//共享币明细项
		case R.id.rl_totalcoin:
		case R.id.bibi:
			Intent  intent2  = new Intent(mContext,ThirdViewTradeDetail.class);
			// Request code 1 marks a return from the coin detail screen, reached from either of
			// the two rows.
			startActivityForResult(intent2, 1);
			break;
			//业务代表项目item
		case R.id.rl_represent:
			Intent  intent3  = new Intent(mContext,SecondViewRepresent.class);
			// The same activity also serves the business row, and the "type" extra (DAIYAN here,
			// SHANGWU there) tells the two apart.
			intent3.putExtra("type", SecondViewRepresent.DAIYAN);
			startActivity(intent3);
			break;
			//加入形式项目item
		case R.id.rl_joinin:
			Intent  intent4  = new Intent(mContext,SecondViewJoinIn.class);
			startActivity(intent4);
			break;
			//股东授权
		case R.id.rl_shareholder:
			Intent  intent5  = new Intent(mContext,SecondViewShareHolder.class);
			startActivity(intent5);
			break;
		//行程
		case R.id.my_trip:
			Intent intent8 = new Intent(mContext, RideListActivity.class);
			startActivity(intent8);
			break;
            //商务交流
		case R.id.hezuo:
			Intent i2 = new Intent(mContext,SecondViewRepresent.class);
			i2.putExtra("type", SecondViewRepresent.SHANGWU);
			startActivity(i2);
			break;
            //投诉建议
		case R.id.feed_back:
			Intent  intent10  = new Intent(mContext,ThirdViewFeedback.class);
			startActivity(intent10);
			break;
		default:
			break;
		}
	}
	
	@Override
	public View initLayout(LayoutInflater inflater) {
		// Inflating with a null parent means the root layout parameters in the XML are not
		// applied.
		return inflater.inflate(R.layout.activity_minepager, null);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled screens are ignored.
		if (resultCode==Activity.RESULT_OK) {
			String stringExtra = data.getStringExtra("key");
		}
	}

	@Override
	public void initEvents() {
		// The real name comes from the DemoApplication singleton rather than the MUser read in
		// initViews.
		String realName = DemoApplication.getInstance().getRealName();
		DaiYanAdapter.setName(realName, name1, name2, name3, name4);
	}
}
