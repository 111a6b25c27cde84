/*
 * Publishes a need or supply post. The intent extra "type" (NEED when absent) sets the title and
 * the type sent to the server. Each picked image is copied from the content resolver into a cache
 * file and uploaded on its own, and the URL that comes back is added to pictures. Releasing sends
 * the text fields, the current coordinates and every uploaded URL in one request, then sets result
 * 1 and finishes.
 */
package com.easemob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布供需：标题、描述、价格和可选图片，类型来自"type"
 */
public class SecondViewIneed extends BaseActivity {
	/**
	 * These values reach the server as the text of the number, "1" or "2".
	 */
	public static final int NEED = 1;
	public static final int PROVIDE = 2;
	private static final int PICK_IMAGE = 100;
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.ed_title)
	EditText titleView;
	@ViewInject(R.id.ed_desc)
	EditText descView;
	@ViewInject(R.id.ed_price)
	EditText priceView;
	@ViewInject(R.id.pic_count)
	TextView picCount;
	int type;
	List<String> pictures = new ArrayList<String>();

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_secondview_ineed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than PROVIDE gets the need title, but it is still sent as given.
		type = getIntent().getIntExtra("type", NEED);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText(type == PROVIDE ? "发布供应" : "发布需求");
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.add_pic)
	void addPic(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a reply to another request code, or a result without a URI adds
		// nothing.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// 选中的图片先复制成文件再上传
		File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".png");
		// try-with-resources closes both streams, including when the copy fails partway through.
		try (InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// After a read or write failure no upload happens and pictures stays unchanged.
			ToastUtils.show(this, "图片读取失败");
			return;
		}
		// Each upload is independent. The count text grows only as uploads succeed, and a release
		// tapped before an upload returns is sent without that picture.
		AppRequest.sendSinglePhoto(this, file.getPath(), new SimpleCallBack(this) {
			@Override
			public void ok(String url) {
				pictures.add(url);
				picCount.setText("已添加" + pictures.size() + "张图片");
			}
		});
	}

	@OnClick(R.id.release)
	void release(View v) {
		String title = titleView.getText().toString().trim();
		// Only the title is required; description and price may go as empty strings.
		if (TextUtils.isEmpty(title)) {
			ToastUtils.show(this, "请输入标题");
			return;
		}
		String userId = ((DemoApplication) getApplication()).getUserInfo().userId;
		// When no picture was uploaded, an empty array is sent.
		AppRequest.releaseMsg(this, userId, title, descView.getText().toString().trim(),
				"" + DemoApplication.getLongitude(), "" + DemoApplication.getLatitude(),
				priceView.getText().toString().trim(), "" + type,
				pictures.toArray(new String[pictures.size()]), new SimpleCallBack(this) {
					@Override
					public void ok(String data) {
						ToastUtils.show(SecondViewIneed.this, "发布成功");
						// Result code 1 tells the opening screen that a post was published.
						setResult(1);
						finish();
					}
				});
	}
}
