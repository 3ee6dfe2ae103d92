/*
 * Fetches a user's name, first and last name, email and gender from the Facebook Graph API and
 * delivers them in a FacebookUserInfo. The id is set before the request is made. The other fields
 * are filled only when the response carries no error, and the callback is invoked in both cases,
 * so the caller gets an object even on failure.
 */
package com.brasavo.smarty.sdk;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.brasavo.smarty.sdk.internal.utils.Callback;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookHelper {
  
  // Private members.
  private static final Logger logger = LoggerFactory.getLogger(FacebookHelper.class);
  
  // Public methods.
  
  public void getFacebookInfo(AccessToken accessToken, String facebookId, final Callback<FacebookUserInfo> callback) {
    final FacebookUserInfo facebookUserInfo = new FacebookUserInfo();
    facebookUserInfo.id = facebookId;
    // The Graph path is the Facebook id itself, and the fields parameter limits the response to
    // the five values read below.
    GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, facebookId, null);
    Bundle bundle = new Bundle();
    bundle.putString("fields", "name,first_name,last_name,email,gender");
    graphRequest.setParameters(bundle);
    graphRequest.setCallback(new GraphRequest.Callback() {
      @Override
      public void onCompleted(GraphResponse response) {
        if (response.getError() == null) {
          JSONObject jsonData = response.getJSONObject();
          facebookUserInfo.name = jsonData.optString("name");
          facebookUserInfo.firstName = jsonData.optString("first_name");
          facebookUserInfo.lastName = jsonData.optString("last_name");
          facebookUserInfo.email = jsonData.optString("email");
          String sex = jsonData.optString("gender");
          // Only "male" and "female" set a gender; any other value keeps the default of -1 from
          // FacebookUserInfo.
          if (sex != null) {
            if (sex.equals("male")) {
              facebookUserInfo.gender = UserProfile.VARIABLE_GENDER_MALE;
            } else if (sex.equals("female")) {
              facebookUserInfo.gender = UserProfile.VARIABLE_GENDER_FEMALE;
            }
          }
        }
        callback.onFinish(facebookUserInfo);
      }
    });
    graphRequest.executeAsync();
  } 
}
