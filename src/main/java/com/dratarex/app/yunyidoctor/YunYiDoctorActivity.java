package com.dratarex.app.yunyidoctor;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.components.FragmentTab;
import com.dratarex.app.components.TabFragmentController;
import com.dratarex.app.messaging.MessageHelper;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.ChatMessage;
import com.dratarex.app.util.ChatDao;
import com.dratarex.listener.ResultCallback;
import com.dratarex.model.EventMessage;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.CustomTitleView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页：底部三个tab，首页(MainIndexActivity)、患者(MainPatientActivity)、圈子(PeerMessageFragment)。
 * 首页tab(messageTab)的角标是首页报来的待处理咨询和会诊总数；患者和圈子tab的角标是对应会话的未读消息数。
 */
@ContentView(R.layout.activity_yunyidoctor)
@CustomTitleView(0)
public class YunYiDoctorActivity extends BaseActivity implements TabFragmentController.TabChangeListener, ResultCallback {

    /** 当前的主页，其他页面通过它更新角标；主页销毁后为null */
    public static YunYiDoctorActivity instance;

    @ViewInject(R.id.fragment_continer)
    private FrameLayout fragmentContainer;

    /** 首页tab，MainIndexActivity在这里显示待处理的咨询和会诊数 */
    @ViewInject(R.id.tab_main_index)
    public FragmentTab messageTab;

    @ViewInject(R.id.tab_main_patient)
    private FragmentTab patientTab;

    @ViewInject(R.id.tab_main_peer)
    private FragmentTab peerTab;

    private TabFragmentController tabController;

    /** 会话类型：1 同行，2 患者（与MessageRecordAdapter、ChatDao.findSessions的类型一致） */
    private static final int SENDER_TYPE_PEER = 1;
    private static final int SENDER_TYPE_PATIENT = 2;

    /**
     * 收到消息、同步到离线消息数或患者页删除聊天记录后调用：刷新患者和圈子的会话列表及tab的角标。
     */
    public void refreshSessionLists() {
        updateUnreadTabs();
        if (PeerMessageFragment.instance != null) {
            PeerMessageFragment.instance.reloadSessions();
        }
        if (MainPatientActivity.instance != null) {
            MainPatientActivity.instance.reloadSessions();
        }
    }

    @Override
    public ResultCallback getSessionListener() {
        return this;
    }

    @Override
    public void onResult(int eventCode, EventMessage eventMessage) {
        if (eventCode == ChatMessage.EventCode.onReceivedArray) {
            refreshSessionLists();
        } else if (eventCode == ChatMessage.EventCode.onApplyFriend) {
            refreshRequestCounts();
        }
    }

    /** 好友申请存入本地后调用：刷新圈子和患者页的申请数 */
    private void refreshRequestCounts() {
        if (PeerMessageFragment.instance != null) {
            PeerMessageFragment.instance.updateUnreadBadge();
        }
        if (MainPatientActivity.instance != null) {
            MainPatientActivity.instance.refreshRequestCount();
        }
    }

    /**
     * 更新主页未读：患者和圈子tab的角标取自本地会话的未读数，没有登录时不变。
     */
    public void updateUnreadTabs() {
        if (AppContext.getUserSession() == null) {
            return;
        }
        int userId = AppContext.getUserSession().getSysUserId();
        patientTab.setTips(ChatDao.getInstance().sumUnreadCount(userId, SENDER_TYPE_PATIENT));
        peerTab.setTips(ChatDao.getInstance().sumUnreadCount(userId, SENDER_TYPE_PEER));
    }

    @Override
    public void initViews() {
        instance = this;
        fragmentContainer.removeAllViews();
        FragmentTab[] tabs = new FragmentTab[]{messageTab, patientTab, peerTab};
        Class<? extends Fragment>[] fragmentClasses = new Class[]{
                MainIndexActivity.class, MainPatientActivity.class, PeerMessageFragment.class};
        tabController = new TabFragmentController();
        tabController.bind(getSupportFragmentManager(), this)
                .setContainerId(R.id.fragment_continer)
                .setTabs(tabs, fragmentClasses);
        tabController.onTabSelected(0);
        // 离线期间服务器上各发送者的未送达消息数，显示为会话，打开与其的聊天时据此取回（ChatActivity.syncMessages）
        MessageHelper.Callback2 refreshSessions = new MessageHelper.Callback2() {
            @Override
            public void onSeccess() {
                refreshSessionLists();
            }
        };
        MessageHelper.syncNewMessageCounts(SENDER_TYPE_PEER, refreshSessions);
        MessageHelper.syncNewMessageCounts(SENDER_TYPE_PATIENT, refreshSessions);
        // 离线期间的好友申请存为本地申请，刷新圈子和患者页的申请数
        MessageHelper.syncFriendRequests(new MessageHelper.Callback2() {
            @Override
            public void onSeccess() {
                refreshRequestCounts();
            }
        });
        // 离线期间的系统消息存入本地，刷新首页的系统消息图标
        MessageHelper.syncSystemMessages(new MessageHelper.Callback2() {
            @Override
            public void onSeccess() {
                if (MainIndexActivity.instance != null) {
                    MainIndexActivity.instance.refreshUnreadBadge();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUnreadTabs();
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean boforeItemChangedItemEnable(int currentIndex) {
        return true;
    }

    @Override
    public void controlItemEnable(boolean currentTabEnable) {
    }

    @Override
    public void onItemChanged(int lastIndex, int current, String tabText) {
        // 切换tab时顺便刷新未读角标
        updateUnreadTabs();
    }
}
