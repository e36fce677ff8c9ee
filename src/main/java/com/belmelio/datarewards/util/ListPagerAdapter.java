/*
 * Adds typed item lookup to CustomPagerAdapter by keeping its own reference to the list handed to
 * the superclass; itemAt throws IndexOutOfBoundsException outside that list's range.
 */
package com.belmelio.datarewards.util;

import android.support.v4.app.FragmentManager;

import java.util.List;

import galbeza.framework.ListAdapters.CustomPagerAdapter;

public class ListPagerAdapter<T> extends CustomPagerAdapter {
    List<T> items;

    public ListPagerAdapter(FragmentManager fragmentManager, List items, PagerAdapterInterface pagerAdapterInterface) {
        super(fragmentManager, items, pagerAdapterInterface);
        this.items = items;
    }

    public T itemAt(int position) {
        return items.get(position);
    }
}
