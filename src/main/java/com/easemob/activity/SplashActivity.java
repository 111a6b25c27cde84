/*
 * Decides on each start how to sign the user in, then routes to the main screen or the manual
 * Login screen. Credentials passed in the intent go through login(), which gets a token and
 * profile and then signs in to the chat server through loginHx(). A stored token instead only
 * refreshes the profile and hands it to the handler after a delay. Every failed request or chat
 * login falls back to LoginByHand(), which replaces this screen with Login.
 */
package com.easemob.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.utils.ProgressDialogUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.DemoHXSDKHelper;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.UserInfo;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;

/**
 * 
 * 类名称：SplashActivity  
 * 类描述： splashAcitivity
 *
 */
public class SplashActivity extends BaseActivity {
	private static final int sleepTime = 2000;
	private DemoApplication mApplication;
	String loginName;
	String loginCall;
	String mHXUserId;
    String mHXPsw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);

		DemoApplication.getInstance().getLongitude();
		DemoApplication.getInstance().getLatitude();
		
	}

	@Override
	protected void onStart() {
	    super.onStart();
	      mApplication=(DemoApplication) getApplication();
	      UserInfo userInfo = mApplication.getUserInfo();
	      // The Login screen hands over the typed mobile and password.
	      loginName = getIntent().getStringExtra("loginName");
	      loginCall = getIntent().getStringExtra("loginCall");
	     // Intent credentials are checked before the stored token, so a fresh sign-in from the
	     // Login screen takes priority over an older session.
	     if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginCall)) {
	    	 login();
	     } else if (userInfo!=null&&!TextUtils.isEmpty(userInfo.token)) {
				     //自动登录
					AppRequest.getUserInfo(this, userInfo.userId, new SimpleCallBack(this) {
						@Override
						public void ok(String t) {
							// Message.obtain leaves what at 0, so removeMessages(0) drops any
							// profile still queued from an earlier onStart before this one is
							// queued. The 3000 ms delay keeps the splash on screen.
							Message msg = Message.obtain();
							msg.obj=t;
							handler.removeMessages(0);
							handler.sendMessageDelayed(msg,3000);
							
						}
					   @Override
					   public void error(String error) {
						LoginByHand();
					   }
					});	
		 }else{
		      LoginByHand();
		   }
	}

     //屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-press event is consumed, which keeps the user on the splash while
		// sign-in runs; repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			return true;
		} else {
			DemoApplication.getInstance().getLongitude();
			DemoApplication.getInstance().getLatitude();
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DemoApplication.getInstance().getLongitude();
		DemoApplication.getInstance().getLatitude();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DemoApplication.getInstance().getLongitude();
		DemoApplication.getInstance().getLatitude();
	}
	
   //获取版本号
	private String getVersion() {
		// Starts from a fallback string, so a missing package entry returns that text instead of
		// null.
		String st = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 String t=(String) msg.obj;
			 MUser user = JSON.parseObject(t, MUser.class);
				((DemoApplication)getApplication()).setUser(user);
				Intent intent=new Intent(SplashActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
		}
	};
	
	/**
	 * Copies the profile into application storage, stores the chat id and password as credentials,
	 * then logs in to the chat server with them.
	 */
	void loginHx(final MUser resultJson){
		try {
					mHXPsw = resultJson.huanXinPwd;
			        mHXUserId = resultJson.huanXinId;
					DemoApplication.getInstance().saveHomeAddress(resultJson.homeAddress);
					DemoApplication.getInstance().saveMobile(resultJson.mobile);
					DemoApplication.getInstance().saveRealName(resultJson.realName);
					DemoApplication.getInstance().saveHXNickName(resultJson.huanXinNickName);
					DemoApplication.currentUserNick = resultJson.huanXinNickName;
					DemoApplication.getInstance().setUserName(mHXUserId);
		            DemoApplication.getInstance().setPassword(mHXPsw);
		            DemoApplication.getInstance().saveTotalFM(resultJson.totalFm);
		            DemoApplication.getInstance().getUserName();
					EMChatManager.getInstance().login(DemoApplication.getInstance().getUserName(),DemoApplication.getInstance().getPassword(), new EMCallBack() {

						@Override
						public void onSuccess() {

							// The group and conversation loading, the dialog and the screen change
							// are posted to the UI thread rather than run inside the SDK callback.
							runOnUiThread(new Runnable() {
								public void run() {
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance().loadAllConversations();
									Log.d("tag", "登陆聊天服务器成功！");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ProgressDialogUtils.closeDialog(SplashActivity.this);
											
								            // Credentials are written again from the fields saved
								            // before the login call, so they match what the chat
								            // server just accepted.
								            DemoApplication.getInstance().setUserName(mHXUserId);
								            DemoApplication.getInstance().setPassword(mHXPsw);
											
											try {
								                // ** 第一次登录或者之前logout后，加载所有本地群和回话
								                // ** manually load all local groups and
								                // conversations in case we are auto login
												EMGroupManager.getInstance().loadAllGroups();
												EMChatManager.getInstance().loadAllConversations();
												Login.initializeContacts(SplashActivity.this);
											} catch (Exception e) {
												e.printStackTrace();
												// If contacts cannot be set up, the chat session is
												// logged out and a failure toast is shown. The user
												// stays on this screen instead of entering
												// MainActivity.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														ProgressDialogUtils.closeDialog(SplashActivity.this);
														DemoHXSDKHelper.getInstance().logout(true,null);
														Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
													}
												});
												return;
											}
											// 更新当前用户的nickname
											boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(DemoApplication.currentUserNick.trim());
								            if (!updatenick) {
								                Log.e("LoginActivity", "update current user nick fail");
								            }
								            //进入主页面
								            startActivity(new Intent(SplashActivity.this, MainActivity.class));
											finish();
										}
									});
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							Log.i("tag", "失败" + message);
							LoginByHand();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			LoginByHand();
		}	
	}
	
	//手动登录
	void LoginByHand() {
		// Finishing here keeps the splash off the back stack, so pressing back from Login does not
		// return to it.
		Intent intent=new Intent(this,Login.class);
    	startActivity(intent);
    	finish();
	}
	
	void login() {
		// loginName is sent once, and loginCall is passed for two of the parameters.
		AppRequest.Login(this, "https://api.app-site.example/user/enter", "2",loginName, loginCall, loginCall, new SimpleCallBack(this) {
			@Override
			public void ok(String result) {
				// The login reply becomes the stored UserInfo, and its userId drives both the
				// location upload and the profile fetch.
				UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
				((DemoApplication)getApplication()).setUserInfo(userInfo);	
				Login.sendLoaction(SplashActivity.this, userInfo.userId);
				AppRequest.getUserInfo(SplashActivity.this, userInfo.userId, new SimpleCallBack(SplashActivity.this) {
					@Override
					public void ok(String t) {
						MUser user = JSON.parseObject(t, MUser.class);
						((DemoApplication)getApplication()).setUser(user);
						// The profile reply wraps the account in its user field, and that inner
						// object supplies the chat credentials.
						loginHx(user.user);
					}
					@Override
					public void error(String error) {
						LoginByHand();
					}
				});						
			}
			@Override
			public void error(String message) {
				LoginByHand();
			}
		});
	}
}
