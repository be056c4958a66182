/*
 * Builds the service tab. onCreateView inflates the layout and registers this fragment as the
 * click listener of seven entries. onClick maps the tapped view's id to an activity and starts it
 * from baseActivity, the host activity inherited from BaseFragment. The first two entries open the
 * same search screen and differ only in the type extra.
 */
package com.jalnelia.template.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.i321Activity;
import com.jalnelia.template.index.i323Activity;
import com.jalnelia.template.index.i331Activity;
import com.jalrivia.car.R;

/**
 * The service tab of IndexActivity: a list of entries, each opening one of the service screens.
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.service_fragment_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Every one of these seven ids must exist in service_fragment_layout; otherwise findViewById
     * returns null and setting the listener throws.
     */
    private void initView(View view) {
        view.findViewById(R.id.service_text1).setOnClickListener(this);
        view.findViewById(R.id.service_text2).setOnClickListener(this);
        view.findViewById(R.id.service_text3).setOnClickListener(this);
        view.findViewById(R.id.service_text4).setOnClickListener(this);
        view.findViewById(R.id.service_text5).setOnClickListener(this);
        view.findViewById(R.id.service_text6).setOnClickListener(this);
        view.findViewById(R.id.service_text7).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id not listed below, so a click from another view starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.service_text1:
                // i903Activity searches nearby gas stations for type 0 and repair shops for type 1.
                intent = new Intent(baseActivity, i903Activity.class);
                intent.putExtra("type", 0);
                break;
            case R.id.service_text2:
                intent = new Intent(baseActivity, i903Activity.class);
                // Same screen as the first entry with type 1.
                intent.putExtra("type", 1);
                break;
            case R.id.service_text3:
                intent = new Intent(baseActivity, OfflineShopActivity.class);
                break;
            case R.id.service_text4:
                intent = new Intent(baseActivity, i904Activity.class);
                break;
            case R.id.service_text5:
                intent = new Intent(baseActivity, i321Activity.class);
                break;
            case R.id.service_text6:
                intent = new Intent(baseActivity, i323Activity.class);
                break;
            case R.id.service_text7:
                intent = new Intent(baseActivity, i331Activity.class);
                break;
        }
        // Each listed case assigns an intent, so this check only skips ids without a case.
        if (intent != null) {
            baseActivity.startActivity(intent);
        }
    }
}
