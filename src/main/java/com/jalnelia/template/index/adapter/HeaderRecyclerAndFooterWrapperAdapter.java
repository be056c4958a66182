package com.jalnelia.template.index.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalnelia.template.index.view.ViewHolder;

/**
 * Wraps an adapter and shows header rows before its rows. Each header has a layout and a data
 * object; subclasses fill it in {@link #onBindHeaderHolder}. Changes the inner adapter announces
 * are passed on, shifted by the number of headers.
 */
public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter mInnerAdapter;
    /** header layout and data by header position */
    private final SparseArray<HeaderItem> mHeaderDatas = new SparseArray<HeaderItem>();

    private static class HeaderItem {
        final int layoutId;
        final Object data;

        HeaderItem(int layoutId, Object data) {
            this.layoutId = layoutId;
            this.data = data;
        }
    }

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderViewCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int headers = getHeaderViewCount();
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
                }
            }
        });
    }

    /**
     * Fills the header row at headerPos, built from layoutId, with its data o.
     */
    protected abstract void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o);

    /**
     * Sets (or replaces) the header at position pos. Headers are kept in position order, so
     * positions 0..n-1 give n header rows.
     */
    public void setHeaderView(int pos, int layoutId, Object data) {
        mHeaderDatas.put(pos, new HeaderItem(layoutId, data));
    }

    public int getHeaderViewCount() {
        return mHeaderDatas.size();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeaderViewCount();
    }

    private boolean isHeaderLayout(int viewType) {
        for (int i = 0; i < mHeaderDatas.size(); i++) {
            if (mHeaderDatas.valueAt(i).layoutId == viewType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Header rows use their layout id as view type, so headers sharing a layout share holders.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return mHeaderDatas.valueAt(position).layoutId;
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderLayout(viewType)) {
            return ViewHolder.createViewHolder(parent.getContext(), parent, viewType);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            HeaderItem item = mHeaderDatas.valueAt(position);
            onBindHeaderHolder((ViewHolder) holder, mHeaderDatas.keyAt(position), item.layoutId, item.data);
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + mInnerAdapter.getItemCount();
    }
}
