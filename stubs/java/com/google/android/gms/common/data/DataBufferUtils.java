package com.google.android.gms.common.data;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' DataBufferUtils (the host app is absent here).
 */
public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /**
     * Copies the entries out of the buffer (they are immutable already), then releases it.
     */
    public static <T> ArrayList<T> freezeAndClose(AbstractDataBuffer<T> buffer) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : buffer) {
            frozen.add(item);
        }
        buffer.release();
        return frozen;
    }
}
