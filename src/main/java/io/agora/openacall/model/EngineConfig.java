package io.agora.openacall.model;

/**
 * The state of the engine's call: this side's uid (0 until the engine gives one) and the channel
 * it is in (null when in none).
 */
public class EngineConfig {
    public int mUid;
    public String mChannel;

    public void reset() {
        mChannel = null;
    }
}
