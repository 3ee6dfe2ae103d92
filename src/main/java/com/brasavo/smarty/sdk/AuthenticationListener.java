/*
 * Callbacks for a login, a login failure with its Error, and a logout.
 */
package com.brasavo.smarty.sdk;

public interface AuthenticationListener {

    void onLogin(Smarty smarty);

    void onLoginError(Smarty smarty, Error error);

    void onLogout(Smarty smarty);

}
