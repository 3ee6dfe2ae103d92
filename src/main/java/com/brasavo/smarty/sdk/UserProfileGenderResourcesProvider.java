/*
 * Turns a profile gender id into its localised label, using a static sparse table that maps the
 * three UserProfile gender constants to string resource ids.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.util.SparseIntArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserProfileGenderResourcesProvider {
    private static final SparseIntArray GENDER_NAME_RES_ID_BY_GENDER_ID = new SparseIntArray();
    private static final Logger logger = LoggerFactory.getLogger(UserProfileGenderResourcesProvider.class);

static {
    GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_MALE, R.string.smarty__user_profile__text_gender_male);
    GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_FEMALE, R.string.smarty__user_profile__text_gender_female);
    GENDER_NAME_RES_ID_BY_GENDER_ID.put(UserProfile.VARIABLE_GENDER_OTHER, R.string.smarty__user_profile__text_gender_other);
}

    private Context context; // is used to resolve string resources
    public UserProfileGenderResourcesProvider(Context context) {
        this.context = context;
    }

    // gender name access
    public String getGenderName(Integer gender) {
        String res = "";

        // indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key,
        // which is not a usable string id. Null or unknown ids log a warning and yield an empty
        // string.
        if ((gender != null) && (GENDER_NAME_RES_ID_BY_GENDER_ID.indexOfKey(gender) >= 0)) {
            int genderResId = GENDER_NAME_RES_ID_BY_GENDER_ID.get(gender);
            res = context.getString(genderResId);
        } else {
            logger.warn("Unknown gender id. genderId: {}", gender);
        }

        return res;
    }

}
