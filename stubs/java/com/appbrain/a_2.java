/*
 * Stand-in for the AppBrain list adapter wrapper (com.appbrain.a_2), written for this project.
 * It wraps the app's ListAdapter; with no ad inventory it inserts no ad rows, so every row is the
 * wrapped adapter's and a(position) maps a list position to the same wrapped position.
 */
package com.appbrain;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class a_2 implements ListAdapter {

    private final ListAdapter wrapped;

    a_2(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** The wrapped adapter's position for a list position. */
    public int a(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(a(position));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(a(position));
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(a(position));
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return wrapped.getView(a(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(a(position));
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
