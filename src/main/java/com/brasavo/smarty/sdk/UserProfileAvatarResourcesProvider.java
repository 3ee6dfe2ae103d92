/*
 * Maps profile avatar ids to Android drawable resources and representative colors. Two static
 * tables, filled once from UserProfile's avatar id lists, give each known id a resource-name
 * pattern and a color, and unknown ids fall back to the offline avatar's entries.
 * getAvatarResource chooses among a local drawable, the offline drawable, or a remote Facebook
 * picture built from the profile's Facebook id and the current access token, always passing a
 * local drawable id as well. Mask drawables share one name pattern with the size name inserted.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.AccessToken;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserProfileAvatarResourcesProvider {
    private static final String AVATAR_IMAGE_NAME_FORMAT = "smarty_avatar_%s_%s"; // filled with avatar image size name and image suffix
    /**
     * Avatar id to drawable name pattern; its single %s receives the size name.
     */
    private static final Map<String, String> AVATARS_IMAGE_NAME_FORMATS = new HashMap<>();
    private static final Map<String, Integer> AVATARS_DOMINANT_COLORS;
    private static final Logger logger = LoggerFactory.getLogger(UserProfileAvatarResourcesProvider.class);

static {
    // Indexes 0 to 7 pair with the eight player avatars in UserProfile's list order, so that list
    // must keep at least eight entries.
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(0), "smarty_avatar_%s_01");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(1), "smarty_avatar_%s_02");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(2), "smarty_avatar_%s_03");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(3), "smarty_avatar_%s_04");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(4), "smarty_avatar_%s_05");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(5), "smarty_avatar_%s_06");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(6), "smarty_avatar_%s_07");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarsForPlayers().get(7), "smarty_avatar_%s_08");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForAIPlayer(), "smarty_avatar_%s_ai");
    AVATARS_IMAGE_NAME_FORMATS.put(UserProfile.getAvatarForOfflineUsage(), "smarty_avatar_%s_none");

    AVATARS_DOMINANT_COLORS = new HashMap<>();
    // One int color per id, covering the same ten ids as the pattern table, so the offline-avatar
    // lookups below always find an entry.
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(0), 0xFFFAF000);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(1), 0xFFFFA200);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(2), 0xFF4CA531);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(3), 0xFFE42321);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(4), 0xFFD861B2);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(5), 0xFF7D0098);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(6), 0xFF003789);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarsForPlayers().get(7), 0xFF732F05);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForAIPlayer(), 0xFF1EB4F9);
    AVATARS_DOMINANT_COLORS.put(UserProfile.getAvatarForOfflineUsage(), 0xFF5DE0C3);
}

    private Context context; // is used to resolve resource identifiers
    public UserProfileAvatarResourcesProvider(Context context) {
        this.context = context;
    }

    // avatar drawable resource access
    public int getAvatarResId(String avatarId, ResourceSize avatarSize) {
        // Example: for "avatars/default_03.png" and a size named "small", the pattern
        // "smarty_avatar_%s_03" becomes "smarty_avatar_small_03"; an unrecognised id uses the
        // "_none" pattern. getIdentifier returns 0 when the package has no drawable of that name.
        String imageResNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(avatarId);
        if (imageResNameFormat == null) {
            // whenever we do not have drawable ready for this avatar identifier, get the fallback image
            imageResNameFormat = AVATARS_IMAGE_NAME_FORMATS.get(UserProfile.getAvatarForOfflineUsage());
        }
        // Locale.US keeps the formatted resource name independent of the device locale.
        String imageResName = String.format(Locale.US, imageResNameFormat, avatarSize.getName());

        return context.getResources().getIdentifier(imageResName, "drawable", context.getPackageName());
    }

    public Resource getAvatarResource(UserProfile userProfile, ResourceSize avatarSize) {
        // get avatar id
        String avatarId = userProfile.getAvatar();
        // A profile without an avatar value gets the offline drawable.
        if (avatarId == null) {
            return Resource.localResource(avatarSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), avatarSize));
        }

        if (avatarId.equals("fb://")) {
            // will try to obtain a facebook avatar
            String facebookId = userProfile.getFacebookId();
            if (facebookId == null) {
                logger.warn("Failed to get facebook avatar url, because facebook account is not connected. Falling back to offline avatar. userProfile: {}", userProfile);
                return Resource.localResource(avatarSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), avatarSize));
            }
            if (AccessToken.getCurrentAccessToken() == null) { // no facebook access token available
                logger.warn("Failed to get facebook avatar url, because facebook access token is nil. Falling back to offline avatar. userProfile: {}", userProfile);
                return Resource.localResource(avatarSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), avatarSize));
            }

            // we will load the avatar with the following path:  https://graph.facebook.com/{apiVersion}/{facebookId}/picture?access_token={accessToken}&width={0}&height={1}

            String avatarUrl = "https://graph.facebook.com/" + FacebookUtils.API_VERSION + "/" + facebookId + "/picture?access_token=" + AccessToken.getCurrentAccessToken().getToken() +
                    "&width=" + avatarSize.getWidthInPx() + "&height=" + avatarSize.getHeightInPx();
            // The remote resource carries the offline drawable id alongside the URL.
            return Resource.remoteResource(avatarSize, avatarUrl, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), avatarSize));

        } else {
            // general avatar
            return Resource.localResource(avatarSize, getAvatarResId(avatarId, avatarSize));
        }
    }

    public Resource getAvatarForOfflineUsageResource(ResourceSize avatarSize) {
        return Resource.localResource(avatarSize, getAvatarResId(UserProfile.getAvatarForOfflineUsage(), avatarSize));
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize avatarSize) {
        return Resource.localResource(avatarSize, getAvatarResId(UserProfile.getAvatarForAIPlayer(), avatarSize));
    }

    /**
     * Unknown ids resolve to the offline drawable through getAvatarResId.
     */
    public Resource getLocalAvatarResource(String avatarId, ResourceSize avatarSize) {
        return Resource.localResource(avatarSize, getAvatarResId(avatarId, avatarSize));
    }

    // avatar dominant color access

    public int getAvatarDominantColor(UserProfile userProfile) {
        // A null avatar misses the color table and so also takes the fallback color.
        String avatarId = userProfile.getAvatar();
        return getAvatarDominantColorInternal(avatarId);
    }
    private int getAvatarDominantColorInternal(String avatarId) {
        Integer dominantAvatarColor = AVATARS_DOMINANT_COLORS.get(avatarId);
        if (dominantAvatarColor == null) {
            logger.warn("Unknown avatar name. Using fallback avatar color. avatar: {}", avatarId);
            dominantAvatarColor = AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
        }

        return dominantAvatarColor;
    }

    public int getAvatarForOfflineUsageDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForOfflineUsage());
    }

    public int getAvatarForAIPlayerDominantColor() {
        return AVATARS_DOMINANT_COLORS.get(UserProfile.getAvatarForAIPlayer());
    }

    /**
     * Collects the eight player avatar colors, shuffles them and returns the first count; count
     * must lie between 0 and the player list size, since subList throws otherwise. The result is a
     * view of the shuffled list, and its colors are distinct only while the table holds distinct
     * values for the player ids.
     */
    public List<Integer> getNUniqueAvatarDominantColors(int count) {
        List<Integer> res = new ArrayList<>();
        for (String avatarId : UserProfile.getAvatarsForPlayers()) {
            res.add(getAvatarDominantColorInternal(avatarId));
        }

        Collections.shuffle(res);
        return res.subList(0, count);
    }

    // avatar mask drawable resource access
    public int getAvatarMaskResId(ResourceSize avatarSize) {
        // Example: for a size named "small" the name becomes "smarty_avatar_small_mask".
        String maskImageName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, avatarSize.getName(), "mask");
        return context.getResources().getIdentifier(maskImageName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarMaskDrawable(ResourceSize avatarSize) {
        return AndroidUtils.getDrawable(context, getAvatarMaskResId(avatarSize), context.getTheme());
    }

    // avatar alpha mask drawable resource access
    public int getAvatarAlphaMaskResId(ResourceSize avatarSize) {
        // Same scheme as the mask, with the "mask_alpha" suffix.
        String alphaMaskImageName = String.format(Locale.US, AVATAR_IMAGE_NAME_FORMAT, avatarSize.getName(), "mask_alpha");
        return context.getResources().getIdentifier(alphaMaskImageName, "drawable", context.getPackageName());
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize avatarSize) {
        return AndroidUtils.getDrawable(context, getAvatarAlphaMaskResId(avatarSize), context.getTheme());
    }
}
