/*
 * Runs one voice-recognition round on its own screen. On the first window focus it creates a
 * StreamingAudio recorder with this activity as its callback target. Progress, results and errors
 * come back through the public show methods, and each switches the screen by posting one of the
 * Runnable layouts to the UI thread. The shared int state records the current phase and decides
 * what the cancel and retry buttons do. A top result at or above Common.srThreshold is returned at
 * once; otherwise the candidate list is shown. User choices collect in userBehavior, which
 * onDestroy uploads before cleaning up temporary files.
 */
package com.eltanix.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.eltanix.common.ClientVersion;
import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;
import com.eltanix.common.QianyuLog;
import com.eltanix.common.Response;
import com.eltanix.common.SRResult;
import com.eltanix.common.SRResultList;
import com.eltanix.platform.HttpGetRequest;
import com.eltanix.platform.HttpMultipartRequest;
import com.eltanix.platform.StreamingAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QianyuInputActivity extends ListActivity implements
		QianyuInterface {
	/**
	 * Holds one of the Common phase constants. It is written by the callbacks, the layout
	 * runnables and the button handlers, and read by Cancel and StartRecord to choose their
	 * action.
	 */
	int state;
	/**
	 * Guards onWindowFocusChanged so recording starts only on the first focus gain, not every time
	 * the window regains focus.
	 */
	boolean firstRunning = true;
	/**
	 * Counts taps on the empty image; the seventh tap opens the debug screen. Most other user
	 * actions reset it to 0.
	 */
	private int emptyClickCount = 0;
	/**
	 * Gathers one list element per user action. The selected attribute is either a row position or
	 * a negative code: -1 cancel on a result, -2 retry, -4 cancel while recording, -5 cancel while
	 * processing, -6 result accepted automatically.
	 */
	private String userBehavior = "";

	LayoutInflater mInflater;
	private LinearLayout mainPanel;
	private LinearLayout listPanel;
	private LinearLayout recordPanel;
	private Button cancelB;
	private Button empty1; // for ui
	private Button empty2; // for ui
	private Button confirmDebugB;
	private Button uploadDebugB;
	private Button finishB;
	private Button retryB;
	private LinearLayout voiceInput;
	private TextView helpText;
	private ImageView img;
	private LinearLayout errPanel;
	private FrameLayout processPanel;

	private ListView lv;
	/**
	 * Set to this in onCreate so inner listener classes can hand the activity to StreamingAudio as
	 * its callback.
	 */
	private QianyuInterface qianyuInterface;
	/**
	 * Row last highlighted by keypad selection; reset to 0 whenever the list is rebuilt.
	 */
	private int position;
	private StreamingAudio streamAudio;
	/**
	 * Rows shown in the list, in the same order as srList, so a clicked index maps to the matching
	 * SRResult.
	 */
	private ArrayList<String> srStrings;
	private SRResultList srList;
	private TextView titleText;
	private LinearLayout titlePanel;
	private TextView promptKeywordText;

	private AnimationDrawable animRecord;

	private EditText serverIPET;

	private LinearLayout debugPanel;
	private LinearLayout logPanel;
	private LinearLayout noInitPanel;
	private LinearLayout retryPanel;
	/**
	 * Message stored by the error callbacks; setRetryUI compares it with fixed literals to pick
	 * the title and the panel.
	 */
	private String errStr;
	private int keywordId;
	private String inputStr;
	private CheckBox streamingFlag;
	private CheckBox debugStreamingFlag;
	private Context context;
	
	/**
	 * Substring searched for in Build.MODEL; when found, isOphone makes recording start behind a
	 * preparation screen that switches to the record screen after 2 seconds.
	 */
	private String ophone = "OMS";
	private boolean isOphone = false;
	private Timer ophoneTimer;

	/**
	 * Shows the candidate list for the user to confirm. If srList is null, srStrings keeps its
	 * previous contents.
	 */
	private Runnable setListUI = new Runnable() {
		public void run() {
			inVisibleAll();
			titlePanel.setVisibility(View.VISIBLE);
			logPanel.setVisibility(View.VISIBLE);
			listPanel.setVisibility(View.VISIBLE);
			titleText.setText(R.string.confirmSrResult);
			promptKeywordText.setText("");
			cancelB.setVisibility(View.VISIBLE);
			retryB.setVisibility(View.VISIBLE);

			// build the displayed strings from srList
			if (srList != null) {
				// With Common.showWeight, each row gets its weight appended. A word X with weight
				// 130 becomes "X (100)", because displayed weights are capped at 100.
				if (Common.showWeight) {
					ArrayList<String> aList = new ArrayList<String>();
					ArrayList<String> words = srList.getStrings();
					int[] weights = srList.getWeights();
					for (int k = 0; k < words.size(); k++) {
						int tmpWeight = weights[k];
						if (tmpWeight > 100) tmpWeight = 100;
						String s = words.get(k) + " (" + tmpWeight + ")";
						aList.add(s);
					}
					srStrings = aList;
				} else {
					srStrings = srList.getStrings();
				}
			}

			// The adapter reuses convertView when it is given and clears the text's selected
			// state, so no row looks chosen in advance.
			setListAdapter(new ArrayAdapter<String>(context,
					R.layout.listitem, srStrings) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View row;
					if (convertView == null) {
						row = mInflater.inflate(R.layout.listitem, null);
					} else {
						row = convertView;
					}
					TextView tv = (TextView) row
							.findViewById(android.R.id.text1);
					tv.setText(getItem(position));
					tv.setSelected(false);
					return row;
				}

			});
			// initListUI turns touch-mode focus off; it is switched back on here so the first row
			// can take the highlight.
			position = 0;
			getListView().setFocusable(true);
			getListView().setFocusableInTouchMode(true);
			setSelection(position);
		}
	};

	/**
	 * Shown when Common.initSystem is false; only cancel is offered, and in the SYSTEMNOTINIT
	 * state it just finishes.
	 */
	private Runnable setNoInitUI = new Runnable() {
		public void run() {
			inVisibleAll();

			titlePanel.setVisibility(View.VISIBLE);
			logPanel.setVisibility(View.VISIBLE);
			titleText.setText(R.string.sysErrStr);
			promptKeywordText.setText("");
			noInitPanel.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Fills the debug screen with device ids, OS, client version, the current server IP and
	 * Common.debugInfo; ConfirmDebug and UploadDebug act on this screen.
	 */
	private Runnable setDebugUI = new Runnable() {
		public void run() {
			inVisibleAll();

			titlePanel.setVisibility(View.GONE);
			debugPanel.setVisibility(View.VISIBLE);

			EditText et1 = (EditText) findViewById(R.id.uidET);
			et1.setText(Common.userDeviceId + "/" + Common.imei + "os="
					+ Common.os + "/" + ClientVersion.version);

			serverIPET.setSingleLine();
			serverIPET.setText(Common.serverIp);

			// update the error info
			TextView tView = (TextView) findViewById(R.id.debugText);
			tView.setText(Common.debugInfo);

			confirmDebugB.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
			uploadDebugB.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Error screen. Its title is sysInitStr when errStr equals one fixed literal, and
	 * retryPromptStr otherwise.
	 */
	private Runnable setRetryUI = new Runnable() {
		public void run() {
			inVisibleAll();

			titlePanel.setVisibility(View.VISIBLE);

			if (errStr.equals("系统没有初始化，稍后再用")) {
				titleText.setText(getString(R.string.sysInitStr));
			} else {
				titleText.setText(getString(R.string.retryPromptStr));
			}

			promptKeywordText.setText("");
			mainPanel.setVisibility(View.VISIBLE);
			logPanel.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);

			// Stops the recording animation so it does not keep running behind the error.
			if (animRecord != null && animRecord.isRunning()) {
				animRecord.stop();
			}

			retryB.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.VISIBLE);
			helpText.setText(errStr);
			// An empty errStr is replaced by a fixed help text.
			if (errStr.equals("")) {
				helpText.setText("网络失败");
			}
			// The same literal that showSRResult stores for a failed response shows retryPanel;
			// any other message shows errPanel.
			if (errStr.equals("识别失败")) {
				retryPanel.setVisibility(View.VISIBLE);
			} else {
				errPanel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Processing screen. It sets state to PROCESS itself, so a cancel from here is logged with -5.
	 * animRecord must already have been assigned by setRecordUI or setOphoneUI.
	 */
	private Runnable setProcessUI = new Runnable() {
		public void run() {
			inVisibleAll();
			empty1.setVisibility(View.INVISIBLE);
			empty2.setVisibility(View.INVISIBLE);

			titlePanel.setVisibility(View.VISIBLE);
			titleText.setText(getString(R.string.processStr1));
			promptKeywordText.setText("");
			helpText.setText(getString(R.string.processStr2));
			animRecord.stop();
			mainPanel.setVisibility(View.VISIBLE);
			logPanel.setVisibility(View.VISIBLE);
			state = Common.PROCESS;
			processPanel.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Preparation screen. Any earlier timer is cancelled first, so repeated retries don't queue
	 * several switches. A daemon Timer then runs showOphoneUI after 2000 ms.
	 */
	private Runnable setOphoneUI = new Runnable() {
		public void run() {
			inVisibleAll();

			titlePanel.setVisibility(View.VISIBLE);
			titleText.setText(getString(R.string.prepareRecord));
			promptKeywordText.setText("");
			helpText.setText(getString(R.string.prepareHint));
			logPanel.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.VISIBLE);

			img.setBackgroundResource(R.anim.eltanix_recording);
			img.setVisibility(View.VISIBLE);
			
			animRecord = (AnimationDrawable) img.getBackground();

			// switch to the record UI after a short delay
			if (ophoneTimer != null) {
				ophoneTimer.cancel();
			}
			ophoneTimer = new Timer(true);
			showOphoneUI showOphoneUI = new showOphoneUI();
			ophoneTimer.schedule(showOphoneUI, 2000);
		}
	};
	
	/**
	 * Runs on the timer's thread, so it must post setRecordUI to the UI thread rather than touch
	 * views itself.
	 */
	class showOphoneUI extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(setRecordUI);
		}
	}

	/**
	 * Recording screen. The animation starts here only when Common.streaming and Common.silence
	 * are both false; otherwise it waits for startAnimation or showAnimation.
	 */
	private Runnable setRecordUI = new Runnable() {
		public void run() {
			inVisibleAll();

			titlePanel.setVisibility(View.VISIBLE);
			titleText.setText(inputStr);
			promptKeywordText.setText(getPromptKeywordText());
			helpText.setText(getString(R.string.hintStr));
			empty1.setVisibility(View.GONE);
			empty2.setVisibility(View.GONE);
			logPanel.setVisibility(View.VISIBLE);
			voiceInput.setVisibility(View.VISIBLE);
			mainPanel.setVisibility(View.VISIBLE);

			// Setting the background creates a new drawable, so animRecord is fetched again after
			// each call.
			img.setBackgroundResource(R.anim.eltanix_recording);
			recordPanel.setVisibility(View.VISIBLE);
			animRecord = (AnimationDrawable) img.getBackground();

			cancelB.setVisibility(View.VISIBLE);
			finishB.setVisibility(View.VISIBLE);

			if (!Common.streaming && !Common.silence){
				animRecord.start();
			}
		}
	};

	/**
	 * Posted by showAnimation so the animation can be started from any thread.
	 */
	private Runnable startAnimation = new Runnable() {
		public void run() {
			animRecord.start();
		}
	};

	/**
	 * Binds every view and attaches the click handlers; it must run after setContentView. It also
	 * resets the shared Common.bgEnergy to -1 each time the activity is created.
	 */
	private void initUI() {
		mainPanel = (LinearLayout) findViewById(R.id.main_panel);
		noInitPanel = (LinearLayout) findViewById(R.id.noInit_panel);
		debugPanel = (LinearLayout) findViewById(R.id.debug_panel);
		logPanel = (LinearLayout) findViewById(R.id.log_block);
		retryPanel = (LinearLayout) findViewById(R.id.retry_panel);

		titleText = (TextView) findViewById(R.id.titleId);
		promptKeywordText = (TextView) findViewById(R.id.prompt_keyword);
		listPanel = (LinearLayout) findViewById(R.id.list_panel);
		voiceInput = (LinearLayout) findViewById(R.id.voice_input);
		recordPanel = (LinearLayout) findViewById(R.id.record_panel);
		titlePanel = (LinearLayout) findViewById(R.id.title_panel);

		img = (ImageView) findViewById(R.id.anim_image);

		errPanel = (LinearLayout) findViewById(R.id.err_panel);

		processPanel = (FrameLayout) findViewById(R.id.process_panel);
		empty1 = (Button) findViewById(R.id.empty1);
		empty2 = (Button) findViewById(R.id.empty2);

		cancelB = (Button) findViewById(R.id.cancel);
		cancelB.setOnClickListener(new Cancel());

		finishB = (Button) findViewById(R.id.finish_record);
		finishB.setOnClickListener(new FinishRecord());

		confirmDebugB = (Button) findViewById(R.id.confirm_debug);
		confirmDebugB.setOnClickListener(new ConfirmDebug());

		uploadDebugB = (Button) findViewById(R.id.upload_debug);
		uploadDebugB.setOnClickListener(new UploadDebug());

		retryB = (Button) findViewById(R.id.retry_record);
		// The retry button reuses StartRecord, which logs the retry and starts a fresh recorder.
		retryB.setOnClickListener(new StartRecord());

		helpText = (TextView) findViewById(R.id.help_info);

		ImageView emptyView = (ImageView) findViewById(R.id.emptyImg);
		emptyView.setOnClickListener(new ClickEmptyImg(this));

		ImageView logoView = (ImageView) findViewById(R.id.logoImg);
		// Both the logo image and the logo text open an external web page through ACTION_VIEW.
		logoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});

		TextView logoTV = (TextView) findViewById(R.id.logoTxt);
		logoTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.vendor.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});

		serverIPET = (EditText) findViewById(R.id.ipET);

		streamingFlag = (CheckBox) findViewById(R.id.streamingCB);
		// The checkboxes show the current global flags; ConfirmDebug writes their state back.
		streamingFlag.setChecked(Common.streaming);

		debugStreamingFlag = (CheckBox) findViewById(R.id.debugstreamingCB);
		debugStreamingFlag.setChecked(Common.debug);
		
		Common.bgEnergy = -1;
	}

	/**
	 * Tracks keypad selection in position, with touch-mode focus off until setListUI enables it.
	 */
	private void initListUI() {
		lv = getListView();
		lv.setDividerHeight(1);
		lv.clearChoices();
		lv.setFocusableInTouchMode(false);

		lv.setOnItemSelectedListener(new OnItemSelectedListener() {
			// remember the selected position
			public void onItemSelected(AdapterView parent, View v, int pos,
					long id) {
				position = pos;
			}

			public void onNothingSelected(AdapterView parent) {
			}
		});
	}

	/**
	 * Returns the clicked row with a fixed weight of 100 and logs its index as the selected value.
	 * finish only schedules destruction, so the entry appended after sendResultBack is still there
	 * when onDestroy uploads.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String posStr = new Integer(position).toString();
		String s = srStrings.get(position);
		sendResultBack(QianyuUICommon.SR_RESULT_OK, s, 100);
		
		SRResult sr = srList.getSRResult(position);
		setUserBehavior(sr.getResultId(), sr.getListId(), 
				posStr, s, "");
		
		emptyClickCount = 0;
	}

	/**
	 * Appends the values exactly as given. For example, ("r1","l2","0","A","") appends <list
	 * resultId="r1" id="l2" selected ="0" content="A" newContent=""/>.
	 */
	private void setUserBehavior(String resultId, String listId, String selected, String orgContent, String modifiedContent){
		// appends <list resultId="" id="" selected ="" content="" newContent=""/>
		userBehavior += "<list resultId=" + "\"" + resultId + "\"" + " id=" + "\"" + listId + "\"" + " selected =" + "\"" + selected + "\"" +
		" content=" + "\"" + orgContent + "\"" + " newContent=" + "\"" + modifiedContent + "\"" + "/>"; 
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Touches the drawable directly, so it must be called on the UI thread; other threads use
	 * showAnimation.
	 */
	public void startAnimation() {
		animRecord.start();
	}

	public void showAnimation() {
		runOnUiThread(startAnimation);
	}

	/**
	 * getExtras must return a bundle, since it is used without a check. The keyword extra is
	 * parsed as an integer and becomes 0 when absent. Recording is not started here but on the
	 * first window focus.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		inputStr = getString(R.string.inputStr) + bundle.getString(QianyuUICommon.displayStr);
		
		String deviceModel = Build.MODEL;
		if (deviceModel.indexOf(ophone) != -1) {
			isOphone = true;
		}
		
		String keywordIdStr = bundle.getString(QianyuUICommon.keyword);
		
		if (keywordIdStr != null)
			keywordId = new Integer(keywordIdStr);
		else keywordId = 0;
		
		setContentView(R.layout.qianyuinput);
		firstRunning = true;
		state = Common.NONE;

		initUI();
		initListUI();
		titleText.setText(inputStr);
		promptKeywordText.setText(getPromptKeywordText());

		// These three fields are assigned after initUI, and are used later by the list adapter and
		// the listeners.
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		context = this;
		qianyuInterface = this;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * On the first focus only: if the system is not initialized, show the no-init screen.
	 * Otherwise create the recorder, show the record or preparation screen, and start recording.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstRunning) {

			if (!Common.initSystem) {
				state = Common.SYSTEMNOTINIT;
				runOnUiThread(setNoInitUI);
			} else {
				streamAudio = new StreamingAudio(this, keywordId, Common.appId);
				
				if (!isOphone) {
					runOnUiThread(setRecordUI);
				} else {
					runOnUiThread(setOphoneUI);
				}
				streamAudio.startRecording();
			}

			firstRunning = false;
		}
	}

	/**
	 * Stops a pending preparation timer, uploads the behavior log, starts file cleanup, and
	 * requests the keyword list if it is not loaded yet.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ophoneTimer != null) {
			ophoneTimer.cancel();
			ophoneTimer = null;
		}
		
		// Even the shortest entry is far longer than 5 characters, so this uploads only when at
		// least one action was logged. The entries are wrapped in two root elements and sent as
		// user_selection on a new thread.
		if (userBehavior.length() > 5) {
			userBehavior = "<pachira><lists>" + userBehavior + "</lists></pachira>";
			System.out.println(userBehavior);
			byte[] data = userBehavior.getBytes();
			HttpMultipartRequest hmr = new HttpMultipartRequest(null,
					"user_selection", data, keywordId, Common.appId);
			Thread t = new Thread(hmr);
			t.start();			
		}
		
		Cleanup c = new Cleanup();
		c.start();

		state = Common.NONE;

		if (!Common.initKeyword) {		
			// get available keyword from keyword server
			String getKeywordListStr = "keyword/getallids/aid/" + Common.appId + "/";
	
			HttpGetRequest getRequest = new HttpGetRequest(getKeywordListStr,
					this, Common.getKeywordList);
			Thread d = new Thread(getRequest);
			d.start();
		}
		
		System.gc();
	}

	/**
	 * Each layout runnable calls this first, so only the panels it re-enables stay visible; the
	 * help text is cleared too.
	 */
	private void inVisibleAll() {
		cancelB.setVisibility(View.GONE);
		empty1.setVisibility(View.GONE);
		empty2.setVisibility(View.GONE);
		retryB.setVisibility(View.GONE);
		uploadDebugB.setVisibility(View.GONE);
		confirmDebugB.setVisibility(View.GONE);	
		errPanel.setVisibility(View.GONE);
		titlePanel.setVisibility(View.GONE);
		mainPanel.setVisibility(View.GONE);
		noInitPanel.setVisibility(View.GONE);
		listPanel.setVisibility(View.GONE);
		debugPanel.setVisibility(View.GONE);
		logPanel.setVisibility(View.GONE);
		retryPanel.setVisibility(View.GONE);
		errPanel.setVisibility(View.GONE);
		helpText.setText("");
		finishB.setVisibility(View.GONE);
		processPanel.setVisibility(View.GONE);
		recordPanel.setVisibility(View.GONE);
	}

	/**
	 * Unlike showError, this always switches to the error screen, even after a result has arrived.
	 */
	public void showErrResult(String s) {
		errStr = s;
		state = Common.RETRY;
		runOnUiThread(setRetryUI);
	}

	/**
	 * When the response state is not 0, only the first update shows the retry screen; later
	 * failing updates are ignored. A first update replaces srList; later ones append their
	 * non-null results, so srList must already exist.
	 */
	public void showSRResult(Response r, boolean firstUpdate) {
		errStr = "";
		if (r.getState() != 0) {
			if (firstUpdate) {
				errStr = "识别失败";
				state = Common.RETRY;
				runOnUiThread(setRetryUI);
			}
			return;
		}

		if (firstUpdate) {
			srList = (SRResultList) r.getResult();
		} else {
			SRResultList newList = (SRResultList) r.getResult();
			for (int i = 0; i < newList.getSize(); i++) {
				SRResult sr = newList.getSRResult(i);
				if (sr != null) {
					srList.addList(sr);
				}
			}
		}

		// check if need ask for confirmation
		SRResult srResult = srList.getSRResult(0);

		int weight = srResult.getWeight();
		if (weight >= Common.srThreshold) {
			setUserBehavior(srResult.getResultId(), srResult.getListId(), 
					"-6", srResult.getResult(), "");
			sendResultBack(QianyuUICommon.SR_RESULT_OK, srResult.getResult(),
					weight);
			state = Common.RESULT;
		} else {
			state = Common.RESULT;
			runOnUiThread(setListUI);
		}
	}

	public void showProgress() {
		runOnUiThread(setProcessUI);
	}

	/**
	 * Ignored once state is RESULT, so a late error cannot replace the list or a returned result.
	 */
	public void showError(String s) {
		if (state != Common.RESULT) {
			errStr = s;
			state = Common.RETRY;
			runOnUiThread(setRetryUI);
		}
	}

	/**
	 * On SR_RESULT_OK the intent carries the chosen text and weight plus the full string and
	 * weight arrays from srList, which must be set. Any other status sends an empty intent. It
	 * always finishes the activity.
	 */
	public void sendResultBack(int status, String result, int weight) {
		Intent data = new Intent();
		if (status == QianyuUICommon.SR_RESULT_OK) {
			String srResults[] = srList.getStringArray();
			int srWeights[] = srList.getWeights();

			data.putExtra(QianyuUICommon.firstSrResult, result);
			data.putExtra(QianyuUICommon.firstSrWeight, weight);
			data.putExtra(QianyuUICommon.srResults, srResults);
			data.putExtra(QianyuUICommon.srWeights, srWeights);
		}

		setResult(status, data);
		finish();
	}

	private String[] mPromptKeywordList = { "北苑", "天安门" };

	/**
	 * Picks one example entry at random, using a time-seeded Random, and puts a fixed label in
	 * front of it.
	 */
	private String getPromptKeywordText() {
		Random random = new Random();
		random.setSeed(new Date().getTime());
		return "如: "
				+ mPromptKeywordList[random
						.nextInt(mPromptKeywordList.length)];
	}

	/*
	 * Handle user inputs.
	 */

	class StartRecord implements OnClickListener { // retry voice recognition
		/**
		 * Logs -2, using the top result's ids when a result is showing and -1 ids otherwise. It
		 * then shows the record or preparation screen and starts a new recorder.
		 */
		public void onClick(View v) {
			if (state == Common.RESULT) {
				SRResult srResult = srList.getSRResult(0);
				setUserBehavior(srResult.getResultId(), srResult.getListId(), "-2", "", "");
			} else {
				setUserBehavior("-1", "-1", "-2", "", "");
			}			
			if (!isOphone) {
				runOnUiThread(setRecordUI);
			} else {
				runOnUiThread(setOphoneUI);
			}
			streamAudio = new StreamingAudio(qianyuInterface, keywordId, Common.appId);
			streamAudio.startRecording();
			emptyClickCount = 0;
		}
	}

	class StopRecord implements OnClickListener {
		/**
		 * Stops the recorder with the flag true and the RECORDING phase, leaving state and the
		 * recorder reference unchanged.
		 */
		public void onClick(View v) {
			System.out.println("stop record");
			if (streamAudio != null) {
				streamAudio.stopAll(true, Common.RECORDING);
			}
			emptyClickCount = 0;
		}
	}

	class FinishRecord implements OnClickListener {
		/**
		 * The processing screen is shown first. stopAll then gets RECORDING as the phase being
		 * ended, and the reference is dropped so Cancel will not stop this recorder again.
		 */
		public void onClick(View v) {
			showProgress();
			if (streamAudio != null) {
				state = Common.RECORDING;
				streamAudio.stopAll(true, state);
				streamAudio = null;
			}
		}
	}

	class ClickEmptyImg implements OnClickListener {
		Activity hostActivity;

		public ClickEmptyImg(Activity act) {
			hostActivity = act;
		}

		/**
		 * Taps before the seventh only count. On the seventh, the counter resets, any recorder is
		 * stopped with the flag false, and the debug screen opens.
		 */
		public void onClick(View v) {

			emptyClickCount++;

			if (emptyClickCount != 7) {
				return;
			}

			// clear before next click
			emptyClickCount = 0;

			if (streamAudio != null) {
				streamAudio.stopAll(false, state);
			}

			state = Common.DEBUG;
			runOnUiThread(setDebugUI);
		}
	}

	class UploadDebug implements OnClickListener {
		QianyuInterface qInterface;

		/**
		 * Sends a header line with OS and device id, followed by the collected log, as debug_log
		 * on its own thread.
		 */
		public void onClick(View v) {
			String log = QianyuLog.getLog();
			String s = "os=" + Common.os + " uid=" + Common.userDeviceId + "\n"
					+ log;
			byte[] b = s.getBytes();

			HttpMultipartRequest hmr = new HttpMultipartRequest(null, "debug_log",
					b, keywordId, Common.appId);
			Thread thread = new Thread(hmr);
			thread.start();
		}
	}

	class ConfirmDebug implements OnClickListener {
		/**
		 * Applies the trimmed server IP through Common.updateServerInfo and copies both checkboxes
		 * into the global flags. Later recordings read them, for example setRecordUI checks
		 * Common.streaming.
		 */
		public void onClick(View v) {
			String serverIp = serverIPET.getText().toString().trim();
			Common.updateServerInfo(serverIp);

			if (streamingFlag.isChecked()){
				Common.streaming = true;
			} else {
				Common.streaming = false;
			}

			if (debugStreamingFlag.isChecked()) {
				Common.debug = true;
			} else {
				Common.debug = false;
			}
		}
	}

	class Cancel implements OnClickListener {
		/**
		 * The action depends on state. Recording or processing logs -4 or -5, returns status 0 and
		 * stops the recorder. RESULT logs -1 with the top result's ids and returns status 0. NONE
		 * returns status 0. MODIFY goes back to the list. DEBUG, RETRY and SYSTEMNOTINIT finish
		 * without setting a result.
		 */
		public void onClick(View v) {
			if (state == Common.RECORDING || state == Common.PROCESS) {
				if (state == Common.RECORDING) {
					setUserBehavior("-1", "-1", "-4", "", "");
				} else {
					setUserBehavior("-1", "-1", "-5", "", "");
				}				
				sendResultBack(0, "", 0);
				if (streamAudio != null) {
					streamAudio.stopAll(false, state);
					streamAudio = null;
				}

				state = Common.NONE;
				finish();
			} else if (state == Common.RESULT) {
				emptyClickCount = 0;
				SRResult srResult = srList.getSRResult(0);
				String resultId = srResult.getResultId();
				setUserBehavior(resultId, srResult.getListId(), "-1", "", "");
			
				state = Common.NONE;
				sendResultBack(0, "", 0);
				finish();
			} else if (state == Common.NONE) {
				state = Common.NONE;
				sendResultBack(0, "", 0);
				finish();
			} else if (state == Common.MODIFY) {
				state = Common.RESULT;
				runOnUiThread(setListUI);
			} else if (state == Common.DEBUG) {
				finish();
			} else if (state == Common.RETRY || state == Common.SYSTEMNOTINIT) {
				finish();
			}
		}
	}

	/**
	 * Creates and starts a recorder from its own thread instead of the UI thread.
	 */
	class StartRecording extends Thread {
		public void run() {
			streamAudio = new StreamingAudio(qianyuInterface, keywordId, Common.appId);
			streamAudio.startRecording();
		}
	}

	/**
	 * When Common.debug is off, deletes files in the external storage root whose names contain
	 * Common.PREFIX and that were last modified more than 20000 ms ago. A file touched 25 seconds
	 * earlier is deleted; one touched 10 seconds earlier is kept. Failures are logged rather than
	 * thrown.
	 */
	private class Cleanup extends Thread {
		public void run() {
			boolean debug = Common.debug;
			try {
				if (!debug) {
					// delete stale temporary files from external storage
					File sDir = Environment.getExternalStorageDirectory();
					if (sDir.isDirectory()) {
						String[] files = sDir.list();
						for (int i = 0; i < files.length; i++) {
							if (files[i].indexOf(Common.PREFIX) != -1) {
								File f = new File(sDir, files[i]);
								long modifiedTime = f.lastModified();
								long currentTime = System.currentTimeMillis();
								if ((currentTime - modifiedTime) > 20000) {
									f.delete();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				QianyuLog.addLog(QianyuInputActivity.class, e, "delete file");
			}
		}
	}
}
