/*
 * Shows the personal settings screen: three notification and image-loading switches, the voice
 * playback mode, the cache and chat-history totals, and entries that lead to other screens. Every
 * switch and radio change reads the UserSettings record from ChatDao, changes one field and saves
 * it back. onResume recomputes the cache size and message count and reloads the settings, so the
 * screen is refreshed each time it returns to the front. Clearing the cache or the messages
 * re-counts first and asks for confirmation only when there is something to remove. Changing the
 * mobile number first checks the login password with the server.
 */
package com.dratarex.app.modules.personal;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.util.FileUtils;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.ConfirmPasswordDialog;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.AppVersion;
import com.dratarex.app.model.UserSettings;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.buttons.SwitchButton;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.layout.IconTitleLayout;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_settings)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_caption)
    private TextView captionText;//标题

    @ViewInject(R.id.itl_clearcache)
    private IconTitleLayout clearCacheItem;//清除
    @ViewInject(R.id.itl_clearmessage)
    private IconTitleLayout clearMessageItem;//清除

    @ViewInject(R.id.switch_shake)
    private SwitchButton shakeSwitch;//震动
    @ViewInject(R.id.switch_voice)
    private SwitchButton voiceSwitch;//声音
    @ViewInject(R.id.switch_loadimageinwifi)
    private SwitchButton loadImageSwitch;//只在wifi下加载图片

    @ViewInject(R.id.itl_modifymobile)
    private IconTitleLayout modifyMobileItem;//修改手机号
    @ViewInject(R.id.btn_update)
    private IconTitleLayout updateItem;//更新
    @ViewInject(R.id.itl_voiceplaymodel)
    private IconTitleLayout voicePlayModelItem;//设置语音播放模式
    @ViewInject(R.id.rbg_voiceplaygroup)
    private RadioGroup voicePlayGroup;
    @ViewInject(R.id.rb_voice_speaker)
    private RadioButton speakerRadio;//扬声器
    @ViewInject(R.id.rb_voice_listener)
    private RadioButton rbVoiceListener;//听筒

    /**
     * Copies the stored UserSettings into the switches and the voice-mode controls, then asks the
     * server for the doctor's info so the modify-mobile row can show the account. Each flag is
     * stored as an int, and only 1 counts as on, so 0 or any other value leaves the switch off.
     */
    private void loadSettings() {
        UserSettings userSettings = ChatDao.getInstance().findUserSettings();
        boolean shake = userSettings.getOpenVibration() == 1 ? true : false;
        boolean voice = userSettings.getOpenSound() == 1 ? true : false;
        boolean loadImg = userSettings.getLoadImageInWifi() == 1 ? true : false;
        int voicePlayModels = userSettings.getVoicePlayModel();

        shakeSwitch.setChecked(shake);
        voiceSwitch.setChecked(voice);
        loadImageSwitch.setChecked(loadImg);

        // 1 means speaker and 0 means earpiece. Any other value shows the earpiece tip but leaves
        // both radio buttons unchecked.
        voicePlayModelItem.setTips(voicePlayModels == 1 ? "扬声器" : "听筒");
        speakerRadio.setChecked(voicePlayModels == 1 ? true : false);
        rbVoiceListener.setChecked(voicePlayModels == 0 ? true : false);

        HttpApi.fetchMyDoctInfo(new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (ResponseParser.isSucceed(data)) {
                    // The parsed session is stored in the shared AppContext before it is used, so
                    // other screens read the same refreshed session. A server error is ignored,
                    // and the row keeps whatever tip it already had.
                    AppContext.setDoctorSession(ResponseParser.parseDoctorSession(data));
                    if(AppContext.getDoctorSession()!=null){
                   modifyMobileItem.setTips(AppContext.getDoctorSession()!=null?AppContext.getDoctorSession().getAccount()+"":"");
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Shows the stored chat-message count as the row's tip and returns it, so clearMessage can use
     * the same call to decide whether to offer deletion. For example, 5 messages show "5条", while
     * 0 messages or no logged-in user show "没有聊天记录". Without a user session the database is not
     * queried and 0 is returned.
     */
    private long showMessageCount() {
        if (AppContext.getUserSession() != null) {
            int count = ChatDao.getInstance().countAllMessages();
            clearMessageItem.setTips(count > 0 ? count + "条" : "没有聊天记录");
            return count;
        } else {
            clearMessageItem.setTips("没有聊天记录");
            return 0;
        }
    }

    /**
     * Adds up the sizes of twelve app directories, shows the total in human-readable form on the
     * clear-cache row, and returns it. The audio directory is measured with getDirSize, and the
     * other eleven with FileUtils.getFolderSize. An exception from any one measurement discards
     * the whole sum: the row shows "很干净" and 0 is returned, which makes clearCache report that
     * there is no cache.
     */
    private long computeCacheSize() {
        long totalSize = 0;

        try {
            long cacheSize = FileUtils.getFolderSize(new File(AppUtil.getThumbnailCacheDir()));
            long cache1Size = FileUtils.getFolderSize(new File(AppUtil.getCacheDir()));
            long cache2Size = FileUtils.getFolderSize(new File(AppUtil.getCameraDir()));
            long cache3Size = FileUtils.getFolderSize(new File(AppUtil.getLogDir()));
            long cacheVoiceSize = FileUtils.getFolderSize(new File(AppUtil.getVoiceDir()));
            long tempSize = FileUtils.getFolderSize(new File(AppUtil.getTempDir()));
            long cacheImageSize = FileUtils.getFolderSize(new File(AppUtil.getImageCacheDir()));
            long cacheImageThumbSize = FileUtils.getFolderSize(new File(AppUtil.getImageThumbCacheDir()));
            long cacheApkSize = FileUtils.getFolderSize(new File(AppUtil.getApkDir()));
            long cacheLectureSize = FileUtils.getFolderSize(new File(AppUtil.getLectureFileDir()));
            long cacheCacheImagesSize = FileUtils.getFolderSize(new File(AppUtil.getImagesDir()));
            long lenAudioSize = getDirSize(new File(AppUtil.getAudioDir()));
            Log.e("lenAudio", String.valueOf(lenAudioSize));

            totalSize = cacheSize + cache1Size + cache2Size + cache3Size + cacheVoiceSize + tempSize + cacheImageSize + cacheImageThumbSize + cacheApkSize + cacheLectureSize + cacheCacheImagesSize + lenAudioSize;

            if (totalSize > 0) {

                clearCacheItem.setTips(FileUtils.formatSize(totalSize));
            } else {
                clearCacheItem.setTips("很干净");
            }

        } catch (Exception e) {
            e.printStackTrace();
            clearCacheItem.setTips("很干净");
            return 0;
        }

        return totalSize;
    }

    /*
     * 递归
     */
    private long getDirSize(File dir) {
        long size = 0;
        try {
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * The refresh runs here rather than in initViews, so totals and settings changed in other
     * screens, or by the clear actions, are shown again whenever the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        computeCacheSize();
        showMessageCount();
        loadSettings();
    }

    @Override
    public void initViews() {
        captionText.setText(getResources().getString(R.string.t_settings));

        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings userSettings = ChatDao.getInstance().findUserSettings();
                userSettings.setOpenVibration(isChecked ? 1 : 0);
                ChatDao.getInstance().saveUserSettings(userSettings);
            }
        });

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings userSettings = ChatDao.getInstance().findUserSettings();
                userSettings.setOpenSound(isChecked ? 1 : 0);
                ChatDao.getInstance().saveUserSettings(userSettings);
            }
        });

        loadImageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings userSettings = ChatDao.getInstance().findUserSettings();
                userSettings.setLoadImageInWifi(isChecked ? 1 : 0);
                ChatDao.getInstance().saveUserSettings(userSettings);
            }
        });
    }

    @Event(R.id.itl_clearcache)
    private void clearCache(View view) {
        long sizes = computeCacheSize();
        if (sizes > 0) {
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive() {
                    // Each directory is deleted only if it measures non-empty, in the same order
                    // as computeCacheSize. The xUtils image-loader disk and memory caches are then
                    // cleared, and computeCacheSize runs again to refresh the tip. An exception
                    // stops the remaining deletions, but because dismissLoadingDelayed sits after
                    // the catch, the loading indicator is always dismissed.
                    showLoading();
                    try {
                        if (FileUtils.getFolderSize(new File(AppUtil.getThumbnailCacheDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getThumbnailCacheDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getCacheDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getCacheDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getCameraDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getCameraDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getLogDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getLogDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getVoiceDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getVoiceDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getTempDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getTempDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getImageCacheDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getImageCacheDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getImageThumbCacheDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getImageThumbCacheDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getApkDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getApkDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getLectureFileDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getLectureFileDir());
                        }
                        if (FileUtils.getFolderSize(new File(AppUtil.getImagesDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getImagesDir());
                        }
                        if (getDirSize(new File(AppUtil.getAudioDir())) > 0l) {
                            FileUtils.deleteFolder(AppUtil.getAudioDir());
                        }

                        x.image().clearCacheFiles();
                        x.image().clearMemCache();

                        computeCacheSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissLoadingDelayed();
                }
            })
                    .setTitleText("清除所有数据缓存")
                    .setMessageHtml("是否要清除所有数据缓存？")
                    .show();
        } else {
            showToast("没有数据缓存");
        }
    }

    @Event(R.id.itl_clearmessage)
    private void clearMessage(View view) {
        long sizes = showMessageCount();
        if (sizes > 0) {
            new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onNegative() {

                }

                @Override
                public void onPositive() {
                    ChatDao.getInstance().deleteAllMessages();
                    showMessageCount();
                }
            })
                    .setTitleText("清空聊天记录")
                    .setMessageHtml("是否要清空聊天记录？")
                    .show();
        } else {
            showToast("没有聊天记录");
        }
    }

    @Event(R.id.btn_about)
    private void about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Event(R.id.btn_feedback)
    private void feedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }


    /**
     * Does nothing when the dialog returns an empty password. Otherwise it sends the password
     * signed through AppContext.sign, and the response data must parse to the string "true" (any
     * letter case); anything else, including null, counts as a wrong password. On success, the
     * password as typed, not the signed one, is passed to ModifyMobileActivity under
     * "PASSWORD_MODIFYMOBILE".
     */
    private void verifyPassword(final String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }

        final String signedPassword = AppContext.sign(password);
        HttpApi.validatePassword(signedPassword, new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                boolean belong = Boolean.valueOf(ResponseParser.parseData(data));
                if (!belong) {
                    showToast("密码不正确");
                    return;
                }

                Intent intent = new Intent(SettingActivity.this, ModifyMobileActivity.class);
                putStringExtra(intent, "PASSWORD_MODIFYMOBILE", password);
                startActivity(intent);
            }

            @Override
            public void onError(String errorMessage) {
                showToast("密码不正确");
            }
        });

    }


    @Event(R.id.itl_modifymobile)
    private void modifyMobile(View view) {
        new ConfirmPasswordDialog(this, new ConfirmPasswordDialog.PasswordConfirmListener() {
            @Override
            public void onPositive(String editTextValue) {
                verifyPassword(editTextValue);
            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onForgetPwd() {
                Intent intent=new Intent(SettingActivity.this,FindPasswordActivity.class);
                startActivity(intent);
            }
        })
                .setTitle("确认登录密码")
                .setMessage("为了你的账号安全，请验证登录密码。")
                .show();
    }

    @Event(R.id.itl_modifypwd)
    private void modifyPwd(View view) {
        Intent intent = new Intent(SettingActivity.this, ModifyPasswordActivty.class);
        startActivity(intent);
    }

    @Event(R.id.itl_voiceplaymodel)
    private void toggleVoice(View view) {
        voicePlayGroup.setVisibility(voicePlayGroup.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Event(R.id.rb_voice_listener)
    private void rbListener(View view) {
        voicePlayModelItem.setTips("听筒");
        UserSettings userSettings = ChatDao.getInstance().findUserSettings();
        userSettings.setVoicePlayModel(0);
        ChatDao.getInstance().saveUserSettings(userSettings);
    }

    @Event(R.id.rb_voice_speaker)
    private void rbSpeaker(View view) {
        voicePlayModelItem.setTips("扬声器");
        UserSettings userSettings = ChatDao.getInstance().findUserSettings();
        userSettings.setVoicePlayModel(1);
        ChatDao.getInstance().saveUserSettings(userSettings);
    }

    @Event(R.id.btn_update)
    private void update(View view) {
        updateItem.startLoading();
        HttpApi.fetchCheckUpdate(1, AppUtil.getAppVersionCode(), new UploadCallback<String>() {
            @Override
            public void onSuccess(String data) {
                final AppVersion clinicSettings = ResponseParser.parseAppVersion(data);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateItem.stopLoading();
                        if (!TextUtils.isEmpty(ResponseParser.parseData(data))) {

                            Intent intent = new Intent(SettingActivity.this, AppUpdateActivity.class);
                            putSerializableExtra(intent, "VERSON_INFO", clinicSettings);
                            startActivity(intent);
                        }else {
                            updateItem.setTips("已经是最新版本");
                        }
                    }
                }, 1000);

            }

            @Override
            public void onError(String errorMessage) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateItem.stopLoading();
                        updateItem.setTips("检查更新失败");
                    }
                }, 1000);

            }
        });
    }
}
