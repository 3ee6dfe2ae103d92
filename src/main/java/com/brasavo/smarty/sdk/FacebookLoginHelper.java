/*
 * Links the signed-in Smarty user's profile to a Facebook account and unlinks it again. The
 * constructor registers a single Facebook login callback, which receives results only once the
 * host activity forwards them through onActivityResult. connect compares the Facebook id stored in
 * the profile with the current access token. It logs out a token that doesn't match and starts a
 * login unless the two already match. A successful login first writes the Facebook id to the
 * profile. Only if that write succeeds are the user's details fetched and copied into the profile;
 * a failed write logs out of Facebook and shows an error dialog instead.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookLoginHelper {
  
  // Public methods.
  public FacebookLoginHelper(Smarty smarty, Activity activity, DialogPresenter dialogPresenter) {
    this.smarty = smarty;
    this.activity = activity;
    this.dialogPresenter = dialogPresenter;
		resourcesProvider = new ResourcesProvider(activity);
		errorPrinter = new ErrorPrinter(activity);
    fbCallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(fbCallbackManager, createFacebookCallback());
  }
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returns true when the Facebook callback manager handled this activity result.
    return fbCallbackManager.onActivityResult(requestCode, resultCode, data);
  }
  /**
   * True only when a token exists and its user id equals the id stored in the profile. getMySelf()
   * is dereferenced here, so a Smarty user must be logged in.
   */
  public boolean connectedToFacebookAccount() {
    String smartyFacebookId = smarty.getMySelf().getProfile().getFacebookId();
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    return smartyFacebookId != null && accessToken != null && accessToken.getUserId().equals(smartyFacebookId);
  }
  public void connect() {
    String smartyFacebookId = smarty.getMySelf().getProfile().getFacebookId();
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // Outcomes: a stored id that matches the token skips the login. A stored id with another
    // user's token, or a token with no stored id, causes a logout followed by a login. No token at
    // all leads straight to a login.
    boolean shallLogout = false;
    boolean shallLogin = true;
    if (smartyFacebookId != null) {
      if (accessToken != null) {
        if (accessToken.getUserId().equals(smartyFacebookId)) {
          shallLogin = false;
        } else {
          logger.warn("Invalid Facebook access token. smartyFacebookId: {}, currentFacebookId: {}",
              smartyFacebookId, accessToken.getUserId());
          shallLogout = true;
        }
      }
    } else {
      if (accessToken != null) {
        logger.warn("Active Facebook access token exists despite no facebook account is connected to Smarty account. currentFacebookId: {}",
            accessToken.getUserId());
        shallLogout = true;
      }
    }
    if (shallLogout) {
      LoginManager.getInstance().logOut();
    }
    if (shallLogin) {
      LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
    }
  }
  /**
   * Logs out of Facebook and clears only the avatar and Facebook id; the display name, gender and
   * email keep their values.
   */
  public void disconnect() {
    LoginManager.getInstance().logOut();
    UserProfile profile = smarty.getMySelf().getProfile();  
    profile.setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, null);
    profile.setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, null);
  }
  
  // Private members.
  private static final List<String> PERMISSIONS = Arrays.asList("email");
  private static final Logger logger = LoggerFactory.getLogger(FacebookLoginHelper.class);
  private Smarty smarty;
  private Activity activity;
  private DialogPresenter dialogPresenter;
	private ResourcesProvider resourcesProvider;
  private ErrorPrinter errorPrinter;
  private CallbackManager fbCallbackManager;
  
  private FacebookCallback<LoginResult> createFacebookCallback() {
    return new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        final UserProfile profile = smarty.getMySelf().getProfile();
        // The Facebook id is saved before anything else, so if the server rejects it the flow
        // stops before any other profile field changes.
        profile.setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, loginResult.getAccessToken().getUserId()).setOnFinishListener(new PendingResult.OnFinishListener<String>() {
          @Override
          public void onFinish(String value, Error error) {
            if (error == null) {
              new FacebookHelper().getFacebookInfo(loginResult.getAccessToken(), loginResult.getAccessToken().getUserId(), new Callback<FacebookUserInfo>() {
                @Override
                public void onFinish(FacebookUserInfo info) {
                  String name = getAbbreviatedName(info);
                  profile.setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, name).setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                    @Override
                    public void onFinish(String value, Error error) {
                      // If the server rejects the name as too long, it reports the limit in the
                      // "max" param, and the name is written again cut to that length. For
                      // example, max 10 turns "Alexandria K." into "Alexandria".
                      if (error != null && error.getId().equals(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH)) {
                        logger.warn("Facebook name too long. Trying to shorten...");
                        int maxLength = error.getIntParam("max");
                        profile.setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, name.substring(0, maxLength));
                      }
                    }
                  });
                  // The avatar, gender and email writes start right after the display-name write,
                  // without waiting for its result.
                  profile.setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, "fb://");
                  // A value of -1 means the Graph response had no recognised gender, so the
                  // profile's gender is left as it is.
                  if (info.gender != -1) {
                    profile.setIntVariable(UserProfile.VARIABLE_NAME_GENDER, info.gender);
                  }
                  if (info.email != null) {
                    profile.setStringVariable(UserProfile.VARIABLE_NAME_EMAIL, info.email);
                  }
                }
              });
            } else {
              // Logging out here keeps the Facebook session from staying active for an id the
              // profile did not accept, before the error dialog is shown.
              LoginManager.getInstance().logOut();
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
              alertDialogBuilder.setTitle(activity.getString(R.string.smarty__common__dialog__title_error));
              alertDialogBuilder.setMessage(errorPrinter.print(error));
              alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
              dialogPresenter.show(alertDialogBuilder.create());
            }
          }
        });
      }
      @Override
      public void onCancel() {      
      }
      @Override
      public void onError(FacebookException error) {
        logger.error("FacebookException", error);
      }
    };
  }  
  
  /**
   * Prefers the first name plus the last-name initial, so "Anna" and "Berg" give "Anna B.". If
   * either part is null or empty, it falls back to the full name.
   */
  private String getAbbreviatedName(FacebookUserInfo info) {
    if (info.firstName != null && info.firstName.length() > 0 &&
        info.lastName != null && info.lastName.length() > 0) {
      String lastNameInitial = String.format(Locale.US, "%s.", info.lastName.substring(0, 1));
      return String.format(Locale.US, "%s %s", info.firstName, lastNameInitial);
    } else {
      return info.name;
    }
  }
}
