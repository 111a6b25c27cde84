/*
 * Shows a web page in a WebView, with a back arrow that closes the screen. The address comes from
 * the launching intent's "url" extra, or a fixed about page when that extra is absent or empty. A
 * progress dialog opens when each page starts loading and closes when it finishes.
 */
package com.easemob.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.easemob.utils.ProgressDialogUtils;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
	private WebView wvAbout;
	private String url;
	private ImageView leftImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		leftImage=(ImageView) findViewById(R.id.left_image);
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Intent intent=getIntent();
		if(intent!=null){
			url=intent.getStringExtra("url");
		}
		wvAbout=(WebView) this.findViewById(R.id.wv_about);
		wvAbout.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links and redirects load inside this WebView. Each page start
		// opens the dialog again, so closing it depends on a matching finish.
		wvAbout.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ProgressDialogUtils.showDialog(AboutActivity.this, "正在加载...");
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressDialogUtils.closeDialog(AboutActivity.this);
			}
		});
		if(TextUtils.isEmpty(url)){
			wvAbout.loadUrl("http://www.app-site.example/aboutus");
		}else{
			wvAbout.loadUrl(url);
		}
	}
	
}
