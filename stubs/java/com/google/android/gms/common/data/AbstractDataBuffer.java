package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' AbstractDataBuffer (the host app is absent here): the
 * entries of a query result, held in a list until released.
 */
public abstract class AbstractDataBuffer<T> implements Iterable<T>, Releasable {
    private final List<T> mItems;

    protected AbstractDataBuffer(List<T> items) {
        mItems = new ArrayList<>(items);
    }

    public T get(int position) {
        return mItems.get(position);
    }

    public int getCount() {
        return mItems.size();
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    @Override
    public void release() {
        mItems.clear();
    }
}
