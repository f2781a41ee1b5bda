package com.utils.core;

/**
 * The game's callback: gets each platform event as a code and a text.
 */
public interface SDKCallbacker {

    void finish(int code, String msg);
}
