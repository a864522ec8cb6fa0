/*
 * Shows the bus lines that match a query string passed in the launching Intent. In search mode 1
 * it searches on the calling thread through OSEManager; in any other mode it runs a background
 * LineSearchTask behind a progress dialog. onCreate builds a StateHolder from the retained
 * instance or from the Intent extras, then either requests results or, when the retained holder
 * already has them, rebuilds the list at once. Results are stored in mStateHolder.linelist, and
 * ensureUi binds them to a ListView with a header row. Tapping a row either returns the line to
 * the caller or opens LineDetailActivity, and a no-result view with a correction shortcut appears
 * when nothing is found.
 */
package com.draronia.abbus.line;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.common.widget.CorrectControler;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.List;

public class LineListActivity extends BaseActivity {

	/**
	 * Holds the query, flags and results, and is returned from onRetainNonConfigurationInstance so
	 * that a configuration change reuses fetched results instead of searching again.
	 */
	private StateHolder mStateHolder;
	private OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper;
	/**
	 * The background search used outside mode 1; it is cancelled before a new one starts and again
	 * in onDestroy.
	 */
	private LineSearchTask mLineListTask;

	/**
	 * Intent extra keys: LINE_QUERY is required, and without it the activity finishes.
	 * LINE_QUERY_SAVE defaults to false, and LINE_QUERY_FOMR names the calling screen, which
	 * isFromNextbusActivity checks.
	 */
	public static final String LINE_QUERY = "com.draronia.abbusV2.LINE_QUERY";
	public static final String LINE_QUERY_SAVE = "com.draronia.abbusV2.LINE_QUERY_SAVE";
	public static final String LINE_QUERY_FOMR = "com.draronia.abbusV2.LINE_QUERY_FOMR";

	private LineListAdapter mListAdapter;

	private View mLineNoResultView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_list);
		setTitle(R.string.line_search_result);

		// initStateHolder fails only when there is no retained holder and the Intent lacks
		// LINE_QUERY, and then nothing else is set up.
		if (!initStateHolder()) {
			finish();
		} else {
			initView();
			registerOfflineDataInitBroadcastHelper();

			// A retained holder that already has results skips the search; a fresh holder, or one
			// whose search never finished, searches again.
			if (this.mStateHolder.linelist == null) {
				request();
			} else {
				ensureUi();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mLineListTask != null) {
			mLineListTask.cancel(true);
		}

		// The helper is null only if onCreate finished early, which is why the unregister step
		// checks it first.
		unregisterOfflineDataInitBroadcastHelper();

		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	private void initView() {
		mLineNoResultView = findViewById(R.id.no_result_root);
		// Stays hidden until a search comes back empty or fails.
		mLineNoResultView.setVisibility(View.GONE);

		TextView noReulstTextView = (TextView) findViewById(R.id.line_station_search_no_result);
		noReulstTextView.setText(getNoLineText());

		// 去纠错
		findViewById(R.id.gotoCorrectPanel).setVisibility(View.VISIBLE);
		// The correction controller is created on the first tap and reused after that, each time
		// given the chat prompt bundle for this screen.
		findViewById(R.id.gotoCorrect).setOnClickListener(new View.OnClickListener() {
			private CorrectControler mCorrectControler;
			
			
			@Override
			public void onClick(View v) {
				gotoCorrectChat();
			}
			
			private void gotoCorrectChat() {
				if (mCorrectControler == null) {
					mCorrectControler = new CorrectControler(LineListActivity.this);
				}
				Bundle bundle = ChatUtils.getChatLineListActivityPrompt();
				mCorrectControler.setExtra(bundle);
				mCorrectControler.preGotoCorrectSession();
			}
		});
	}

	private boolean initStateHolder() {
		boolean result = true;
		final Object retained = getLastNonConfigurationInstance();
		// A retained object is used only if it is a StateHolder; otherwise the Intent extras seed
		// a fresh holder and results are fetched anew.
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			final Intent intent = getIntent();
			if (intent.hasExtra(LINE_QUERY)) {
				mStateHolder = new StateHolder();
				mStateHolder.query = intent.getStringExtra(LINE_QUERY);
				mStateHolder.saveQuery = intent.getBooleanExtra(LINE_QUERY_SAVE, false);
				mStateHolder.queryFrom = intent.getStringExtra(LINE_QUERY_FOMR);
			} else {
				result = false;
			}
		}
		return result;
	}

	private void registerOfflineDataInitBroadcastHelper() {
		mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(
				this);
		mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
	}

	private void unregisterOfflineDataInitBroadcastHelper() {
		if (mOfflineDataInitBroadcastHelper != null) {
			mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
		}
	}

	private void request() {
		//process by mode
		{
			final SearchModeManager searchModeManager = AbbusApplication
					.getInstance().getSearchModeManager();
			final int mode = searchModeManager.getSearchMode();

			// Mode 1 searches synchronously through OSEManager, passing 0 and 0 as the extra
			// arguments; any other mode uses the asynchronous task and its progress dialog.
			if (1 == mode) {
				final OSEManager oseManager = AbbusApplication.getInstance()
						.getOSEManager();

				try {
					final LineSearchResult lineSearchResult = oseManager
							.searchline(mStateHolder.query, 0, 0);
					final String city = AbbusApplication.getInstance()
							.getSettingsManager().getCity();
					// A null result finishes the activity, and an empty list shows the no-result
					// view. A non-empty list is stored and tagged with the current city before the
					// list is built.
					if (lineSearchResult != null) {

						if (lineSearchResult.mData.linelist.size() > 0) {
							mStateHolder.linelist = lineSearchResult.mData;

							if (mStateHolder.linelist != null) {
								mStateHolder.linelist.city = city;
							}

							ensureUi();
						} else {
							this.mLineNoResultView.setVisibility(View.VISIBLE);
						}
					} else {
						finish();
					}

				} catch (final AbException exception) {
					// The exception is logged and the no-result view is shown.
					exception.printStackTrace();
					this.mLineNoResultView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mLineListTask != null) {
					mLineListTask.cancel(true);
				}

				// The city is read from settings when the task is created, and the last argument
				// is passed as null.
				mLineListTask = new LineSearchTask(
						new LineSearchTaskListener(this,
								R.string.search_line, R.string.loading),
						AbbusApplication.getInstance().getSettingsManager()
								.getCity(), mStateHolder.query, null);
				mLineListTask.execute(new Void[0]);
			}
		}
	}

	/**
	 * Resets the application-wide line editor value to an empty string.
	 */
	private void clearLineEditorValue() {
		AbbusApplication.getInstance().getApplicationScopeStateManager()
				.setLineEditorValue("");
	}

	private void ensureUi() {
		// Each call inflates a new header and adds it as a non-selectable row.
		View headView = View.inflate(this,
				R.layout.list_item_header_line, null);
		
		mListAdapter = new LineListAdapter(this,
						mStateHolder.linelist.linelist);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(headView, null, false);
		
		// A count of zero or less hides the list; count is a field of LineList, read separately
		// from the size of its linelist.
		if(mStateHolder.linelist.count<=0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			UIUtils.setupListViewAdapter(listView, mListAdapter, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long id) {

					// position - 1 skips the list header
					final LineList.BusLine busLine = mListAdapter
							.getItem(position-1);
					
					// If the caller was RealDataSearchActivity or NextBusDetailActivity, the
					// chosen line goes back under EXTRA_LINE with RESULT_OK. Otherwise the detail
					// screen opens with comeFrom 6 and the row's title, subtitle, SQL data, city
					// and index; for example, tapping the first line gives position 1 and index 0.
					if(isFromNextbusActivity()){
						Intent intent = new Intent();
						intent.putExtra("EXTRA_LINE", busLine);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						LineDetailActivity.BundleParam param = new LineDetailActivity.BundleParam();
						param.setComeFrom(6);
						param.setBusLine(mStateHolder.linelist.linelist.get(position-1));
						param.setLineListSubTitle(mStateHolder.linelist.getSubtitle(position-1));
						param.setSQLData(mStateHolder.linelist.getSQLData(position-1));
						param.setSearchCity(mStateHolder.linelist.city);
						param.setLineIndex(position-1);
						param.setLineListTitle(mStateHolder.linelist.getTitle(position-1));
						
						Intent intent = new Intent(LineListActivity.this,LineDetailActivity.class);
						intent.putExtra("activity_param", param);
						
						startActivity(intent);
					}
				}
			});
		}
		
	}
	
	private boolean isFromNextbusActivity(){
		// Compares against plain screen names, so a null queryFrom gives false.
		return "RealDataSearchActivity".equals(mStateHolder.queryFrom) || "NextBusDetailActivity".equals(mStateHolder.queryFrom);
	}

	/**
	 * The ## tokens surround the city name, and the same token is passed to UIUtils.colorToText
	 * along with one colour span built from the theme colour resource.
	 */
	private CharSequence getNoLineText() {
		final List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		final String token = "##";
		final String cityName = token
				+ AbbusApplication.getInstance().getSettingsManager().getCity()
				+ token;
		colorSpanList.add(new ForegroundColorSpan(getResources().getColor(
				R.color.blue_green_trip_theme_bg)));

		return UIUtils.colorToText("在 " + cityName + " 未找到名称中包含 \""
				+ mStateHolder.query + "\" 相关线路", colorSpanList, "##");
	}

	class LineSearchTaskListener extends
			ProgressDialogTaskListener<LineSearchResult> {

		public LineSearchTaskListener(final Activity act, final int titleId,
				final int msgId) {
			super(act, titleId, msgId);
		}

		@Override
		protected void processResult(final LineSearchResult result) {
			// A failed HTTP result shows the no-result view. A null payload or an empty list takes
			// the inner branch, and a non-empty list is stored, filtered and displayed.
			if (result.mHttpResult.isSuccess()) {
				if (result.mData == null || result.mData.linelist == null
						|| result.mData.linelist.size() <= 0) {
					if (result.mData != null && result.mData.linelist != null
							&& result.mData.linelist.size() == 1) {
						LineDetailActivity.BundleParam param = new LineDetailActivity.BundleParam();
						param.setComeFrom(6);
						param.setBusLine(mStateHolder.linelist.linelist.get(0));
						param.setLineListTitle(mStateHolder.linelist.getTitle(0));
						param.setLineListSubTitle(mStateHolder.linelist.getSubtitle(0));
						param.setSQLData(mStateHolder.linelist.getSQLData(0));
						param.setSearchCity(mStateHolder.linelist.city);
						param.setLineIndex(0);
						
						Intent intent = new Intent(LineListActivity.this,LineDetailActivity.class);
						intent.putExtra("activity_param", param);
						startActivity(intent);
						LineListActivity.this.finish();
					} else {
						mLineNoResultView.setVisibility(View.VISIBLE);
					}
				} else {
					mStateHolder.linelist = result.mData;
					// Filtering runs before ensureUi, so callers from the next-bus screens see
					// only lines whose isRealDataLine is true.
					processLineForNextBusActivity(mStateHolder.linelist);
					ensureUi();
				}
			} else {
				mLineNoResultView.setVisibility(View.VISIBLE);
			}
		}

		private void processLineForNextBusActivity(LineList result){
			if(isFromNextbusActivity()){
				ArrayList<LineList.BusLine> lines = result.linelist;
				// Builds a new list rather than removing items in place; for example, three lines
				// of which one is real-time leave a one-item list on the same LineList object.
				result.linelist = new ArrayList<LineList.BusLine>();
				for (LineList.BusLine line : lines) {
					if(line.isRealDataLine()){
						result.linelist.add(line);
					}
				}
			}
		}
		
		@Override
		public void onCancel(final DialogInterface di) {
			// Dismissing the progress dialog closes the whole screen.
			LineListActivity.this.finish();
		}
	}

	private class LineListAdapter extends BaseGroupAdapter<LineList.BusLine> {
		public LineListAdapter(final Context context,
				final ArrayList<LineList.BusLine> itemListForSub) {
			super(context);
			// The adapter is given the same list object that the state holder keeps.
			setGroup(itemListForSub);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// Rows are recycled, so a new view is inflated only when none is passed in.
			if (convertView == null) {
				convertView = LineListActivity.this.getLayoutInflater().inflate(
						R.layout.list_item_searchhistory, null);
			}

			// history icon
			final ImageView historyIcon = (ImageView) convertView
					.findViewById(R.id.ivFlagView);
			// title
			final TextView title = (TextView) convertView
					.findViewById(R.id.tvLineName);
			// sub title
			final TextView subTitle = (TextView) convertView
					.findViewById(R.id.tvLineStation);

			historyIcon.setBackgroundResource(R.drawable.icon_search);
			UIUtils.setLineListItemTitle(LineListActivity.this, title,
					getItem(position).getLineName());
			// The subtitle joins the start and end stops with an arrow, for example "A→B".
			UIUtils.setLineListItemSubTitle(LineListActivity.this, subTitle,
					getItem(position).getStartForLineDetail()
							+ "→"
							+ getItem(position).getEndForLineDetail());
			UIUtils.setListItemBackgroundWhite(LineListActivity.this,
					convertView);

			return convertView;
		}
	}

	/**
	 * Plain fields with no logic; the whole object survives a configuration change through
	 * onRetainNonConfigurationInstance.
	 */
	private static class StateHolder {
		public String query;
		public boolean saveQuery;
		public LineList linelist;
		public String queryFrom;
	}
}
