/*
 * Starts MatchMakingActivity for a result and passes the outcome on to the Unity side. The static
 * intent builders store their arguments under MatchMakingActivity's own action and extra names.
 * onCreate reads them back and rebuilds the matching MatchMakingActivity intent, using a request
 * code that marks create versus join. When that activity returns RESULT_OK, the game room id is
 * sent to Unity; for either of the two codes the proxy then closes itself.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchMakingActivityProxy extends AppCompatActivity {

    /**
     * Codes attached to the forwarded request; onActivityResult reacts only to these two.
     */
    public static final int     REQUEST_CODE_CREATE_AND_JOIN_LOBBY  = 100;
    public static final int     REQUEST_CODE_JOIN_LOBBY             = 101;

    private static final Logger logger                              = LoggerFactory.getLogger(MatchMakingActivityProxy.class);

    // Creating an Intent

    public static Intent intentForCreateAndJoinLobbyAction(@NonNull Context context, @NonNull GameSettings gameSettings, @Nullable List<Integer> inviteesIds) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_CREATE);
        intent.putExtra(MatchMakingActivity.EXTRA_GAME_SETTINGS, gameSettings);
        if (inviteesIds != null)
            intent.putIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS, new ArrayList<>(inviteesIds));
        return intent;
    }

    public static Intent intentForJoinLobbyAction(@NonNull Context context, int lobbyRoomId, String lobbyRoomPassword) {
        Intent intent = new Intent(context, MatchMakingActivityProxy.class);
        intent.setAction(MatchMakingActivity.ACTION_JOIN);
        intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
        intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);
        return intent;
    }

    // Overridden Activity callbacks

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a configuration change or process death: the MatchMakingActivity started
        // before is still running, and its result comes to this instance.
        if (savedInstanceState != null)
            return;

        // extract the parameters, and then forward them to MatchMakingActivity
        Intent intent = getIntent();
        String action = intent.getAction();
        int requestCode;
        Intent proxyIntent;
        // The action decides both the request code and which MatchMakingActivity intent is built
        // from the stored extras.
        if (action.equals(MatchMakingActivity.ACTION_CREATE)) {
            requestCode = REQUEST_CODE_CREATE_AND_JOIN_LOBBY;
            proxyIntent = MatchMakingActivity.intentForCreateAndJoinLobbyAction(
                    this,
                    (GameSettings) intent.getSerializableExtra(MatchMakingActivity.EXTRA_GAME_SETTINGS),
                    intent.getIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS));
        }
        else
        if (action.equals(MatchMakingActivity.ACTION_JOIN)) {
            requestCode = REQUEST_CODE_JOIN_LOBBY;
            proxyIntent = MatchMakingActivity.intentForJoinLobbyAction(
                    this,
                    intent.getIntExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, -1),
                    intent.getStringExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD));
        }
        else {
            // An unknown action leaves proxyIntent null, which sends flow to the error-and-finish
            // branch below.
            requestCode = -1;
            proxyIntent = null;
        }

        // start
        if (proxyIntent != null)
            startActivityForResult(proxyIntent, requestCode);
        else {
            logger.error("Unknown action: {}", action);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult. requestCode: {}, resultCode: {}, data: {}", requestCode, resultCode, data);
        // Results with other request codes are ignored and leave the proxy open.
        if ((requestCode == REQUEST_CODE_CREATE_AND_JOIN_LOBBY) || (requestCode == REQUEST_CODE_JOIN_LOBBY)) {
            if (resultCode == Activity.RESULT_OK) {
                // Passing 'gameRoomId' to Unity
                int gameRoomId = data.getIntExtra(MatchMakingActivity.RESULT_OK_PARAM_GAME_ROOM_ID, -1);
                logger.debug("Game started. gameRoomId: {}", gameRoomId);
                // Unity receives the id as text, sent to the "SmartySDKUnityPlugin" object's
                // "GameStarted" handler.
                UnityUtils.sendMessage("SmartySDKUnityPlugin", "GameStarted", Integer.toString(gameRoomId));
            }
            // Runs for any result code of the two requests, so a cancelled match making also
            // closes the proxy, just without the Unity message.
            finish();
        }
    }

}
