/*
 * Lets the user pick one name from a list and returns it. The type extra chooses the title, and
 * the banks extra, when non-empty, replaces the built-in array. Tapping a row returns that entry
 * as the bank extra with RESULT_OK.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bank picker. Shows the "banks" extra when the caller passes one (type 1, the wallet's receiving
 * accounts), else the fixed list R.array.bank_list. The tapped name goes back as "bank".
 */
public class BankListActivity extends BaseActivity {
    private ListView listView;
    private List<String> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        int type = getIntent().getIntExtra("type", 0);
        initView(type == 1 ? "选择收款方式" : getString(R.string.select_bank_text), R.layout.bank_list_layout);
        ArrayList<String> extraBanks = getIntent().getStringArrayListExtra("banks");
        // An empty list counts as absent and falls back to the fixed array.
        if (extraBanks != null && extraBanks.size() > 0) {
            banks = extraBanks;
        } else {
            banks = Arrays.asList(resources.getStringArray(R.array.bank_list));
        }
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, banks));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // banks is the same list the adapter shows, so the position maps directly to the
                // tapped name.
                data.putExtra("bank", banks.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
