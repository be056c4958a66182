/*
 * Shows the domestic city picker: a list of cities fetched from the server, with three header
 * blocks above it for the located city, the last visited city and hot cities, a side letter bar
 * and sticky letter titles. onCreateView reads the stored last city, then initView builds the
 * adapters and decorations and sends the citylist request. The reply arrives in handleMessages,
 * which flattens the grouped city arrays and passes them to initCityAndHot. That method rebuilds
 * the shared mSourceDatas list used by both the IndexBar and the SuspensionDecoration. A tap on
 * any city, in a header grid or the body list, goes through onSelect, which returns the city to
 * SelectCityActivity as an OK result and finishes it.
 */
package com.jalnelia.template.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.PreferenceHelper;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.adapter.CommonAdapter;
import com.jalnelia.template.index.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.jalnelia.template.index.adapter.SelectCityAdapter;
import com.jalnelia.template.index.bean.CityBean;
import com.jalnelia.template.index.bean.CityHeaderBean;
import com.jalnelia.template.index.bean.CityTopHeaderBean;
import com.jalnelia.template.index.view.DividerItemDecoration;
import com.jalnelia.template.index.view.OnItemClickListener;
import com.jalnelia.template.index.view.ViewHolder;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择城市页面中的 国内城市列表
 */
public class CnCityFragment extends BaseFragment implements SelectCityActivity.OnSearchCallBack {
	private IndexBar mIndexBar;//城市列表右边的 字母导航条
	private TextView mTvSideBarHint;//字母导航条按下时的 提示文字
	private RecyclerView mRv;
	private SelectCityAdapter mAdapter;
	private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
	private SuspensionDecoration mDecoration;
	
	private LinearLayoutManager mManager;
	
	/**
	 * Holds the header beans first and the sorted body beans after them; the IndexBar and the
	 * SuspensionDecoration both read this list, so the header entries must stay at the front, in
	 * the same order as the header views.
	 */
	private List<BaseIndexPinyinBean> mSourceDatas;//所有的Bean数据
	/**
	 * Created lazily in initCityAndHot and cleared and refilled on each city list reply; body
	 * click positions are looked up in it.
	 */
	private List<CityBean> mBodyDatas;//所有的Bean数据
	/**
	 * Filled once in initView with three beans: index 0 is the located city, 1 the recent city and
	 * 2 the hot cities. These indexes equal the header view positions, so initHeader can update a
	 * block by position.
	 */
	private List<CityHeaderBean> mHeaderDatas;
	private Context mContext;
	/**
	 * Read from the "config" preferences; it is null when nothing has been saved, and the recent
	 * block then shows a default city.
	 */
	private String lastCity;
	/* 定位结果*/
	BDLocation mBDLocation;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_cn_city_fragment_layout, container, false);
		mContext = getActivity();
		// Must be read before initView, because the recent-city header is built from it there.
		lastCity = PreferenceHelper.readString(mContext,"config","lastCity",null);
		initView(view);
		
		return view;
	}
	private void initView(View view) {
		mRv = (RecyclerView) view.findViewById(R.id.rv);

		mManager = new LinearLayoutManager(getActivity());
		mRv.setLayoutManager(mManager);
		
		mSourceDatas = new ArrayList<>();
		mHeaderDatas = new ArrayList<>();
		List<String> stringList = new ArrayList<>();
		// The location may not have arrived yet; the placeholder text stays until onLocation
		// replaces header 0.
		stringList.add(mBDLocation==null?"定位中":mBDLocation.getCity());
		mHeaderDatas.add(new CityHeaderBean(stringList, "定位城市", "定"));
		List<String> stringList1 = new ArrayList<>();
		if (lastCity==null){
			stringList1.add("福州");
		}else{
			stringList1.add(lastCity);
		}
		mHeaderDatas.add(new CityHeaderBean(stringList1, "最近访问城市", "近"));
		List<String> stringList2 = new ArrayList<>();
		// Starts empty and is filled from the reply through initHeader(2, ...).
		mHeaderDatas.add(new CityHeaderBean(stringList2, "热门城市", "热"));

		// The header beans go first so that their index letters come before the body letters in
		// the bar and the titles.
		mSourceDatas.addAll(mHeaderDatas);//添加所有的 头部数据
		//初始化城市列表视图
		mAdapter = new SelectCityAdapter(getActivity(), R.layout.item_select_city, mBodyDatas);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, Object o, int position) {
				// The position is looked up in mBodyDatas, the same list that initCityAndHot hands
				// to the adapter.
				onSelect(mBodyDatas.get(position).getCity());
			}
			@Override
			public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
				return false;
			}
		});
		mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
			@Override
			protected void onBindHeaderHolder(ViewHolder holder, final int headerPos, int layoutId, Object o) {
				switch (layoutId) {
					case R.layout.city_item_header_top://头部的 第一块布局 展示当前城市
						holder.setText(R.id.tvCurrent, ((CityTopHeaderBean) o).getTxt());
						break;
					case R.layout.city_item_header://处理 头列表中的城市信息
						final CityHeaderBean meituanHeaderBean = (CityHeaderBean) o;
						RecyclerView rv = holder.getView(R.id.rvCity);
						// Each bind builds a new adapter over the bean's current list, so after
						// initHeader swaps the list and notifies, the grid shows the new cities.
						rv.setAdapter(new CommonAdapter<String>(mContext, R.layout.city_item_header_item, meituanHeaderBean.getCityList()) {
							@Override
							public void convert(final ViewHolder holder, final String cityName) {
								holder.setText(R.id.tvName, cityName);
								//定位城市一栏显示定位标识
								if(headerPos ==0){
									holder.getView(R.id.tv_location).setVisibility(View.VISIBLE);
								}
								holder.getConvertView().setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onSelect(cityName);
									}
								});
							}
						});
						// Three columns per row.
						GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);//这里用线性宫格显示 类似于grid view
						rv.setLayoutManager(gridLayoutManager);
						break;
				}
			}
		};
		// These positions must match the mHeaderDatas indexes used by initHeader.
		mHeaderAdapter.setHeaderView(0, R.layout.city_item_header, mHeaderDatas.get(0));//定位
		mHeaderAdapter.setHeaderView(1, R.layout.city_item_header, mHeaderDatas.get(1));//最近
		mHeaderAdapter.setHeaderView(2, R.layout.city_item_header, mHeaderDatas.get(2));//热门
		// The decorations below are given getHeaderViewCount minus the header bean count, here 3 -
		// 3 = 0. The three header beans already sit at the front of mSourceDatas, so they are
		// counted as data rows.
		mRv.setAdapter(mHeaderAdapter);
		
		//Item 悬浮 Title修饰
		mRv.addItemDecoration(mDecoration = new SuspensionDecoration(getActivity(), mSourceDatas)
				.setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
						getResources().getDisplayMetrics()))
				.setColorTitleBg(0xFFEFEFEF)
				.setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
						getResources().getDisplayMetrics()))
				.setColorTitleFont(mContext.getResources().getColor(android.R.color.black))
				.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size()));
		mRv.addItemDecoration(new DividerItemDecoration(mContext, 1));
		
		mTvSideBarHint = (TextView) view.findViewById(R.id.tvSideBarHint);//HintTextView
		// The bar shows the pressed letter in the hint view and scrolls mManager, using the same
		// header offset of 0 as the decoration.
		mIndexBar = (IndexBar) view.findViewById(R.id.indexBar);//IndexBar

		//indexbar初始化
		mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
				.setNeedRealIndex(true)//设置需要真实的索引   也就是都有的是A-Z  不会有的是 则需要纠正 取消或者无法到达
				.setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
				.setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size());

		// Sends the request with no filter; the list only appears once handleMessages receives the
		// reply.
		getCityList(null);
	}
	/**
	 * Replaces the city list of one header bean and refreshes the adapter item at the same
	 * position, which holds only while the headers occupy positions 0 to 2.
	 */
	private void initHeader(int pos,List<String> cityList){
		CityHeaderBean cityHeaderBean = mHeaderDatas.get(pos);
		cityHeaderBean.setCityList(cityList);
		mHeaderAdapter.notifyItemChanged(pos);
	}
	/**
	 * Rebuilds all list data from one reply. The body beans are sorted first, then mSourceDatas is
	 * rebuilt as headers plus sorted body, so the letters in the bar, the titles and the rows all
	 * follow the same order.
	 */
	private void initCityAndHot(List<String> cityList, List<String> hotList) {
		if (mBodyDatas == null)
			mBodyDatas = new ArrayList<>();
		mBodyDatas.clear();
		for (int i = 0; i < cityList.size(); i++) {
			CityBean cityBean = new CityBean();
			cityBean.setCity(cityList.get(i));//设置城市名称
			mBodyDatas.add(cityBean);
		}

		//先排序
		mIndexBar.getDataHelper().sortSourceDatas(mBodyDatas);
		// Clearing and re-adding the headers keeps them at the front on every refresh, including
		// searches.
		mSourceDatas.clear();
		mSourceDatas.addAll(mHeaderDatas);
		mHeaderAdapter.notifyDataSetChanged();
		mSourceDatas.addAll(mBodyDatas);
		mAdapter.setDatas(mBodyDatas);
		//indexbar数据更新
		mIndexBar.setmSourceDatas(mSourceDatas)//设置数据
				.invalidate();
		// The decoration gets the same list as the index bar, so titles and letters stay in line.
		mDecoration.setmDatas(mSourceDatas);

		// Hot cities are set last, in header block 2.
		initHeader(2,hotList);
	
	}
	/**
	 * A null or empty content sends the plain request for the full list; otherwise the text is
	 * added as the "content" parameter.
	 */
	private void getCityList(String content) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("obj", "user");
		params.put("act", "citylist");
		if (!Util.isEmpty(content))
			params.put("content",content);
		APIConnection.send(params);
	}
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Other replies also come through this handler, so only messages with what 102 and obj/act
		// user/citylist are parsed.
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")&&jo.optString("act").equals("citylist")){
				JSONArray citylist = jo.optJSONArray("citylist");
				List<String> cityList=new ArrayList<>();
				// Each element is an object whose keys map to arrays of names. For example,
				// {"A":["x","y"]} appends x and y; the keys are dropped, and initCityAndHot sorts
				// the names again.
				for (int i=0;i<citylist.length();i++){
					JSONObject jObj = citylist.optJSONObject(i);
					Iterator<String> iterator = jObj.keys();
					while (iterator.hasNext()){
						String key = iterator.next();
						JSONArray jsonArray = jObj.optJSONArray(key);
						for (int k=0;k<jsonArray.length();k++){
							cityList.add(jsonArray.optString(k));
						}
					}
				}
				List<String> hotcity=new ArrayList<>();
				JSONArray hotcitys = jo.optJSONArray("hotcity");
				for (int i=0;i<hotcitys.length();i++){
					hotcity.add(hotcitys.optString(i));
				}
				initCityAndHot(cityList,hotcity);
			}
		}
	}
	@Override
	public void onSearch(int action, String content) {
		// Only action 0 starts a search; other actions are ignored.
		if (action==0){
			getCityList(content);
		}
	}
	/**
	 * Chooses the result target from the host activity's action; actions 3 and 4 go to the same
	 * screen and differ only by the "type" extra. For any other action no class is set, and only
	 * the city extra is returned.
	 */
	private void onSelect(String cityId){
		int action = ((SelectCityActivity)getActivity()).getAction();
		Intent sintent = new Intent();
		if (action==0){
			sintent.setClass(getActivity(),RefitActivity.class);
		}else if (action==1){
			sintent.setClass(getActivity(), OverseaActivity.class);
		}else if (action==2){
			sintent.setClass(getActivity(), PublishCarActivity.class);
		}else if (action==3){
			sintent.setClass(getActivity(), i321Activity.class);
			sintent.putExtra("type","from");
		}else if (action==4){
			sintent.setClass(getActivity(), i321Activity.class);
			sintent.putExtra("type","to");
		}else if (action==5){
			sintent.setClass(getActivity(), ApplyActivity.class);
		}else if (action==6){
			sintent.setClass(getActivity(), PublishFindCarActivity.class);
		}
		sintent.putExtra("city",cityId);
		getActivity().setResult(Activity.RESULT_OK,sintent);
		getActivity().finish();
	}

	@Override
	public void onLocation(int action, BDLocation location) {
		// Only action 0 is handled. The location is stored so that a later initView shows it, and
		// header 0 is refreshed at once.
		if (action==0){
			mBDLocation = location;
			List<String> stringList = new ArrayList<>();
			stringList.add(location.getCity());
			initHeader(0,stringList);
		}
	}

}
