/*
 * Bundles four resource lookups, for avatars, gender, countries and buddy states, behind one
 * object built from a single Context. Each method passes its arguments unchanged to one of the
 * four providers created in the constructor and returns that provider's result. The public methods
 * form the outward-facing surface. The package-private ones, covering local avatars, the country
 * list and index mapping, and buddy states, can be reached only from this package.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public class ResourcesProvider {

    /**
     * The four providers are created once in the constructor and never replaced, so every call for
     * the lifetime of this object goes to the same instances.
     */
    private UserProfileAvatarResourcesProvider avatarResourcesProvider;
    private UserProfileGenderResourcesProvider genderResourcesProvider;
    private UserProfileCountryResourcesProvider countryResourcesProvider;
    private BuddyResourcesProvider buddyResourcesProvider;

    /**
     * All four providers receive the same Context, and the constructor does nothing else, so the
     * cost of building them is paid here, once.
     */
    public ResourcesProvider(Context context) {
        avatarResourcesProvider = new UserProfileAvatarResourcesProvider(context);
        genderResourcesProvider = new UserProfileGenderResourcesProvider(context);
        countryResourcesProvider = new UserProfileCountryResourcesProvider(context);
        buddyResourcesProvider = new BuddyResourcesProvider(context);
    }

    public Resource getAvatarResource(UserProfile profile, ResourceSize size) {
        return avatarResourcesProvider.getAvatarResource(profile, size);
    }

    /**
     * Unlike getAvatarResource, the offline and AI-player variants take only a size and no
     * profile.
     */
    public Resource getAvatarForOfflineUsageResource(ResourceSize size) {
        return avatarResourcesProvider.getAvatarForOfflineUsageResource(size);
    }

    public Resource getAvatarForAIPlayerResource(ResourceSize size) {
        return avatarResourcesProvider.getAvatarForAIPlayerResource(size);
    }

    Resource getLocalAvatarResource(String localResName, ResourceSize size) {
        return avatarResourcesProvider.getLocalAvatarResource(localResName, size);
    }

    /**
     * Colour lookups return a packed int rather than a Resource; they mirror the three avatar
     * Resource getters above.
     */
    public int getAvatarDominantColor(UserProfile profile) {
        return avatarResourcesProvider.getAvatarDominantColor(profile);
    }

    public int getAvatarForOfflineUsageDominantColor() {
        return avatarResourcesProvider.getAvatarForOfflineUsageDominantColor();
    }

    public int getAvatarForAIPlayerDominantColor() {
        return avatarResourcesProvider.getAvatarForAIPlayerDominantColor();
    }

    /**
     * numberOfColors is passed straight through, and this class adds no check on its range.
     */
    public List<Integer> getNUniqueAvatarDominantColors(int numberOfColors) {
        return avatarResourcesProvider.getNUniqueAvatarDominantColors(numberOfColors);
    }

    /**
     * Mask lookups come in pairs: a resource id for callers that load it themselves, and a
     * Drawable for callers that want it ready. Both are keyed only by size.
     */
    public int getAvatarMaskResId(ResourceSize size) {
        return avatarResourcesProvider.getAvatarMaskResId(size);
    }

    public Drawable getAvatarMaskDrawable(ResourceSize size) {
        return avatarResourcesProvider.getAvatarMaskDrawable(size);
    }

    public int getAvatarAlphaMaskResId(ResourceSize size) {
        return avatarResourcesProvider.getAvatarAlphaMaskResId(size);
    }

    public Drawable getAvatarAlphaMaskDrawable(ResourceSize size) {
        return avatarResourcesProvider.getAvatarAlphaMaskDrawable(size);
    }

    public String getGenderName(Integer gender) {
        return genderResourcesProvider.getGenderName(gender);
    }

    /**
     * Country data is exposed in two forms, by index into the name list and by country code, and
     * the two methods below map between them.
     */
    List<String> getCountriesNames() {
        return countryResourcesProvider.getCountriesNames();
    }

    Integer getCountryIdxByCountryCode(String countryCode) {
        return countryResourcesProvider.getCountryIdxByCountryCode(countryCode);
    }

    String getCountryCodeByIdx(Integer idx) {
        return countryResourcesProvider.getCountryCodeByIdx(idx);
    }

    public String getCountryName(String countryCode) {
        return countryResourcesProvider.getCountryName(countryCode);
    }

    /**
     * Buddy-state lookups depend on both the online flag and the UserState, and the id and
     * Drawable variants also depend on size. The mask lookups further down depend only on size.
     */
    String getBuddyStateName(boolean isOnline, UserState userState) {
        return buddyResourcesProvider.getStateName(isOnline, userState);
    }

    int getBuddyStateResId(boolean isOnline, UserState userState, ResourceSize size) {
        return buddyResourcesProvider.getStateResId(isOnline, userState, size);
    }

    Drawable getBuddyStateDrawable(boolean isOnline, UserState userState, ResourceSize size) {
        return buddyResourcesProvider.getStateDrawable(isOnline, userState, size);
    }

    int getBuddyStateAvatarMaskResId(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarMaskResId(size);
    }

    Drawable getBuddyStateAvatarMaskDrawable(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarMaskDrawable(size);
    }

    int getBuddyStateAvatarAlphaMaskResId(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarAlphaMaskResId(size);
    }

    Drawable getBuddyStateAvatarAlphaMaskDrawable(ResourceSize size) {
        return buddyResourcesProvider.getStateAvatarAlphaMaskDrawable(size);
    }
}
