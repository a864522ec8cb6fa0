/*
 * Lists the bus lines in the application's shared LineData after a search, under a title built
 * from the query word and the result count. Tapping a row opens LineDetailActivity with the row
 * position as LINE_INDEX, and that activity indexes the same shared list. With no line data, the
 * activity finishes and shows a no-result toast.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.types.LineData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.BaseGroupAdapter;

import java.util.ArrayList;

public class LineListActivity extends Activity {
    private final static String TAG = "LineListActivity";

    private LineData            mLineData;
    private LineListAdapter     mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_line_list);

        // A LineData retained through a configuration change is preferred over the application's
        // copy.
        Object obj = getLastNonConfigurationInstance();
        if (obj != null && obj instanceof LineData) {
            mLineData = (LineData) obj;
        } else {
            Abbus abbus = (Abbus) getApplication();
            mLineData = abbus.getLineData();
            if (mLineData != null) {
                ensureUi();
            } else {
                finish();
                UIUtils.showLongToast(this, R.string.no_result);
            }
        }

    }

    private void ensureUi() {
        TextView tv = (TextView) findViewById(R.id.line_hint);
        UIUtils.setLineListTitle(this, tv, mLineData.queryWord, mLineData.count);

        mListAdapter = new LineListAdapter(this, mLineData.linelist);
        
        ListView listView = (ListView) findViewById(R.id.listView);
        // With a count of zero or less, the list is hidden and no adapter or click handler is
        // attached; otherwise it is made visible.
        if (mLineData.count <= 0) {
            listView.setVisibility(View.GONE);
            return;
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        UIUtils.setupListViewAdapter(listView, mListAdapter, new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LineData.BusLine obj = (LineData.BusLine) mListAdapter.getItem(position);
                if (obj == null)
                    return;
                // start the detail view
                Intent intent = new Intent(LineListActivity.this, LineDetailActivity.class);
                // Only the position is sent, because LineDetailActivity looks the line up again in
                // the application's LineData, so both screens must see the same list.
                intent.putExtra(LineDetailActivity.LINE_INDEX, position);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter over the shared BusLine list, given to BaseGroupAdapter through setGroup; each row
     * shows only the line name, with its background chosen by position.
     */
    private class LineListAdapter extends BaseGroupAdapter<LineData.BusLine> {

        public LineListAdapter(Context context, ArrayList<LineData.BusLine> list) {
            super(context);
            setGroup(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = 
                    getLayoutInflater().inflate(R.layout.list_item_line, null);
            }

            View textView = convertView.findViewById(R.id.line_title);
            UIUtils.setLineListItemTitle(LineListActivity.this, (TextView) textView, ((LineData.BusLine) getItem(position)).busName);
            UIUtils.setListItemBackground(LineListActivity.this, convertView, position);
            return convertView;
        }
    }
}
