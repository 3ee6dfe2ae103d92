/*
 * Bot hook that receives Smarty at init, a GameRoom at match start, and reports a version string.
 */
package com.brasavo.smarty.sdk;

/**
 * Interface for bot extensions.
 */
public interface BotExtension2 {

    void onInit(Smarty smarty);
    void onMatchStart(Smarty smarty, GameRoom gameRoom);
    String getVersion();
}
