/*
 * Shows a paged, pull-to-refresh list of showrooms and opens a detail screen when a row is tapped.
 * onRefresh and onLoadMoreRequested set isRefresh and call getList, which sends a user/partnerlist
 * request. The reply arrives in handleMessages, is parsed with Gson and handed to setData, which
 * replaces or appends rows and tells the adapter whether more pages exist. fistUserLoad starts the
 * first refresh and a location request. Once a fix arrives, the location is stored, given to the
 * adapter for the rows, and passed on to the detail screen.
 */
package com.jalnelia.template.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.adapter.ShowListAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.ShowInfoBean;
import com.jalrivia.car.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 城市展厅：合作展厅列表（MainActivity 第二个标签），点击进入展厅详情。
 */
public class ShopShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    Unbinder unbinder;

    private ShowListAdapter adapter;
    private View emptyView;
    /**
     * Next page to request. It is 0 before the first reply, becomes 1 after a refresh reply and
     * rises by one with each load-more reply: refresh sends 0, the next load more sends 1, then 2.
     */
    private int page_num = 0;
    /**
     * Read when a reply arrives to choose between replacing and appending. Only one flag exists,
     * so it holds whichever of onRefresh or onLoadMoreRequested ran last.
     */
    protected boolean isRefresh = true;
    /**
     * Null until a location fix arrives; the item click passes it on as it is, null included.
     */
    private LatLng curLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_shop_show, container, false);
        unbinder = ButterKnife.bind(this, root);
        initViews();
        initDatas();
        return root;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("城市展厅");
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_title)).setText("暂无展厅信息");
    }

    @Override
    public void initDatas() {
        super.initDatas();
        adapter = new ShowListAdapter(R.layout.item_show_list, new ArrayList<ShowInfoBean.ShowInfo>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_1).build());
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShowInfoBean.ShowInfo showInfo = (ShowInfoBean.ShowInfo) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ShopShowDetailActivity.class);
                intent.putExtra("shopId", showInfo.getShopid());
                // Without a location the detail screen asks for one itself.
                intent.putExtra("location", curLocation);
                startActivity(intent);
            }
        });
    }

    @Override
    public void fistUserLoad() {
        // The list request goes out before the location request, so rows can appear first and are
        // rebound once a fix arrives.
        onRefresh();
        requestLocation();
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only partnerlist replies for the user object are handled here; any other message is left
        // to the superclass.
        if (msg.what == 102 && msg.obj != null) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.s("obj").equals("user") && jo.s("act").equals("partnerlist")) {
                Log.e("sdk-main", jo.toString());
                ShowInfoBean showInfoBean = baseGson.fromJson(jo.toString(), ShowInfoBean.class);
                // A null bean is passed on as null data, which setData treats as an empty page.
                setData(isRefresh, showInfoBean == null ? null : showInfoBean.getShop());
            }
        }
    }

    private void getList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "partnerlist");
        // Sent as a string, as page_size is.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }

    /**
     * A page shorter than 10 (the page_size sent in getList) is the last one.
     */
    private void setData(boolean isRefresh, List<ShowInfoBean.ShowInfo> data) {
        // Updated before any rows are applied, so even an empty load-more reply advances the page.
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces the whole list, even with null, and attaches the empty view so
            // that an empty result shows the placeholder text.
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else if (size > 0) {
            adapter.addData(data);
        }
        // Example: a page of 10 rows calls loadMoreComplete, which allows another request; 7 rows
        // or a null list call loadMoreEnd, which stops paging.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Paging is switched off while the first page is requested, so a load more does not start
        // during the refresh.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num still holds the value set by the last reply, so this asks for the next page.
        isRefresh = false;
        getList();
    }

    /**
     * Distances are shown only after a location fix; without the permissions the list shows none.
     */
    private void requestLocation() {
        new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Goes on only when all the requested permissions are granted and the
                        // fragment is still attached.
                        if (!granted || getActivity() == null) return;
                        new LocationService(getActivity()).requestLocation(new LocationService.OnLocationCallBack() {
                            @Override
                            public void onLocation(final BDLocation bdLocation) {
                                if (bdLocation == null) return;
                                // The rows are rebound on the main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the main thread, because the fragment
                                        // may have been detached between the fix and this post.
                                        if (adapter == null || getActivity() == null) return;
                                        curLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                        adapter.setCurLocation(curLocation);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
