package com.dratarex.call.model;

/**
 * The kind of a call coming in, which decides CallInActivity's title.
 */
public enum CallType {
    RECEIVE_AUDIO, RECEIVE_VIDEO
}
