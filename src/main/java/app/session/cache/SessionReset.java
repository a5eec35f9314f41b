/*
 * Static pass-throughs to the DatabaseManager singleton: saveConfig stores the session's message
 * config, reset writes the stopped run state, and clear deletes the stored config. Nothing is held
 * here, and each call goes straight to DatabaseManager.getInstance().
 */
package app.session.cache;

import com.dratarex.model.ImConfig;
import com.dratarex.model.SignalRConfig;
import com.dratarex.notify.DatabaseManager;

/**
 * 消息会话的本地状态（DatabaseManager 中的 ImConfig 与运行状态）：登录时保存，退出或改密码、改手机号时清掉
 */
public class SessionReset {

    /**
     * 登录成功后保存本次会话的消息配置（只保留这一条）
     */
    public static void saveConfig(ImConfig config) {
        DatabaseManager.getInstance().saveHubConfig(config);
    }

    /**
     * 消息连接的运行状态回到停止
     */
    public static void reset() {
        DatabaseManager.getInstance().saveRunState(SignalRConfig.SIGNALR_STOP);
    }

    /**
     * 删除保存的消息配置
     */
    public static void clear() {
        DatabaseManager.getInstance().clearHubConfig();
    }
}
