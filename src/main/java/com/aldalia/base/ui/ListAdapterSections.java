/*
 * Lays out a flat list from sections that a subclass describes through section and row counts, row
 * views and titles. Every adapter call (count, view type, enabled state, view, click) turns a list
 * position back into a place by walking the sections in order, so positions stay in step as long
 * as the section data does not change between calls. Header and footer views are plain text views
 * built here, and row views come from the subclass. A click reaches the subclass's onItemClick as
 * section and row, and only for rows.
 */
package com.aldalia.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list adapter in sections: each section is laid out as its header, its rows and its footer;
 * headers and footers only where useSectionHeaders / useSectionFooters are on.
 */
public abstract class ListAdapterSections extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The view type ids are also the first entry of locate's result, and getViewTypeCount needs
     * them to run from 0 to 2.
     */
    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    protected final LayoutInflater inflater;
    public boolean useSectionHeaders = false;
    public boolean useSectionFooters = false;

    public ListAdapterSections(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract int getSectionCount();

    protected abstract int getRowCountForSection(int section);

    /**
     * colorIndex counts the rows across all sections, so row colours alternate through the list.
     */
    protected abstract View getViewForRow(View convertView, int section, int row, int colorIndex);

    protected abstract String getHeaderTitleForSection(int section);

    protected abstract void onItemClick(int section, int row);

    protected String getFooterTitleForSection(int section) {
        return "";
    }

    /**
     * Returns {type, section, row, colorIndex} for a list position.
     */
    private int[] locate(int position) {
        int colorIndex = 0;
        // Example with headers on, footers off and sections of 2 and 3 rows: position 4 skips
        // header 0 (3), passes 2 rows (1, colorIndex 2), skips header 1 (0) and ends as row 0 of
        // section 1 with colorIndex 2.
        for (int section = 0; section < getSectionCount(); section++) {
            if (useSectionHeaders) {
                if (position == 0) return new int[] {TYPE_HEADER, section, -1, -1};
                position--;
            }
            int rows = getRowCountForSection(section);
            if (position < rows) return new int[] {TYPE_ROW, section, position, colorIndex + position};
            position -= rows;
            colorIndex += rows;
            if (useSectionFooters) {
                if (position == 0) return new int[] {TYPE_FOOTER, section, -1, -1};
                position--;
            }
        }
        // Only reached for a position at or past getCount(), and the message shows what was left
        // of it after subtracting, not the position that was asked for.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getCount() {
        // Must count the same items, in the same way, as locate walks them. With both flags on,
        // sections of 2 and 3 rows give 7 + 2 + 2 = 9.
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getRowCountForSection(section);
            if (useSectionHeaders) count++;
            if (useSectionFooters) count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types (row, header, footer), so the list only hands back a recycled view of the
        // same type to getView.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and footers cannot be selected or clicked. Only rows can.
        return locate(position)[0] == TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[0] == TYPE_ROW) {
            return getViewForRow(convertView, place[1], place[2], place[3]);
        }

        // The list gives a header view back only to a header and a footer only to a footer, so the
        // styling set when the view is created stays correct on reuse.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
            // Converts 8 dp to pixels. At density 2 that is 16 px top and bottom and 32 px at the
            // sides.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(2 * padding, padding, 2 * padding, padding);
            if (place[0] == TYPE_HEADER) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setBackgroundColor(Color.LTGRAY);
            } else {
                textView.setTextColor(Color.GRAY);
            }
        }
        // The text is set on every call, because a reused view may still show another section's
        // title.
        textView.setText(place[0] == TYPE_HEADER ? getHeaderTitleForSection(place[1]) : getFooterTitleForSection(place[1]));
        return textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on headers or footers are dropped, so the subclass only ever sees valid section
        // and row numbers.
        int[] place = locate(position);
        if (place[0] == TYPE_ROW) {
            onItemClick(place[1], place[2]);
        }
    }
}
