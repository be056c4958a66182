/*
 * Shows storage listings as one tab per city. onCreate requests the city list. When the storecity
 * reply arrives, handleMessages turns its data array into tab titles, builds one i331Fragment per
 * title, wires up the ViewPager and TabLayout, and requests the first page for the first city.
 * Each fragment then loads and shows its own city's listings.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.adapter.CityFragmentAdapter;
import com.jalrivia.car.R;

import java.util.ArrayList;

/**
 * 仓储
 *
 * */
public class i331Activity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ArrayList<Fragment> fragmentList;
    private ViewPager mPager;
    private CityFragmentAdapter cityFragmentAdapter;
    private TabLayout tabLayout;
    /**
     * City names from the storecity reply, in reply order. It is null until that reply arrives,
     * and both getData and getFragments depend on it.
     */
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getCityList();

    }

    private void initView(){
        initView("仓储",R.layout.i331_main_layout);

        mPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if(msg.what ==102){
            JSONObject jo = (JSONObject) msg.obj;
            if(jo.optString("obj").equals("user")&&jo.optString("act").equals("storecity")){
                JSONArray data = jo.optJSONArray("data");
                // An absent or empty city list leaves the pager without an adapter and sends no
                // listing request.
                if(data!=null&&data.length()>0){
                    titles = new String[data.length()];
                    for (int i = 0;i < data.length();i++){
                        titles[i] = data.optString(i);
                    }
                    cityFragmentAdapter = new CityFragmentAdapter(getFragments(),getSupportFragmentManager(),titles);
                    mPager.setAdapter(cityFragmentAdapter);
                    // The limit equals the tab count, so every city's fragment is kept rather than
                    // destroyed when off screen; with three cities the limit is 3.
                    mPager.setOffscreenPageLimit(titles.length);
                    mPager.setOnPageChangeListener(this);
                    tabLayout.setupWithViewPager(mPager);
                    tabLayout.setTabsFromPagerAdapter(cityFragmentAdapter);
                    tabLayout.setTabTextColors(getResources().getColor(R.color.car_detail_gray_bg), getResources().getColor(R.color.i102_tab6_color));
                    mPager.setCurrentItem(0);
                    // The request carries titles[0] as content, so only the first tab's fragment
                    // accepts the reply; page 0 and size 5 match that fragment's starting curPage
                    // and pageSize.
                    getData();

                }
            }
        }
    }

    private void getData(){
        params.clear();
        params.put("obj", "user");
        params.put("act", "storelist");
        params.put("content", titles[0]);
        params.put("page_num", 0);
        params.put("page_size", 5);
        APIConnection.send(params);
    }

    private void getCityList(){
        params.put("obj", "user");
        params.put("act", "storecity");
        APIConnection.send(params);
    }


    /**
     * Appends one fragment per title, each given its index i and its title, to the list held in
     * fragmentList; for titles A and B the list gets fragment 0 for A and fragment 1 for B.
     */
    public ArrayList<Fragment> getFragments(){
        if(fragmentList == null){
            fragmentList =  new ArrayList<>();
        }
        for (int i = 0;i<titles.length;i++) {
            fragmentList.add(i331Fragment.newInstance(i,titles[i]));
        }
        return fragmentList;
    }

    @Override
    public void onPageSelected(int index) {
        // the index of the selected tab
        currentIndex = index;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }


    /**
     * Set only by onPageSelected. It holds 0 until the user changes page, and getCurrentIndex
     * returns it as is.
     */
    int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }


}
