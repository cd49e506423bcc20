package com.uzmap.pkg.uzmodules.fourStageLinkage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the wheel adapters whose items are text: each row is the item layout, with the item's
 * text in the layout's TextView.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;

    /** The row layout and the id of its TextView */
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /**
     * The row for the item at index. convertView, a row made before, is filled again when given;
     * otherwise the item layout is inflated.
     */
    public View getItem(int index, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, itemResourceId, null);
        }
        getTextView(convertView).setText(getItemText(index));
        return convertView;
    }

    /** The row's TextView, which shows the text and takes the wheel's style. */
    public TextView getTextView(View row) {
        return (TextView) row.findViewById(itemTextResourceId);
    }
}
