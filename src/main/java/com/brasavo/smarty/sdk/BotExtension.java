package com.brasavo.smarty.sdk;

/**
 * Interface for bot extensions.
 */
@Deprecated
public interface BotExtension {

    void onMatchStart(Smarty smarty, GameRoom gameRoom);
}
