/*
 * Lists insurance options from a baoxianread request keyed by the intent's "id", and lets the user
 * mark exactly one. Confirming posts an InsuranceEvent with the chosen entry and pos on EventBus,
 * then closes. pos starts from the "pos" intent extra (-1 when absent) and preselects that row
 * when the list arrives. Tapping a row replaces it. mHandler is registered in onCreate and removed
 * in onDestroy.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.SelectInsuranceAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.InsuranceEvent;
import com.jalnelia.template.bean.InsuranceListBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectInsuranceActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.btn_ok)
    Button btnOk;

    private String id;

    private SelectInsuranceAdapter adapter;

    /**
     * -1 means no position; any other value is the index that was selected, and it is returned in
     * the event so the receiver knows which slot the choice belongs to.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_insurance);
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);

        // initViews runs first so pos and the adapter are set before initDatas sends the request
        // whose reply uses both.
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();

        pos=getIntent().getIntExtra("pos",-1);

        // The adapter starts with an empty list and is filled only by setNewData when the reply
        // arrives.
        adapter=new SelectInsuranceAdapter(R.layout.item_select_insurance,new ArrayList<InsuranceListBean.InfoBean>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag before setting the tapped one keeps at most one row
                // selected; tapping index 2 after index 0 leaves only index 2 marked.
                List<InsuranceListBean.InfoBean> lists=adapter.getData();
                for (InsuranceListBean.InfoBean bean:lists){
                    bean.setSelect(false);
                }
                pos=position;
                lists.get(position).setSelect(true);
                // A full refresh is used because the row that lost its selection can be anywhere
                // in the list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        tvTitle.setText("选择车险");
        id=getIntent().getStringExtra("id");
        getList();
    }

    private void getList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("obj", "user");
        map.put("act", "baoxianread");
        map.put("id", id);

        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("baoxianread")) {
                    // The whole reply is parsed with baseGson, without a ustr check, and its info
                    // list becomes the adapter data.
                    InsuranceListBean bean = baseGson.fromJson(json, InsuranceListBean.class);
                    // Restores the earlier choice when the reply holds more than pos entries.
                    if (pos != -1 && pos < bean.getInfo().size()) {
                        bean.getInfo().get(pos).setSelect(true);
                    }
                    // setNewData replaces the adapter's list with the parsed one, so only the
                    // entry restored above carries a selection.
                    adapter.setNewData(bean.getInfo());
                }
            }
        }
    };

    @OnClick({R.id.iv_back, R.id.btn_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                sumbit();
                break;
        }
    }

    /**
     * 确定选择car insurance
     */
    private void sumbit() {
        // The loop keeps the last selected entry; since taps leave at most one flag set, that is
        // the entry the user chose.
        InsuranceListBean.InfoBean info=null;
        for (InsuranceListBean.InfoBean infoBean:adapter.getData()){
            if (infoBean.isSelect()){
                info=infoBean;
            }
        }
        if (info==null){
            // With nothing selected, a toast asks the user to choose, and the screen stays open.
            ToastUtil.showShortToast(getApplicationContext(),"请选择车险");
        }else{
            InsuranceEvent event=new InsuranceEvent();
            event.setInfoBean(info);
            event.setPos(pos);

            EventBus.getDefault().post(event);
            finish();
        }
    }
}
