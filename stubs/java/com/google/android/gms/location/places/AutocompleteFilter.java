package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' Places AutocompleteFilter (the host app is absent here).
 */
public final class AutocompleteFilter {
    public static final int TYPE_FILTER_CITIES = 5;

    public static final class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
