/*
 * Builds a car-buying home screen. Its header holds an ad banner, a brand grid and a nested list,
 * and below it sits a paged list of recommendations shown two per row. Every request goes out
 * through APIConnection.send and every reply comes back to mHandler, which dispatches on the
 * reply's "obj" and "act" fields. A "ymcpage" reply fills the header, and a "ymcpagercd" reply
 * fills or extends the main list. Paging state lives in page_num and isRefresh, which onRefresh
 * and onLoadMoreRequested set before sending and setData reads when the reply arrives.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.adapter.BuyCarAdapter;
import com.jalnelia.template.adapter.SkillAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.HomeInfoBean;
import com.jalnelia.template.base.RecommendBean;
import com.jalnelia.template.index.adapter.IndexGrid1Adapter;
import com.jalnelia.template.index.bean.CarBean;
import com.jalnelia.template.view.MyGridView;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the adapter's load-more listener. It is also set as the refresh listener, but
 * initDatas replaces that, so onRefresh runs only when called directly.
 */
public class BuyCarActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Page index sent with the next recommendation request. onRefresh sets it to 0, and setData
     * advances it on each reply.
     */
    private int page_num = 0;
    /**
     * Read when a recommendation reply arrives, not when the request was sent, to decide whether
     * setData replaces the rows or appends to them.
     */
    protected boolean isRefresh = true;
    BuyCarAdapter adapter;

    RecyclerView headRecycler;
    SkillAdapter skillAdapter;

    private View headView;
    private MyGridView gridView1;
    private IndexGrid1Adapter gridAdapter1;

    private Banner mBanner;
    /**
     * Banner entries currently shown. The banner click listener indexes into it by position, so it
     * must stay in the same order as the URLs given to the banner.
     */
    List<HomeInfoBean.AdvertisingBean> advertiseBeanList;

    LinearLayout layou1, layou2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_car_main);
        ButterKnife.bind(this);
        // Registered before any request is sent, so the replies to the requests made in initDatas
        // have a handler to reach.
        APIConnection.registerHandler(mHandler);
        // Must run before initDatas, which attaches headView to the main adapter and whose replies
        // write into the header widgets.
        initHeadView();
        initViews();
        initDatas();
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without a JSONObject payload are ignored.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // Paged recommendation reply. The whole body is parsed with Gson and its info list
                // goes to setData, which uses isRefresh to choose between replacing and appending.
                if (jo.s("obj").equals("user") && jo.s("act").equals("ymcpagercd")) {
                    RecommendBean recommendBean = baseGson.fromJson(json, RecommendBean.class);
                    setData(isRefresh, recommendBean.getInfo());

                } else if (jo.s("obj").equals("user") && jo.s("act").equals("ymcpage")) {
                    // Home-page reply. It first calls onRefresh, which resets paging and requests
                    // page 0 of recommendations, so each header reload also reloads the main list.
                    onRefresh();

                    JSONArray bannerArray = jo.optJSONArray("banner");
                    // An absent or empty banner array leaves the banner unchanged.
                    if (bannerArray != null && bannerArray.length() > 0) {
                        mBanner.setVisibility(View.VISIBLE);
                        List<HomeInfoBean.AdvertisingBean> advertiseBeanList = new ArrayList<>();
                        for (int i = 0; i < bannerArray.length(); i++) {
                            HomeInfoBean.AdvertisingBean advertiseBean = new HomeInfoBean.AdvertisingBean();
                            advertiseBean.setLink(bannerArray.optJSONObject(i).optString("link"));
                            advertiseBean.setId(bannerArray.optJSONObject(i).optString("id"));
                            advertiseBean.setContent(bannerArray.optJSONObject(i).optString("content"));
                            advertiseBean.setLinktype(bannerArray.optJSONObject(i).optString("linktype"));
                            advertiseBean.setType(bannerArray.optJSONObject(i).optString("type"));
                            // Image ids become URLs by prefixing MyApplication.imagePah. The
                            // banner's image loader passes these strings straight to the app image
                            // loader.
                            advertiseBean.setFid(MyApplication.imagePah + bannerArray.optJSONObject(i).optString("fid"));
                            advertiseBeanList.add(advertiseBean);
                        }
                        updateBanner(advertiseBeanList);
                    }

                    JSONArray recommend = jo.optJSONArray("cartype");
                    if (recommend != null && recommend.length() > 0) {
                        // The brand section is made visible only when brand data arrives.
                        layou1.setVisibility(View.VISIBLE);
                        List<CarBean> recommendList = new ArrayList<>();
                        for (int i = 0; i < recommend.length(); i++) {
                            CarBean carBean = new CarBean();
                            carBean.setCarImg(MyApplication.imagePah + recommend.optJSONObject(i).optString("picture"));
                            carBean.setCarModel(recommend.optJSONObject(i).optString("carbrand"));
                            carBean.setType(recommend.optJSONObject(i).optString("type"));
                            recommendList.add(carBean);
                        }
                        // Appends a trailing entry whose model is "more". The grid click listener
                        // recognises it by that value and opens FindCarActivity instead of a brand
                        // list, so 4 brands give 5 cells.
                        CarBean carBean = new CarBean();
                        carBean.setCarModel("more");
                        recommendList.add(carBean);
                        gridAdapter1.setData(recommendList);
                    }

                    jo.optJSONArray("seckill");
                }
            }
        }
    };

    /**
     * Receives the freshly built list from the home reply and copies it into the field the click
     * listener reads.
     */
    private void updateBanner(List<HomeInfoBean.AdvertisingBean> advertiseBeanList) {
        if (this.advertiseBeanList == null) {
            this.advertiseBeanList = new ArrayList<HomeInfoBean.AdvertisingBean>();
        }

        // Refilled before the banner is updated, so a click on any position the banner now shows
        // finds the matching entry.
        this.advertiseBeanList.clear();
        this.advertiseBeanList.addAll(advertiseBeanList);

        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < advertiseBeanList.size(); i++) {
            urls.add(advertiseBeanList.get(i).getFid());
        }
        // Only the image URLs go to the banner. Links and types stay in advertiseBeanList and are
        // matched by index.
        mBanner.update(urls);
    }

    /**
     * Groups items into rows of three for the nested header list. For example, 7 items give
     * [[0,1,2],[3,4,5],[6]], 2 items give [[0,1]] and none gives an empty list. The data must not
     * be null, since size() is called on it.
     */
    private void setSkillData(List<CarBean> data) {
        List<List<CarBean>> lists = new ArrayList<>();
        int num = data.size() / 3;
        int num1 = data.size() % 3;
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                List<CarBean> recommendList = new ArrayList<>();
                recommendList.add(data.get(i * 3));
                recommendList.add(data.get(i * 3 + 1));
                recommendList.add(data.get(i * 3 + 2));
                lists.add(recommendList);
            }

            if (num1 > 0) {
                List<CarBean> recommendList = new ArrayList<>();
                for (int i = 0; i < num1; i++) {
                    recommendList.add(data.get(num * 3 + i));
                }
                lists.add(recommendList);
            }
        } else {
            if (num1 > 0) {
                List<CarBean> recommendList = new ArrayList<>();
                for (int i = 0; i < num1; i++) {
                    recommendList.add(data.get(i));
                }
                lists.add(recommendList);
            }
        }
        // Replaces every row in the nested list.
        skillAdapter.setNewData(lists);
    }

    /**
     * Items are grouped into rows of two, on refresh and on load-more. For example, 5 items give
     * [[0,1],[2,3],[4]], 1 item gives [[0]] and none gives an empty list. page_num counts pages
     * received since the last refresh reply, so the next request asks for the following page.
     */
    private void setData(boolean isRefresh, List<RecommendBean.Recommend> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        // The spinner is stopped whatever the reply holds.
        refresh.setRefreshing(false);
        // A null list counts as empty. On refresh this clears the adapter, and it also ends
        // load-more.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            List<List<RecommendBean.Recommend>> lists = new ArrayList<>();
            int num = size / 2;
            int num1 = size % 2;
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    List<RecommendBean.Recommend> recommendList = new ArrayList<>();
                    recommendList.add(data.get(i * 2));
                    recommendList.add(data.get(i * 2 + 1));
                    lists.add(recommendList);
                }

                if (num1 > 0) {
                    List<RecommendBean.Recommend> recommendList = new ArrayList<>();
                    recommendList.add(data.get(num * 2));
                    lists.add(recommendList);
                }
            } else {
                if (num1 > 0) {
                    List<RecommendBean.Recommend> recommendList = new ArrayList<>();
                    recommendList.add(data.get(0));
                    lists.add(recommendList);
                }
            }

            adapter.setNewData(lists);
        } else {
            if (size > 0) {
                List<List<RecommendBean.Recommend>> lists = new ArrayList<>();
                for (int i = 0; i < size; i += 2) {
                    // Each subList view is copied into its own row. With 3 items, i=0 gives [0,1]
                    // and i=2 gives [2].
                    lists.add(new ArrayList<>(data.subList(i, Math.min(i + 2, size))));
                }
                adapter.addData(lists);
            }
        }
        // The 10 matches the page_size sent in getRecommend. A page of exactly 10 keeps load-more
        // open, so after a final full page one more request returns fewer items and ends loading.
        if (size < 10) {
            //不足一页，没有更多数据
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.buy_car_search);
        tvTitle.setText("宜车购");
    }


    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                //进入搜索界面
                startActivity(new Intent(context, HistroySearchActivity.class));
                break;
        }
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The main list starts empty. Each row is a list of up to two recommendations.
        adapter = new BuyCarAdapter(R.layout.item_buy_car_main, new ArrayList<>());
        // headView must already have been inflated by initHeadView.
        adapter.addHeaderView(headView);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.buy_car_gray).sizeResId(R.dimen.dp_1).build());
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);

        // Replaces the listener set just above. A swipe therefore requests the home page, and the
        // home reply then calls onRefresh, which reloads the recommendations as well.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getYmcHome();
            }
        });

        // The home request and the first recommendation request go out together. When the home
        // reply arrives, it calls onRefresh, which requests page 0 once more.
        getYmcHome();
        onRefresh();
    }

    private void initHeadView() {
        // Inflated without a parent so it can be added as the adapter's header view.
        headView = inflater.inflate(R.layout.head_main_buy_car, null, false);
        mBanner = (Banner) headView.findViewById(R.id.banner);

        gridView1 = (MyGridView) headView.findViewById(R.id.index_gridview1);
        layou1 = (LinearLayout) headView.findViewById(R.id.layout1);
        layou2 = (LinearLayout) headView.findViewById(R.id.layout2);

        headRecycler = (RecyclerView) headView.findViewById(R.id.recycler);
        skillAdapter = new SkillAdapter(R.layout.item_buy_car_main, new ArrayList<>());
        headRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        headRecycler.setAdapter(skillAdapter);
        headRecycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.buy_car_gray).sizeResId(R.dimen.dp_1).build());

        // The grid adapter gets its data only from the home reply.
        gridAdapter1 = new IndexGrid1Adapter(this);
        gridView1.setAdapter(gridAdapter1);

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarBean carBean = (CarBean) gridAdapter1.getItem(position);
                Intent intent = new Intent();
                // Every cell except the "more" entry opens NewCarListActivity with type 1 and the
                // cell's brand and car type.
                if (!carBean.getCarModel().equals("more")) {
                    intent.setClass(context, NewCarListActivity.class);
                    intent.putExtra("type", 1);

                    intent.putExtra("carbrand", carBean.getCarModel());
                    intent.putExtra("cartype", carBean.getType());
                } else
                    intent.setClass(context, FindCarActivity.class);
                startActivity(intent);
            }
        });

        //广告轮播图
        mBanner.setImages(new ArrayList<String>());
        mBanner.setBannerStyle(0);
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                Log.d(TAG, "displayImage:" + (String) path);
                // The path is the full URL built in the handler.
                MyApplication.getInstance().getImageLoader().displayImage((String) path, imageView);
            }
        });

        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The position indexes advertiseBeanList, which updateBanner filled in the same
                // order as the URLs.
                HomeInfoBean.AdvertisingBean bannerBean = advertiseBeanList.get(position);
                // Link type "外链接" (external link) opens a web page with the entry's name and link.
                // Link type "内链接" (internal link) branches on the entry type to an article, a
                // product or a city showroom, each given the entry's content as its id. Any other
                // value does nothing.
                if ("外链接".equals(bannerBean.getLinktype())) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("title", bannerBean.getName());
                    intent.putExtra("url", bannerBean.getLink());
                    startActivity(intent);
                } else if ("内链接".equals(bannerBean.getLinktype())) {
                    if ("文章详情".equals(bannerBean.getType())) {
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("id", bannerBean.getContent());
                        intent.putExtra("action", "toplinedetail");
                        startActivity(intent);
                    } else if ("商品".equals(bannerBean.getType())) {
                        Intent intent = new Intent(context, NewCarDetailsActivity.class);
                        intent.putExtra("id", bannerBean.getContent());
                        startActivity(intent);
                    } else if ("城市展厅".equals(bannerBean.getType())) {
                        Intent intent = new Intent(context, ShopShowDetailActivity.class);
                        intent.putExtra("shopId", bannerBean.getContent());
                        startActivity(intent);
                    }
                }
            }
        });
        // Started with an empty image list. The images arrive later through updateBanner.
        mBanner.start();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while the first page loads, so a scroll cannot request a
        // following page at the same time.
        adapter.setEnableLoadMore(false);
        // Page 0 is requested, and setData turns page_num into 1 when the reply comes.
        page_num = 0;
        isRefresh = true;
        getRecommend();
    }

    @Override
    public void onLoadMoreRequested() {
        // Keeps page_num as setData left it, so the request asks for the page after the last one
        // received.
        isRefresh = false;
        getRecommend();
    }

    private void getRecommend() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "ymcpagercd");
        // The page number and page size are both sent as strings.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }

    /**
     * The home request carries only obj and act, with no paging fields.
     */
    private void getYmcHome() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "ymcpage");
        APIConnection.send(new JSONObject(params));
    }

}
