package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play services' Places GeoDataApi (the host app is absent here): answers
 * from the city table stubs/cities.csv (name,country,latitude,longitude), read relative to the
 * working directory. A place id is the city's row number in the table.
 */
public final class GeoDataApi {
    private static final String CITY_TABLE = "stubs/cities.csv";
    private static List<City> sCities;

    GeoDataApi() {
    }

    /**
     * Cities whose "name, country" starts with the query come first, then cities whose name
     * contains it, case-insensitive. The bounds only bias the real service, and the table holds
     * cities only, so neither bounds nor filter narrows the answer.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(() -> {
            List<City> cities;
            try {
                cities = cities();
            } catch (IOException e) {
                return new AutocompletePredictionBuffer(failure(e), new ArrayList<>());
            }
            String q = query.toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> prefix = new ArrayList<>();
            List<AutocompletePrediction> inside = new ArrayList<>();
            for (int i = 0; i < cities.size(); i++) {
                City city = cities.get(i);
                String full = (city.name + ", " + city.country).toLowerCase(Locale.ROOT);
                int at = city.name.toLowerCase(Locale.ROOT).indexOf(q);
                if (full.startsWith(q)) {
                    prefix.add(new AutocompletePrediction(String.valueOf(i), city.name,
                            city.country, 0, q.length()));
                } else if (at >= 0) {
                    inside.add(new AutocompletePrediction(String.valueOf(i), city.name,
                            city.country, at, at + q.length()));
                }
            }
            prefix.addAll(inside);
            return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, prefix);
        });
    }

    /**
     * The places for the given ids, in order; the status fails if an id is not in the table.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PendingResult<>(() -> {
            List<City> cities;
            try {
                cities = cities();
            } catch (IOException e) {
                return new PlaceBuffer(failure(e), new ArrayList<>());
            }
            List<Place> places = new ArrayList<>();
            for (String placeId : placeIds) {
                int row;
                try {
                    row = Integer.parseInt(placeId);
                } catch (NumberFormatException e) {
                    row = -1;
                }
                if (row < 0 || row >= cities.size()) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR,
                            "Unknown place id " + placeId), new ArrayList<>());
                }
                City city = cities.get(row);
                places.add(new Place(new LatLng(city.latitude, city.longitude)));
            }
            return new PlaceBuffer(Status.RESULT_SUCCESS, places);
        });
    }

    private static Status failure(IOException e) {
        return new Status(CommonStatusCodes.INTERNAL_ERROR, "City table: " + e);
    }

    /** Reads the table once, on first use. */
    private static synchronized List<City> cities() throws IOException {
        if (sCities == null) {
            List<City> cities = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(CITY_TABLE), StandardCharsets.UTF_8))) {
                reader.readLine(); // header: name,country,latitude,longitude
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] fields = line.split(",");
                    cities.add(new City(fields[0], fields[1], Double.parseDouble(fields[2]),
                            Double.parseDouble(fields[3])));
                }
            }
            sCities = cities;
        }
        return sCities;
    }

    private static final class City {
        final String name;
        final String country;
        final double latitude;
        final double longitude;

        City(String name, String country, double latitude, double longitude) {
            this.name = name;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
