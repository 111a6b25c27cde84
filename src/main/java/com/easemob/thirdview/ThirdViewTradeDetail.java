/*
 * Lists the logged-in user's coin trades in a SwipeMenuListView and acts as its refresh and
 * load-more listener. onRefresh and onLoadMore only set start, the offset sent with each page
 * request, and getData fills the adapter: a reply for offset 0 replaces the list, and a later one
 * appends to it. Every reply, success or error, stops both list indicators. The adapter chooses
 * each row's sign and colour by comparing the trade's receiver with the user id it was given.
 */
package com.easemob.thirdview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.listview.SwipeMenuListView;
import com.easemob.utils.FriendTimeUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 共享币明细: the logged-in user's trades, newest first, 10 a page, pull to refresh and load
 * more. A trade the user received shows +count, one the user sent -count.
 */
public class ThirdViewTradeDetail extends BaseActivity implements SwipeMenuListView.IXListViewListener {
	@ViewInject(R.id.middl_text)
	private TextView middlText;
	@ViewInject(R.id.left_image)
	private ImageView leftImage;
	@ViewInject(R.id.listview)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.empty_trade)
	private TextView emptyTrade;
	private TradeAdapter mAdapter;
	private String userId;
	/**
	 * start is the row offset and limit the page size; both are sent as decimal strings.
	 */
	private int start = 0;
	private int limit = 10;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_trade_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("共享币明细");
		// Read once; all pages and the sign of every row use this id for the life of the screen.
		userId = ((DemoApplication) getApplication()).getUserInfo().userId;
		mAdapter = new TradeAdapter(this, userId);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The first page loads through the same path as a pull-to-refresh.
		onRefresh();
	}

	@OnClick(R.id.left_image)
	private void back(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		start = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already shown. Example: with 10 rows, start becomes 10
		// and the request asks for rows 10 to 19.
		start = mAdapter.getCount();
		getData();
	}

	/** type "" asks for trades of every type. */
	void getData() {
		AppRequest.getTradList(this, userId, start + "", limit + "", "", new SimpleCallBack(this) {
			@Override
			public void ok(String data) {
				// Each call only undoes what is running; stopRefresh also folds the header in
				// either case.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// {"trades": [...]}
				JSONObject page = JSON.parseObject(data);
				// A missing body or a missing "trades" key is treated as an empty page.
				JSONArray trades = page == null ? null : page.getJSONArray("trades");
				// An offset of 0 means a refresh, so the old rows are removed before the new page
				// is added.
				if (start == 0) {
					mAdapter.datas.clear();
				}
				if (trades != null) {
					for (int i = 0; i < trades.size(); i++) {
						mAdapter.datas.add(trades.getJSONObject(i));
					}
				}
				mAdapter.notifyDataSetChanged();
				// The empty hint shows only when no rows remain after this page.
				emptyTrade.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void error(String error) {
				// On error the rows already shown stay as they were.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		});
	}

	private static class TradeAdapter extends BaseAdapter {
		List<JSONObject> datas = new ArrayList<JSONObject>();
		private Context context;
		private String userId;

		TradeAdapter(Context context, String userId) {
			this.context = context;
			this.userId = userId;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when the list offers no view to reuse. Every field is
				// set again below, so a reused row shows none of its old trade.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_trade, parent, false);
			}
			JSONObject trade = datas.get(position);
			TextView count = (TextView) convertView.findViewById(R.id.trade_count);
			// Example: a count of 5 sent to this user shows "+5" in green; any other trade shows
			// "-5" in red. A null userId makes every trade show as outgoing.
			boolean in = userId != null && userId.equals(trade.getString("toUserId"));
			count.setText((in ? "+" : "-") + trade.getString("count"));
			count.setTextColor(context.getResources().getColor(in ? R.color.text_green : R.color.red));
			((TextView) convertView.findViewById(R.id.trade_comment)).setText(trade.getString("comment"));
			// createTime is epoch milliseconds as a string.
			String time = trade.getString("createTime");
			((TextView) convertView.findViewById(R.id.trade_time)).setText(TextUtils.isEmpty(time) ? ""
					: FriendTimeUtils.getTimeFormatText(new Date(Long.parseLong(time))));
			return convertView;
		}
	}
}
