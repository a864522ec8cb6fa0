/*
 * Input screen for choosing one end of a transfer search, built on POIProviderActivity. The
 * launching intent says whether the start or the end is being edited. That side flag then decides
 * the prefilled text, the history source, the hint, the map marker and the side tag on the
 * returned result. Results go back through rebackResult for map picks and typed text. The
 * offline-data broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.ReverseResult;
import com.draronia.abbus.map.imp.SelfMapFragment;
import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.UIUtils;

public class TransferInputActivity extends POIProviderActivity implements
        AdapterView.OnItemClickListener {

    /**
     * At most one of these is set per launch, depending on which side the intent names.
     */
    private POI mOriStartPOI;
    private POI mOriEndPOI;
    protected OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(
            this);

    public static final String TRANSFER_FROM_START_OR_END = "transferFromStartOrEnd";

    public static final String ADDRESS = "address";

    public static final int TRANSFER_FROM_START = 1;

    public static final int TRANSFER_FROM_END = 2;

    public static final String EXTRA_START = "start";

    public static final String EXTRA_END = "end";
    
    public static final String IS_FROM_START = "IS_FROM_START";

    /**
     * Defaults to false, so without the intent extra the screen behaves as end-point input.
     */
    private boolean mIsFromStart;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with unregBroadcastReceiver in onDestroy.
        mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
    };

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Sets mIsFromStart and the original POI, which later overrides read.
        initTransferEntry();
    };

    @Override
    protected void initHistoryPoiList() {
        String city = AbbusApplication.getInstance().getSettingsManager()
                .getCity();
        // The start side lists start-end history. The end side lists end-start history and passes
        // the search mode.
        if (mIsFromStart) {
            mHistoryPoiList = TransferTab
                    .queryTransferStartEndHistory(city, -1);
        } else {
            mHistoryPoiList = TransferTab.queryTransferEndStartHistory(
                    isOnLine(), city, -1);
        }
    }

    @Override
    protected void onDestroy() {
        mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
        super.onDestroy();
    }

    private void initTransferEntry() {
        if (getIntent().hasExtra(TRANSFER_FROM_START_OR_END)) {
            int from = getIntent().getIntExtra(TRANSFER_FROM_START_OR_END, 0);
            // Any value other than TRANSFER_FROM_START, including the default 0, is handled as the
            // end side and reads EXTRA_END.
            if (from == TRANSFER_FROM_START) {
                mOriStartPOI = getIntent().getParcelableExtra(EXTRA_START);
            } else {
                mOriEndPOI = getIntent().getParcelableExtra(EXTRA_END);
            }
            mIsFromStart = from == TRANSFER_FROM_START;
        }
    }

    @Override
    protected void ensureView() {
        super.ensureView();
        // A start POI wins if both are present. The cursor is placed after the name so the user
        // can keep typing.
        if (mOriStartPOI != null
                && !TextUtils.isEmpty(mOriStartPOI.getName())) {
            setText(mEtLineSearch, mOriStartPOI);
            mEtLineSearch.setSelection(mOriStartPOI.getName().length());
        } else if (mOriEndPOI != null
                && !TextUtils.isEmpty(mOriEndPOI.getName())) {
            setText(mEtLineSearch, mOriEndPOI);
            mEtLineSearch.setSelection(mOriEndPOI.getName().length());
        }
    }

    @Override
    public void onGetMapResult(ReverseResult result) {
        // A point picked in another city only shows a prompt and returns nothing.
        if (result.isChoosedOtherCity()) {
            UIUtils.showShortToast(this, result.getChoosedOtherCityPrompt());
        } else {
            rebackResult(result.getPoi());
        }
    }

    @Override
    protected void reLoadData(Editable s) {
        // Cue words are fetched online or offline only when the text does not call for history
        // data.
        if (!isNeedHistoryData(s.toString())) {
            mTransferHistoryAdapter.loadNetOrOfflineCueWords(s.toString(),
                    isOnLine());
        }
    }

    @Override
    protected void refreshLineSearchPanel(String content) {
        // Empty text shows the voice control and hides the search button, cue list and empty view.
        // Non-empty text leaves the empty view's visibility as it was.
        if (TextUtils.isEmpty(content)) {
            this.mBtnSearch.setVisibility(View.GONE);
            this.mVoiceView.setVisibility(View.VISIBLE);
            this.mCueWordListView.setVisibility(View.GONE);
            this.mEmptyView.setVisibility(View.GONE);
        } else {
            this.mBtnSearch.setVisibility(View.VISIBLE);
            this.mVoiceView.setVisibility(View.GONE);
            this.mCueWordListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setHint() {
        boolean supportGeo = AbbusApplication.getInstance().getCityManager()
                .isUserSetCityHasCoor();
        boolean isOnline = AbbusApplication.getInstance()
                .getSearchModeManager().isOnline();
        // The generic station-name hint is used unless the app is online and the city has
        // coordinates. Only then do start and end get their own hints.
        if (!(isOnline && supportGeo)) {
            mEtLineSearch.setHint("请输入公交站点名称");
        } else {
            if (mIsFromStart) {
                mEtLineSearch.setHint(R.string.start);
            } else {
                mEtLineSearch.setHint(R.string.end);
            }
        }
    }

    private void setText(EditText edit, POI poi) {
        TransferSearchPanel.setText(edit, poi);
    }

    @Override
    protected BaseFragment getSelfMapFragment() {
        Bundle extra = new Bundle();
        // The map marker icon follows the side being edited.
        extra.putInt("id", mIsFromStart ? R.drawable.ic_self_map_start
                : R.drawable.ic_self_map_end);
        return SelfMapFragment.newInstance(extra);
    }

    public HistoryFragment getHistoryFragmentInstance() {
        return mHistoryFragment;
    }

    @Override
    protected boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager()
                .isOnline();
    }

    @Override
    public void onClick(View v) {
        String startStr = mEtLineSearch.getText().toString();
        // The toast names the side: start ("起点") or end ("终点").
        if (TextUtils.isEmpty(startStr)) {
            UIUtils.showShortToast(this, "请输入" + (mIsFromStart ? "起点" : "终点")
                    + "名称");
        } else {
            UIUtils.dismissInputmethod(this);
            String searchText = mEtLineSearch.getText().toString();
            // Typed text is returned as a POI with no coordinates and type 0.
            POI poi = new POI(searchText, "", 0);
            rebackResult(poi);
        }
    }

    @Override
    protected void setRebackExctra(Intent resultIntent) {
        // Tags the result with 1 for start or 2 for end, so the caller knows which field to fill.
        resultIntent.putExtra(TRANSFER_FROM_START_OR_END, mIsFromStart ? TRANSFER_FROM_START : TRANSFER_FROM_END);
    }
}
