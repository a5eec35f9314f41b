/*
 * Abstract base for the app's screens on top of PageView. initActivity pushes the screen onto
 * ActivityStack, runs two permission passes through PermissionHelper, sets a back-to-home button,
 * calls the subclass's initViews and then wires ImManager to this screen. Every resume
 * re-registers the ImManager callbacks and engine state so the visible screen gets chat events,
 * and every pause stops the engine and updates the talk state. Refusing a storage request or the
 * first permission dialog finishes every stacked activity. Helpers cover intent extras, toasts,
 * the shared loading dialog and the keyboard.
 */
package com.dratarex.app.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import analytics.PageTracker;

import com.common.util.DeviceUtils;
import com.common.util.LibraryInitializer;
import com.dratarex.app.c.DependsOn;
import com.dratarex.app.c.LayoutId;
import com.dratarex.app.c.ViewInjectable;
import com.dratarex.app.dialog.ChoiceDialog;
import com.dratarex.app.dialog.PermissionDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.flup.FlupPlanDetailActivity;
import com.dratarex.app.flup.FlupPlanDetialEditeActivity;
import com.dratarex.app.flup.MorePatientEducationActivity;
import com.dratarex.app.flup.PatientEducationActivity;
import com.dratarex.app.flup.QuestionnaireActivity;
import com.dratarex.app.flup.SelectPlupPlanActivity;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.modules.common.AudioRecordActivity;
import com.dratarex.app.modules.common.ImageCircleClipActivity;
import com.dratarex.app.modules.common.ImageSingleBrowserActivity;
import com.dratarex.app.modules.common.qrcode.QrCodeIdCardActivity;
import com.dratarex.app.modules.login.LoginActivity;
import com.dratarex.app.modules.photopicker.PhotoPickerActivity;
import com.dratarex.app.modules.photopicker.PhotoPickerSingleChoiceActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.app.ui.PageView;
import com.dratarex.app.helper.TitleBarConfig;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.Callbacks;
import com.dratarex.app.util.ChatEventHandler;
import com.dratarex.app.util.HomeJumpSupport;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.ViewConfigBuilder;
import com.dratarex.app.permission.PermissionHelper;
import com.dratarex.app.util.permission.annotation.RequiresPermissionSet;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.yunyidoctor.YunYiDoctorActivity;
import com.dratarex.listener.ImEventListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.listener.ResultCallback;
import com.dratarex.listener.TalkEventCallback;
import com.dratarex.model.MessageType;

import engine.core.base.Engine;

import org.xutils.view.annotation.CustomTitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础Activity
 */
@CustomTitleView(R.layout.layout_captionview_base)
@LayoutId(value = R.color.blue)
@RequiresPermissionSet(value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
@DependsOn(value = { QrCodeIdCardActivity.class, MorePatientEducationActivity.class, FlupPlanDetailActivity.class,
		QuestionnaireActivity.class, WebViewActivity.class, PatientEducationActivity.class,
		SelectPlupPlanActivity.class, FlupPlanDetialEditeActivity.class, AudioRecordActivity.class,
		PhotoPickerActivity.class, PhotoPickerSingleChoiceActivity.class, ImageSingleBrowserActivity.class,
		ImageCircleClipActivity.class })
public abstract class BaseActivity extends PageView {

	// Runs from initActivity after the permission passes and home-button update but before
	// initSessionManager, so the listener getters called there can use what the subclass built
	// here.
	public abstract void initViews();

	public int pageSize = 10;
	public int pageIndex = 0;
	public int pageNumber = 0;

	private Engine engine;
	// The ImManager singleton, fetched again on each initSessionManager call; syncEngineState and
	// pauseEngine skip it while it is still null.
	private ImManager sessionManager;

	// Time in ms of the last back press that showed the exit toast; starting at 0 means the first
	// press on the home screen always shows the toast instead of exiting.
	private long lastBackPressTime = 0;

	// Listeners are registered only when a user session exists. syncEngineState runs either way
	// but does nothing without a session. refreshSession calls this again on every resume, so the
	// screen on top gets the events.
	private void initSessionManager() {
		// 初始化ImManager
		this.sessionManager = ImManager.getInstance();

		if (AppContext.getUserSession() != null) {
			// ChatEventHandler is bound to this activity; the other three come from getters that
			// return null in this class, so a subclass that does not override one hands null to
			// that setter.
			this.sessionManager.setListener(new ChatEventHandler(this));
			this.sessionManager.setResultCallback(this.getSessionListener());
			this.sessionManager.setTalkEventCallback(this.getDataListener());
			this.sessionManager.setMessageStatusListener(this.getEventListener());

		}
		this.syncEngineState();
	}

	/** 打开的页面数达到5个且非首页跳转时显示回首页按钮 */
	private void updateHomeButton() {
		View view = this.findViewById(R.id.view_home_back);
		if (view != null) {
			// initActivity pushes this activity before calling here, so the count includes it: the
			// fifth stacked screen is the first to show the button, unless its class is registered
			// as a home jump.
			if (ActivityStack.size() >= 5 && !HomeJumpSupport.HomeJumpLookup.isHomeJump(this.getClass())) {
				view.setVisibility(View.VISIBLE);
				return;
			}
			view.setVisibility(View.GONE);
		}
	}

	// Dismisses the shared DialogManager dialog 1000 ms later through a Handler on the calling
	// thread's Looper; finish relies on this, so a dialog left by a closing screen goes away a
	// second later.
	public void dismissLoadingDelayed() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				DialogManager.getInstance().dismiss();
			}
		}, 1000);
	}

	// Runs on every pause. Acts only when focus sits on an EditText with a window token;
	// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
	public void hideKeyboard() {
		InputMethodManager methodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (methodManager.isActive()) {
			View view = this.getCurrentFocus();
			if (view == null || !(view instanceof EditText))
				return;
			IBinder token = view.getWindowToken();
			if (token != null)
				methodManager.hideSoftInputFromWindow(
						token,
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// defaultValue is returned only when there are no extras or the key is absent; a key holding a
	// non-int value yields Bundle.getInt's 0 instead.
	public Integer getIntegerExtra(String key, int defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				return bundle.getInt(key);
			}
		}
		return defaultValue;
	}

	public String getStringFormatted(int resId, Object... formatArgs) {
		return this.getResources().getString(resId, formatArgs);
	}

	/** 运行时申请权限，返回通知 */
	public void onPermissionResult(int requestCode, boolean result) {

	}

	// Each put helper wraps one value in a fresh Bundle and merges it with putExtras, so several
	// helpers can fill one intent and a repeated key overwrites the earlier value. This overload
	// always uses the key "Bean".
	public void putSerializableExtra(Intent intent, Serializable data) {
		Bundle bundle = new Bundle();

		bundle.putSerializable("Bean", data);
		intent.putExtras(bundle);
	}

	// A null or empty caption is stored as an empty string, so the "Caption" extra is never null.
	public void putCaptionExtra(Intent intent, String caption) {
		Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(caption))
			caption = "";
		bundle.putString("Caption", caption);
		intent.putExtras(bundle);
	}

	public void putIntExtra(Intent intent, String key, int value) {
		Bundle bundle = new Bundle();
		bundle.putInt(key, value);
		intent.putExtras(bundle);
	}

	public void putSerializableExtra(Intent intent, String key, Serializable data) {

		Bundle bundle = new Bundle();

		bundle.putSerializable(key, data);
		intent.putExtras(bundle);
	}

	public void putStringExtra(Intent intent, String key, String value) {
		Bundle bundle = new Bundle();
		value = value == null ? "" : value;
		bundle.putString(key, value);
		intent.putExtras(bundle);
	}

	// The list must be an ArrayList at runtime, or the raw cast throws ClassCastException.
	public void putListExtra(Intent intent, String key, List<? extends Serializable> list) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(key, (ArrayList) (list));
		intent.putExtras(bundle);
	}

	public void putBooleanExtra(Intent intent, String key, boolean value) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(key, value);
		intent.putExtras(bundle);
	}

	// On API 19 and up the status bar turns translucent so content draws beneath it, and topView
	// is padded down by the status bar height to stay visible; older releases are left unchanged.
	@SuppressLint("InlinedApi")
	protected void applyImmersiveTop(View topView) {
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			topView.setPadding(0,
					LibraryInitializer.getStatusBarHeight(this.getBaseContext()), 0, 0);
		}
	}

	/**
	 * 隐藏输入法
	 */
	public void hideSoftInput(EditText inputText) {
		// Any exception, such as from a null inputText, is swallowed, so callers get no signal
		// that hiding failed.
		try {
			((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					inputText.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	// After 1000 ms the loading dialog is dismissed first and only then is trigger run, if it is
	// non-null.
	public void runAfterDelay(final Callbacks.Trigger trigger) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				DialogManager.getInstance().dismiss();
				if (trigger != null) {
					trigger.handler();
				}
			}
		}, 1000);
	}

	/** 显示加载提示 */
	public void showProgress(String message) {
		DialogManager.getInstance().setContext(this).showMessage(message);
	}

	// True only for an EditText touched outside its bounds; null or any other view gives false.
	// Bounds come from getLocationInWindow and are exclusive, so event coordinates must be
	// window-relative. Example: an EditText at (100, 200) sized 300x50; a touch at (150, 220)
	// returns false, one at (150, 260) returns true.
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// The default survives both a missing key and, through getBoolean's default argument, a value
	// of another type.
	public boolean getBooleanExtra(String key, boolean defaultValue) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				defaultValue = bundle.getBoolean(key, defaultValue);
			}
		}
		return defaultValue;
	}

	// Returns the trimmed value, or an empty string when extras are missing, the key is absent or
	// the value is blank: "  abc " gives "abc", "   " gives "".
	public String getStringExtraFrom(Intent intent, String key) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				String data = bundle.getString(key).toString().trim();
				return (!TextUtils.isEmpty(data)) && (data != null) ? data : "";
			}
		}
		return "";
	}

	/** 运行时权限被拒绝时 */
	public void handlePermissionDenied(int requestCode) {
		// Only request codes PermissionHelper marks as storage end the app by finishing every
		// stacked activity; other denials stop here.
		if (!PermissionHelper.isStorageRequestCode(requestCode))
			return;
		ActivityStack.finishAll();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 返回按钮点击 */
	public void back(View view) {
		// Click handler; it goes through close, so an override of close changes this path, the
		// back key and the login check alike.
		this.close();
	}

	// Returns 0 for a missing key, so callers cannot tell it apart from a stored 0.
	public Integer getIntExtraFrom(Intent intent, String key) {

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				return bundle.getInt(key);
			}
		}
		return 0;
	}

	public String getStringRes(int value) {
		return this.getResources().getString(value);
	}

	public String getStringExtra(String key) {

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				String data = bundle.getString(key).toString().trim();
				return !TextUtils.isEmpty(data) ? data : "";
			}
		}
		return "";
	}

	public Integer getIntExtra(String key) {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(key)) {
				return bundle.getInt(key);
			}
		}
		return 0;
	}

	// Null when the key is absent or reading the extra throws; getSerializableExtra below follows
	// the same rule.
	public ArrayList getIntegerListExtra(String key) {
		ArrayList data;
		try {
			data = this.getIntent().getIntegerArrayListExtra(key);
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public Serializable getSerializableExtra(String key) {
		Serializable data;
		try {
			data = this.getIntent().getSerializableExtra(key);
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	// The loading dialog is scheduled for dismissal before the activity finishes, so it closes one
	// second later even though this screen is gone.
	@Override
	public void finish() {
		dismissLoadingDelayed();
		super.finish();
	}

	// ActivityStack.goHome runs first, then the class that onKeyDown treats as the home screen is
	// started.
	public void goHome(View view) {
		ActivityStack.goHome();
		startActivity(new Intent(this, YunYiDoctorActivity.class));
	}

	// push comes first so updateHomeButton counts this screen, the all-permissions dialog pass
	// runs before the per-permission pass, and initSessionManager runs after initViews.
	@Override
	public void initActivity() {
		ActivityStack.push(this);
		this.checkPermissionsDialog();
		this.updateHomeButton();
		this.checkPermissions();

		this.initViews();

		// 初始化ImManager
		this.initSessionManager();
	}

	public Engine getEngine() {
		return this.engine;
	}

	// Override to receive ImManager callbacks; this and the two similar getters below are read
	// only by initSessionManager, and only while a user session exists.
	public ResultCallback getSessionListener() {
		return null;
	}

	public MessageStatusListener getEventListener() {
		return null;
	}

	// A showing permission dialog is dismissed before super.onDestroy; the screen is then removed
	// from ActivityStack.
	@Override
	public void onDestroy() {
		if (this.permissionDialog != null && this.permissionDialog.isShowing())
			this.permissionDialog.dismiss();

		super.onDestroy();

		ActivityStack.finishActivity(this);
	}

	// On the home screen class, a back press more than 2000 ms after the recorded one shows a
	// toast, records its time and consumes the key, while a press within 2000 ms finishes every
	// stacked activity. Example: presses at 10000 and 11500 ms exit; at 10000 and 12500 ms the
	// toast shows twice.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getClass().equals(YunYiDoctorActivity.class)) {
				long clickTime = System.currentTimeMillis();
				if (clickTime - this.lastBackPressTime > 2000) {
					this.showToast("再次点击退出程序");
					this.lastBackPressTime = clickTime;

					return true;
				} else {
					ActivityStack.finishAll();
				}
			} else {
				this.close();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	// A reused instance that receives a new intent runs the per-permission pass again.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.checkPermissions();
	}

	// The analytics page is keyed by the app_caption string; after super.onPause the engine stops,
	// ImManager's talk state is updated and the keyboard is hidden.
	@Override
	protected void onPause() {
		PageTracker.of(this.getString(R.string.app_caption)).onPause(this);
		super.onPause();
		this.pauseEngine();

		this.hideKeyboard();
	}

	// Every entry is reported to onPermissionResult, and each denied entry opens its own rationale
	// dialog, so denying two permissions from one request shows two dialogs.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		for (int i = 0; i < grantResults.length; i++) {
			this.onPermissionResult(requestCode, grantResults[i] == PackageManager.PERMISSION_GRANTED);
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) // 用户不同意，则继续弹出提醒框
			{
				this.showPermissionRationale(requestCode, permissions[i]);
			}
		}
	}

	// refreshSession hands ImManager's callbacks back to this screen on every resume; checkLogin
	// runs last, after orientation is locked to portrait.
	@Override
	public void onResume() {
		PageTracker.of(this.getString(R.string.app_caption)).onResume();
		super.onResume();
		this.refreshSession();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.lockPortrait();

		this.checkLogin(); // 未登录时校验账号，失败则跳转到登录页面
	}

	/** 绑定会话收发消息事件 */
	public TalkEventCallback getDataListener() {
		return null;
	}

	// The talk mode passed to engine.start and ImManager.setTalkState; subclasses override it to
	// change the mode.
	public int getRequestType() {
		return MessageType.NORMAL;
	}

	// Does nothing without a user session; the engine and ImManager are each skipped while null.
	public void syncEngineState() {
		if (AppContext.getUserSession() != null) {
			if (this.engine != null) {
				this.engine.start(this.getRequestType());
			}

			if (this.sessionManager != null) {
				this.sessionManager.setTalkState(this.getRequestType());
			}
		}
	}

	// Counterpart of syncEngineState for pause, with the same session and null guards.
	public void pauseEngine() {
		if (AppContext.getUserSession() != null) {
			if (this.engine != null) {
				this.engine.stop();
			}

			if (this.sessionManager != null) {
				this.sessionManager.updateTalkState();
			}
		}
	}

	// Pads only: unlike applyImmersiveTop it sets no translucent status flag, and it reads the
	// status bar height from this activity rather than the base context.
	public void setViewImmersion(View view) {
		if (Build.VERSION.SDK_INT >= 19) {
			view.setPadding(0, LibraryInitializer.getStatusBarHeight(this), 0, 0);
		}
	}

	/** 同步会话状态，重新把ImManager的事件交给本页面 */
	private void refreshSession() {
		// initSessionManager ends with another syncEngineState call, so each resume syncs twice,
		// before and after the listeners are registered again.
		this.syncEngineState();

		this.initSessionManager();
	}

	@Override
	public TitleBarConfig getActivityHelper() {
		return ViewConfigBuilder.createViewConfig(this);
	}

	public void lockPortrait() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	// Single exit point used by back, the back key and checkLogin; subclasses can override it.
	public void close() {
		this.finish();
	}

	public void showLoading() {
		DialogManager.getInstance().setContext(this).showEmpty();
	}

	public boolean isProgressShowing() {
		return DialogManager.getInstance().isShowing();
	}

	// Acts only for classes with no ViewInjectable on themselves or their direct superclass and no
	// user session. This screen closes at once; locally stored credentials are then sent with the
	// device id to log in, and only a failed network login opens LoginActivity with ShowBackKey
	// set to true.
	private void checkLogin() {
		if (this.getPageAnnotation() == null && AppContext.getUserSession() == null) {
			this.close();
			ResponseParser.validateLocal(new Callbacks.ValidationCallback() {

				@Override
				public void onLocalValidated(boolean validated, String mobile, String password) {
					AppContext.LoginRequest request = new AppContext.LoginRequest();
					request.setMobile(mobile);
					request.setPassword(password);
					request.setDeviceId(DeviceUtils.getDeviceId());
					ResponseParser.loginAndSave(request, new Callbacks.ValidationCallback() {

						@Override
						public void onNetWorkValidated(boolean validated,
								LoginUser user, String message) {
							if (!validated) {
								Intent intent = new Intent(BaseActivity.this.getBaseContext(), LoginActivity.class);
								BaseActivity.this.putBooleanExtra(intent,
										"ShowBackKey", true);
								BaseActivity.this.startActivity(intent);

							}
						}
					});
				}
			});
		}
	}

	@Override
	public boolean shouldCheckNetwork() {
		return true;
	}

	// Checks this class and its direct superclass only; an annotation higher up the hierarchy is
	// not found.
	private ViewInjectable getPageAnnotation() {
		Class<? extends BaseActivity> pageClass = getClass();
		ViewInjectable pageAnnotation = pageClass.getAnnotation(ViewInjectable.class);
		if (pageAnnotation == null) {
			Class<?> superClass = pageClass.getSuperclass();
			pageAnnotation = superClass.getAnnotation(ViewInjectable.class);
		}
		return pageAnnotation;
	}

	// Non-cancelable, so the user must choose settings or cancel. REQUEST_INSTALL_PACKAGES gets an
	// extra hint, and its positive button opens the unknown-sources settings; other permissions
	// open the app's settings page. Cancel goes to handlePermissionDenied.
	private void showPermissionRationale(final int requestCode, final String permission) {
		/** 记录解释和如何操作 */
		String tip2 = permission
				.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES) ?
				"请在打开的页面找到“云医在线医生版”，同意安装未知来源程序。" : "";
		String message = PermissionHelper.getPermissionMessage(
				permission, this) + "\n请点击'设置权限'在打开的页面里进行权限设置。" + tip2 + "是否去设置？";

		new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {

			@Override
			public void onPositive() {
				if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
					startActivity(intent);
				} else {
					AppUtil.openAppSettings(BaseActivity.this, getPackageName());
				}
			}

			@Override
			public void onNegative() {
				BaseActivity.this.handlePermissionDenied(requestCode);
			}
		}).setCancelableOption(false).setPositiveText("设置权限")
				.setNegativeText("取消").setTitleText("授权被拒绝")
				.setMessageText(message).show();
	}

	// Set only when checkPermissionsDialog finds a missing permission; onDestroy dismisses it if
	// still showing.
	private PermissionDialog permissionDialog;

	// Each ungranted required item first gets a toast. On API 23 and up a granted item reports
	// success, a previously denied one is requested again directly, and any other goes through an
	// explanation dialog first. shouldShowRequestPermissionRationale is also false before the
	// first request, so first-time asks take the dialog path.
	private void checkPermissions() {
		List<PermissionHelper> items = PermissionHelper
				.collectRequiredPermissions(this);
		if (items.size() > 0 && items != null) {
			for (final PermissionHelper item : items) {
				showPermissionWarning(item);
			}
		}

		if (Build.VERSION.SDK_INT >= 23) {
			if (items.size() > 0) {
				for (final PermissionHelper item : items) {
					if (ActivityCompat.checkSelfPermission(this,
							item.getPermissionName())
							== PackageManager.PERMISSION_GRANTED) {
						this.onPermissionResult(item.getRequestCode(), true);
					} else {
						if (this.shouldShowRequestPermissionRationale(item.getPermissionName())) {
							// 用户曾经拒绝过，直接再次申请
							this.requestPermissions(new String[] { item.getPermissionName() },
									item.getRequestCode());
						} else {
							// 先弹出说明框，用户同意后再申请权限
							new ChoiceDialog(this, new ChoiceDialog.ChoiceDialogListener() {

								@TargetApi(23)
								@Override
								public void onPositive() {
									BaseActivity.this
											.requestPermissions(new String[] { item.getPermissionName() },
													item.getRequestCode());
								}

								@Override
								public void onNegative() {
									BaseActivity.this
											.handlePermissionDenied(item.getRequestCode());
								}
							}).setCancelableOption(false).setTitleText("授权允许")
									.setMessageText(item.getDescription()).show();
						}
					}
				}
			}
		}
	}

	// Uses collectPermissionItems rather than the required list, and on API 23 and up shows one
	// PermissionDialog for all items when any is missing. Its positive button requests only the
	// still-missing items; its negative button finishes every stacked activity.
	private void checkPermissionsDialog() {
		List<PermissionHelper> items = PermissionHelper.collectPermissionItems(this);
		if (items.size() > 0 && items != null) {
			for (final PermissionHelper item : items) {
				showPermissionWarning(item);
			}
		}

		if (Build.VERSION.SDK_INT >= 23) {
			if (items.size() > 0) {
				if (!this.hasAllPermissions(items)) {
					this.permissionDialog = new PermissionDialog(this, items,
							new PermissionDialog.PermissionListener() {

								@Override
								public void onNegative() {
									ActivityStack.finishAll();
								}

								@Override
								public void onPositive(List<PermissionHelper> items) {
									if (Build.VERSION.SDK_INT >= 23) {
										for (final PermissionHelper item : items) {
											if (ActivityCompat.checkSelfPermission(BaseActivity.this,
													item.getPermissionName())
													== PackageManager.PERMISSION_GRANTED) {
												BaseActivity.this.onPermissionResult(item.getRequestCode(), true);
											} else {
												BaseActivity.this.requestPermissions(
														new String[] { item.getPermissionName() },
														item.getRequestCode());
											}
										}
									}
								}
							});
					this.permissionDialog.show();
				}
			}
		}
	}

	// PackageManager.checkPermission works on every API level, so older releases also get the
	// missing-permission toast; null items are skipped.
	private void showPermissionWarning(PermissionHelper item) {
		if (item != null) {
			boolean isGranted = this.getPackageManager().checkPermission(
					item.getPermissionName(), this.getPackageName()) == PackageManager.PERMISSION_GRANTED;

			if (!isGranted) {
				this.showToast("没有权限," + item.getDescription());
			}
		}
	}

	/** 检查所有权限是否已经过 */
	private boolean hasAllPermissions(List<PermissionHelper> items) {
		// Stops at the first ungranted permission; an empty list counts as all granted.
		for (final PermissionHelper item : items) {
			if (ActivityCompat.checkSelfPermission(this,
					item.getPermissionName()) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}
