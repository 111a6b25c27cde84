/*
 * Feeds a list view with rows built from a list of MUser records. Each row shows the user's
 * represent entry (title, description, avatar and distance) beside the user's name. getView reuses
 * a recycled row through the holder stored in its tag, and bindView rewrites that row's views from
 * the user at the position. Taps on a row's four action groups go to the holder's onClick, which
 * opens a user page, a confirm-then-call dialog, a group chat or a one-to-one chat for the user
 * last bound to that holder. The static setName helper spreads a name over up to four
 * single-character views.
 */
package com.peltetec.facemoney.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.activity.SingleChatActivity;
import com.easemob.eyekeysdk.utils.SharedPreferenceUtil;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.ChatActivity;
import com.peltetec.facemoney.activity.UserActivity;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.Represent;
import com.peltetec.facemoney.utils.CircleTransform;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class DaiYanAdapter extends BaseAdapter {
	/**
	 * The logged-in user, reread from the application on every bind and read by singleTalk for the
	 * sender's name; all holders share this one field.
	 */
	MUser loginUser;
	private Context mContext;
	BitmapUtils bitmapUtils;

	private List<MUser> mMUserList;

	/**
	 * The caller's list itself becomes the backing data, so refresh, addData and clear change that
	 * same list, and getData hands it back.
	 */
	public DaiYanAdapter(Context context, List<MUser> mMUserList) {
		mContext = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ALPHA_8);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
		this.mMUserList = mMUserList;
	}

	/**
	 * Replaces the contents in place: the backing list is emptied, filled from the argument, and
	 * the list view is told to redraw.
	 */
	public void refresh(List<MUser> mMUserList) {
		this.mMUserList.clear();
		this.mMUserList.addAll(mMUserList);
		this.notifyDataSetChanged();
	}

	public void addData(List<MUser> data) {
		mMUserList.addAll(data);
		this.notifyDataSetChanged();
	}

	public void clear() {
		mMUserList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMUserList.size();
	}

	@Override
	public Represent getItem(int position) {
		return mMUserList.get(position).represent;
	}

	public List<MUser> getData() {
		return mMUserList;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DaiYanViewHolder viewHolder;
		// A new row gets a holder that stores itself as the row's tag, and a recycled row gives
		// that holder back, so findViewById runs only once per row view.
		if (convertView == null) {
			viewHolder = new DaiYanViewHolder(
					View.inflate(mContext, R.layout.item_daiyan_new, null));
		} else {
			viewHolder = (DaiYanViewHolder) convertView.getTag();
		}
		final MUser user = mMUserList.get(position);
		viewHolder.bindView(user);
		return viewHolder.getView();
	}

	/**
	 * 昵称剪切函数
	 * */
	public static void setName(String name, TextView nameView1,
			TextView nameView2, TextView nameView3, TextView nameView4) {
		// Puts each of the first four characters in its own view; for example, a three-letter name
		// fills views one to three and shows view three. Characters past the fourth are dropped,
		// views that are not written keep their old text, and only view three's visibility is
		// changed.
		if (!TextUtils.isEmpty(name)) {
			if (name.length() == 1) {
				nameView1.setText(name);
				nameView3.setVisibility(View.INVISIBLE);
			} else if (name.length() == 2) {
				nameView1.setText(name.substring(0, 1));
				nameView2.setText(name.substring(1, 2));
				nameView3.setVisibility(View.INVISIBLE);
			} else if (name.length() == 3) {
				nameView1.setText(name.substring(0, 1));
				nameView2.setText(name.substring(1, 2));
				nameView3.setText(name.substring(2, 3));
				nameView3.setVisibility(View.VISIBLE);
			} else if (name.length() >= 4) {
				nameView3.setVisibility(View.VISIBLE);
				nameView1.setText(name.substring(0, 1));
				nameView2.setText(name.substring(1, 2));
				nameView3.setText(name.substring(2, 3));
				nameView4.setText(name.substring(3, 4));
			}
		} else {
			// An empty or null name clears the first two views and hides the third, leaving the
			// fourth as it was.
			nameView1.setText("");
			nameView2.setText("");
			nameView3.setVisibility(View.INVISIBLE);
		}
	}

	class DaiYanViewHolder implements View.OnClickListener {
		private View mItemView;
		private TextView title;
		private TextView name;
		private TextView distance;
		private TextView content;
		private View mShop;
		private ImageView avatar;
		private ImageView avaratState;

		private ImageView logo;
		private View mPhone;
		private View mChat;
		private View mSingleChat;
		MUser user;
		Represent item;

		public DaiYanViewHolder(View itemView) {
			mItemView = itemView;
			// Tagging the row with this holder is what lets getView find it again when the row is
			// reused.
			mItemView.setTag(this);
			initView(itemView);
		}

		private void initView(View itemView) {
			title = (TextView) itemView.findViewById(R.id.title);
			name = (TextView) itemView.findViewById(R.id.name);
			distance = (TextView) itemView.findViewById(R.id.distance);
			content = (TextView) itemView.findViewById(R.id.content);

			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			avaratState = (ImageView) itemView.findViewById(R.id.avatar_state);
			logo = (ImageView) itemView.findViewById(R.id.logo);

			mPhone = itemView.findViewById(R.id.phone_group);
			mShop = itemView.findViewById(R.id.shop_group);
			mChat = itemView.findViewById(R.id.chat_group);
			mSingleChat = itemView.findViewById(R.id.single_chat_group);
			mPhone.setOnClickListener(this);
			mShop.setOnClickListener(this);
			mChat.setOnClickListener(this);
			mSingleChat.setOnClickListener(this);
			avaratState.setSelected(true);
		}

		public void bindView(MUser user) {
			// Reread on each bind so that singleTalk uses whoever is logged in now.
			loginUser = DemoApplication.getInstance().getMUser();
			this.user = user;
			this.item = user.represent;
			name.setText(user.realName);
			// Every view is written on each bind, so a recycled row keeps nothing of its last user.
			if (item != null) {
				if (!TextUtils.isEmpty(item.name)) {
					title.setText(item.name);
				} else {
					title.setText("");
				}
				if (!TextUtils.isEmpty(item.desc)) {
					content.setText(item.desc);
				} else {
					content.setText("");
				}
				logo.setVisibility(View.GONE);

				// Loads the represent image into the avatar, cropped round by CircleTransform.
				Picasso.with(mContext).load(item.imgUrl)
						.transform(new CircleTransform()).into(avatar);

				// distance must be a numeric string of meters. 1234 becomes 1.234 and is formatted
				// with a dot as 1.23; parsing that back as a float trims trailing zeros, so 1500
				// shows as 1.5 km.
				if (!TextUtils.isEmpty(user.distance)) {
					// distance is given in meters, shown in km
					DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					Double distanceValue = Double.valueOf(user.distance);
					String newDistance = df1.format(distanceValue / 1000);
					distance.setText(Float.parseFloat(newDistance) + " km");
				} else {
					distance.setText("0.00 km");
				}
			} else {
				title.setText("");
				content.setText("");
				logo.setVisibility(View.VISIBLE);
				// Cancelling any pending load keeps an earlier user's image from landing on this
				// recycled row after the default image is set.
				Picasso.with(mContext).cancelRequest(avatar);
				avatar.setImageResource(R.drawable.img_default);
				distance.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			// Each case uses the user from the latest bindView, so the action follows whichever
			// row this holder now shows.
			switch (v.getId()) {
			case R.id.shop_group:
				Intent intent = new Intent(mContext, UserActivity.class);
				intent.putExtra("id", user.userId);

				mContext.startActivity(intent);
				break;
			case R.id.phone_group:
				dialog(user.mobile);
				break;
			case R.id.chat_group:
				startTalk();
				break;
			case R.id.single_chat_group:
				singleTalk();
				break;
			default:
				break;
			}
		}

		public View getView() {
			return mItemView;
		}

		// 设置Dialog对话框
		public void dialog(final String num) {
			// Asks for confirmation first; only the positive button dials num, through ACTION_CALL
			// with a tel: URI.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mItemView.getContext());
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
					mItemView.getContext().startActivity(intent);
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

		/**
		 * Opens SingleChatActivity as chat type 1, addressed to the user's huanXinId. With no
		 * bound user it opens with no ids and the default title. Reading loginUser.user needs both
		 * the logged-in user and its nested user to be set.
		 */
		void singleTalk() {
			String userNick = "";
			String usernick = "单聊";
			Intent intent = new Intent();
			intent.putExtra("chatType", 1);
			if (user != null) {
				intent.putExtra("userId", user.huanXinId);
				intent.putExtra("id", user.huanXinId);

				usernick = user.realName;

				userNick = loginUser.user.realName;

			}
			intent.putExtra("userNcik", userNick);
			intent.putExtra("toptitle", usernick);
			intent.setClass(mContext, SingleChatActivity.class);
			mItemView.getContext().startActivity(intent);

		}

		/**
		 * Opens ChatActivity as chat type 2 on the user's huanxinGroupId and sets the isNeed
		 * preference to true before starting it. Nothing happens when no user is bound.
		 */
		void startTalk() {
			if (user != null) {
				String usernick = user.realName;
				Intent intent = new Intent(mItemView.getContext(),
						ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", user.huanxinGroupId);
				intent.putExtra("toptitle", usernick);
				SharedPreferenceUtil.getInstance().save("isNeed", true);
				mItemView.getContext().startActivity(intent);
			}
		}
	}

	class ViewHolder {
		TextView title;
		TextView name1, name2, name3, name4;
		TextView content;
		ImageView logo;
	}
}
