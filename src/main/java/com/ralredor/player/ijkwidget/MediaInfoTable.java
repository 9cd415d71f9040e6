/*
 * Adds name/value rows to a TableLayout. Each row is inflated from a layout resource, and its two
 * text views are found once and cached in a holder kept as the row's tag. Later value updates go
 * through that cached holder.
 */
package com.ralredor.player.ijkwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralredor.player.R;

public class MediaInfoTable {
    private Context context;
    /**
     * parent and table hold the same TableLayout.
     */
    public ViewGroup parent;
    public TableLayout table;
    public MediaInfoTable(Context context, TableLayout tableLayout) {
        this.context = context;
        this.parent = tableLayout;
        this.table = tableLayout;
    }

    public View addRow(String name, String value) {
        return inflateRow(R.layout.table_media_info_row2, name, value);
    }

    /**
     * nameResId is a string resource id, resolved through the stored context.
     */
    public View addRowWithLabelRes(int nameResId, String value) {
        return addRow(this.context.getString(nameResId), value);
    }

    public View inflateRow(int resourceId, String name, String value) {
        // The row is inflated against the table to get its layout params but is not attached, so
        // its text is set before addView places it.
        ViewGroup row = (ViewGroup) LayoutInflater.from(this.context).inflate(resourceId, this.table, false);
        setRowText(row, name, value);
        this.table.addView(row);
        return row;
    }

    public RowHolder getRowHolder(View row) {
        // The row's tag must be empty or a holder made here; any other tag object makes this cast
        // fail.
        RowHolder holder = (RowHolder) row.getTag();
        if (holder != null) {
            return holder;
        }
        holder = new RowHolder();
        holder.nameView = (TextView) row.findViewById(R.id.name);
        holder.valueView = (TextView) row.findViewById(R.id.value);
        row.setTag(holder);
        return holder;
    }

    public void setRowText(View row, String name, String value) {
        RowHolder holder = getRowHolder(row);
        holder.setName(name);
        holder.setValue(value);
    }

    public void setRowValue(View row, String value) {
        getRowHolder(row).setValue(value);
    }

    private static class RowHolder {
        public TextView nameView;
        public TextView valueView;

        public void setName(String name) {
            // A row layout without the name or value id is left blank rather than failing.
            if (this.nameView != null) {
                this.nameView.setText(name);
            }
        }

        public void setValue(String value) {
            if (this.valueView != null) {
                this.valueView.setText(value);
            }
        }
    }
}
