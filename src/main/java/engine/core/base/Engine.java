/*
 * start stores the request type and sets running; stop clears only the running flag.
 */
package engine.core.base;

/**
 * 页面的消息引擎状态：页面可见时以页面的会话类型启动，离开时停止
 */
public class Engine {
    private int requestType;
    private boolean running;

    public void start(int requestType) {
        this.requestType = requestType;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }
}
