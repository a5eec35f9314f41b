/*
 * Splash screen that checks saved credentials and decides where to go next. initViews prepares a
 * 3-second countdown and a hidden skip button, then validateLocal passes the stored account to
 * login. The server result picks the branch: state 2 shows the skip button after 1 s and starts
 * the countdown, which ends in skip and the main screen. A failed login or state 0 or 1 opens the
 * login page after 1.5 s, and any other state stays here. delayHandler carries the delayed steps,
 * and onDestroy removes them and cancels the countdown.
 */
package com.dratarex.app.yunyidoctor;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.common.util.DeviceUtils;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.messaging.CountdownTicker;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ResponseParser;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 应用欢迎使用操作界面的Activity
 * */
@ViewInjectable
@ContentView(R.layout.activity_welcome)
@CustomTitleView(0)
public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Skip text from resources, shown with the remaining seconds on each tick.
	 */
	private String skipLabel;
	
	private CountdownTicker countDownTimer;
	
	private final Handler delayHandler = new Handler();
	
	@ViewInject(R.id.btn_skip) private Button skipButton;
	@ViewInject(R.id.captionview) private View captionView;
	
	/**
	 * Set once the countdown starts, so a second delayed runnable cannot restart it.
	 */
	private boolean loginStarted = false;
	/** 倒计时秒数 */
	private int countdownSeconds = 3;
	
	/**
	 * 跳转到登录页
	 */
	private void openLoginPage(){
		// Waits 1.5 s, then opens login with ShowBackKey false and finishes this screen.
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//跳转到登录页
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				putBooleanExtra(intent, "ShowBackKey", false);
				startActivity(intent);
				//finish当前页面，释放资源
				finish();
			}
		}, 1500);
	}
	
	/**
	 * 登陆服务器系统
	 */
	private void login(String account, String pwd){
		AppContext.LoginRequest request = new AppContext.LoginRequest();
		request.setMobile(account);
		request.setPassword(pwd);
		request.setDeviceId(DeviceUtils.getDeviceId());
		ResponseParser.loginAndSave(request, new Callbacks.ValidationCallback(){

			@Override
			public void onNetWorkValidated(boolean validated, LoginUser user, String message) {
				if (validated) { //用户登陆成功
					if (user.getState() == 2) {
						final Handler handler = delayHandler;
						//等待1秒后显示跳过按钮并开始倒计时
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!loginStarted){
									skipButton.setVisibility(View.VISIBLE);
									// The countdown is null here if skip already ran.
									if(countDownTimer!=null){
										countDownTimer.start();
										loginStarted = true;
									}
								}
							}
						}, 1000);
						return;
					}
					if (user.getState() != 0 &&
							user.getState() != 1) {
						return;
					}
				}
				openLoginPage();
			}
		});	
	}
	
	@Event(value = R.id.btn_skip)
	private void skip(View view) {
		// Cancelling and nulling the countdown stops it from calling skip again. It also lets
		// onDestroy and the delayed start see that it is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		Intent intent = new Intent(this, YunYiDoctorActivity.class);
		startActivity(intent);
		finish();
	}

    @Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
	public void onDestroy() {
		// Passing null removes every pending runnable, such as the delayed login page or countdown
		// start.
		delayHandler.removeCallbacksAndMessages(null);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
    
    @Override
    public void initViews() {
    	setViewImmersion(captionView);
    	this.skipLabel = this.getResources().getString(R.string.t_skip);
    	// 3 s in total with 1 s ticks. onFinish calls skip with a null view, which skip never
    	// reads.
    	this.countDownTimer = new CountdownTicker(this.countdownSeconds * 1000, 1000L, new CountdownTicker.Listener(){

			@Override
			public void onFinish() {
				WelcomeActivity.this.skip(null); //跳转主程序
			}

			@Override
			public void onTick(boolean canceled, int seconds) {
				WelcomeActivity.this.skipButton.setText(WelcomeActivity.this.skipLabel+"("+String.valueOf(seconds)+")");
			}
    		
    	});
    	this.skipButton.setVisibility(View.GONE);
    	
    	ResponseParser.validateLocal(new Callbacks.ValidationCallback() {
			@Override
			public void onLocalValidated(boolean validated, String userName, String password){
				login(userName, password);
			}
		});
     }

	@Override
	public TitleBarConfig getActivityHelper() {
		TitleBarConfig statusBarConfig = super.getActivityHelper();
		statusBarConfig.setImmersive(true);
		return statusBarConfig;
	}
}
