package com.jalnelia.template.view;

/**
 * 下拉刷新监听事件
 *
 */
public interface KJRefreshListener {
    /**
     * 上拉加载
     */
    void onLoadMore();

    /**
     * 下拉刷新
     */
    void onRefresh();
}
