/*
 * Shows the current city's saved transfer searches as a list and lets the user rerun, reverse,
 * delete or clear them. Each resume re-queries TransferTab into mTransferHistoryList and rebuilds
 * the list view and action-bar button from it. Tapping a row opens TransferListActivity with the
 * saved start and end, and the swap icon in a row opens it with the two ends exchanged. Long-press
 * and the action-bar "clear" button lead to delete or clear dialogs. After deleting or clearing,
 * the list is re-queried before refreshUi, because the adapter reads the field directly.
 */
package com.draronia.abbus.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;

public class TransferHistoryActivity extends BaseActivity {
    /**
     * Replaced as a whole by getTransferHistory rather than edited in place. The adapter reads
     * this field on each call, so a new list takes effect at the next notifyDataSetChanged.
     */
    private ArrayList<TransferHistoryData> mTransferHistoryList = new ArrayList<TransferHistoryData>();
    private ListView mTransferHistoryLv;
    private TransferHistoryAdapter mTransferHistoryAdapter;
    /**
     * Reacts only to the "clear" tag, which is the tag ensureActionBarButton registers for its
     * button.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String actionInfo, int position) {
            if ("clear".equals(actionInfo)) {
                popupClearTransferHistoryDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_history);
        // The title is set only in onCreate, so it reflects the search mode at creation time.
        if (AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
            setTitle("在线查询历史");
        } else {
            setTitle("离线查询历史");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is loaded before the UI is built because ensureActionBarButton decides from the
        // list size. Reloading on every resume picks up searches saved while another screen was in
        // front.
        getTransferHistory();
        ensureUi();
    }

    private void getTransferHistory() {
        mTransferHistoryList = TransferTab
                .queryTransferHistoryList(AbbusApplication.getInstance()
                        .getSettingsManager().getCity(), -1);
    }

    private void ensureUi() {
        ensureActionBarButton();
        ensureTransferHistoryListView();
    }

    private void ensureActionBarButton() {
        // The clear button exists only while at least one entry is present. With an empty list it
        // is removed.
        if (mTransferHistoryList.size() > 0) {
            addActionBarButton("clear", 0, R.string.clear);
            setOnActionClickListener(mOnActionClickListener);
        } else {
            removeActionBarButton();
        }
    }

    private void ensureTransferHistoryListView() {
        // Runs on every resume, so a fresh adapter and fresh listeners replace the previous ones
        // each time. The ListView shows the empty view whenever the adapter count is 0.
        mTransferHistoryLv = (ListView) findViewById(R.id.transferHistoryLv);
        mTransferHistoryLv.setEmptyView(findViewById(R.id.emptyView));
        mTransferHistoryAdapter = new TransferHistoryAdapter();
        mTransferHistoryLv.setAdapter(mTransferHistoryAdapter);
        mTransferHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A plain tap keeps the saved direction. Only the row's swap icon passes true.
                entryTransferListActivity(position, false);
            }
        });
        mTransferHistoryLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    View view, int position, long id) {
                popupDeleteTransferHistoryDialog(position);
                // Returning true consumes the long press, so the normal item click is not also
                // delivered.
                return true;
            }
        });
    }

    /**
     * Reuses the adapter created in onResume and only redraws it. It also re-evaluates the button,
     * so clearing everything removes it.
     */
    private void refreshUi() {
        ensureActionBarButton();
        mTransferHistoryAdapter.notifyDataSetChanged();
    }

    private void entryTransferListActivity(int position,
            boolean isExchangeSearch) {
        // The position indexes the current list. It matches the tapped row as long as the list has
        // not been replaced since the row was drawn.
        TransferHistoryData historyData = mTransferHistoryList.get(position);
        Intent intent = new Intent(TransferHistoryActivity.this,
                TransferListActivity.class);
        intent.putExtra("logsrc", "");
        TransferSearchParams searchParams = getTransferParams(
                isExchangeSearch, historyData);
        intent.putExtra("transferSearchParams", searchParams);
        startActivity(intent);
    }

    /**
     * Rebuilds the two POIs from the stored name, coordinate string and type, with empty edit
     * texts and log source "history". With isExchangeSearch true the POIs are swapped: a saved
     * entry A-B searches from B to A.
     */
    protected TransferSearchParams getTransferParams(boolean isExchangeSearch,
            TransferHistoryData historyData) {
        TransferSearchParams searchParams = new TransferSearchParams();
        searchParams.mLogSrc = "history";
        searchParams.mStrOfStartEdit = "";
        searchParams.mStrOfEndEdit = "";
        POI startPOI = new POI(historyData.start, historyData.startXy,
                historyData.startType, 0);
        POI endPOI = new POI(historyData.end, historyData.endXy,
                historyData.endType, 0);
        if (isExchangeSearch) {
            POI tmpPOi = startPOI;
            startPOI = endPOI;
            endPOI = tmpPOi;
        }
        searchParams.mStartPOI = startPOI;
        searchParams.mEndPOI = endPOI;
        return searchParams;
    }

    private void popupClearTransferHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt)
                .setMessage("确定要清空历史记录？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order matters: delete rows, re-query, then redraw. Without the re-query
                        // the adapter would keep showing the old list.
                        clearHistory();
                        getTransferHistory();
                        refreshUi();
                    }

                }).setNegativeButton("取消", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The position is captured as final for the button callback. The row is then identified by its
     * stored id at delete time.
     */
    private void popupDeleteTransferHistoryDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除提示")
                .setPositiveButton("删除本条", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the entry's database id, looked up through the position, then
                        // reloads and redraws like the clear path.
                        deleteHistory(position);
                        getTransferHistory();
                        refreshUi();
                    }

                })
                .setNegativeButton("清空历史", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "clear" choice here does not clear at once but opens the clear
                        // confirmation, so a full clear needs a second confirmation.
                        popupClearTransferHistoryDialog();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes stored history for the current city only and leaves mTransferHistoryList untouched.
     * Callers re-query afterwards.
     */
    private void clearHistory() {
        AbbusApplication.getInstance()
                .getDbHelper()
                .clearTransferHistory(
                        AbbusApplication.getInstance().getSettingsManager()
                                .getCity());
        UIUtils.showShortToast(this, "已清空历史");
    }

    private void deleteHistory(int position) {
        AbbusApplication
                .getInstance()
                .getDbHelper()
                .deleteTransferHistory(mTransferHistoryList.get(position).id);
    }

    /**
     * Reads mTransferHistoryList of the outer activity on every call instead of holding its own
     * copy.
     */
    private class TransferHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTransferHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTransferHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position, not the database id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Recycled rows are reused, so every field set below is rewritten on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_transfer_history, parent, false);
            }
            TransferHistoryData historyData = (TransferHistoryData) getItem(position);
            TextView transferHistoryTv = (TextView) convertView
                    .findViewById(R.id.transferHistoryTv);
            // Shows "start-end", for example "A-B". String.valueOf and append both render a null
            // name as "null".
            transferHistoryTv.setText(new StringBuilder(
                    String.valueOf(historyData.start)).append("-")
                    .append(historyData.end).toString());
            ImageView exchangeSearchIv = (ImageView) convertView
                    .findViewById(R.id.exchangeSearchIv);
            // A new listener is attached on each bind, so a recycled row always reverses the
            // search for its current position.
            exchangeSearchIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    entryTransferListActivity(position, true);
                }
            });
            return convertView;
        }
    }

}
