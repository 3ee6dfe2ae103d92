/*
 * Package-private front for account operations. registerIfNeededAndLogin, login, changeUserName,
 * changePassword, deleteAccount and the password queries are all forwarded to one
 * AutologinWrapper. That wrapper is built with the Smarty, the DataStore and the request objects
 * it needs. logout alone goes to a separate LogoutRequest. Results are reported through the
 * listener each method takes.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;

class UserAccountManager {

    public UserAccountManager(Smarty smarty, DataStore storage) {
        // The login, password-change, name-change and delete requests all share the same smarty
        // instance. Only AutologinWrapper is handed the DataStore.
        autologinWrapper = new AutologinWrapper(
                smarty,
                storage,
                new LoginRequest(smarty),
                new ChangePasswordRequest(smarty),
                new UserNameChangeRequest(smarty),
                new DeleteAccountRequest(smarty));
        logoutRequest = new LogoutRequest(smarty);
    }


    public void registerIfNeededAndLogin(String zoneName, UserAccountType userAccountType, final LoginRequest.OnLoginListener listener) {
        autologinWrapper.registerIfNeededAndLogin(zoneName, userAccountType, listener);
    }

    public void login(String userName, String password, String zoneName, final LoginRequest.OnLoginListener listener) {
        autologinWrapper.login(userName, password, zoneName, listener);
    }

    public void changeUserName(String newUserName, String password, UserNameChangeRequest.OnUserNameChangeListener listener) {
        autologinWrapper.changeUserName(newUserName, password, listener);
    }

    public void changePassword(String currentPassword, String newPassword, final ChangePasswordRequest.OnPasswordChangeListener listener) {
        autologinWrapper.changePassword(currentPassword, newPassword, listener);
    }

    public void logout(LogoutRequest.OnLogoutListener listener) {
        // Logout skips the AutologinWrapper and goes straight to its own request.
        logoutRequest.logout(listener);
    }

    public void deleteAccount(final DeleteAccountRequest.OnDeleteAccountListener listener) {
        autologinWrapper.deleteAccount(listener);
    }

    public boolean isPasswordOpen() {
        // The answer comes entirely from AutologinWrapper.
        return autologinWrapper.isPasswordOpen();
    }

    public String getPassword() {
        return autologinWrapper.getPassword();
    }

    //==================================================================================================================
    // Private
    private AutologinWrapper autologinWrapper;
    /**
     * Created once in the constructor and reused for every logout.
     */
    private LogoutRequest logoutRequest;

}
