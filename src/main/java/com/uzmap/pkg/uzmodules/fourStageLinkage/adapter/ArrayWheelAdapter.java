package com.uzmap.pkg.uzmodules.fourStageLinkage.adapter;

import android.content.Context;

/**
 * Adapter class for Array wheel.
 *
 * @param <T>
 *            the type of array items
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    /**
     * The items
     */
    private T items[];

    /**
     * Constructor
     *
     * @param context
     *            the current context
     * @param items
     *            the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }

    /**
     * Swaps in the given array itself, with no copy, so later changes to it show through.
     */
    public void setDatas(T[] items) {
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                // strip the "__tag" suffix used to keep duplicate names unique
                return item.toString().replaceAll("__tag(\\d){0,}", "");
            }
            // Non-text items are shown through toString and keep any "__tag" suffix.
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
