/*
 * Renders one chat message row: it inflates a left or right bubble layout depending on side, keeps
 * its child views in a ViewHolder stored as the view's tag, and bind() fills them from the message
 * at a position in a list. bind() picks the body by message type (text, image, voice, follow-up
 * link, or a post summary with images) and hands taps to a ChatItemListener. Voice taps go through
 * setupVoiceClick, which downloads remote audio if needed, saves the local path through ChatDao
 * and into the list, and plays it with AudioPlayer. The voicePlaying and voiceAnimation fields
 * hold the playback state that those callbacks share. bind() relies on the holder, which only the
 * four-argument constructor creates.
 */
package com.dratarex.app.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.FileUtils;
import com.common.util.NetworkUtils;
import com.common.util.TimeUtil;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.PostSummary;
import com.dratarex.app.model.UrlMessage;
import com.dratarex.app.util.AppUtil;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.FileHelper;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.util.UiUtils;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.RoundBorderImageView;
import com.dratarex.components.imageview.ChatImageView;
import com.dratarex.components.layout.ChatRelativeLayout;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.xutils.http.HttpMethod;
import org.xutils.x;

public class ChatItemView extends LinearLayout {

    /**
     * Callbacks raised by taps inside bind(). Every call site checks for a null listener first, so
     * a view built without one simply ignores those taps.
     */
    public interface ChatItemListener {
        void onShowFollowup(int position, UrlMessage urlMessage);
        void showSender(int senderId, int msgId);
        void showGraphicAsk(int position, PostSummary summary);
        void onShowImage(int msgId);
        void onShowMenu(int msgType);
    }

    /**
     * 1 selects the left layout, the sender's fetched avatar, the left animation drawables and a
     * hidden status tip; any other value selects the right-hand variants.
     */
    private int side;
    private Context context;
    private String sourceTag;
    private ChatItemListener listener;
    private ViewHolder holder;
    /**
     * Set true once AudioPlayer reports it is prepared and false on completion or a manual stop,
     * so a second tap during playback stops it instead of starting another.
     */
    boolean voicePlaying = false;
    /**
     * Animation taken from the play button's background; reset to null when playback completes, so
     * the next onPrepared fetches it again.
     */
    AnimationDrawable voiceAnimation;

    public ChatItemView(Context context) {
        super(context);
    }

    public ChatItemView(final Context context, int side, ChatItemListener listener, String sourceTag) {
        this(context);
        this.side = side;
        this.context = context;
        this.sourceTag = sourceTag;

        this.listener = listener;
        //加载布局
        LayoutInflater.from(context).inflate(this.side == 1 ? R.layout.chat_item_left : R.layout.chat_item_right, this);

        // Reuses a holder already kept as this view's tag; otherwise it looks the child views up
        // once and stores the result as the tag.
        holder = (ViewHolder) getTag();
        if (holder == null) {
            holder = createHolder(this);
            setTag(holder);
        }
    }

    /**
     * Looks up every child id in the inflated layout; an id that the chosen layout lacks leaves
     * that holder field null.
     */
    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.subtypeLayout = (RelativeLayout)view.findViewById(R.id.rl_subtype);
        holder.subtypeIcon = (ImageView)view.findViewById(R.id.iv_subtype_icon);
        holder.subtypeTitle = (TextView)view.findViewById(R.id.tv_subtype_title);
        holder.subtypeType = (TextView)view.findViewById(R.id.tv_subtype_type);
        holder.subtypeForm = (TextView)view.findViewById(R.id.tv_subtype_form);

        holder.ItemSender = (TextView) view.findViewById(R.id.txtSender);
        holder.ItemSenderName = (TextView) view.findViewById(R.id.txtSenderName);
        holder.ItemMsgId = (TextView) view.findViewById(R.id.txtMsgId);
        holder.ItemReceiver = (TextView) view.findViewById(R.id.txtReceiver);
        holder.ItemRecordDatetime = (TextView) view.findViewById(R.id.txtChatTime);
        holder.ItemMessage = (TextView) view.findViewById(R.id.txtMessage);
        holder.ItemImage = (RoundBorderImageView) view.findViewById(R.id.imgPhoto);
        holder.ItemMsgTip = (TextView) view.findViewById(R.id.txtMsgTip);
        holder.btnContentArea = (ChatRelativeLayout) view.findViewById(R.id.relContentArea);

        holder.imgMessage = (ChatImageView) view.findViewById(R.id.imgMessage);
        holder.voiceMessage = (TextView) view.findViewById(R.id.voiceMessage);
        holder.voiceArea = (LinearLayout) view.findViewById(R.id.voiceArea);
        holder.btnPlayVoice = (Button) view.findViewById(R.id.btnPlayVoice);

        //图文提问
        holder.askLayout = (RelativeLayout)view.findViewById(R.id.ll_ask);
        holder.askImageLayout = (RelativeLayout)view.findViewById(R.id.rl_ask_image);
        holder.askContent = (TextView)view.findViewById(R.id.tv_ask_content);
        holder.askImageCount = (TextView)view.findViewById(R.id.tv_ask_imagecount);
        holder.askImage = (ImageView)view.findViewById(R.id.iv_ask_image);

        return holder;
    }

    public class ViewHolder {
        public TextView ItemSender;
        public TextView ItemSenderName;
        public TextView ItemMsgId;
        public TextView ItemReceiver;
        public TextView ItemRecordDatetime;
        public TextView ItemMessage;
        public TextView ItemMsgTip;
        public ChatRelativeLayout btnContentArea;

        public RoundBorderImageView ItemImage;
        public ChatImageView imgMessage;
        public LinearLayout voiceArea;
        public TextView voiceMessage;
        public Button btnPlayVoice;

        //子类型消息（随访）
        private RelativeLayout subtypeLayout;
        private ImageView subtypeIcon;
        private TextView subtypeTitle;
        private TextView subtypeType;
        private TextView subtypeForm;

        //图文提问
        private RelativeLayout askLayout;
        private RelativeLayout askImageLayout;
        private TextView askContent;
        private TextView askImageCount;
        private ImageView askImage;
    }

    /**
     * Copies the arguments into final locals so the anonymous listeners can capture them. It
     * replaces voiceArea's click listener on every bind. A tap stops playback if it is running;
     * otherwise it shows the animated drawable and plays a local file directly, or downloads the
     * audio first.
     */
    private void setupVoiceClick(int playModel, List<ChatMessage> messages, int pos, TextView voiceMessage, Button btnPlayVoice, LinearLayout voiceArea, ChatMessage message) {
        final int position = pos;
        final List<ChatMessage> messages2 = messages;
        final TextView voiceMessageTextView = voiceMessage;
        final Button voiceBtn = btnPlayVoice;
        final ChatMessage message2 = message;
        final int voiceMode = playModel;
        voiceArea.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("HandlerLeak")
            @Override
            public void onClick(View v) {

                // A new player listener is built per tap: onPrepared starts the animation,
                // onCompleted restores the static icon, and during() records the duration once it
                // is known.
                AudioPlayer.PlayListener playListener = new AudioPlayer.PlayListener() {
                    @Override
                    public void onPrepared() {
                        // If the tap handler has already stored the animation, onPrepared reuses
                        // it; after a completion has cleared it, the animated background is set
                        // again first.
                        if (voiceAnimation == null) {
                            voiceBtn.setBackgroundResource(side == 1 ? R.drawable.sound_rate_left : R.drawable.sound_rate_right);
                            voiceAnimation = (AnimationDrawable) voiceBtn.getBackground();
                        }
                        voiceAnimation.start();
                        voicePlaying = true;
                    }

                    @Override
                    public void onCompleted() {
                        if (voiceAnimation != null) {
                            voiceAnimation.stop();
                            voiceAnimation = null;
                        }

                        voiceBtn.setBackgroundResource(side == 1 ? R.mipmap.icon_voice_left : R.mipmap.icon_voice_right);
                        voicePlaying = false;
                    }

                    @Override
                    public int getPlayModel() {
                        return voiceMode;
                    }

                    @Override
                    public void during(int sec) {
                        //更新语音长度
                        if (messages2.get(position).getSize() <= 0) {
                            // The duration is written only while the stored size is still 0 or
                            // less. For example, size 0 and sec 5 saves 5 in the database and the
                            // list and shows 5'', and later calls leave it alone.
                            ChatDao.getInstance().updateMsgSize(message2.getMsgId(), sec);
                            ChatMessage msg = messages2.get(position);
                            msg.setSize(sec);
                            messages2.set(position, msg);
                            voiceMessageTextView.setText(String.valueOf(sec) + "''");
                        }
                    }
                };

                // A tap during playback only stops it and restores the idle icon; it never starts
                // a new play.
                if (voicePlaying) {
                    AudioPlayer.stop();
                    voiceBtn.setBackgroundResource(side == 1 ? R.mipmap.icon_voice_left : R.mipmap.icon_voice_right);
                    voicePlaying = false;
                    return;
                }

                if (side == 1) {
                    voiceBtn.setBackgroundResource(R.drawable.sound_rate_left);
                } else {
                    voiceBtn.setBackgroundResource(R.drawable.sound_rate_right);
                }
                // The animation is kept here but not started; it starts in onPrepared once audio
                // is ready.
                voiceAnimation = (AnimationDrawable) voiceBtn.getBackground();

                // Message content that is already a local path is played at once and skips the
                // download.
                if (FileUtils.isLocalPath(message2.getMsgContent())) {
                    AudioPlayer.play(message2.getMsgContent(), playListener);
                    return;
                }

                // A random UUID file name makes each download write a new file in the voice
                // directory.
                String audioPath = AppUtil.getVoiceDir() + File.separator + UUID.randomUUID().toString() + FileHelper.audioSuffix;
                HttpApi.downloadFile(HttpMethod.GET, ApiUrls.downLoadAudio(message2.getMsgId()), audioPath, new UploadCallback<File>() {
                    @Override
                    public void onError(String errorMessage) {
                        // On a download error the duration text becomes the open-failed message
                        // and the idle icon returns; voicePlaying was never set, so the next tap
                        // tries again.
                        voiceMessageTextView.setText(getResources().getString(R.string.open_failed));
                        voiceBtn.setBackgroundResource(side == 1 ? R.mipmap.icon_voice_left : R.mipmap.icon_voice_right);
                    }

                    @Override
                    public void onSuccess(File result) {
                        // Saving the downloaded path in the database and the list makes the next
                        // tap see a local path and play without downloading.
                        ChatDao.getInstance().updateMsgContent(message2.getMsgId(), result.getPath());
                        ChatMessage msg = messages2.get(position);
                        msg.setMsgContent(result.getPath());
                        messages2.set(position, msg);

                        AudioPlayer.play(result.getPath(), playListener);
                    }
                });
            }

        });
    }

    /**
     * Compares the send time at pos (the previous message) with the one at position. The
     * difference is divided by 60 with integer truncation, so a 179 gap gives 2 (no divider) and a
     * 200 gap gives 3 (divider). Above 20, for example a gap of 1500 giving 25, the passed
     * TextView's text is prefixed with "(", the last-time string, the previous message's formatted
     * time and ")". The result reports whether the time should be shown.
     */
    private boolean updateTimeDivider(List<ChatMessage> messages, int pos, int position, TextView voiceMessage) {
        //用当前时间与上一个时间比较，如果不相差2分钟以上，则不显示日期分割
        long lastTime = messages.get(pos).getMsgSendTime();
        long currentTime = messages.get(position).getMsgSendTime();

        long gap = currentTime - lastTime;
        gap = (gap / 60);
        if (gap > 2) {
            if (gap > 20) {
                voiceMessage.setText("(" + context.getResources().getString(R.string.lasttime) + TimeUtil.formatTime(String.valueOf(messages.get(pos).getMsgSendTime())) + ")  " + voiceMessage.getText().toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Every section reads messages.get(position), so position must be a valid index. Each type
     * block hides the other type sections, so a view bound again with a different type resets
     * their visibility.
     */
    public void bind(List<ChatMessage> messages, int position) {
        final RoundBorderImageView avatar = this.holder.ItemImage;
        //头像相关
        avatar.setDefaultHeight(40);
        avatar.setDefaultWidth(40);

        // Sender 0 marks a system message: blue border and the built-in icon, with no network
        // load.
        avatar.setBorderColor(Color.parseColor(messages.get(position).getMsgSender() == 0 ? "#45c3f2" : "#989899"));
        if (messages.get(position).getMsgSender() == 0) {
            avatar.setImageResource(R.mipmap.icon_sysmessage_chat);//系统消息就加载图片
        } else {
            String localUrl;
            // The avatar's tag holds the photo URL once it is resolved, so later binds load that
            // URL directly. Left rows fetch the sender's photo asynchronously; right rows use the
            // doctor session photo, or "" when there is no session.
            if (avatar.getTag() == null) {
                if (side == 1) {
                    HttpApi.fetchUserPhoto(messages.get(position).getMsgSender(), new HttpApi.FinishCallback() {
                        @Override
                        public void onFinish(String localPathUrl) {
                            x.image().bind(avatar, localPathUrl, AppUtil.getNoUserImageOptions());
                            avatar.setTag(localPathUrl);
                        }
                    });
                } else {
                    localUrl = AppContext.getDoctorSession() == null ? "" : AppContext.getDoctorSession().getDoctPhoto();
                    x.image().bind(avatar, localUrl, AppUtil.getAvatarImageOptions());
                    avatar.setTag(localUrl);
                }
            } else {
                localUrl = String.valueOf(avatar.getTag());
                x.image().bind(avatar, localUrl, AppUtil.getAvatarImageOptions());
            }
        }

        if (side == 1) {
            // Only left-side avatars forward taps, passing the sender id and message id.
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showSender(messages.get(position).getMsgSender(), messages.get(position).getMsgId());
                    }
                }
            });
        }

        holder.ItemSender.setText(String.valueOf(messages.get(position).getMsgSender()));
        holder.ItemSenderName.setText(messages.get(position).getMsgSendname());
        holder.ItemMsgId.setText(String.valueOf(messages.get(position).getMsgId()));
        holder.ItemReceiver.setText(String.valueOf(messages.get(position).getMsgReceiver()));
        // System messages always show their time with a send-time label in front.
        if (messages.get(position).getMsgSender() == 0) {
            holder.ItemRecordDatetime.setText("发送时间：" + TimeUtil.formatTime(String.valueOf(messages.get(position).getMsgSendTime())));
            holder.ItemRecordDatetime.setVisibility(View.VISIBLE);
        } else {
            holder.ItemRecordDatetime.setText(TimeUtil.formatTime(String.valueOf(messages.get(position).getMsgSendTime())));
            // The first row always shows its time, and short-circuit evaluation keeps index -1
            // from being read. Later rows show it only when updateTimeDivider finds a gap of more
            // than 2.
            if (position == 0 || updateTimeDivider(messages, position - 1, position, holder.ItemRecordDatetime)) {
                holder.ItemRecordDatetime.setVisibility(View.VISIBLE);
            } else {
                holder.ItemRecordDatetime.setVisibility(View.GONE);
            }
        }

        final int msgType = messages.get(position).getMsgType();
        // Image messages show the image view in place of the content area, and all other types do
        // the reverse; the type blocks below then refine which parts are visible.
        if (msgType == 1) {
            holder.btnContentArea.setVisibility(View.GONE);
            holder.imgMessage.setVisibility(View.VISIBLE);
        } else {
            holder.btnContentArea.setVisibility(View.VISIBLE);
            holder.imgMessage.setVisibility(View.GONE);
        }
        
        //文本消息的情况
        if (msgType == 0) {
            holder.btnContentArea.setClickable(false);
            holder.subtypeLayout.setVisibility(View.GONE);
            holder.imgMessage.setVisibility(View.GONE);
            holder.voiceArea.setVisibility(View.GONE);
            holder.ItemMessage.setVisibility(View.VISIBLE);

            holder.askLayout.setVisibility(View.GONE);

            // String.valueOf turns a null content into the text "null" instead of throwing.
            String content = String.valueOf(messages.get(position).getMsgContent());
            holder.ItemMessage.setText(content);
            // Text longer than 400 characters gets 7dp padding and a side-specific background
            // color; shorter text gets zero padding.
            if (content.length() > 400) {
                int padding = UiUtils.dpToPx(7);
                holder.ItemMessage.setPadding(padding, padding, padding, padding);
                if (side == 1) {
                    holder.ItemMessage.setBackgroundColor(context.getResources().getColor(R.color.white));

                } else {
                    holder.ItemMessage.setBackgroundColor(context.getResources().getColor(R.color.chat_bg));
                }
            } else {
                holder.ItemMessage.setPadding(0, 0, 0, 0);
            }
        }

        //图文提问
        if (msgType == 5) {
            holder.btnContentArea.setClickable(false);
            holder.subtypeLayout.setVisibility(View.GONE);
            holder.imgMessage.setVisibility(View.GONE);
            holder.voiceArea.setVisibility(View.GONE);
            holder.ItemMessage.setVisibility(View.GONE);
            holder.askLayout.setVisibility(View.VISIBLE);

            String content = messages.get(position).getMsgContent();
            try {
                // Content is parsed as a post summary; any exception leaves "消息格式错误" as the
                // question text.
                final PostSummary summary = ResponseParser.parsePostSummary(content);
                holder.askContent.setText(summary.getMessage());
                // With at least one image, the count and the first image are shown; with none, the
                // image block is hidden.
                if (summary.getImageCount() > 0) {
                    holder.askImageLayout.setVisibility(View.VISIBLE);
                    holder.askImageCount.setText(String.valueOf(summary.getImageCount()));
                    x.image().bind(holder.askImage, summary.getFirstImageUrl());
                } else {
                    holder.askImageLayout.setVisibility(View.GONE);
                }
                holder.askLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!= null) {
                            listener.showGraphicAsk(position, summary);
                        }
                    }
                });
            } catch (Exception ex) {
                holder.askContent.setText("消息格式错误");
            }
        }

        if (msgType == 3) {
            holder.subtypeLayout.setVisibility(View.VISIBLE);
            holder.btnContentArea.setClickable(false);
            holder.imgMessage.setVisibility(View.GONE);
            holder.voiceArea.setVisibility(View.GONE);
            holder.ItemMessage.setVisibility(View.GONE);
            holder.askLayout.setVisibility(View.GONE);

            String content = messages.get(position).getMsgContent();
            try {
                // Content is parsed as a URL message; the title joins the follow-up title string
                // with its message, and a parse failure puts the format-error text in the title.
                final UrlMessage urlMessage = ResponseParser.parseUrlMessage(content);
                holder.subtypeIcon.setImageResource(R.mipmap.icon_followup);
                holder.subtypeTitle.setText(getContext().getResources().getString(R.string.subtype_type_title_followup) + urlMessage.getMessage());
                holder.subtypeType.setText(getContext().getResources().getString(R.string.subtype_type_resource_followup));

                // With no URL, the form label is hidden and any earlier tap listener is cleared.
                if (TextUtils.isEmpty(urlMessage.getUrl())) {
                    holder.subtypeForm.setVisibility(View.GONE);
                    holder.subtypeLayout.setOnClickListener(null);
                } else {
                    holder.subtypeForm.setVisibility(View.VISIBLE);
                    holder.subtypeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onShowFollowup(position, urlMessage);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                holder.subtypeTitle.setText("消息格式错误");
            }
        }

        //语音消息
        if (msgType == 2) {
            holder.btnContentArea.setClickable(false);
            holder.subtypeLayout.setVisibility(View.GONE);
            holder.imgMessage.setVisibility(View.GONE);
            holder.voiceArea.setVisibility(View.VISIBLE);
            holder.ItemMessage.setVisibility(View.GONE);
            holder.askLayout.setVisibility(View.GONE);

            // A size of 0 or less means the duration is not known yet, so a play prompt is shown
            // until during() fills it in; a size of 12 shows 12''.
            if(messages.get(position).getSize() <= 0){
                holder.voiceMessage.setText(R.string.start_play);
            }else{
                holder.voiceMessage.setText(String.valueOf(messages.get(position).getSize() + "''"));
            }
        }

        //图片消息
        if (msgType == 1) {
            holder.subtypeLayout.setVisibility(View.GONE);
            holder.askLayout.setVisibility(View.GONE);
            holder.btnContentArea.setClickable(false);
            String imageUrl = messages.get(position).getMsgContent();
            holder.imgMessage.setVisibility(View.VISIBLE);
            holder.voiceArea.setVisibility(View.GONE);
            holder.ItemMessage.setVisibility(View.GONE);
            final ChatImageView imgMessage = holder.imgMessage;
            // The stub image shows until the real image finishes loading.
            imgMessage.setImageResource(R.mipmap.icon_image_stub);

            // Content is treated as a local file path. When that file is missing, the image is
            // fetched by message id only if the wifi-only setting is not 1 or getNetworkState
            // returns 1; otherwise the stub stays.
            if (imgMessage.getTag() == null) {
                File file = new File(imageUrl);
                if (!file.exists()) {
                    boolean isDownImage = ChatDao.getInstance().findUserSettings().getLoadImageInWifi() == 1;
                    if (!isDownImage || NetworkUtils.getNetworkState(context) == 1) {
                        imageUrl = ApiUrls.downloadImageUrl(messages.get(position).getMsgId(), 1);
                        x.image().bind(imgMessage, imageUrl, AppUtil.getAvatarImageOptions());
                    }
                } else {
                    x.image().bind(imgMessage, imageUrl, AppUtil.getAvatarImageOptions());
                }
            }
        }

        // The delivery status tip is visible only on right-side rows.
        if (side == 1) {
            holder.ItemMsgTip.setVisibility(View.GONE);
        } else {
            holder.ItemMsgTip.setVisibility(View.VISIBLE);
        }

        // States 0 and -1 are grey, 1 is orange, 2 is green and 3 is red; any other value leaves
        // the tip's earlier text and color.
        int msgState = messages.get(position).getMsgState();
        if (msgState == 0) {
            holder.ItemMsgTip.setText(R.string.unreceived);//未接收
            holder.ItemMsgTip.setTextColor(Color.GRAY);
        }
        if (msgState == -1) {
            holder.ItemMsgTip.setText(R.string.sending);//发送中
            holder.ItemMsgTip.setTextColor(Color.GRAY);
        }
        if (msgState == 1) {
            holder.ItemMsgTip.setText(R.string.received);//已接收
            holder.ItemMsgTip.setTextColor(context.getResources().getColor(R.color.orange));
        }
        if (msgState == 2) {
            holder.ItemMsgTip.setText(R.string.readed);//已读
            holder.ItemMsgTip.setTextColor(context.getResources().getColor(R.color.green));
        }
        if (msgState == 3) {
            holder.ItemMsgTip.setText(R.string.failed);//发送失败
            holder.ItemMsgTip.setTextColor(Color.RED);
        }

        if (messages.get(position).getMsgType() == 2) {
            // The play mode is read from the stored user settings at each bind and passed into the
            // player listener.
            setupVoiceClick(ChatDao.getInstance().findUserSettings().getVoicePlayModel(), messages, position, holder.voiceMessage, holder.btnPlayVoice, holder.voiceArea, messages.get(position));

            //显示长点击菜单
            holder.voiceArea.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener != null) {
                        listener.onShowMenu(messages.get(position).getMsgType());
                    }
                    return true;
                }
            });
        }

        if (messages.get(position).getMsgType() == 1) {
            // An image tap passes only the message id to the listener.
            holder.imgMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowImage(messages.get(position).getMsgId());
                    }
                }
            });
        }
    }
}
