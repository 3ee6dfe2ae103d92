/*
 * Converts between country codes, display names and list positions for the user profile. A static
 * list, built once at class load from Locale's ISO countries minus "ZZ", is sorted by display name
 * with a primary-strength collator for the default locale, and every index used here is a position
 * in that sorted list. Lookups scan the list linearly and return null for null input.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserProfileCountryResourcesProvider {
    private static List<Locale> countriesLocales;
    private static final Logger logger = LoggerFactory.getLogger(UserProfileCountryResourcesProvider.class);

static {
    String[] countryCodes = Locale.getISOCountries();
    List<Locale> locales = new ArrayList<>();

    for (String countryCode : countryCodes) {
        if(!countryCode.equals("ZZ")) {
            locales.add(new Locale("", countryCode));
        }
    }

    // Primary strength ignores case and accent differences, so names sort by their base letters
    // alone.
    final Collator coll = Collator.getInstance(Locale.getDefault());
    coll.setStrength(Collator.PRIMARY);

    Collections.sort(locales, new Comparator<Locale>() {
        @Override
        public int compare(final Locale first, final Locale second) {
            return coll.compare(first.getDisplayCountry(), second.getDisplayCountry());
        }
    });

    countriesLocales = locales;
}

    private Context context; // is used to resolve string resources
    public UserProfileCountryResourcesProvider(Context context) {
        this.context = context;
    }

    // country name access and conversion
    List<String> getCountriesNames() {
        List<String> res = new ArrayList<>();

        for (Locale countryLocale : countriesLocales) {
            res.add(countryLocale.getDisplayCountry());
        }
        return res;
    }
    /**
     * Linear scan of the sorted list; an unknown code logs a warning and returns null. Because the
     * order depends on the default locale at class load, the same code can get a different index
     * under another default locale.
     */
    Integer getCountryIdxByCountryCode(String countryCode) {
        if (countryCode == null)
            return null;

        Integer result = null;

        for (int i = 0; i < countriesLocales.size(); i++) {
            if (countryCode.equals(countriesLocales.get(i).getCountry())) {
                result = i;
                break;
            }
        }

        if(result == null) {
            logger.warn("Unknown country code. countryCode: {}", countryCode);
        }

        return result;
    }
    String getCountryCodeByIdx(Integer countryIdx) {
        if (countryIdx == null) {
            return null;
        }

        String result = null;

        // Out-of-range indexes log a warning and return null instead of throwing.
        if ((countryIdx < 0) || (countryIdx >= countriesLocales.size())) {
            logger.warn("Invalid country idx. countryIdx: {}", countryIdx);
        } else {
            result = countriesLocales.get(countryIdx).getCountry();
        }

        return result;
    }
    String getCountryNameByCountryCode(String countryCode) {
        if (countryCode == null)
            return null;

        Integer countryIdx = getCountryIdxByCountryCode(countryCode);
        if (countryIdx == null) {
            // Unknown codes are shown through a formatted string resource that includes the raw
            // code.
            return context.getString(R.string.smarty__user_profile__text_country_unknown, countryCode);
        } else {
            return countriesLocales.get(countryIdx).getDisplayCountry();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public String getCountryName(String countryCode) {
        return getCountryNameByCountryCode(countryCode);
    }

}
