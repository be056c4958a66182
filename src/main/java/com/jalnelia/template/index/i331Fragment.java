/*
 * Shows one city's storage companies as a paged list inside an i331Activity tab. The city comes
 * from the title argument set by newInstance. getData sends user/storelist with that title as
 * content and curPage as page_num. handleMessages accepts only replies whose content equals the
 * title, turns each item into a Company and appends it through ListAdpter. curPage counts the
 * non-empty pages received, so it is also the next page to ask for. The list's load-more callback,
 * the refresh view and becoming visible with nothing loaded all call getData, and while no page
 * has arrived the refresh view replaces the list.
 */
package com.jalnelia.template.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.bean.Company;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class i331Fragment extends BaseFragment implements KJRefreshListener, View.OnClickListener {

    private int index;
    private String title;
    private Context mContext;
    private KJListView listView;
    TextView text;
    /**
     * Page size sent with every request; a reply with at least this many items enables load-more.
     */
    int pageSize = 5;
    /**
     * Starts at 0 and rises by one for each reply that has items. After two such replies it is 2,
     * and the next request asks for page_num 2.
     */
    int curPage;
    ListAdpter adpter;

    private List<Company> list = new ArrayList<>();

    public boolean isVisibleToUser = true;

    public static i331Fragment newInstance(int index,String title) {
        i331Fragment f = new i331Fragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reading the arguments at attach time sets index and title before onCreate logs them and
        // before handleMessages compares replies with title.
        index = getArguments().getInt("index");
        title = getArguments().getString("title");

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
        Log.d(TAG,index+":"+title);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // when this tab becomes visible with nothing loaded yet it requests the first page; the
        // isAdded check skips calls made before the fragment is attached
        if(isAdded()&isVisibleToUser&&curPage==0){
            getData();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.i331_fragment_layout, container,
                false);
        mContext = getActivity();
        listView = (KJListView)view.findViewById(R.id.list);
        text = (TextView)view.findViewById(R.id.refresh);
        view.findViewById(R.id.text).setOnClickListener(this);
        text.setOnClickListener(this);
        adpter = new ListAdpter();
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(this);
        // Load-more starts on and is later set from each reply. Pull-to-refresh stays off, which
        // matches onRefresh doing nothing but logging.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreText("正在加载更多数据...");

        return view;
    }

    /**
     * Appends rather than replaces: each setData adds a page after the rows already held. The list
     * stays null, counting 0 rows, until the first page arrives.
     */
    class ListAdpter extends BaseAdapter{
        private List<Company> data;
        public void setData(List<Company> list) {

            if (data == null) {
                data = new ArrayList<>();
            }
            data.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return data == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when no recycled view is given and caches its four child views
            // in a ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(baseActivity).inflate(
                        R.layout.i331_fragment_list_item, null);

                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.logo);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            Company company = data.get(position);
            // The logo URL already has MyApplication.imagePah prefixed, added when the reply is
            // parsed.
            MyApplication.getInstance().getImageLoader().displayImage(company.getLogo(),viewHolder.imageView);
            viewHolder.text1.setText("业务范围："+company.getScope());
            viewHolder.text2.setText("公司地址："+company.getCity());
            viewHolder.text3.setText("拨打电话："+company.getPhone());
            return convertView;
        }

    }

    class ViewHolder {
        TextView text1,text2,text3;
        ImageView imageView;
    }


    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            // only the fragment whose city the reply echoes takes the result
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("storelist") && title.equals(jo.optString("content"))) {
                JSONArray data = jo.optJSONArray("data");
                Log.d(TAG,index+":"+data);
                // An absent or empty data array adds no rows and leaves curPage unchanged.
                if(data!=null&&data.length()>0){
                    List<Company> temp = new ArrayList<>();
                    for(int i = 0;i<data.length();i++){
                        Company company = new Company();
                        company.setCity(data.optJSONObject(i).optString("city"));
                        company.setCompany(data.optJSONObject(i).optString("company"));
                        company.setLogo(MyApplication.imagePah+data.optJSONObject(i).optString("logo"));
                        company.setPhone(data.optJSONObject(i).optString("phone"));
                        company.setScope(data.optJSONObject(i).optString("scope"));
                        company.setId(data.optJSONObject(i).optString("id"));
                        temp.add(company);
                    }
                    text.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    curPage+=1;
                    adpter.setData(temp);
                    // A full page means more may follow. With pageSize 5, a reply of 5 items keeps
                    // load-more on, and a reply of 3 turns it off.
                    listView.setPullLoadEnable(data.length()>=pageSize);
                }else{
                    listView.setPullLoadEnable(false);
                }
                // Runs for both outcomes, so the list's loading state ends whether or not items
                // arrived.
                listView.stopRefreshData();
                // The refresh view replaces the list only when no page has ever loaded; an empty
                // later page leaves the loaded rows showing.
                if(curPage==0){
                    text.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getData(){
        // A fresh map for each call, so nothing from an earlier request is carried over.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "storelist");
        params.put("content", title);
        params.put("page_num", curPage);
        params.put("page_size", pageSize);
        APIConnection.send(params);
    }


    @Override
    public void onRefresh() {
        Log.d(TAG,"onRefresh");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG,"onLoadMore");
        // Requests the page numbered by curPage, which is the next one after those already
        // appended.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text:
                // Opens ApplyActivity from the hosting activity.
                Intent intent =  new Intent(baseActivity,ApplyActivity.class);
                baseActivity.startActivity(intent);
                break;
            case R.id.refresh:
                // Retries the current page, which is page 0 while the refresh view is showing.
                getData();
                break;
        }
    }
}
