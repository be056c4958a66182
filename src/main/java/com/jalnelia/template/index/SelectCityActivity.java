/*
 * Hosts two swipeable pages titled "国内" and "国外" under a shared search header and relays searches
 * and the device location to the registered OnSearchCallBack listeners. onPageSelected records the
 * visible page in fragmentIndext. That index is passed along with every search keyword and
 * location, so a listener can tell which page was showing. A location fix is also stored as
 * "lastCity" in the "config" preferences before it is relayed. Fragments read the launch "action"
 * through getAction.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.PreferenceHelper;
import com.jalnelia.template.base.CustomOnPageChangeListener;
import com.jalnelia.template.base.SlidingAroundableActivity;
import com.jalnelia.template.index.adapter.CityFragmentAdapter;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends SlidingAroundableActivity implements CustomOnPageChangeListener {
	private CityFragmentAdapter cityFragmentAdapter;
	private ArrayList<Fragment> fragmentList;
	private int fragmentIndext = 0;
	private String[] titles;
	private EditText searchEdit;
	private int action;
	private View headView;
	CnCityFragment cityFragment;
	/**
	 * Only the CnCityFragment page is registered here, so the second page gets no search or
	 * location calls.
	 */
	List<OnSearchCallBack> onSearchCallBacks = new ArrayList<SelectCityActivity.OnSearchCallBack>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Becomes -1 when the launching intent has no "action" extra.
		action = getIntent().getIntExtra("action", -1);
		titles = new String[]{"国内","国外"};
		cityFragmentAdapter = new CityFragmentAdapter(getFragments(), getSupportFragmentManager(), titles);
		headView = inflater.inflate(R.layout.select_common_layout, null);
		headView.findViewById(R.id.title_back_image).setOnClickListener(this);
		searchEdit =(EditText) headView.findViewById(R.id.search_input);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					result = true;
					MyApplication.getInstance().hideInputMethod(SelectCityActivity.this);
					// The keyboard is hidden on every search action, but blank text is not
					// relayed.
					if(!TextUtils.isEmpty(searchEdit.getText())){
						for(int index=0;index<onSearchCallBacks.size();index++){
							onSearchCallBacks.get(index).onSearch(fragmentIndext,searchEdit.getText().toString());
						}			
					}
				}
				return result;
			}
		});
		initSlidableFragment(headView, cityFragmentAdapter);
		setOnPageChangeListener(this);
		new LocationService(this).requestLocation(new LocationService.OnLocationCallBack() {		
			@Override
			public void onLocation(BDLocation bdLocation) {
				// The fix can arrive after the user has left, and a finishing activity neither
				// saves the city nor notifies listeners.
				if(!isFinishing()){
					PreferenceHelper.write(context, "config", "lastCity", bdLocation.getCity());
					for(int index=0;index<onSearchCallBacks.size();index++){
						onSearchCallBacks.get(index).onLocation(fragmentIndext, bdLocation);
					}
				}
			}
		});
	}
	
	/**
	 * Each call appends both pages and registers the city page as a callback again; onCreate calls
	 * it once, while building the adapter.
	 */
	public ArrayList<Fragment> getFragments() {
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}
		
	
			cityFragment = new CnCityFragment();
			fragmentList.add(cityFragment); 
			fragmentList.add(new IndexFragment());
		
			onSearchCallBacks.add(cityFragment);
					
		return fragmentList;
	}

	/**
	 * 页面滑动
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Stored so that later searches and location fixes report the page visible at that moment.
		fragmentIndext = arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click finishes the screen; the back image is the only view given this listener
		// here.
		finish();
	}
	
	
	public interface OnSearchCallBack{
		public void onSearch(int fragmentIndext, String keywrod);
		public void onLocation(int fragmentIndext,BDLocation bdLocation);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int index = 0;fragmentList != null && index < fragmentList.size();index++){
		}
	}

	public int getAction() {
		return action;
	}
	
}
