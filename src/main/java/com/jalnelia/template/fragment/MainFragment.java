/*
 * Builds the app's home screen: a pull-to-refresh list of reading items under a header that holds
 * an ad carousel, a centre banner, two scrolling headline tickers, a flash-sale block and shortcut
 * buttons. Every server request goes out through APIConnection.send as an obj/act map. Every reply
 * comes back to the single mHandler, which uses those two fields to fill the header, add list
 * pages, show the sale rows or open a partner screen. The handler is registered in onCreateView
 * before any request is sent and removed in onDestroyView. Paging state (page_num, isRefresh) is
 * written on the request side (onRefresh, onLoadMoreRequested, getList) and read on the reply side
 * (setData).
 */
package com.jalnelia.template.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.activity.BuyCarActivity;
import com.jalnelia.template.activity.CarFinancialActivity;
import com.jalnelia.template.activity.CustomcenterActivity;
import com.jalnelia.template.activity.HistroySearchActivity;
import com.jalnelia.template.activity.InReViewActivity;
import com.jalnelia.template.activity.MapActivity;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewsCenterActivity;
import com.jalnelia.template.activity.NewsDetailActivity;
import com.jalnelia.template.activity.PartnerApplyActivity;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WebActivity;
import com.jalnelia.template.adapter.MianIndexAdapter;
import com.jalnelia.template.adapter.SkillAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.HomeInfoBean;
import com.jalnelia.template.base.HomeListBean;
import com.jalnelia.template.bean.PartnerQueryBean;
import com.jalnelia.template.index.bean.CarBean;
import com.jalnelia.template.utils.GlideImageLoader;
import com.sunfusheng.marqueeview.MarqueeView;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the adapter's load-more listener and declares the swipe-refresh interface, but
 * initDatas gives the swipe layout a separate listener that only requests the homepage.
 */
public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.layout_root_searcher)
    LinearLayout layoutRootSearcher;
    @BindView(R.id.layout_search)
    LinearLayout layoutSearch;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * Main list adapter; headView is added as its header, so the header scrolls with the list and
     * is item position 0.
     */
    private MianIndexAdapter adapter;
    /**
     * Page index sent by getList: 0 for a refresh, then raised by setData after each reading-list
     * reply.
     */
    private int page_num = 0;
    /**
     * Set to true by onRefresh and to false by onLoadMoreRequested; read when a reading-list reply
     * arrives to choose between replacing and appending rows.
     */
    protected boolean isRefresh = true;
    /**
     * Inflated with no parent in onCreateView; initHeadViews looks up every header widget from it
     * and initDatas hands it to the adapter, so it must exist before both run.
     */
    private View headView;

    private MarqueeView marqueeView, marqueeView2;
    private Banner banner;
    private ImageView ivPartner;

    Unbinder unbinder;
    private LinearLayout layoutMore;
    private ImageView ivCenterBanner;
    private CardView layout2;
    private CardView banner_layout;
    private TextView moreNewsText;
    /**
     * Set from the first centre-banner entry on each homepage reply; the banner's click handler
     * reads its link from the reply instead.
     */
    private String linkCenterBanner;

    private ImageView financeImage;

    /**
     * Headline beans behind marqueeView, kept in the same order as the titles it shows so a tapped
     * position maps back to its bean; toplineBeanList2 does the same for marqueeView2.
     */
    private List<HomeInfoBean.ToplineBean> toplineBeanList = new ArrayList<>();
    private List<HomeInfoBean.ToplineBean> toplineBeanList2 = new ArrayList<>();
    RecyclerView headRecycler;

    /**
     * Header adapter in which each item is one row of up to three CarBean, built by setSkillData.
     */
    SkillAdapter skillAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding must come before initHeadViews, which sets a click listener on the bound
        // layoutSearch, and before initDatas, which uses recycler and refresh.
        unbinder = ButterKnife.bind(this, root);
        headView = inflater.inflate(R.layout.head_main_index, null, false);
        // Registered before initDatas sends the first requests, so the handler is in place when
        // their replies are dispatched.
        APIConnection.registerHandler(mHandler);
        // Order matters: header widgets are looked up first, then initDatas attaches the header
        // and sends requests, then initViews adds the scroll listener.
        initHeadViews();
        initDatas();
        initViews();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerHandler in onCreateView; when the view is created again, the same
        // handler is registered again.
        APIConnection.removeHandler(mHandler);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the header widgets from headView and wires the fixed navigation taps; the search
     * bar is in the fragment layout, not the header.
     */
    private void initHeadViews() {
        layout2 = headView.findViewById(R.id.layout2);
        headRecycler = headView.findViewById(R.id.recycler);
        banner = headView.findViewById(R.id.banner);
        ivPartner = headView.findViewById(R.id.iv_partner);
        ivCenterBanner = headView.findViewById(R.id.iv_center_banner);
        banner_layout = headView.findViewById(R.id.iv_center_banner_layout);
        layoutMore = headView.findViewById(R.id.layout_more);
        marqueeView = headView.findViewById(R.id.marqueeView);
        marqueeView2 = headView.findViewById(R.id.marqueeView2);
        financeImage = headView.findViewById(R.id.one_finance);
        moreNewsText = headView.findViewById(R.id.more_news);
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), HistroySearchActivity.class));
            }
        });

        ivPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the map with viewType 0; what that value selects is decided by
                // MapActivity.
                Intent it = new Intent(getContext(), MapActivity.class).putExtra("viewType", 0);
                startActivity(it);
            }
        });

        financeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), CarFinancialActivity.class));
            }
        });

        headView.findViewById(R.id.one_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), CustomcenterActivity.class));
            }
        });
        headView.findViewById(R.id.one_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), BuyCarActivity.class));
            }
        });
        moreNewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), NewsCenterActivity.class));
            }
        });

        // The tapped position indexes toplineBeanList, which the homepage branch fills in step
        // with this ticker's titles, doubled copy included.
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id", toplineBeanList.get(position).getId());
                intent.putExtra("action", "toplinedetail");
                startActivity(intent);
            }
        });
        marqueeView2.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int mPosition, TextView textView) {
                // Same rule as the first ticker, using the odd-indexed headlines kept in
                // toplineBeanList2.
                HomeInfoBean.ToplineBean newsInfo = toplineBeanList2.get(mPosition);
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("action", "toplinedetail");
                intent.putExtra("id", newsInfo.getId());
                startActivity(intent);
            }
        });

        // The sale list starts empty and is filled by setSkillData when the ymcpage reply arrives;
        // a thin divider separates its rows.
        skillAdapter = new SkillAdapter(R.layout.item_buy_car_main, new ArrayList<>());
        headRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        headRecycler.setAdapter(skillAdapter);
        headRecycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.buy_car_gray)
                .sizeResId(R.dimen.dp_1)
                .build());
    }

    @Override
    public void initDatas() {
        super.initDatas();
        adapter = new MianIndexAdapter(R.layout.item_index_main, new ArrayList<>());
        adapter.addHeaderView(headView);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        adapter.setOnLoadMoreListener(this);
        // Pulling down only asks for the homepage. The list reloads because the homepage reply
        // calls onRefresh, and the spinner stops in setData when that list arrives.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeDatas();
            }
        });
        // At start the homepage, the flash sale and the first list page are requested together;
        // the list is asked for again once the homepage reply calls onRefresh.
        getHomeDatas();
        getYmcHome();
        onRefresh();
    }

    /**
     * Requests the flash-sale data; the reply is handled in the ymcpage branch of mHandler.
     */
    private void getYmcHome() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "ymcpage");
        APIConnection.send(new JSONObject(params));
    }

    private void getHomeDatas() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "homepage");
        APIConnection.send(new JSONObject(params));
    }


    /**
     * Asks for the user's partner status; mHandler opens a screen chosen by the reply's code, and
     * only while this fragment is not hidden.
     */
    private void partnerQuery() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "partnerquery");
        APIConnection.send(new JSONObject(params));
    }

    /**
     * Handles one page of the reading list. page_num counts pages received since the last refresh
     * reply and is reset to 0 by onRefresh, so the next getList asks for the following page.
     */
    private void setData(boolean isRefresh, List<HomeListBean.InfoBean> data) {
        // Worked example: a refresh sends page_num 0 and its reply sets it to 1; a load-more then
        // sends 1 and its reply sets 2.
        page_num = isRefresh ? 1 : page_num + 1;
        // The pull-to-refresh spinner stays on until a reading-list reply reaches this line.
        refresh.setRefreshing(false);
        Log.e("hjy", "onRefresh");
        // A null list counts as zero rows for the end-of-list test below.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
        } else {
            // An empty follow-up page adds nothing; the size test below still ends loading.
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // Ten matches page_size in getList: a short page such as 7 rows marks the end so the
        // adapter stops asking, while a full page of 10 lets it request the next page.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fades the search bar's background in as the list scrolls: fully transparent for
                // the first dp_40 of scroll, then opaque over the next dp_100.
                int disY = getScollYDistance();
                if (disY < getResources().getDimension(R.dimen.dp_40)) {
                    layoutRootSearcher.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Worked example: at disY = dp_40 + dp_100/2, alpha is 0.5 and colorA is 127;
                    // past dp_40 + dp_100 alpha exceeds 1 and colorA is held at 255.
                    float alpha = (disY - getResources().getDimension(R.dimen.dp_40)) / getResources().getDimension(R.dimen.dp_100);
                    int colorA = (int) (alpha * 255);
                    if (colorA > 255) colorA = 255;
                    int color = Color.argb(colorA, 55, 160, 243);
                    layoutRootSearcher.setBackgroundColor(color);
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Load-more is switched off while the first page is pending; page_num 0 and isRefresh true
        // make the reply replace the list.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Asks for page_num as last advanced by setData, and marks the reply to be appended.
        isRefresh = false;
        getList();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                final String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("homepage")) {
                    // Resets paging and asks for the first reading-list page again on every
                    // homepage reply, which is how a pull-to-refresh reloads the list.
                    onRefresh();
                    final HomeInfoBean homeInfoBean = baseGson.fromJson(json, HomeInfoBean.class);
                    //设置图片加载器
                    banner.setImageLoader(new GlideImageLoader());
                    //设置图片集合
                    List<String> image = new ArrayList<>();
                    // URLs are built in advertising order, so the carousel's click position
                    // indexes getAdvertising() directly.
                    for (HomeInfoBean.AdvertisingBean url : homeInfoBean.getAdvertising()) {
                        image.add(MyApplication.imagePah + url.getFid());
                    }
                    // Only the first banner entry is shown; a null or empty banner list hides both
                    // the image and its card.
                    if (homeInfoBean.getBanner() != null && homeInfoBean.getBanner().size() > 0) {
                        banner_layout.setVisibility(View.VISIBLE);
                        String path = MyApplication.imagePah + homeInfoBean.getBanner().get(0).getFid();
                        Glide.with(getActivity()).load(path).into(ivCenterBanner);
                        linkCenterBanner = homeInfoBean.getBanner().get(0).getLink();
                        ivCenterBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An external-link linktype opens WebActivity with name and link.
                                // An internal link goes by type to the article, product or
                                // city-showroom screen, with content as id or shopId. Any other
                                // value does nothing. The carousel below follows the same rules.
                                if ("外链接".equals(homeInfoBean.getBanner().get(0).getLinktype())) {
                                    Intent intent = new Intent(getContext(), WebActivity.class);
                                    intent.putExtra("title", homeInfoBean.getBanner().get(0).getName());
                                    intent.putExtra("url", homeInfoBean.getBanner().get(0).getLink());
                                    startActivity(intent);
                                } else if ("内链接".equals(homeInfoBean.getBanner().get(0).getLinktype())) {
                                    if ("文章详情".equals(homeInfoBean.getBanner().get(0).getType())) {
                                        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                                        intent.putExtra("id", homeInfoBean.getBanner().get(0).getContent());
                                        intent.putExtra("action", "toplinedetail");
                                        startActivity(intent);
                                    } else if ("商品".equals(homeInfoBean.getBanner().get(0).getType())) {
                                        Intent intent = new Intent(getContext(), NewCarDetailsActivity.class);
                                        intent.putExtra("id", homeInfoBean.getBanner().get(0).getContent());
                                        startActivity(intent);
                                    } else if ("城市展厅".equals(homeInfoBean.getBanner().get(0).getType())) {
                                        Intent intent = new Intent(getContext(), ShopShowDetailActivity.class);
                                        intent.putExtra("shopId", homeInfoBean.getBanner().get(0).getContent());
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    } else {
                        ivCenterBanner.setVisibility(View.GONE);
                        banner_layout.setVisibility(View.GONE);
                    }

                    // Replaced on every homepage reply; the listener keeps this reply's
                    // homeInfoBean, so clicks always follow the latest data.
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            HomeInfoBean.AdvertisingBean bannerBean = homeInfoBean.getAdvertising().get(position);
                            if ("外链接".equals(bannerBean.getLinktype())) {
                                Intent intent = new Intent(getContext(), WebActivity.class);
                                intent.putExtra("title", bannerBean.getName());
                                intent.putExtra("url", bannerBean.getLink());
                                startActivity(intent);
                            } else if ("内链接".equals(bannerBean.getLinktype())) {
                                if ("文章详情".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    intent.putExtra("action", "toplinedetail");
                                    startActivity(intent);
                                } else if ("商品".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(getContext(), NewCarDetailsActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    startActivity(intent);
                                } else if ("城市展厅".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(getContext(), ShopShowDetailActivity.class);
                                    intent.putExtra("shopId", bannerBean.getContent());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    List<String> info = new ArrayList<>();
                    List<String> info2 = new ArrayList<>();
                    // keep the click lists in step with the titles shown
                    toplineBeanList.clear();
                    toplineBeanList2.clear();
                    // Even-indexed headlines go to the first ticker and odd ones to the second:
                    // with five headlines t0..t4, marqueeView gets t0, t2, t4 and marqueeView2
                    // gets t1, t3.
                    for (int i = 0; i < homeInfoBean.getTopline().size(); i++) {
                        if (i % 2 == 0) {
                            info.add(homeInfoBean.getTopline().get(i).getTitle());
                            toplineBeanList.add(homeInfoBean.getTopline().get(i));
                        } else {
                            info2.add(homeInfoBean.getTopline().get(i).getTitle());
                            toplineBeanList2.add(homeInfoBean.getTopline().get(i));
                        }
                    }
                    // Each title list and its bean list are doubled the same way (ArrayList.addAll
                    // copies the source to an array first), so t0, t2, t4 becomes t0, t2, t4, t0,
                    // t2, t4 and tapped position 3 still maps to t0.
                    info.addAll(info);
                    toplineBeanList.addAll(toplineBeanList);
                    info2.addAll(info2);
                    toplineBeanList2.addAll(toplineBeanList2);
                    // A ticker with no titles is not started.
                    if (info.size() != 0) {
                        marqueeView.startWithList(info, R.anim.anim_bottom_in, R.anim.anim_top_out);
                    }
                    if (info2.size() != 0) {
                        marqueeView2.startWithList(info2, R.anim.anim_bottom_in, R.anim.anim_top_out);
                    }

                    banner.setImages(image);
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("readinglist")) {
                    HomeListBean homeListBean = baseGson.fromJson(json, HomeListBean.class);
                    // Passes the isRefresh field as it stands when the reply is handled, that is,
                    // as set by the latest onRefresh or onLoadMoreRequested.
                    setData(isRefresh, homeListBean.getInfo());
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("partnerquery") && !isHidden()) {
                    String code = jo.optString("code");
                    if ("03".equals(code)) {
                        startActivity(new Intent(getContext(), PartnerCenterActivity.class));
                    } else if ("02".equals(code)) {
                        startActivity(new Intent(getContext(), InReViewActivity.class));
                    } else if ("04".equals(code)) {
                        Intent intent = new Intent(getContext(), PartnerApplyActivity.class);
                        startActivity(intent);
                    } else if ("01".equals(code)) {
                        PartnerQueryBean partnerQueryBean = baseGson.fromJson(json, PartnerQueryBean.class);
                        Intent intent = new Intent(getContext(), PartnerApplyActivity.class);
                        intent.putExtra("refuse", true);
                        intent.putExtra("info", partnerQueryBean.getInfo());
                        startActivity(intent);
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("ymcpage")) {
                    JSONArray jsonArray = jo.optJSONArray("seckill");
                    // With no sale items the branch returns early, leaving layout2's visibility
                    // and any earlier rows as they were.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        return;
                    }
                    layout2.setVisibility(View.VISIBLE);
                    List<CarBean> seckillList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CarBean carBean = new CarBean();
                        carBean.setCarModel(jsonArray.optJSONObject(i).optString("name"));
                        carBean.setPrice(jsonArray.optJSONObject(i).optString("price"));
                        // The image id is prefixed with MyApplication.imagePah, the same way the
                        // banner URLs are built.
                        carBean.setCarImg(MyApplication.imagePah + jsonArray.optJSONObject(i).optString("fid"));
                        carBean.setCarId(jsonArray.optJSONObject(i).optString("id"));
                        carBean.setDeadline(jsonArray.optJSONObject(i).optString("deadline"));
                        carBean.setProcedure(jsonArray.optJSONObject(i).optString("carsource"));
                        seckillList.add(carBean);
                        // At most six items are kept, which setSkillData turns into at most two
                        // rows of three.
                        if(seckillList.size() == 6) break;
                    }
                    setSkillData(seckillList);
                }
            }
        }
    };

    /**
     * Splits the items into rows of three with a shorter last row: num full rows plus one row of
     * num1 leftovers. Five items give num 1 and num1 2, so [[c0,c1,c2],[c3,c4]]; two give
     * [[c0,c1]]; none gives no rows and empties the adapter.
     */
    private void setSkillData(List<CarBean> data){
        List<List<CarBean>> lists = new ArrayList<>();
        final int num = data.size()/3;
        final int num1 = data.size()%3;
        if(num>0){
            int i;
            for (i=0;i<num;i++){
                List<CarBean> recommendList = new ArrayList<>();
                recommendList.add(data.get(i*3));
                recommendList.add(data.get(i*3+1));
                recommendList.add(data.get(i*3+2));
                lists.add(recommendList);
            }
            if(num1>0){
                List<CarBean> recommendList = new ArrayList<>();
                for (i=0;i<num1;i++){
                    recommendList.add(data.get(num*3+i));
                }
                lists.add(recommendList);
            }
        }else {
            if(num1>0){
                List<CarBean> recommendList = new ArrayList<>();
                for (int i=0;i<num1;i++){
                    recommendList.add(data.get(i));
                }
                lists.add(recommendList);
            }
        }
        skillAdapter.setNewData(lists);
    }

    /**
     * Sends page_num as a string along with a fixed page_size of 10, the same size setData uses to
     * detect the last page.
     */
    public void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "readinglist");
        params.put("page_num", "" + page_num);
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }


    /**
     * 滚动的距离
     */
    public int getScollYDistance() {
        // Estimates scroll as if every earlier item had the first visible item's height: at
        // position 2 with height 300 and top -50 it gives 2*300+50 = 650. At position 0, the
        // header, it is how far the header's top has moved up. It relies on the
        // LinearLayoutManager set in initDatas.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


}
