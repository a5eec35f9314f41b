/*
 * Renders a consultation chat as list rows, with doctor messages (doctUser 0) on a right-hand
 * layout and patient messages on a left-hand one. When expanded is set, each row shows text,
 * images, playable voice clips and registration-order cards according to the message type. When it
 * is not set, only text and a short order summary appear, and every other type is replaced by a
 * privacy notice. Timestamps are shown between messages based on the gap from the previous
 * message. Voice playback goes through the static AudioPlayer, and the playing flag and
 * voiceAnimation field are shared by all rows. Taps and long presses are sent to an
 * OnChatActionListener.
 */
package com.dratarex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratarex.app.yunyidoctor.R;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.model.QuestionMessage;
import com.dratarex.app.model.RegOrder;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.AudioFileConfig;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.common.util.FileUtils;
import com.common.util.NetworkUtils;
import com.dratarex.components.imageview.ChatImageView;
import com.dratarex.components.layout.ChatRelativeLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChatListAdapter extends BaseListAdapter<QuestionMessage>
{
    /**
     * Parses with the default locale and time zone and returns epoch seconds; any failure,
     * including a null string, is caught and gives 0.
     */
    private long parseTime(String timeStr, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date date = format.parse(timeStr);
            return date.getTime() / 1000L;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 两条消息之间时间间隔超过2分钟时，需要显示时间；超过20分钟时在前面附加上一条消息的时间
     */
    private boolean shouldShowTime(List<QuestionMessage> messages, int pos1, int pos2, TextView timeText) {
        long pre = parseTime(messages.get(pos1).getMsgTime(), "yyyy-MM-dd HH:mm:ss");
        long now = parseTime(messages.get(pos2).getMsgTime(), "yyyy-MM-dd HH:mm:ss");
        // Whole minutes by integer division, so a 150-second gap gives 2 and hides the time, while
        // a 180-second gap gives 3 and shows it.
        long minutes = (now - pre) / 60;
        if (minutes > 2) {
            if (minutes > 20) {
                // Gaps over 20 minutes put the previous message's time in front of the text
                // already in timeText, so the caller must set this row's own time before calling.
                String text = "(" + adapterContext.getResources().getString(R.string.lasttime) +
                        formatTime(messages.get(pos1).getMsgTime(), "MM-dd HH:mm") + ")" + "  " + timeText.getText().toString();
                timeText.setText(text);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for a null, empty or literal "null" time. Otherwise it parses with
     * the full pattern and re-formats, so an unparseable time becomes 0 seconds and is shown as
     * the epoch instant in the default time zone.
     */
    private String formatTime(String time, String format) {
        if (time == null || time.isEmpty() || time.equals("null")) {
            return "";
        }
        long seconds = parseTime(time, "yyyy-MM-dd HH:mm:ss");
        String formatter = format;
        // A null or empty pattern falls back to the full date-time pattern.
        if (format == null || format.isEmpty()) {
            formatter = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        return sdf.format(new Date(seconds * 1000));
    }

    /**
     * Sets the tap handler for a voice row. While anything is playing, a tap only stops playback.
     * Otherwise it plays the content path directly if that file exists locally, or downloads the
     * clip first. playModel is captured at bind time and returned to AudioPlayer through
     * getPlayModel.
     */
    private void bindVoiceClick(final int playModel, final List<QuestionMessage> messages, final int position,
                                final TextView durationText, final Button playButton, LinearLayout voiceArea,
                                final QuestionMessage message) {
        voiceArea.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("HandlerLeak")
            public void onClick(View view) {
                // A new listener is built on each tap, closing over this row's views and position.
                final AudioPlayer.PlayListener playListener = new AudioPlayer.PlayListener() {
                    @Override
                    public void during(int seconds) {
                        // The duration reported by the player is stored only while the message's
                        // size is unknown (0 or less), and is then shown with a '' suffix, for
                        // example 12 gives "12''".
                        if (messages.get(position).getSize() <= 0) { //记录语音时长
                            QuestionMessage item = messages.get(position);
                            item.setSize(seconds);
                            messages.set(position, item);
                            durationText.setText(String.valueOf(seconds) + "''");
                        }
                    }

                    @Override
                    public int getPlayModel() {
                        return playModel;
                    }

                    @Override
                    public void onCompleted() {
                        // Stops and clears the shared animation and restores this row's static
                        // icon, where view type 0 is the right-hand icon.
                        if (ChatListAdapter.this.voiceAnimation != null) {
                            ChatListAdapter.this.voiceAnimation.stop();
                            ChatListAdapter.this.voiceAnimation = null;
                        }
                        playButton.setBackgroundResource(ChatListAdapter.this.getItemViewType(position) == 0 ?
                                R.mipmap.icon_voice_right : R.mipmap.icon_voice_left);
                        ChatListAdapter.this.playing = false;
                    }

                    @Override
                    public void onPrepared() {
                        // If onCompleted or an earlier path cleared the shared animation, the
                        // animated background is set up again before starting it.
                        if (ChatListAdapter.this.voiceAnimation == null) {
                            playButton.setBackgroundResource(ChatListAdapter.this.getItemViewType(position) == 0 ?
                                    R.drawable.sound_rate_right : R.drawable.sound_rate_left);
                            ChatListAdapter.this.voiceAnimation = (AnimationDrawable) playButton.getBackground();
                        }
                        ChatListAdapter.this.voiceAnimation.start();
                        ChatListAdapter.this.playing = true;
                    }
                };
                // playing is shared by all rows, so tapping any voice row during playback stops
                // the clip that is playing and resets only this row's icon.
                if (playing) { //正在播放时点击则停止播放
                    AudioPlayer.stop();
                    playButton.setBackgroundResource(ChatListAdapter.this.getItemViewType(position) == 0 ?
                            R.mipmap.icon_voice_right : R.mipmap.icon_voice_left);
                    playing = false;
                    return;
                }
                // The animated background is set before loading so that voiceAnimation refers to
                // this row's drawable when onPrepared starts it.
                playButton.setBackgroundResource(ChatListAdapter.this.getItemViewType(position) == 0 ?
                        R.drawable.sound_rate_right : R.drawable.sound_rate_left);
                voiceAnimation = (AnimationDrawable) playButton.getBackground();
                if (FileUtils.isFileExists(message.getContent())) { //本地已有语音文件时直接播放
                    AudioPlayer.play(message.getContent(), playListener);
                    return;
                }
                // Each download goes to a new file with a random UUID name in the voice directory.
                String savePath = AppUtil.getVoiceDir() + File.separator + UUID.randomUUID().toString()
                        + AudioFileConfig.FILE_SUFFIX;
                HttpApi.downloadFile(HttpMethod.GET, ApiUrls.downloadAudioByPathUrl(message.getContent()), savePath,
                        new UploadCallback<File>() {
                    @Override
                    public void onError(String error) {
                        // On a failed download the duration text shows the failure string and the
                        // static icon comes back.
                        durationText.setText(ChatListAdapter.this.adapterContext.getResources().getString(R.string.open_failed));
                        playButton.setBackgroundResource(ChatListAdapter.this.getItemViewType(position) == 0 ?
                                R.mipmap.icon_voice_right : R.mipmap.icon_voice_left);
                    }

                    @Override
                    public void onSuccess(File file) {
                        QuestionMessage item = messages.get(position);
                        // Replaces the message content with the local path, so later taps find the
                        // file and play it without downloading again.
                        item.setContent(file.getPath());
                        messages.set(position, item);
                        AudioPlayer.play(file.getPath(), playListener);
                    }
                });
            }
        });
    }

    /**
     * onOpt fires on long-press of the doctor's own text, image or voice messages;
     * onShowVoicePlayModel fires on long-press of a patient voice message; onAgree passes the
     * message id and parsed order from the agree button.
     */
    public static interface OnChatActionListener {
        void onOpt(QuestionMessage message);

        void onShowImage(String imagePath);

        void onShowVoicePlayModel();

        void onAgree(int msgId, RegOrder order);
    }

    /**
     * One animation is shared by the whole adapter and points to whichever row's button last
     * started playing.
     */
    AnimationDrawable voiceAnimation; //语音播放的动画
    private OnChatActionListener chatListener;
    /**
     * When false, only text and order summaries are drawn; other message types show a privacy
     * notice.
     */
    private boolean expanded = false; //是否显示全部类型的消息内容
    private String patientName;
    private String doctorName; //姓名

    /**
     * Needed, together with a registration state of 1, to show the agree button on order messages.
     */
    private boolean showAgreeButton = false; //是否显示同意加号的按钮
    boolean playing = false; //是否正在播放语音

    public ChatListAdapter(Context context, List<QuestionMessage> list) {
        super(context, list);
    }

    public void setChatListener(OnChatActionListener listener) {
        this.chatListener = listener;
    }

    public void setPatientName(String name) {
        this.patientName = name;
    }

    public void setExpanded(boolean b) {
        this.expanded = b;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Unlike the other setters, this one redraws the list at once.
     */
    public void setShowAgreeButton(boolean b) {
        showAgreeButton = b;
        super.notifyDataSetChanged();
    }

    //=====================================================================

    class ChatViewHolder {
        @ViewInject(R.id.tvItemName)
        TextView itemName;
        @ViewInject(R.id.tvMessage)
        TextView messageText;
        @ViewInject(R.id.voiceArea)
        LinearLayout voiceArea;
        @ViewInject(R.id.voiceMessage)
        TextView voiceDuration;
        @ViewInject(R.id.btnPlayVoice)
        Button playVoiceButton;
        @ViewInject(R.id.imgMessage)
        ChatImageView messageImage;
        @ViewInject(R.id.rl_content_area)
        private ChatRelativeLayout contentArea;
        @ViewInject(R.id.txtChatTime)
        private TextView chatTimeText;
        @ViewInject(R.id.ll_message__addno)
        private LinearLayout addNoLayout;
        @ViewInject(R.id.btn_msg_agree)
        private TextView agreeButton; //同意加号的button
        @ViewInject(R.id.tv_ms_date)
        private TextView dateText;
        @ViewInject(R.id.tv_ms_moon)
        private TextView moonText;
        @ViewInject(R.id.tv_ms_patientname)
        private TextView patientNameText;
    }

    /**
     * Two view types, matching the two layouts; getItemViewType returns getDoctUser, which must
     * therefore be 0 or 1 for ListView recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getConvertView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        View view = convertView;
        // The side of the row comes from doctUser: 0 is the doctor on the right, and any other
        // value is the patient on the left.
        int type = adapterList.get(position).getDoctUser();
        int padding = UiUtils.dpToPx(7);
        if (view == null) {
            holder = new ChatViewHolder();
            int layoutResource;
            // The layout is chosen only when inflating; a recycled view comes from the same view
            // type, so its layout already matches.
            if (type == 0)
                layoutResource = R.layout.askquestion_right; //消息在右
            else
                layoutResource = R.layout.askquestion_left; //消息在左
            view = adapterInflater.inflate(layoutResource, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ChatViewHolder) view.getTag();
        }
        String content = adapterList.get(position).getContent();
        int msgType = adapterList.get(position).getMsgType(); //消息类型
        // Optional parts are hidden and the agree button disabled on every bind, because recycled
        // views keep their earlier state.
        holder.messageText.setVisibility(View.GONE);
        holder.voiceArea.setVisibility(View.GONE);
        holder.messageImage.setVisibility(View.GONE);
        holder.addNoLayout.setVisibility(View.GONE);
        holder.agreeButton.setEnabled(false);
        holder.agreeButton.setVisibility(View.GONE);

        if (type == 0)
            holder.itemName.setText(doctorName);
        else
            holder.itemName.setText(patientName);
        // The time text must be set before shouldShowTime, which may put the previous time in
        // front of it; the first row always shows its time.
        holder.chatTimeText.setText(formatTime(adapterList.get(position).getMsgTime(), "MM-dd HH:mm"));
        if (position == 0 || shouldShowTime(adapterList, position - 1, position, holder.chatTimeText))
            holder.chatTimeText.setVisibility(View.VISIBLE);
        else
            holder.chatTimeText.setVisibility(View.GONE);
        if (expanded) {
            // Image messages hide the content bubble and show the image view instead.
            holder.contentArea.setVisibility(msgType == 1 ?
                    View.GONE : View.VISIBLE); //非图片类型消息

            holder.messageImage.setVisibility(msgType == 1 ?
                    View.VISIBLE : View.GONE); //当前的消息编号为图片类型
            if (msgType == 0) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(content);
                // Text longer than 400 characters gets 7dp padding and a side-specific background;
                // shorter text has its padding removed.
                if (content.length() > 400) {
                    holder.messageText.setPadding(padding, padding, padding, padding);
                    if (type == 0)
                        holder.messageText.setBackgroundColor(adapterContext.getResources().getColor(R.color.chat_bg));
                    else
                        holder.messageText.setBackgroundColor(adapterContext.getResources().getColor(R.color.white));
                } else {
                    holder.messageText.setPadding(0, 0, 0, 0);
                }
            }
            if (msgType == 1) { //图片
                ChatImageView imageView = holder.messageImage;
                imageView.setImageResource(R.mipmap.icon_image_stub); //设置默认的图片

                // 不是只在Wifi下加载图片时，或者当前网络状态为Wifi
                if (imageView.getTag() == null && (ChatDao.getInstance().getSettings().getLoadImageInWifi() != 1
                        || NetworkUtils.getNetworkType(adapterContext) == 1)) {
                    // The stub image is always set first. The real image is loaded only if the
                    // view has no tag and either the load-in-wifi setting is not 1 or the network
                    // type is 1.
                    String avatarFormatUrl = ApiUrls.downloadImageByPathUrl(content, 1);
                    x.image().bind(imageView, avatarFormatUrl, AppUtil.getAvatarImageOptions());
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chatListener != null) {
                            chatListener.onShowImage(adapterList.get(position).getContent());
                        }
                    }
                });
            }
            if (msgType == 2) { //语音
                holder.voiceArea.setVisibility(View.VISIBLE); //音频的可点击区域
                // A size of 0 or less means the duration is not yet known, so a start-play prompt
                // is shown until playback reports it.
                if (adapterList.get(position).getSize() <= 0) //语音时长未知
                    holder.voiceDuration.setText(R.string.start_play);
                else
                    holder.voiceDuration.setText(String.valueOf(adapterList.get(position).getSize()) + "''");
                // The play model is read from the settings at bind time, not when the row is
                // tapped.
                bindVoiceClick(ChatDao.getInstance().getSettings().getVoicePlayModel(), adapterList, position,
                        holder.voiceDuration, holder.playVoiceButton, holder.voiceArea, adapterList.get(position)); //音频点击播放区域
            }
            if (msgType == 7) {
                // The order card is drawn only when the parsed order has a schema code or a trade
                // number.
                final RegOrder order = ResponseParser.parseRegOrder(adapterList.get(position).getContent());
                if (!TextUtils.isEmpty(order.getSchemaCode()) || !TextUtils.isEmpty(order.getTradeNo())) {
                    // The agree button is visible only when showAgreeButton is set and the
                    // message's registration state is 1, but it is enabled only for order type 0.
                    if (showAgreeButton && adapterList.get(position).getRegState() == 1)
                        holder.agreeButton.setVisibility(View.VISIBLE);
                    // Type 0 fills the order card and sets the agree handler; type 1 shows a fixed
                    // agreement sentence in the text view instead.
                    if (order.getType() == 0) {
                        holder.agreeButton.setEnabled(true);
                        holder.addNoLayout.setVisibility(View.VISIBLE);
                        holder.moonText.setText(order.getBookTimeTypeName() + "");
                        holder.dateText.setText(order.getDate() + ""); //预约的加号日期
                        holder.patientNameText.setText(order.getMemberName() + ""); //患者姓名
                        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (chatListener != null) {
                                    chatListener.onAgree(adapterList.get(position).getMsgId(), order);
                                }
                            }
                        });
                    }
                    else if (order.getType() == 1) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText("我同意了患者发起的加号申请");
                    }
                }
            }
            // Long-press actions for the doctor's own text, image and voice messages all call
            // onOpt with the message at this position.
            if ((msgType == 2 || msgType == 1 ||
                    msgType == 0) && type == 0) {
                if (msgType == 2) { //音频
                    holder.voiceArea.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) { //长按时回调onOpt
                            if (chatListener != null) {
                                chatListener.onOpt(adapterList.get(position));
                            }
                            return true;
                        }
                    });
                }
                if (msgType == 1) {   //图片类型
                    holder.messageImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (chatListener != null) {
                                chatListener.onOpt(adapterList.get(position));
                            }
                            return true;
                        }
                    });
                }
                if (msgType == 0) { //文本类型  长按时回调onOpt
                    holder.contentArea.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (chatListener != null) {
                                chatListener.onOpt(adapterList.get(position));
                            }
                            return true;
                        }
                    });
                    // Doctor text messages return here; the patient voice handler below only
                    // applies when type is 1.
                    return view;
                }
            }
            // A patient voice message uses long-press to open the play-mode choice instead of
            // onOpt.
            if (type == 1 && msgType == 2) {
                holder.voiceArea.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatListener != null) {
                            chatListener.onShowVoicePlayModel();
                        }
                        return true;
                    }
                });
            }
        } else {
            // In collapsed mode the text view is the only content shown: message text, an order
            // summary, or a privacy notice.
            holder.messageText.setVisibility(View.VISIBLE);
            if (msgType == 0) {
                holder.messageText.setText(content);
                if (content.length() > 400) {
                    holder.messageText.setPadding(padding, padding, padding, padding);
                    if (type == 0)
                        holder.messageText.setBackgroundColor(adapterContext.getResources().getColor(R.color.chat_bg));
                    else
                        holder.messageText.setBackgroundColor(adapterContext.getResources().getColor(R.color.white));
                } else {
                    holder.messageText.setPadding(0, 0, 0, 0);
                }
            } else if (msgType == 7) {
                RegOrder order = ResponseParser.parseRegOrder(adapterList.get(position).getContent());
                if (!TextUtils.isEmpty(order.getSchemaCode()) || !TextUtils.isEmpty(order.getTradeNo())) {
                    // Order type 0 gives the request wording; any other type gives the
                    // doctor-agreed wording. An order with neither code nor trade number hides the
                    // text.
                    holder.messageText.setText(order.getType() == 0 ? "向医生申请加号" : "医生同意加号");
                } else {
                    holder.messageText.setVisibility(View.GONE);
                }
            } else
                holder.messageText.setText("为了保护用户隐私，该信息不显示");

        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a null or empty list; otherwise returns the message's doctUser.
        if (adapterList != null && adapterList.size() > 0)
            return adapterList.get(position).getDoctUser();
        return 0;
    }
}
