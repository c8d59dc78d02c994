package com.zalrazo.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Line between the rows of a vertical list, drawn with the theme's list divider.
 */
public final class Divider {

    private Divider() {
    }

    public static RecyclerView.ItemDecoration createDivider(Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }
}
