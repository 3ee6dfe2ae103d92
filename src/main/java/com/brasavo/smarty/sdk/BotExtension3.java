/*
 * The hooks of BotExtension2 plus onDestroy, alongside init, match start and version reporting.
 */
package com.brasavo.smarty.sdk;

/**
 * Interface for bot extensions.
 */
public interface BotExtension3 {

    void onInit(Smarty smarty);
    void onMatchStart(Smarty smarty, GameRoom gameRoom);
    String getVersion();
    void onDestroy();
}
