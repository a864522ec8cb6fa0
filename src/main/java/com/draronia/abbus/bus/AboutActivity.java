/*
 * Shows a fixed about screen: five label/value rows built from string resources and bound through
 * a SimpleAdapter to the item and value views of each list_item_about row.
 */
package com.draronia.abbus.bus;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends ListActivity {

    private final static String ITEM = "item";
    private final static String VALUE = "value";

    /**
     * Each map holds one row, keyed by ITEM and VALUE; it is rebuilt by construct_adapter_data.
     */
    private ArrayList<HashMap<String, String>> adapter_data = null;

    private SimpleAdapter results_adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle(R.string.about);

        show_list();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Clears an existing list instead of appending, so calling it again does not duplicate rows.
     */
    private void construct_adapter_data() {
        if (this.adapter_data == null) {
            this.adapter_data = new ArrayList<HashMap<String, String>>();
        } else {
            this.adapter_data.clear();
        }

        HashMap<String, String> item1 = new HashMap<String, String>();
        item1.put(ITEM, this.getResources().getString(R.string.appname_1));
        item1.put(VALUE, this.getResources().getString(R.string.appname_2));
        this.adapter_data.add(item1);

        HashMap<String, String> item2 = new HashMap<String, String>();
        item2.put(ITEM, this.getResources().getString(R.string.company_1));
        item2.put(VALUE, this.getResources().getString(R.string.company_2));
        this.adapter_data.add(item2);

        HashMap<String, String> item3 = new HashMap<String, String>();
        item3.put(ITEM, this.getResources().getString(R.string.site_1));
        item3.put(VALUE, this.getResources().getString(R.string.site_2));
        this.adapter_data.add(item3);

        HashMap<String, String> item4 = new HashMap<String, String>();
        item4.put(ITEM, this.getResources().getString(R.string.service_1));
        item4.put(VALUE, this.getResources().getString(R.string.service_2));
        this.adapter_data.add(item4);

        HashMap<String, String> item5 = new HashMap<String, String>();
        item5.put(ITEM, this.getResources().getString(R.string.email_1));
        item5.put(VALUE, this.getResources().getString(R.string.email_2));
        this.adapter_data.add(item5);
    }

    private void show_list() {
        // Keys map by position onto R.id.item and R.id.value in the row layout.
        String[] from = { ITEM, VALUE };

        construct_adapter_data();

        this.results_adapter = new SimpleAdapter(this, adapter_data,
                R.layout.list_item_about, from, new int[] { R.id.item,
                        R.id.value });

        setListAdapter(this.results_adapter);
    }
}
