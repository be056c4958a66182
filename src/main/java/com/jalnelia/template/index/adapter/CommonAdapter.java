package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelia.template.index.view.OnItemClickListener;
import com.jalnelia.template.index.view.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter that inflates one layout per row and leaves the binding to
 * {@link #convert(ViewHolder, Object)}. A null list shows no rows.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    private OnItemClickListener<T> mOnItemClickListener;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    /**
     * Fills one row.
     */
    protected abstract void convert(ViewHolder holder, T t);

    /**
     * Replaces the rows and redraws. The list is kept, not copied.
     */
    public CommonAdapter<T> setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * Row clicks report the row's data and its position in this adapter.
     */
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final T item = mDatas.get(position);
        convert(holder, item);
        if (mOnItemClickListener != null) {
            // The position is the one bound here, so it stays an index into this adapter's data
            // also when a wrapper adapter puts header rows before it.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick((ViewGroup) v.getParent(), v, item, position);
                }
            });
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemClickListener.onItemLongClick((ViewGroup) v.getParent(), v, item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
