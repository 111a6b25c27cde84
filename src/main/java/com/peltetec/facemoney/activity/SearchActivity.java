/*
 * Searches shared listings by content (type 1) or users by name (type 2) in a paged
 * pull-to-refresh list. Each mode has its own adapter, and switching mode puts that adapter on the
 * list and refreshes. onRefresh restarts from offset 0, and onLoadMore continues from the current
 * row count. Both go through gotoSearch, which requests ten rows and appends them, clearing the
 * adapter first when the offset is 0.
 */
package com.peltetec.facemoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.adapter.MyCommandAdapter;
import com.easemob.listview.SwipeMenuListView;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.adapter.DaiYanAdapter;
import com.peltetec.facemoney.domain.Information;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.Represent;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements
		SwipeMenuListView.IXListViewListener {
	@ViewInject(R.id.search_key)
	private EditText searchKey;
	@ViewInject(R.id.select)
	private LinearLayout select;
	@ViewInject(R.id.cancle_search)
	private TextView cancleSearch;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.name)
	private TextView name;
	private int type = 1;  //1 内容 2 名字
	/**
	 * Offset of the next page: onRefresh resets it to 0 and onLoadMore sets it to the loaded row
	 * count.
	 */
	private int start=0;
	@ViewInject(R.id.contentClick)
	private Button contentClick;
	@ViewInject(R.id.nameClick)
	private Button nameClick;

    @ViewInject(R.id.empty_view)
    private TextView emptyView;
	@ViewInject(R.id.listview)
	private SwipeMenuListView mSwipeMenuListView;

	private MyCommandAdapter mMyCommandAdapter;
	private DaiYanAdapter mDaiYanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	void gotoSearch() {
		final String keyWord = searchKey.getText().toString().trim();
		// Captured so the callback and click listener use the mode and offset this request was
		// sent with, even if the fields change before it returns.
		final int type = this.type, start = this.start;
		// An empty keyword sends no request but still ends any refresh or load-more animation.
		if (TextUtils.isEmpty(keyWord)) {
			mSwipeMenuListView.stopRefresh();
			mSwipeMenuListView.stopLoadMore();
		} else {
			AppRequest.search(this, type, keyWord, start+"", "10",
					new SimpleCallBack(this) {
						@Override
						public void ok(String response) {
							super.ok(response);
                            mSwipeMenuListView.stopRefresh();
                            mSwipeMenuListView.stopLoadMore();
							// Results are appended: a load-more from offset 10 adds rows 11 to 20,
							// while offset 0 replaces the list. The empty view shows only when the
							// adapter ends up with no rows.
							if (type == 1) { // 搜索条件是内容
								Information mInformation = JSON.parseObject(response, Information.class);
								if (start==0) {
									mMyCommandAdapter.clear();
								}
								if (mInformation.informations!=null) {
									mMyCommandAdapter.add(mInformation.informations);
									}
                                if (mMyCommandAdapter.getCount()==0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                }

							} else if (type==2) {
                                 super.ok(response);
                                 Represent mRepresent = JSON.parseObject(response, Represent.class);
                                 if (start==0) {
                                     mDaiYanAdapter.clear();
                                    }
                                 if (mRepresent.users!=null) {
                                      mDaiYanAdapter.addData(mRepresent.users);
                                   }
                                 if (mDaiYanAdapter.getCount()==0) {
                                     emptyView.setVisibility(View.VISIBLE);
                                 }else{
                                     emptyView.setVisibility(View.GONE);
                                 }

							}

						};

                        // On failure only the list's indicators stop, and the rows already shown
                        // stay.
                        public void onFailure(HttpException exception, String message) {
                            super.onFailure(exception, message);
                            mSwipeMenuListView.stopRefresh();
                            mSwipeMenuListView.stopLoadMore();

                        };

					});
			 // The listener is replaced on every search and reads the local type, so clicks follow
			 // the mode of the latest search. The clicked position is reduced by one before
			 // indexing, so position 1 opens the first result.
			 mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			        @Override
			        public void onItemClick(AdapterView<?> parent, View view,
			                int position, long id) {
			        	if(type==1){
			        		Intent  intent  = new Intent(SearchActivity.this,GoodDetailActivity.class);
			        		intent.putExtra("informationId", mMyCommandAdapter.getItem(position-1).informationId);
			                startActivity(intent);
			        	}else{
			        		Intent  intent  = new Intent(SearchActivity.this,UserActivity.class);
			        		intent.putExtra("id", mDaiYanAdapter.getData().get(position-1).userId);
			                startActivity(intent);
			        	}
			        }
			    });
		}
	}

	void initView() {
		mMyCommandAdapter = new MyCommandAdapter(this, new ArrayList<Information>());
        mDaiYanAdapter = new DaiYanAdapter(this, new ArrayList<MUser>());
        content.setSelected(true);
        mSwipeMenuListView.setXListViewListener(this);
        mSwipeMenuListView.setPullLoadEnable(true);
        mSwipeMenuListView.setPullRefreshEnable(true);
 
		// Any editor action hides the selection panel. Only Send or Enter puts the current mode's
		// adapter back on the list and restarts the search.
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				select.setVisibility(View.GONE);
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (type == 1) {
						mMyCommandAdapter.clear();
						type = 1;
                        mSwipeMenuListView.setAdapter(mMyCommandAdapter);
					} else {
						mMyCommandAdapter.clear();
						type = 2;
                        mSwipeMenuListView.setAdapter(mDaiYanAdapter);
					}
					onRefresh();
					handled = true;
				}
				return handled;
			}
		});
		// Shows the clear button only while the field has text.
		searchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					cancleSearch.setVisibility(View.VISIBLE);
				} else {
					cancleSearch.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Empties both adapters. Setting empty text then hides the clear button through the text
	 * watcher.
	 */
	@OnClick(R.id.cancle_search)
	void cancle(View view){
		mMyCommandAdapter.clear();
        mDaiYanAdapter.clear();
		searchKey.setText("");
	}
	@Override
	protected int getContnetLayout() {
		return R.layout.activity_search;
	}
	
	/**
	 * Acts only on a real mode change, so tapping the selected tab does nothing.
	 */
	@OnClick(R.id.content)
	void content(View view) {
		if (type != 1) {
			content.setSelected(true);
			name.setSelected(false);
			mMyCommandAdapter.clear();
			type = 1;
            mSwipeMenuListView.setAdapter(mMyCommandAdapter);
			onRefresh();
		}
	}

	@OnClick(R.id.name)
	void name(View view) {
		if (type != 2) {
			content.setSelected(false);
			name.setSelected(true);
			// Only the content adapter is cleared here; the name adapter is emptied when the
			// offset-0 response arrives.
			mMyCommandAdapter.clear();
			type = 2;
            mSwipeMenuListView.setAdapter(mDaiYanAdapter);
			onRefresh();
		}
	}

	/**
	 * Searches by name from the first row.
	 */
	@OnClick(R.id.nameClick)
	void nameClick(View view) { //按名字搜
		select.setVisibility(View.GONE);
		mMyCommandAdapter.clear();
		type = 2;
        mSwipeMenuListView.setAdapter(mDaiYanAdapter);
		onRefresh();
	}
	@OnClick(R.id.contentClick)
	void contentClick(View view) { //按内容搜
		select.setVisibility(View.GONE);
		mMyCommandAdapter.clear();
		type = 1;
        mSwipeMenuListView.setAdapter(mMyCommandAdapter);
		onRefresh();
	}

    @Override
    public void onRefresh() {
        start=0;
        gotoSearch();
    }
 
    /**
     * The next offset equals the rows already loaded in the active adapter, so with 20 rows the
     * request starts at 20.
     */
    @Override
    public void onLoadMore() {
        if(type==1){
            start=mMyCommandAdapter.getCount();
        }else{
            start=mDaiYanAdapter.getCount();
        }      
        gotoSearch();
    }
    

}
