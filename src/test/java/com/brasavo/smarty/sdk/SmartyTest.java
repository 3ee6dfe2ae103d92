/*
 * Drives the game's start path through SmartyUnityProvider.initialize against the test server and
 * records each connection and authentication event. The first start registers and logs in player1
 * with keep-alive on. After the server drops every connection, the client reconnects and logs in
 * again as the same player, with keep-alive still on.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SmartyTest extends SmartyTestCase {

    @Test
    public void connectsRegistersLogsInKeepsAliveAndReconnects() {
        List<String> heard = new ArrayList<>();
        SmartyUnityProvider.initialize("127.0.0.1", server.getPort(), "canasta", 1, "canasta_not");
        Smarty smarty = SmartyUnityProvider.getInstance().getSmarty();
        smarty.addConnectionListener(new ConnectionListener() {
            @Override public void onConnection(Smarty s) { heard.add("connection"); }
            @Override public void onConnectionFailed(Smarty s) { heard.add("connectionFailed"); }
            @Override public void onConnectionLost(Smarty s) { heard.add("connectionLost"); }
        });
        smarty.addAuthenticationListener(new AuthenticationListener() {
            @Override public void onLogin(Smarty s) { heard.add("login " + s.getMySelf().getName()); }
            @Override public void onLoginError(Smarty s, Error error) { heard.add("loginError"); }
            @Override public void onLogout(Smarty s) { heard.add("logout"); }
        });

        waitUntil("registered and logged in", smarty::isAuthenticated);
        assertEquals("player1", smarty.getMySelf().getName());
        assertTrue(smarty.isKeepAliveEnabled());

        // No logout or connectionFailed is expected, only connectionLost followed by a new
        // connection and login.
        server.dropConnections();
        // Five events: the two from the first login, then the loss and the two from the new
        // session.
        waitUntil("logged in again", () -> heard.size() == 5 && smarty.isAuthenticated());
        assertEquals(List.of("connection", "login player1", "connectionLost", "connection", "login player1"), heard);
        assertTrue(smarty.isKeepAliveEnabled());
    }
}
