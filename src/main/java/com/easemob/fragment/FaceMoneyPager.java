/*
 * Shows a user's shared-coin totals with a sign-in button, an invite entry and an image carousel.
 * initViews binds the views, sizes the carousel and prepares the image loader, then calls
 * getCount. getCount requests the user's counts when a user id exists and fills three labels
 * through initView. A Handler acts on message codes 10 to 13 and 111: it decrypts replies, builds
 * carousel images, and stores the invite coin count that onResume re-applies. onClick opens the
 * coin detail screen or the invite screen, or signs in and then refreshes the counts.
 */
package com.easemob.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.eyekeysdk.utils.ToastUtils;
import com.easemob.secondview.SecondViewTotalCoin;
import com.easemob.utils.BaseAESOperrator;
import com.easemob.utils.ProgressDialogUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.Login.AddInformationActivity;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.UserCount;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.peltetec.facemoney.utils.CommonUtils;
import com.peltetec.facemoney.widget.viewPager.RollPagerView;
import com.peltetec.facemoney.widget.viewPager.adapter.LoopPagerAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceMoneyPager extends BaseFragment implements View.OnClickListener {
	private RollPagerView vp_facemoney;
	TestLoopAdapter mTestLoopAdapter;
	private List<String> list;
	private List<ImageView> imageList;
	private BitmapUtils bitmapUtils;
	private TextView middleText;
	BitmapUtils mBitmapUtils;
	private ImageView markView;
	private TextView et_invitenumber;
	private ImageView img_facemoney_invite;
	/**
	 * Five bundled carousel drawables, kept as an array of resource ids.
	 */
	private int[] imgResIDs = { R.drawable.scrool_bar_1,
			R.drawable.scrool_bar_2, R.drawable.scrool_bar_3,
			R.drawable.scrool_bar_4, R.drawable.scrool_bar_5 };
	private ArrayList<View> items = new ArrayList<View>();
	DemoApplication application;
	private int mCurrentItem = 0;
	private boolean isFrist = true;
	/**
	 * Case 111 keeps re-posting itself every 2000 ms while this is true.
	 */
	private boolean isRunning = true;
	private int mItem;



	/**
	 * Each message code selects one step. 10 and 13 carry an encrypted JSON string in obj; 11 and
	 * 12 only change the view or show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Clears the placeholder background that case 11 sets, because real images are
				// arriving.
				rlAd.setBackgroundDrawable(null);
				String result = (String) msg.obj;
				// The reply is decrypted before parsing and trimmed so surrounding whitespace does
				// not break JSONObject.
				result = BaseAESOperrator.getAESOperator(result);
				try {
					JSONObject json = new JSONObject(result.trim());
					String statusCode = json.getString("StatusCode");
					// Only status "1" builds images; any other status leaves the carousel
					// untouched.
					if ("1".equals(statusCode)) {
						JSONArray jsonArray = json.getJSONArray("Images");
						int len = jsonArray.length();
						for (int x = 0; x < len; x++) {
							ImageView iv = new ImageView(getActivity());
							// Each array entry is treated as an image address. The view is
							// appended to imageList, which MyAdapter cycles through.
							bitmapUtils.display(iv, (String) jsonArray.get(x));
							imageList.add(iv);
						}
						vp_facemoney.setAdapter(new MyAdapter());
						// Starts the 2000 ms tick that case 111 keeps re-posting.
						handler.sendEmptyMessageDelayed(111, 2000);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				rlAd.setBackgroundResource(R.drawable.lunbotu_default);
				break;

			case 111:
				if (isRunning) {
					handler.sendEmptyMessageDelayed(111, 2000);
				}
				break;
			case 12:
				ToastUtils.show(mContext, "获取邀请共享币数据失败！");
				break;
			case 13:
				String json = (String) msg.obj;
				String getAES_Login = BaseAESOperrator.getAESOperator(json);
				try {
					JSONObject jsonObject = new JSONObject(getAES_Login.trim());
					String StatusCode = jsonObject.getString("StatusCode");
					if ("1".equals(StatusCode)) {
						// Kept in a field so onResume can put the count back after the screen
						// returns.
						fmCount = jsonObject.getString("FMCount");
						et_invitenumber.setText(fmCount);
					} else {
						ToastUtils.show(mContext, "获取共享币交易数据失败！");
					}
				} catch (JSONException e) {
					// A parse failure closes any progress dialog still open for this request.
					ProgressDialogUtils.closeDialog(getActivity());
					e.printStackTrace();
				}
				break;
			}
		};
	};
	private RelativeLayout rlAd;
	private TextView peltetec_total;
	private TextView markFm;
	private TextView recommandFm;

	private void initAllItems() {
	}

	/**
	 * Claims Integer.MAX_VALUE pages so the carousel can keep scrolling forward. imageList must
	 * hold at least one view before any page is instantiated.
	 */
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example: with 4 images, position 10 maps to image 2.
			int index = position%imageList.size();
			
			View view = imageList.get(index);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Detaching here lets instantiateItem add the same view again at a later position.
			container.removeView((View) object);
		}

	}

	/**
	 * Inflates the button layout and loads one fixed image into its header view.
	 */
	private View initPagerItem(String url) {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_button, null);
		ImageView imageView = (ImageView) layout
				.findViewById(R.id.tuijian_header_img);
		bitmapUtils.display(imageView,
				"http://pic2.ooopic.com/01/03/51/25b1OOOPIC19.jpg");
		return layout;
	}

	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_facemoneypager, null);
	}

	@Override
	public void initViews() {
		view.findViewById(R.id.rl1).setOnClickListener(this);

		view.findViewById(R.id.mark).setOnClickListener(this);

		middleText = (TextView) view.findViewById(R.id.middl_text);
		markView = (ImageView) view.findViewById(R.id.mark);
		peltetec_total = (TextView) view.findViewById(R.id.peltetec_total);
		markFm = (TextView) view.findViewById(R.id.qiandao_get);
		recommandFm = (TextView) view.findViewById(R.id.tv_facemoney);
		
		img_facemoney_invite = (ImageView) view
				.findViewById(R.id.img_facemoney_invite);
		et_invitenumber = (TextView) view.findViewById(R.id.et_invitenumber);

		vp_facemoney = (RollPagerView) view.findViewById(R.id.vp_facemoney);
		// Keeps a 69:39 aspect ratio. For example, a 1080-pixel-wide screen gives a height of 1080
		// * 39 / 69 = 610 after integer division.
		int width = CommonUtils.getDisplayWidthPixels(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width * 39 / 69);
		vp_facemoney.setLayoutParams(layoutParams);
		list = new ArrayList<String>();
		imageList = new ArrayList<ImageView>();
		bitmapUtils = new BitmapUtils(getActivity());
		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, which halves bitmap memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		rlAd = (RelativeLayout) view.findViewById(R.id.rl_ad);
		initAllItems();

		inviteFMCount();
		getCount();
		img_facemoney_invite.setOnClickListener(this);
	}

	void getCount() {
		// The application is stored in a field because onClick's invite case reads it. getCount
		// must therefore run before that click, which initViews ensures.
		application = (DemoApplication) getActivity().getApplication();  // 是否登录
		// With a null or empty user id, no request is sent and the labels keep their layout text.
		if (application.getUserInfo().userId != null && application.getUserInfo().userId.length() > 0){
			String userId = application.getUserInfo().userId;
			AppRequest.getUserCount(getActivity(), userId, new SimpleCallBack(getActivity()){
				@Override
				public void ok(String t) {
					UserCount account = JSON.parseObject(t,UserCount.class);
					// The reply is parsed before the base callback runs; initView then writes all
					// three labels.
					super.ok(t);
					initView(account);
				}
			});
		}
	}

	void initView(UserCount userCount) {
		peltetec_total.setText("共享币总额: " + userCount.totalFm);
		markFm.setText("签到累计获得: " + userCount.signFm);
		recommandFm.setText("引荐累计获得: " + userCount.inviteFm);
	}

	private void inviteFMCount() {
	}

	private String fmCount;

	@Override
	public void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl1:
			Intent intent = new Intent(mContext, SecondViewTotalCoin.class);
			startActivity(intent);
			break;

		// 签到
		case R.id.mark:
			// A successful sign-in re-requests the counts so the totals include the new reward.
			AppRequest.sign(getActivity(), new SimpleCallBack(getActivity()) {
				@Override
				public void ok(String t) {
					super.ok(t);
					getCount();
				}
			});
			break;
		case R.id.img_facemoney_invite:
			Intent intents = new Intent(getActivity(),
					AddInformationActivity.class);
			MUser mUser = application.getMUser();
			String registerNum = mUser == null ? null : mUser.user.mobile;
			// The extra key "moble" must match what AddInformationActivity reads. The value is
			// null when no MUser is stored.
			intents.putExtra("moble", registerNum);
			startActivity(intents);
		// The invite case falls through to here, which only breaks.
		default:
			break;
		}
	}

	/**
	 * Loop adapter over a list of image addresses. getRealCount reports the list size, and getView
	 * builds a new image view per position through the outer bitmapUtils. refresh swaps the list
	 * and redraws.
	 */
	private class TestLoopAdapter extends LoopPagerAdapter {
		private List<String> mCarouselFigureList;

		public TestLoopAdapter(RollPagerView viewPager,
				List<String> mCarouselFigureList) {
			super(viewPager);
			mBitmapUtils = new BitmapUtils(getActivity());
			this.mCarouselFigureList = mCarouselFigureList;
		}

		public void refresh(List<String> list) {
			mCarouselFigureList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(ViewGroup container, int position) {
			String carouselFigure = mCarouselFigureList.get(position);
			ImageView view = new ImageView(container.getContext());
			bitmapUtils.display(view, carouselFigure);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public int getRealCount() {
			return mCarouselFigureList.size();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		inviteFMCount();
		et_invitenumber.setText(fmCount);
	}
}
