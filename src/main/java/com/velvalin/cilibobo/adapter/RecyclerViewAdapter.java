/*
 * Base adapter for RecyclerView lists. It keeps the caller's list as its data, inflates the row
 * layout that a subclass names for each view type, and forwards row clicks to an optional
 * AdapterView-style listener. clear and addAllItem change that shared list and redraw every row.
 */
package com.velvalin.cilibobo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * RecyclerView 的通用适配器：子类给出行布局并绑定数据，行点击交给 OnItemClickListener（位置为行号）
 */
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    /**
     * Not copied: changes the caller makes to the list show up here, and clear empties the
     * caller's list as well. It must not be null, because getItemCount reads its size.
     */
    private final List mDatas;
    private AdapterView.OnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(Context ctx, List<?> values) {
        mContext = ctx;
        mDatas = values;
    }

    public abstract int onCreateViewLayoutID(int viewType);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(onCreateViewLayoutID(viewType), parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so a row that has moved since it was
                    // bound still reports its current index; the AdapterView argument is always
                    // null.
                    onItemClickListener.onItemClick(null, v, holder.getAdapterPosition(), holder.getItemId());
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List getDatas() {
        return mDatas;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAllItem(List items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
