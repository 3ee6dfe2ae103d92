/*
 * Manages a stored account for automatic sign-in, keeping its name, password and a flag in a
 * DataStore under three keys. Saved credentials are reused for login, and when none exist or the
 * server rejects them as unknown or wrong, a new account is registered with a random password.
 * Each server call goes through one of the injected request objects, and each caller listener is
 * wrapped so the stored record is updated before the caller hears of success. The saved password
 * is normally an MD5 hash; after auto-registration the plain generated password is kept with the
 * open flag set and is hashed when read back for login.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.RandomString;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.util.PasswordUtil;

class AutologinWrapper {

  private static final Logger logger
    = LoggerFactory.getLogger(AutologinWrapper.class);

  /**
   * The three keys form one record: saveCredentials writes all three and deleteCredentials removes
   * all three together.
   */
  private static final String KEY_USER_NAME = "Login";
  private static final String KEY_PASSWORD = "Password";
  private static final String KEY_PASSWORD_IS_OPEN = "PasswordIsOpen";

  /**
   * Lower bound checked on user-supplied passwords; the same value is also passed to RandomString
   * for generated ones.
   */
  private static final int PASSWORD_MIN_LENGTH = 6;

  private DataStore dataStore;
  private Smarty smarty;
  private LoginRequest loginRequest;
  private ChangePasswordRequest changePasswordRequest;
  private UserNameChangeRequest userNameChangeRequest;
  private DeleteAccountRequest deleteAccountRequest;
  private RandomString randomString;

  public AutologinWrapper(Smarty smarty,
                          DataStore dataStore,
                          LoginRequest loginRequest,
                          ChangePasswordRequest changePasswordRequest,
                          UserNameChangeRequest userNameChangeRequest,
                          DeleteAccountRequest deleteAccountRequest) {
    this.smarty = smarty;
    this.loginRequest = loginRequest;
    this.changePasswordRequest = changePasswordRequest;
    this.userNameChangeRequest = userNameChangeRequest;
    this.deleteAccountRequest = deleteAccountRequest;
    this.dataStore = dataStore;
    this.randomString = new RandomString(PASSWORD_MIN_LENGTH);
  }

  /**
   * Logs in with stored credentials if both name and password are saved; otherwise, or if the
   * server answers with an unrecognized-name or wrong-password error, it registers a new account,
   * while any other login error goes straight to the caller.
   */
  public void registerIfNeededAndLogin(final String zoneName,
                                       final UserAccountType userAccountType,
                                       final LoginRequest.OnLoginListener onLoginListener) {
    String userName = this.dataStore.getString(KEY_USER_NAME, null);
    String password = this.dataStore.getString(KEY_PASSWORD, null);
    boolean passwordIsOpen = this.dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
    // An open password is the plain generated one, so it is hashed here to match the MD5 form sent
    // at login; a stored hash is sent unchanged.
    if (passwordIsOpen) {
      password = PasswordUtil.MD5Password(password);
    }
    // Both values must be present; a name without a password, or the reverse, falls through to
    // registration, which overwrites the whole record on success.
    boolean userWasLoggedIn
      = ((userName != null) && (password != null));
    if (userWasLoggedIn) {
      this.loginRequest.login(userName,
                              password,
                              zoneName,
                              new LoginRequest.OnLoginListener() {

                                public void onLoginSuccess(String loggedInUserName) {
                                  if (onLoginListener != null) {
                                    onLoginListener.onLoginSuccess(loggedInUserName);
                                  }
                                }

                                public void onLoginFailed(Error error) {
                                  // Only these two error ids lead to re-registration, and the
                                  // stale record is replaced once the new account logs in.
                                  boolean shouldCreateNewAccount
                                    = (error.getId().equals(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED)
                                    || error.getId().equals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER));
                                  if (shouldCreateNewAccount) {
                                    if (logger.isErrorEnabled()) {
                                      logger.error("Failed to login with saved credentials. error: {}", error);
                                    }
                                    logger.info("Registering new account");
                                    registerAndLogin(zoneName, userAccountType, onLoginListener);
                                  }
                                  else if (onLoginListener != null){
                                    onLoginListener.onLoginFailed(error);
                                  }
                                }

                              });
    }
    else {
      registerAndLogin(zoneName, userAccountType, onLoginListener);
    }
  }

  /**
   * Hashes the user-supplied password once, sends the hash, and on success stores that hash with
   * the open flag cleared, so later autologins reuse it without hashing again.
   */
  public void login(final String userName,
                    String password,
                    String zoneName,
                    final LoginRequest.OnLoginListener onLoginListener) {
    final String passwordHashed = PasswordUtil.MD5Password(password);
    this.loginRequest.login(userName,
                            passwordHashed,
                            zoneName,
                            new LoginRequest.OnLoginListener() {

                              public void onLoginSuccess(String userName) {
                                // Stores the name reported by the callback, not the userName
                                // argument.
                                saveCredentials(userName, passwordHashed, false);
                                if (onLoginListener != null) {
                                  onLoginListener.onLoginSuccess(userName);
                                }
                              }

                              public void onLoginFailed(Error error) {
                                if (onLoginListener != null) {
                                  onLoginListener.onLoginFailed(error);
                                }
                              }

                            });
  }
    
  /**
   * Generates a random password, sends only its MD5 hash with the default locale's country code,
   * and on success stores the plain password with the open flag set; no user name is sent, so the
   * stored name comes from the success callback.
   */
  private void registerAndLogin(final String zoneName,
                                final UserAccountType type,
                                final LoginRequest.OnLoginListener onLoginListener) {
    final String password = this.randomString.nextString();
    final String passwordHashed = PasswordUtil.MD5Password(password);
    // Java returns an empty string here when the default locale has no region.
    String country = Locale.getDefault().getCountry();
    this.loginRequest.registerAndLogin(passwordHashed,
                                       country,
                                       zoneName,
                                       type,
                                       new LoginRequest.OnLoginListener() {

                                         public void onLoginSuccess(String userName) {
                                           // The unhashed password is saved, so isPasswordOpen and
                                           // getPassword can expose it, and
                                           // registerIfNeededAndLogin hashes it before each later
                                           // login.
                                           saveCredentials(userName, password, true);
                                           if (onLoginListener != null) {
                                             onLoginListener.onLoginSuccess(userName);
                                           }
                                         }

                                         public void onLoginFailed(Error error) {
                                           if (onLoginListener != null) {
                                             onLoginListener.onLoginFailed(error);
                                           }
                                         }

                                       });
  }

  /**
   * Writes all three keys through one editor and one commit so the name, password and flag are
   * stored together.
   */
  private void saveCredentials(String userName,
                               String passwordMd5,
                               boolean passwordIsOpen) {
    DataStore.Editor editor = this.dataStore.edit();
    editor.putString(KEY_USER_NAME, userName);
    editor.putString(KEY_PASSWORD, passwordMd5);
    editor.putBoolean(KEY_PASSWORD_IS_OPEN, passwordIsOpen);
    editor.commit();
  }

  private void deleteCredentials() {
    DataStore.Editor editor = this.dataStore.edit();
    editor.remove(KEY_USER_NAME);
    editor.remove(KEY_PASSWORD);
    editor.remove(KEY_PASSWORD_IS_OPEN);
    editor.commit();
  }

  /**
   * A new password shorter than PASSWORD_MIN_LENGTH, for example five characters against six, is
   * rejected locally with a value-too-short error and no server call; with a null listener the
   * rejection is silent, and the old password is not length-checked.
   */
  public void changePassword(String oldPassword,
                             String newPassword,
                             final ChangePasswordRequest.OnPasswordChangeListener listener) {
    if (newPassword.length() < PASSWORD_MIN_LENGTH) {
      if (listener != null) {
        Error error
          = Error.createValueTooShortError(PASSWORD_MIN_LENGTH,
                                           "newPassword");
        listener.onPasswordChnageFailed(error);
      }
    }
    else {
      final String oldPasswordHashed = PasswordUtil.MD5Password(oldPassword);
      final String newPasswordHashed = PasswordUtil.MD5Password(newPassword);
      this.changePasswordRequest.changePassword(oldPasswordHashed,
                                                newPasswordHashed,
                                                new ChangePasswordRequest.OnPasswordChangeListener() {
            
                                                  public void onPasswordChangeSuccess() {
                                                    // The stored name is kept; if none is saved, an
                                                    // empty name is written beside the new hash.
                                                    String userName
                                                      = dataStore.getString(KEY_USER_NAME, "");
                                                    // The new hash replaces any open password, so the
                                                    // flag is cleared.
                                                    saveCredentials(userName, newPasswordHashed, false);
                                                    if (listener != null) {
                                                      listener.onPasswordChangeSuccess();
                                                    }
                                                  }
            
                                                  public void onPasswordChnageFailed(Error error) {
                                                    if (listener != null) {
                                                      listener.onPasswordChnageFailed(error);
                                                    }
                                                  }

                                                });
    }
  }

  /**
   * Checks that the current password has at least six characters before hashing it and requesting
   * the rename; the new name is passed through unchecked.
   */
  public void changeUserName(String newUserName,
                             String oldPassword,
                             final UserNameChangeRequest.OnUserNameChangeListener listener) {
    if (oldPassword.length() < PASSWORD_MIN_LENGTH) {
      if (listener != null) {
        Error error
          = Error.createValueTooShortError(PASSWORD_MIN_LENGTH,
                                           "password");
        listener.onUserNameChnageFailed(error);
      }
    }
    else {
      String oldPasswordHashed = PasswordUtil.MD5Password(oldPassword);
      this.userNameChangeRequest.changeUserName(newUserName,
                                                oldPasswordHashed,
                                                new UserNameChangeRequest.OnUserNameChangeListener() {
          
                                                  // Rewrites the record with the name from the
                                                  // callback while keeping the stored password and its
                                                  // open flag unchanged.
                                                  public void onUserNameChangeSuccess(String userName) {
                                                    String passwordHashed
                                                      = dataStore.getString(KEY_PASSWORD, null);
                                                    boolean passwordIsOpen
                                                      = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
                                                    saveCredentials(userName, passwordHashed, passwordIsOpen);
                                                    if (listener != null) {
                                                      listener.onUserNameChangeSuccess(userName);
                                                    }
                                                  }
          
                                                  public void onUserNameChnageFailed(Error error) {
                                                    if (listener != null) {
                                                      listener.onUserNameChnageFailed(error);
                                                    }
                                                  }

                                                });
    }
  }

  /**
   * Autologin and autoreconnect are switched off before the request is sent; on success they stay
   * off, the credentials are removed and the connection is closed, and on failure both are
   * switched back on.
   */
  public void deleteAccount(final DeleteAccountRequest.OnDeleteAccountListener listener) {
    // Prevent reconnect
    this.smarty.setAutologinEnabled(false);
    this.smarty.setAutoreconnectEnabled(false);
    this.deleteAccountRequest.deleteAccount(new DeleteAccountRequest.OnDeleteAccountListener() {
          
                                              public void onDeleteAccountSuccess() {
                                                // Clearing the record first means a later
                                                // registerIfNeededAndLogin finds no saved name and
                                                // registers a new account.
                                                deleteCredentials();
                                                smarty.disconnect();
                                                if (listener != null) {
                                                  listener.onDeleteAccountSuccess();
                                                }
                                              }
          
                                              public void onDeleteAccountFailed(Error error) {
                                                // Both flags are set to true whatever they were
                                                // before deleteAccount was called.
                                                smarty.setAutoreconnectEnabled(true);
                                                smarty.setAutologinEnabled(true);
                                                if (listener != null) {
                                                  listener.onDeleteAccountFailed(error);
                                                }
                                              }

                                            });
  }

  /**
   * True only when a password is saved and flagged open, meaning it is the plain generated
   * password rather than an MD5 hash.
   */
  public boolean isPasswordOpen() {
    boolean hasSavedPassword = this.dataStore.contains(KEY_PASSWORD);
    return (hasSavedPassword
            && this.dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false));
  }

  /**
   * Returns the stored value as is: plain text when isPasswordOpen is true, otherwise an MD5 hash,
   * and null when nothing is saved.
   */
  public String getPassword() {
    return this.dataStore.getString(KEY_PASSWORD, null);
  } 
  
}
