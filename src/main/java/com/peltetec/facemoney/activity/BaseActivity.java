/*
 * Subclasses override getContnetLayout so that setContentView and xUtils view injection happen
 * inside super.onCreate. Their own onCreate must call super first and can then use the injected
 * fields. checkDeviceHasNavigationBar is a static helper that any code can call.
 */
package com.peltetec.facemoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;

/**
 * Base of every screen. A subclass that returns a layout from getContnetLayout gets it set and
 * its @ViewInject/@OnClick members bound inside super.onCreate; one that returns 0 sets its own.
 */
public class BaseActivity extends FragmentActivity {

	protected int getContnetLayout() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getContnetLayout() != 0) {
			setContentView(getContnetLayout());
			ViewUtils.inject(this);
		}
	}

	/**
	 * 是否有虚拟导航栏：读系统资源 config_showNavigationBar，读不到时当作没有
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources rs = context.getResources();
		// getIdentifier returns 0 when the platform lacks this resource, and the short-circuit
		// then skips getBoolean.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && rs.getBoolean(id);
	}
}
