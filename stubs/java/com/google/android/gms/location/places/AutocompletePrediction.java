package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Stand-in for Google Play services' Places AutocompletePrediction (the host app is absent
 * here): one city of the city table; the primary text is its name, the secondary its country.
 * The part that matched the query is styled with the given style (none when it is null).
 */
public final class AutocompletePrediction {
    private final String mPlaceId;
    private final String mName;
    private final String mCountry;
    // Matched range in the full text "name, country".
    private final int mMatchStart;
    private final int mMatchEnd;

    AutocompletePrediction(String placeId, String name, String country, int matchStart, int matchEnd) {
        mPlaceId = placeId;
        mName = name;
        mCountry = country;
        mMatchStart = matchStart;
        mMatchEnd = matchEnd;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(mName + ", " + mCountry, 0, matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(mName, 0, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(mCountry, mName.length() + 2, matchStyle);
    }

    /** text starts at offset in the full text; the match is styled where it overlaps text. */
    private CharSequence styled(String text, int offset, CharacterStyle matchStyle) {
        int start = Math.max(mMatchStart - offset, 0);
        int end = Math.min(mMatchEnd - offset, text.length());
        if (matchStyle == null || start >= end) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(matchStyle), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
