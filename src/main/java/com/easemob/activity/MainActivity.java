/*
 * Hosts five bottom tabs in one container. A RadioGroup change is mapped through TAB_IDS to an
 * index, and showTab builds one transaction that shows the chosen fragment and hides or detaches
 * the others. Fragments are tagged "tab"+index, so after a restore the ones the FragmentManager
 * brought back replace the fresh instances. Tabs from FRESH_TABS onward are detached when the user
 * leaves them, so their views are rebuilt on the next show.
 */
package com.easemob.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.easemob.fragment.FaceMoneyFragment;
import com.easemob.fragment.FaceMoneyPager;
import com.easemob.fragment.MinePager;
import com.easemob.fragment.NeedNewFragment;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.activity.DaiyanFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 主页：底部标签切换五个页面，每个页面只添加一次，之后显示/隐藏；
 * 共享币和我的离开时卸下视图，再显示时重建，取服务器当前的数字
 */
public class MainActivity extends BaseActivity {
	/**
	 * The order must match the fragments array built in onCreate, because the index found here
	 * selects the fragment.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_need, R.id.tab_ad, R.id.tab_coin, R.id.tab_mine };
	/** 从这个下标起的页面（共享币、我的）每次显示都重建视图 */
	private static final int FRESH_TABS = 3;
	@ViewInject(R.id.main_tabs)
	RadioGroup tabs;
	Fragment[] fragments;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new Fragment[] { new DaiyanFragment(), new NeedNewFragment(), new FaceMoneyFragment(), new FaceMoneyPager(), new MinePager() };
		// 重建时沿用系统恢复的页面
		FragmentManager fm = getSupportFragmentManager();
		// Looks up each tag that showTab assigns. Without this step a restored activity would add
		// second copies of fragments the system already re-attached.
		for (int i = 0; i < fragments.length; i++) {
			Fragment old = fm.findFragmentByTag("tab" + i);
			if (old != null) {
				fragments[i] = old;
			}
		}
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// The first tab is shown directly here, not through the checked-change listener.
		showTab(0);
	}

	void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				// A detached fragment reports isAdded as false, so it has to be caught first;
				// otherwise it would be added a second time under the same tag.
				if (fragments[i].isDetached()) {
					ft.attach(fragments[i]);
				} else if (fragments[i].isAdded()) {
					ft.show(fragments[i]);
				} else {
					ft.add(R.id.main_container, fragments[i], "tab" + i);
				}
			} else if (fragments[i].isAdded() && i >= FRESH_TABS) {
				ft.detach(fragments[i]);
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
		}
		// 立即执行，连续点击时isAdded才准确
		ft.commitNow();
	}
}
