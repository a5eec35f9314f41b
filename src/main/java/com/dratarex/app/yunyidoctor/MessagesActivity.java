/*
 * Shows a paged list of chat messages, either with one user or system messages, chosen by intent
 * extras read in initViews. initViews builds three lists and the adapter, and reloadFirstPage
 * clears the screen and calls loadMessages. Each pull-down calls loadMessages again, and the
 * server callback puts the new page in front of everything fetched so far. messages backs the
 * adapter, olderMessages keeps every fetched page, and pageIndex with hasMoreHistory decide
 * whether more history is asked for. Taps on list items come back through the ChatItemListener
 * methods, which open images or links or delete a system message from both lists.
 */
package com.dratarex.app.yunyidoctor;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.NetworkUtils;
import com.common.util.TimeUtil;
import com.dratarex.app.adapter.ChatMessageAdapter;
import com.dratarex.app.api.ApiUrls;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.animation.RotateAnimationBuilder;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.ChatEditText;
import com.dratarex.app.components.ChatItemView;
import com.dratarex.app.components.ChatToolView;
import com.dratarex.app.messaging.AudioPlayer;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.model.PostSummary;
import com.dratarex.app.model.UrlMessage;
import com.dratarex.app.util.ActivityStack;
import com.dratarex.app.util.ChatDao;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.modules.common.ImageSingleBrowserActivity;
import com.dratarex.app.modules.wv2.WebViewActivity;
import com.dratarex.components.dialog.ConfirmDialog;
import com.dratarex.components.listview.ChatListView;
import com.dratarex.components.listview.RefreshChatListView;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.model.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户消息列表界面
 */
@ContentView(R.layout.activity_common_chat)
public class MessagesActivity extends BaseActivity implements ChatItemView.ChatItemListener {
	
    /**
     * Set to the running instance in initViews and cleared in onDestroy, giving static access to
     * the screen currently shown.
     */
    public static MessagesActivity currentInstance;
	
    //显示的所有消息
    private List<ChatMessage> messages;
    //某次加载最新消息列表
    private List<ChatMessage> latestMessages;
    //以前的历史列表
    private List<ChatMessage> olderMessages;
    //消息显示的适配器
    private ChatMessageAdapter adapter;
    
    /**
     * Only its size is checked, in onKeyDown: while it holds entries, back is consumed. initViews
     * sets it to null.
     */
    private Stack<String> historyStack;

    //标题
    @ViewInject(R.id.tv_caption) private TextView captionView;
    //更多
    @ViewInject(R.id.btn_chat_more) private Button moreButton;
    //文字消息编辑窗
    @ViewInject(R.id.txt_chat_msg)  private ChatEditText inputEditText;
    //表情和其它工具面板
    @ViewInject(R.id.viewpager_talk) private ChatToolView toolView;
    //主要的消息展示列表
    @ViewInject(R.id.listview_chat) private RefreshChatListView refreshListView;
    //无网络提示
    @ViewInject(R.id.tv_networkstate) private View networkStateView;
    
    @ViewInject(R.id.ll_opt_continer) private LinearLayout optionsContainer;
 
	/**
	 * The inner list of refreshListView, taken in initViews. loadMessages uses it to set the
	 * scroll position after each page.
	 */
	private ChatListView chatListView;
    
    /**
     * Filled from the ObjectSysUserId extra and sent as the peer id when messageKind is 1.
     */
    private int objectUserId = -1;
    /**
     * Only showSender reads it, and a value of 1 makes it request a relation id.
     */
    private int sendMode = -1;
    /**
     * Passed unchanged to the adapter when it is created.
     */
    private String keyword = "";
    /**
     * Cleared once a page comes back with fewer than pageSize items. After that, every successful
     * response only ends the refresh animation, and reloadFirstPage does not set it back.
     */
    private boolean hasMoreHistory = true;
    
    private int messageKind = -1;//messageKind == 1 查询用户消息, messageKind == 0 查询系统消息
    
    /**
     * 是否首次初始化
     */
    private boolean initialLoad = true;
    
    /**
     * 重置并加载第一页消息
     */
    private void reloadFirstPage(){
    	// Clearing messages and notifying the adapter empties the screen before the request goes
    	// out.
    	MessagesActivity.this.pageIndex = 0;
    	messages.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    	// nextPage is false, so once the page arrives the list scrolls toward its end instead of
    	// keeping a position.
    	loadMessages(pageIndex, false, false); //开始加载第一页
    }
    
    /**
     * 加载某一页消息
     */
    private void loadMessages(final int _pageIndex, final boolean nextPage, final boolean force){
    	// Returns until initViews has created the adapter, because the callbacks notify it.
    	if (adapter == null) {
    		return;
    	}
    	chatListView.getFirstVisiblePosition();

        if (latestMessages != null) {
            latestMessages.clear();
        }
        if (messageKind == 1) {
			// Asks for a page of 10 for objectUserId. The system-message branch below runs the
			// same callback logic.
			HttpApi.fetchAllMessages(objectUserId, _pageIndex, 10, new UploadCallback<String>() {
				
				@Override
				public void onSuccess(String content) {
					Log.e("TAG", content);
					if (ResponseParser.isSucceed(content)) {
						// Once history is exhausted, later responses are dropped and only the
						// pull-down indicator is stopped.
						if (!hasMoreHistory) {
		                	refreshListView.onPullDownRefreshComplete();
		                	return; 
		                }
		                latestMessages = ResponseParser.parseChatMessages(content);
		                int mSize = latestMessages.size();
		                for (ChatMessage chatMessage : latestMessages) {
							Log.e("TAG", chatMessage.getMsgContent());
						}
		                // A full page advances pageIndex so the next pull asks for the following
		                // page, and a short page marks the end. Example with pageSize 10: the
		                // first reply has 10 items, so pageIndex becomes 1 and messages holds
		                // those 10. A pull then returns 4, so hasMoreHistory becomes false.
		                // pageIndex stays 1, so the 4 are followed by the 10 kept in
		                // olderMessages, giving 14 rows.
		                if (latestMessages.size() == pageSize) {
		                	pageIndex++;
		                } else {
		                	hasMoreHistory = false;
		                }
		                // Appending olderMessages after the new page places the newly fetched page
		                // above everything fetched before.
		                if(pageIndex > 0) {//加载数据只在下拉时，直接添加到前面
		                	latestMessages.addAll(olderMessages);
		                }
		                // messages is cleared and refilled in place, keeping the list object given
		                // to the adapter in initViews.
		                messages.clear();
		                messages.addAll(latestMessages);
		                refreshListView.onPullDownRefreshComplete();
		                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTimeString());
		                adapter.notifyDataSetChanged();
		                // Selecting index mSize keeps the row that was first before the pull at
		                // the top, since mSize rows were inserted above it.
		                if (nextPage) { //加载数据只在下拉时，定位位置-mSize
		                	chatListView.setSelection(mSize);
		                } else {
		                	chatListView.setSelection(chatListView.getBottom());
		                }
		                initialLoad = false;
		                // A second parse of the same response goes to the front of olderMessages.
		                // olderMessages thus keeps every fetched page, latest pull first, for the
		                // next merge.
		                olderMessages.addAll(0, ResponseParser.parseChatMessages(content));//插入全部的服务器数据，存储在客户端
					} else {
						// Failed responses and errors only stop the indicator, and messages and
						// pageIndex stay as they were.
						refreshListView.onPullDownRefreshComplete();
					}
					Log.e("TAG", content);
				}
				
				@Override
				public void onError(String error) {
					Log.e("TAG", error);
					refreshListView.onPullDownRefreshComplete();
				}
			});
		}else if (messageKind == 0) {
			
			// Same flow as the user-message branch, without a peer id.
			HttpApi.fetchSystemMessagesAll(_pageIndex, 10, new UploadCallback<String>() {

				@Override
				public void onSuccess(String content) {
					Log.e("TAG", content);
					if (ResponseParser.isSucceed(content)) {
						if (!hasMoreHistory) {
		                	refreshListView.onPullDownRefreshComplete();
		                	return; 
		                }
		                latestMessages = ResponseParser.parseChatMessages(content);
		                int mSize = latestMessages.size();
		                for (ChatMessage chatMessage : latestMessages) {
							Log.e("TAG", chatMessage.getMsgContent());
						}
		                if (latestMessages.size() == pageSize) {
		                	pageIndex++;
		                } else {
		                	hasMoreHistory = false;
		                }
		                if(pageIndex > 0) {//加载数据只在下拉时，直接添加到前面
		                	latestMessages.addAll(olderMessages);
		                }
		                messages.clear();
		                messages.addAll(latestMessages);
		                refreshListView.onPullDownRefreshComplete();
		                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTimeString());
		                adapter.notifyDataSetChanged();
		                if (nextPage) { //加载数据只在下拉时，定位位置-mSize
		                	chatListView.setSelection(mSize);
		                } else {
		                	chatListView.setSelection(chatListView.getBottom());
		                }
		                initialLoad = false;
		                olderMessages.addAll(0, ResponseParser.parseChatMessages(content));//插入全部的服务器数据，存储在客户端
					} else {
						refreshListView.onPullDownRefreshComplete();
					}
					Log.e("TAG", content);
				}
				
				@Override
				public void onError(String error) {
					Log.e("TAG", error);
					refreshListView.onPullDownRefreshComplete();
				}
			});
		}
    }

	/**
	 * Builds the download URL from the message id with 0 as the second argument and hands it to
	 * the single-image browser.
	 */
	private void openImage(final int messageId) {
		Intent stringIntent = new Intent(this, ImageSingleBrowserActivity.class);
		String url = ApiUrls.MessageUrls.downloadImageByMsgId(messageId, 0);
		putStringExtra(stringIntent, "imageUrl", url);
		startActivity(stringIntent);
	}
	
	
	/**
	 * Touching the list resets and hides the tool panel. If the panel was open, the more button
	 * turns back from 45 to 0 degrees. Returning false leaves the touch unconsumed, so the list
	 * still scrolls.
	 */
	@Event(value = R.id.listview_chat,type=View.OnTouchListener.class)
	private boolean closeToolPanelOnTouch(View view, MotionEvent event) {
		toolView.reset();
		if (toolView.getVisibility() == View.VISIBLE) {
			RotateAnimationBuilder.of(moreButton).setFromDegrees(45).setToDegrees(0)
			.setDuration(300).start();
		}
		toolView.setVisibility(View.GONE);
		
		return false;
	}
    
    /**
     * 更多
     * @param view
     */
    @Event(R.id.btn_chat_more)
    private void more(View view) {
    	// Clears the input and hides the keyboard, then toggles the panel after 500 ms. A hidden
    	// panel is shown with the button turning to 45 degrees, and a shown one is hidden with the
    	// button turning back.
    	toolView.reset();
		inputEditText.setText("");
		hideSoftInput(inputEditText);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (toolView.getVisibility() == View.GONE) {
					RotateAnimationBuilder.of(moreButton).setFromDegrees(0).setToDegrees(45)
					.setDuration(300).start();
					toolView.setVisibility(View.VISIBLE);
					return;
				}
				RotateAnimationBuilder.of(moreButton).setFromDegrees(45).setToDegrees(0)
				.setDuration(300).start();
				toolView.setVisibility(View.GONE);
			}
		}, 500);
	}
    
    @Override
    public void initViews() {
    	optionsContainer.setVisibility(View.GONE);
    	currentInstance = this;
    	messages = new ArrayList<ChatMessage>();
 		latestMessages = new ArrayList<ChatMessage>();
 		olderMessages = new ArrayList<ChatMessage>();
    	// messageKind must be 0 or 1 for any messages to load.
    	objectUserId = getIntExtra("ObjectSysUserId");
    	messageKind = getIntExtra("flag");
    	historyStack = null;
    	
    	// Shows the offline banner when no network is available at start.
    	setNetworkStateVisible(!NetworkUtils.isNetworkAvailable(getApplicationContext()));
    	
    	String captionContent = getStringExtra("Caption");
        String caption = "云医用户";
        // The default caption is kept when the extra is missing, empty or the literal text null.
        if (!TextUtils.isEmpty(captionContent) && captionContent != null && !captionContent.equals("null")) {
            caption = captionContent;
        }
       
        captionView.setText(caption);
        
		//添加消息列表
        chatListView = refreshListView.getRefreshableView();
        chatListView.setDividerHeight(0);
        chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chatListView.setVerticalScrollBarEnabled(true);
        chatListView.setHorizontalScrollBarEnabled(false);
        adapter = new ChatMessageAdapter(this, messages, this, keyword);
        chatListView.setAdapter(adapter);
        // Only pull-down is enabled. It loads the next page of history with nextPage true, so the
        // view keeps its place.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTimeString());

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ChatListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ChatListView> refreshView) {
            	loadMessages(pageIndex, true, true);
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ChatListView> refreshView) {}
        });
        
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem < 2 && !initialLoad) {
                }
            }
        });
        
        //开始互联网消息初始化
        reloadFirstPage();
    }
    
    public void setNetworkStateVisible(boolean visible) {
        if (networkStateView != null) {
            networkStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override 
    public void finish() {
        // When no home activity remains in the stack, the main screen is started before this one
        // finishes, so closing this screen lands there.
        if (ActivityStack.containsHomeActivity()) {
        	
        } else {
        	startActivity(new Intent(this, YunYiDoctorActivity.class));
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
    	
        super.onDestroy();
        // The check stops an older instance, destroyed after a newer one started, from clearing
        // the newer reference.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // With entries in historyStack, back is consumed and nothing else happens. Otherwise
	        // close() runs and the key is still passed to the superclass.
	        if (historyStack != null && historyStack.size() > 0) {
	        	return true;
	        }
	        close();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops any audio playback when the screen leaves the foreground.
        AudioPlayer.stop();
    }

    @Override
    public int getRequestType() {
        return MessageType.DEFAULT_TYPE;
    }
    
    @Override
    public void showGraphicAsk(int messageId, PostSummary postSummary) {
    	
    }
    
    @Override
    public void onShowMenu(int messageId) {
    	
    }
    
    @Override
    public void onShowImage(final int imageId) {
		// With the load-images-in-wifi setting at 1 and a network type other than 1, the user must
		// confirm in a dialog before the image opens. Otherwise it opens at once.
		boolean loadImageInWifi = ChatDao.getInstance().findUserSettings().getLoadImageInWifi() == 1;
		if (loadImageInWifi && NetworkUtils.getNetworkType(getBaseContext()) != 1) {
			new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onPositive()
				{
					openImage(imageId);
				}

				@Override
				public void onNegative()
				{
				}
			}).setTitleText("查看图片").setMessageHtml("你已设置仅在WIFI下接收图片，当前网络环境非WIFI环境，是否继续查看？").show();
			return;
		}
		openImage(imageId);
	}

	@Override
	public void onShowFollowup(int messageId, UrlMessage msgBody) {
		// Follow-up items with no body or an empty URL are ignored. Otherwise the URL opens in the
		// web view with load type 0.
		if (msgBody == null) {
			return;
		}
		if (!TextUtils.isEmpty(msgBody.getUrl())) {
			Intent stringIntent = new Intent(this, WebViewActivity.class);
		
			//设置参数
			putIntExtra(stringIntent, "WEBVIEW_LOAD_TYPE", 0);
			putStringExtra(stringIntent, "WEBVIEW_LOAD_URL", msgBody.getUrl());
			
			startActivity(stringIntent);
		}
	}

	@Override
	public void showSender(int senderId, final int msgId)
	{
		// With sendMode 1, a relation id is requested for the sender, and both callbacks leave the
		// response unused.
		if (sendMode == 1) {
			HttpApi.fetchRelationId(senderId, 1, new UploadCallback<String>() {

				@Override
				public void onSuccess(String content)
				{}

				@Override
				public void onError(String error)
				{}
			});
		}
		// A sender id of 0 with a positive message id is treated as a system message. Confirming
		// deletes it locally and removes it from the list.
		if (senderId == 0 && msgId > 0) {
			new ConfirmDialog(MessagesActivity.this,new ConfirmDialog.ConfirmListener() {
				@Override
				public void onPositive() {
					ChatDao.getInstance().deleteMessageByMsgId(msgId);
					// Both lists are walked from the end, so removing an item does not shift
					// indices still to be checked. Removing it from olderMessages too stops it
					// from coming back when the next page is merged.
					for (int i = messages.size() - 1; i >= 0; i--) {
						if (messages.get(i).getMsgId() == msgId) {
							messages.remove(i);
						}
					}
					for (int i = olderMessages.size() - 1; i >= 0; i--) {
						if (olderMessages.get(i).getMsgId() == msgId) {
							olderMessages.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onNegative() {
				}
			}).setTitleText("删除系统消息").setMessageHtml("点击确认将删除本条系统信息,是否继续？").show();
		}
	}
}
