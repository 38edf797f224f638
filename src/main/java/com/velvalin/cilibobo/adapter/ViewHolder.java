/*
 * Row holder that caches child views by id, so each findViewById runs once per row; setTextView
 * writes text through that cache.
 */
package com.velvalin.cilibobo.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View get(int viewId) {
        View view = views.get(viewId);
        // Only a non-null cached view skips the search, so an id that is absent from the row is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setTextView(int viewId, String text) {
        ((TextView) get(viewId)).setText(text);
    }
}
