/*
 * Builds the chat input panel: a swipeable two-page area with a voice recorder page and a page of
 * file options (camera, local pictures, QR code). Nothing inside the pages exists until
 * setOnChatOptionsListener runs initViews, so the listener must be set before the pages can be
 * used. Each action ends in a call on ChatOptionsListener, and the host does the actual launching
 * or sending. Recording state lives in the recording, playing, voicePath and voiceDuration fields,
 * shared by the record, play, send and reset paths. A countdown drives the on-screen seconds and
 * ends recording on its own.
 */
package com.dratarex.app.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.BitmapUtils;
import com.common.util.FileUtils;
import com.common.util.StringCodec;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.MemberSeeRight;
import com.dratarex.app.modules.common.qrcode.QrCodeGenerator;
import com.dratarex.app.modules.photopicker.PhotoPickerActivity;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.FileHelper;
import com.dratarex.app.util.FileUriUtils;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.messaging.AudioRecorder;
import com.dratarex.app.messaging.CountdownTicker;
import com.dratarex.app.permission.PermissionHelper;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.ToggleScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.x;

public class ChatToolView extends LinearLayout{

    /**
     * Both pages are inflated without a parent and handed to the pager adapter, which attaches
     * them.
     */
    private View voiceView,fileView;
    private LinearLayout voiceButton,takeCameraLayout,takePictureLayout,takeQrCodeLayout,voiceOptionLayout;
    /**
     * Every user of this field checks it for null, because it stays null until initViews runs.
     */
    private ImageView voiceStateIcon;//录音动画效果
    private TextView voiceTimeText,fileTipText,voiceTipText;
    private CountdownTicker voiceCountDownTimer;
    private AudioRecorder voiceRecorder;
    private Button playVoiceButton,sendVoiceButton;
    /**
     * File of the latest recording; an empty string means there is nothing to play or send.
     */
    private String voicePath;

    /**
     * recording switches the record button between start and stop; playing is set only by the
     * playback callbacks and picks stop or play on the preview button.
     */
    private boolean recording=false,playing=false;
    /**
     * Length in seconds sent with onTalk: 30 minus the countdown label when stopped by hand, or
     * exactly 30 when the countdown ends.
     */
    private int voiceDuration=0;//录音时长
    private ChatOptionsListener chatOptionsListener;
    private Context context;
    private ToggleScrollViewPager viewPager;//视图页面

    public ChatToolView(Context context){
        this(context,null);
    }

    public ChatToolView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    /**
     * Inflates only the pager shell and the two tab labels here; the page contents are built
     * later, by initViews.
     */
    public ChatToolView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.layout_chat_chattoolview,this);
        viewPager=(ToggleScrollViewPager)findViewById(R.id.chattoolview_viewpager);
        viewPager.setCanScroll(true);
        voiceTipText=(TextView)findViewById(R.id.chattoolview_tipvoice);
        fileTipText=(TextView)findViewById(R.id.chattoolview_tipfile);
    }

    //生成二维码
    private void createQrCode(Bitmap bitmap, final QrCodeCallback callback){
        // The QR payload is this session object with the doctor and system user ids and user type
        // 1, turned into a string and encoded. It is rendered at 400 by 400 with the given bitmap
        // into a file path derived from the doctor's name and id.
        MemberSeeRight session=new MemberSeeRight();
        session.setUserId(AppContext.getDoctorSession().getDoctId());
        session.setSysUserId(AppContext.getDoctorSession().getSysUserId());
        session.setUserType(1);
        QrCodeGenerator.generateQrCodeFile(StringCodec.encode(session.toString()),
                400,400, bitmap, AppUtil.getQrCodeFilePath(AppContext.getDoctorSession().getDoctName()
                        ,AppContext.getDoctorSession().getDoctId()),
                new QrCodeGenerator.GenerateCallback(){

                    @Override
                    public void onSuccess(String localPath) {
                        // The callback runs only on success; onFaild does nothing, so the caller
                        // then gets no path at all.
                        if(callback!=null)
                            callback.onQrCode(localPath);
                    }

                    @Override
                    public void onFaild() {

                    }
                });
    }

    /**
     * With no doctor session nothing happens, so the callback is never reached. A drawable that
     * arrives in onSuccess becomes the bitmap for the QR code.
     */
    private void loadDoctorQrCode(final QrCodeCallback callback){
        if(AppContext.getDoctorSession()!=null)
        x.image().bind(new ImageView(context), AppContext.getDoctorSession().getDoctPhoto(),
                AppUtil.getAvatarImageOptions(),new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                createQrCode(BitmapUtils.drawableToBitmap(result),callback);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // If the photo fails or is cancelled, the launcher icon is used
                                // instead, so a QR code is still produced.
                                createQrCode(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),callback);
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                                createQrCode(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),callback);
                            }

                            @Override
                            public void onFinished() {

                            }
                        }
                    );
    }

    /**
     * true shows a still frame; false swaps in the recording animation and starts it.
     */
    private void updateVoiceIcon(boolean static_){
        if(voiceStateIcon==null) return;
        if(static_){
            voiceStateIcon.setBackgroundResource(R.mipmap.drawable_voice_process04);
        }else{
            voiceStateIcon.setBackgroundResource(R.drawable.progressbar_recordvoice);
            // The cast requires progressbar_recordvoice to be an animation drawable resource.
            AnimationDrawable drawable=(AnimationDrawable)voiceStateIcon.getBackground();
            if(drawable!=null)
                drawable.start();
        }
    }

    /**
     * Inflates both pages, finds their controls, wires every click handler and installs them in
     * the pager as page 0 (voice) and page 1 (file). It runs on each setOnChatOptionsListener
     * call, so a second call rebuilds the pages and drops the old views.
     */
    private void initViews(){
        voiceView =  LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_chattoolview_voice, null);
        fileView = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_chattoolview_file, null);
        voiceTimeText=(TextView)voiceView.findViewById(R.id.tv_voicetime);
        voiceButton=(LinearLayout)voiceView.findViewById(R.id.btn_voice);
        voiceStateIcon=(ImageView)voiceView.findViewById(R.id.iv_voicestate);
        //拍照
        takeCameraLayout = (LinearLayout) fileView.findViewById(R.id.ll_takecamera);
        //本地图片
        takePictureLayout = (LinearLayout) fileView.findViewById(R.id.ll_takepicture);
        //二维码
        takeQrCodeLayout=(LinearLayout)fileView.findViewById(R.id.ll_takeqrcode);
        //语音选项区
        voiceOptionLayout=(LinearLayout)voiceView.findViewById(R.id.ll_voice_opt);
        //播放
        playVoiceButton=(Button)voiceView.findViewById(R.id.iv_voice_playing);
        //发送
        sendVoiceButton=(Button)voiceView.findViewById(R.id.iv_voice_send);
        //本地图片
        takePictureLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 先判断是否开启权限
                 */
                if(PermissionHelper.isPermissionGranted(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The picker settings travel as intent extras, and the host receives the
                    // intent and code 200 through onChoicePicture to start it.
                    Intent intent = new Intent(getContext(), PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera", false);
                    intent.putExtra("select_mode", 1);
                    intent.putExtra("max_num", 5);
                    if (chatOptionsListener != null) {
                        // Any preview playback stops before leaving for the picker.
                        AudioPlayer.stop();
                        chatOptionsListener.onChoicePicture(intent, 200);
                    }
                }else {
                    Toast.makeText(ChatToolView.this.getContext(), "你不能使用选择图片功能，请同意读取外部存储授权", Toast.LENGTH_SHORT).show();
                    // Activity.requestPermissions exists only from API 23, and the cast needs the
                    // view's context to be an Activity.
                    if (Build.VERSION.SDK_INT >= 23)
                        ((Activity) ChatToolView.this.getContext()).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9570);
                }
            }
        });
        //二维码
        takeQrCodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path reaches the listener only if generation succeeded and returned a
                // non-empty path.
                loadDoctorQrCode(new QrCodeCallback() {
                    @Override
                    public void onQrCode(String localPath) {
                        if(!TextUtils.isEmpty(localPath)){
                            if(chatOptionsListener!=null){
                                chatOptionsListener.onQrCode(localPath);
                            }
                        }
                    }
                });
            }
        });
        //录音
        voiceButton.setOnClickListener(new VoiceButtonClickListener());
        //试听录音
        playVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playing flag decides between stopping and playing, so one button serves
                // both.
                if(playing) AudioPlayer.stop();
                else{
                    if(!TextUtils.isEmpty(voicePath))
                        AudioPlayer.play(voicePath, new AudioPlayer.PlayListener() {
                            @Override
                            public void during(int percent) {

                            }

                            @Override
                            public int getPlayModel() {
                                // The play mode is read from the stored user settings on every
                                // playback.
                                return ChatDao.getInstance().findUserSettings().getVoicePlayModel();
                            }

                            @Override
                            public void onCompleted() {
                                // When playback ends, the button goes back to its blue preview
                                // label and the flag is cleared.
                                playVoiceButton.setText("试听");
                                playVoiceButton.setTextColor(getResources().getColor(R.color.blue));
                                playing=false;
                            }

                            @Override
                            public void onPrepared() {
                                // Label and flag change only once the player reports it is
                                // prepared, not on the click itself.
                                playVoiceButton.setText("停止");
                                playVoiceButton.setTextColor(getResources().getColor(R.color.orange));
                                playing=true;
                            }
                        });
                }
            }
        });
        //发送语音
        sendVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only if a recording exists and a listener is set.
                if(!TextUtils.isEmpty(voicePath))
                    if(chatOptionsListener!=null){
                        AudioPlayer.stop();
                        chatOptionsListener.onTalk(voicePath,voiceDuration);
                    }
                // The path is cleared even if nothing was sent, so a second tap cannot send the
                // same recording twice.
                voicePath="";
                // The option area hides half a second later, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(voiceOptionLayout!=null)
                            voiceOptionLayout.setVisibility(GONE);
                    }
                },500);

            }
        });
        //调起相机
        takeCameraLayout.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // Without camera permission the user is told, and permission is asked for again
                // with request code 4.
                if(PermissionHelper.isPermissionGranted(getContext().getApplicationContext(),Manifest.permission.CAMERA)) {
                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If the image file cannot be created, the click does nothing.
                    File file=FileHelper.createImageFile(1);
                    if(file!=null){
                        // "output" is the key value of MediaStore.EXTRA_OUTPUT, so the camera
                        // writes its photo to this file through a content URI.
                        intent.putExtra("output", FileUriUtils.getUriForFile(getContext(),file));
                        if(chatOptionsListener!=null){
                            AudioPlayer.stop();
                            // The file path goes to the host with the intent and code 100, so the
                            // host can find the photo afterwards.
                            chatOptionsListener.onTakeCamera(intent,100, file.getPath());
                        }
                    }
                }else{
                        Toast.makeText(ChatToolView.this.getContext(),"你不能使用相机功能，请同意授权",Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= 23)
                            ((Activity) ChatToolView.this.getContext()).requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);

                }
            }
        });
        // List order fixes the page indices: voice is 0 and file is 1, which the tab colouring
        // below depends on.
        List<View> datas=new ArrayList<View>();
        datas.add(voiceView);
        datas.add(fileView);
        viewPager.setAdapter(new ViewPagerAdapter(datas));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's tab label turns blue and the other turns grey.
                voiceTipText.setTextColor(position==0?getResources().getColor(R.color.blue): getResources().getColor(R.color.remark));
                fileTipText.setTextColor(position==1?getResources().getColor(R.color.blue): getResources().getColor(R.color.remark));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The voice tab is coloured here by hand because no page-selected event fires for the
        // first page.
        viewPager.setCurrentItem(0);
        voiceTipText.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Setting the listener is what builds the pages, so it must come before any use of the panel.
     */
    public void setOnChatOptionsListener(ChatOptionsListener listener){
        chatOptionsListener=listener;
        initViews();
    }

    /**
     * One click handler both starts and stops recording, choosing by the recording flag; it is
     * synchronized on the listener instance.
     */
    private class VoiceButtonClickListener implements OnClickListener{
        @Override
        public synchronized void onClick(View view) {
            if (view.getId() == voiceButton.getId()) {
                /**用户点击录音按钮开始录音
                 * 首先检测是否有使用权限
                 */
                if(PermissionHelper.isPermissionGranted(ChatToolView.this.getContext().getApplicationContext(),Manifest.permission.RECORD_AUDIO)) {
                    // Start branch: clears the last path, hides the play/send options and locks
                    // pager swiping so the page cannot change while recording.
                    if (!recording) {
                        AudioPlayer.stop();
                        voicePath="";
                        voiceOptionLayout.setVisibility(GONE);
                        recording = true;
                        updateVoiceIcon(false);
                        voiceButton.setSelected(true);
                        viewPager.setCanScroll(false);
                        // A new recorder is made for each recording, and the stop paths set it
                        // back to null.
                        voiceRecorder=new AudioRecorder();
                        voiceTimeText.setText(String.valueOf(30));
                        voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                        // The ticker is built with a 31000 ms span and a 1000 ms step. Each tick
                        // writes the seconds it reports into the label, which starts at 30, and
                        // turns it red in the last ten seconds.
                        voiceCountDownTimer=new CountdownTicker(31*1000L, 1000L, new CountdownTicker.Listener() {
                            @Override
                            public void onTick(boolean lastTenSecond, int second) {
                                voiceTimeText.setTextColor(lastTenSecond?getResources().getColor(R.color.red)
                                        :getResources().getColor(R.color.remark));
                                voiceTimeText.setText(String.valueOf(second));
                            }

                            @Override
                            public void onFinish() {
                                voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                                // Countdown end acts like a manual stop but always records 30
                                // seconds.
                                voiceOptionLayout.setVisibility(VISIBLE);
                                if(playing)AudioPlayer.stop();
                                recording = false;
                                viewPager.setCanScroll(true);
                                updateVoiceIcon(true);
                                voiceButton.setSelected(false);
                                voiceTimeText.setText(getResources().getString(R.string.voice_maxtime_completed));
                                // The ticker is cancelled from inside its own finish callback.
                                voiceCountDownTimer.cancel();
                                // If stopping fails, the file is deleted and the option area
                                // hidden, so nothing broken can be played or sent.
                                try{
                                    voiceRecorder.stopRecording();
                                    voiceRecorder = null;
                                }catch (Exception e){
                                    voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                                    voiceTimeText.setText(getResources().getString(R.string.start_getvoice));
                                    voiceOptionLayout.setVisibility(GONE);
                                    FileUtils.deleteFile(voicePath);
                                    voicePath="";
                                }
                                // The button stays disabled until resetVoiceTimeText re-enables it
                                // one second later.
                                voiceButton.setEnabled(false);
                                voiceDuration=30;
                                resetVoiceTimeText();
                            }
                        });
                        voiceCountDownTimer.start();
                        // A random UUID name gives each recording a file of its own in the voice
                        // directory.
                        String voiceName=UUID.randomUUID().toString()+FileHelper.audioSuffix;
                        voicePath = AppUtil.getVoiceDir()+File.separator+voiceName;
                        voiceRecorder.setOutputPath(voicePath);
                        Log.e("voicePath",voicePath);
                        // If recording cannot start, every start step is undone: the ticker is
                        // cancelled, scrolling unlocked, the icon and button reset, and the
                        // partial file deleted.
                        try {
                            voiceRecorder.startRecording();
                        } catch (Exception e) {
                            voiceCountDownTimer.cancel();
                            recording = false;
                            viewPager.setCanScroll(true);
                            updateVoiceIcon(true);
                            voiceButton.setSelected(false);
                            voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                            voiceTimeText.setText(getResources().getString(R.string.start_getvoice));
                            voiceOptionLayout.setVisibility(GONE);
                            FileUtils.deleteFile(voicePath);
                            voicePath="";
                        }
                    } else {//结束录音
                        // Stop branch: shows the play/send options, unlocks the pager and halts
                        // the countdown before stopping the recorder.
                        voiceOptionLayout.setVisibility(VISIBLE);
                        if(playing) AudioPlayer.stop();
                        viewPager.setCanScroll(true);
                        recording = false;
                        updateVoiceIcon(true);
                        voiceButton.setSelected(false);
                        voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                        voiceCountDownTimer.cancel();
                        // On a failed stop the file is deleted and the method returns before any
                        // duration is worked out.
                        try{
                            voiceRecorder.stopRecording();
                            voiceRecorder = null;
                        }catch (Exception e){
                            e.printStackTrace();
                            voiceOptionLayout.setVisibility(GONE);
                            voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                            voiceTimeText.setText(getResources().getString(R.string.start_getvoice));
                            FileUtils.deleteFile(voicePath);
                            voicePath="";
                            return;
                        }
                        // The label still holds the remaining seconds, so the duration is 30 minus
                        // that number; stopping at 25 gives voiceDuration 5.
                        String duration=voiceTimeText.getText().toString();
                        int seconds=Integer.valueOf(duration);
                        voiceDuration=30-seconds;
                        if(duration.length()<3){
                            // A label still at 30 means the stop came within the first second;
                            // that recording is deleted and a too-short warning is shown in red.
                            if(seconds>29){
                                voiceOptionLayout.setVisibility(GONE);
                                FileUtils.deleteFile(voicePath);
                                voicePath="";
                                voiceTimeText.setTextColor(getResources().getColor(R.color.red));
                                voiceTimeText.setVisibility(VISIBLE);
                                voiceTimeText.setText(getResources().getString(R.string.voice_shorttime_tip));
                            }
                            // The button is disabled for a second while the label resets, so a
                            // fast double tap does not start a new recording at once.
                            voiceButton.setEnabled(false);
                            resetVoiceTimeText();
                        }
                    }
                }else {
                    // Without microphone permission the user is told, and permission is asked for
                    // with request code 22 on API 23 and above.
                    Toast.makeText(ChatToolView.this.getContext(),"你不能使用录音功能，请同意授权",Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= 23)
                        ((Activity) ChatToolView.this.getContext()).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 22);
                }
            }
        }
    }

    /**
     * After a one-second delay, restores the idle label in grey and re-enables the record button;
     * the fields are read only when the delayed task runs.
     */
    private void resetVoiceTimeText(){
            if(voiceTimeText!=null){
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceTimeText.setTextColor(getResources().getColor(R.color.remark));
                        voiceTimeText.setText(getResources().getString(R.string.start_getvoice));
                        if(null!=voiceButton)
                            voiceButton.setEnabled(true);
                    }
                },1000);
            }
    }

    /**重置录音状态*/
    public void reset(){
        // Every view access is null-checked, so reset is allowed even before initViews has run.
        if(voiceButton!=null)
            voiceButton.setSelected(false);
        resetVoiceTimeText();
        updateVoiceIcon(true);
        if(viewPager!=null)
            viewPager.setCurrentItem(0);
        if(voiceOptionLayout!=null)
            voiceOptionLayout.setVisibility(GONE);
        if(playing)
            AudioPlayer.stop();
        // The last recording file is deleted whether or not it was sent or is still in progress.
        if(!TextUtils.isEmpty(voicePath))
            FileUtils.deleteFile(voicePath);
        // The timer and recorder are torn down only while a recording is in progress.
        if (!recording) return;
        // Errors from stopping the recorder are ignored, so reset never throws from here.
        try{
            recording=false;
            if(viewPager!=null)
                viewPager.setCanScroll(true);
            if(voiceCountDownTimer!=null){
                voiceCountDownTimer.cancel();
                voiceCountDownTimer=null;
            }
            if(voiceRecorder!=null){
                voiceRecorder.stopRecording();
                voiceRecorder = null;
            }
        }catch (Exception ignored){}
    }

    /**
     * 适配器
     */
    public class ViewPagerAdapter extends PagerAdapter{

        /**界面列表*/
        List<View> views;

        /**
         * 构造方法，参数是页面的集合
         * @param views
         */
        public ViewPagerAdapter (List<View> views) {
            // Pages are used directly; the adapter never creates views of its own.
            this.views = views;
        }

        /**
         * 滑出屏幕的页卡，从 ViewGroup 中移出
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * 将要显示的页面加入到 ViewPager 中，然后作为返回值返回
         */
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position), 0);
            // The page view itself is the key object, which isViewFromObject matches by identity.
            return views.get(position);
        }

        /**
         * Matches a page to its key by reference, since instantiateItem returns the view as its
         * key.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Callbacks through which the host carries out each panel action; the two intent methods pass
     * the code this view chose, 100 for the camera and 200 for the picker.
     */
    public interface ChatOptionsListener {
        public void onTakeCamera(Intent cameraIntent,int resultCode,String filePath);
        public void onChoicePicture(Intent choiceIntent,int resultCode);
        /**
         * localPath is the recorded file and duration is in whole seconds.
         */
        public void onTalk(String localPath,int duration);
        public void onQrCode(String filePath);
    }

    /**
     * Internal hand-off from QR generation to the click handler, carrying the generated file path.
     */
    private interface QrCodeCallback{
        public void onQrCode(String path);
    }
}
