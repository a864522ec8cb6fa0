/*
 * Shows a city's subway map image with gesture zoom, downloading the image first when it is
 * missing or a refresh was requested. onCreate reads the city from the intent, loads the city
 * list, binds views, and initSubwayImageView then decodes the local file or calls
 * requestSubwayImage. A download builds a SubwayImageDownloader around mHandler and a task
 * listener, runs the downloader's init in an AsyncTask, and lets download(state) start it or
 * report why it can't. Progress and the final outcome come back as Handler messages that drive the
 * dialog and the map view. mCurrentSubwayCity is the city on screen and mWillDownloadSubwayCity
 * the one being fetched; only a successful download copies the latter into the former and saves
 * its version in shared preferences.
 */
package com.draronia.abbus.subway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.gestureiamge.GestureImageView;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class SubwayActivity  extends SubwayBaseActivity {

    /**
     * Intent extra key holding the city name used to look up the starting SubwayCityData.
     */
    public static final String CURRENT_CITY = "current_city";
    /**
     * Intent extra flag; when true, a map file already on disk is treated as needing an update and
     * is downloaded again.
     */
    public static final String IS_NEED_REFRESH = "is_need_refresh";
    /**
     * Handler message codes; the handler reads the TOTAL_LEN and TOTAL_DOWNLOADED_LEN values from
     * the message Bundle under the keys totalLen and totalFinish.
     */
    public static final int TOTAL_LEN = 1;
    public static final int TOTAL_DOWNLOADED_LEN = 2;
    public static final int DOWNLOAD_FAIL = 3;
    public static final int DOWNLOAD_SUCCESS = 4;
    public static final int FINISH = 0;
    public static final String SUBWAY_CITY = "subway_city";
    public static final String CITY_PIN_YIN = "city_pin_yin";
    public static final String SAVE_VERSION = "save_version";
    /**
     * Results of getSubwayFileStatus; NO_EXISTS and NEED_UPDATE both lead to a download, EXISTS to
     * decoding the local file.
     */
    private static final int INIT_STATUS_NO_EXISTS = 1;
    private static final int INIT_STATUS_EXISTS = 2;
    private static final int INIT_STATUS_NEED_UPDATE = 3;
    private Context mContext = this;
    /**
     * Resolves SubwayCityData by city name for the intent city, popup choices and adapter rows.
     */
    private SubwayCityManager mSubwayCityManager = new SubwayCityManager();
    /**
     * True between the download listener's start and completion callbacks; the back key deletes
     * the downloader only while this is set.
     */
    private boolean mIsRequesting = false;
    private SubwayImageDownloader mSubwayImageDownloader;
    private AlertDialog mADownloadDialog;
    private AlertDialog mADownloadFailDialog;
    private ImageView mBackIv;
    private GestureImageView mSubwayIv;
    private ProgressBar mProgressBar;
    private TextView mFinishTv;
    /**
     * City whose map is shown; it changes only on download success or when a city whose file
     * already exists is picked in the popup.
     */
    private SubwayCityData mCurrentSubwayCity;
    private LinearLayout mChangeCityLl;
    private SharedPreferences mSp;
    private List<SubwayCityData> mSubwayCityList;
    private String[] mCityList;
    /**
     * Decoded map bitmap; getSubwayBitmap recycles it before each new decode and onDestroy
     * recycles it at the end.
     */
    private Bitmap mSubwayBitmap;
    private RelativeLayout mTitleRl;
    /**
     * 为true时, 若当前城市的地铁图文件不存在, 刷新时会关闭页面
     */
    private boolean mNeedReback = true;
    /**
     * 将要下载的地铁图所在的城市数据
     */
    private SubwayCityData mWillDownloadSubwayCity;
    /**
     * Copied from the IS_NEED_REFRESH extra and read only by getSubwayFileStatus.
     */
    private boolean mIsNeedRefresh;
    
    /**
     * Created in a field initializer on the activity's thread, so messages are handled there and
     * may touch views directly.
     */
    private Handler mHandler = new Handler() {
        // Byte total from the last TOTAL_LEN message, kept so later progress messages can compute
        // a percentage against it.
        private long mTotalLen;

        @Override
        public void handleMessage(android.os.Message message) {
            switch(message.what) {
            case TOTAL_LEN:
                mTotalLen = message.getData().getLong("totalLen");
                if(mProgressBar != null) {
                    // ProgressBar takes an int maximum, so the long length is narrowed;
                    // setProgress below uses the same byte unit.
                    mProgressBar.setMax((int) mTotalLen);
                }
                break;
            case TOTAL_DOWNLOADED_LEN:
                long totalFinish = message.getData().getLong("totalFinish");
                if(mFinishTv!=null) {
                    // Example: 512000 of 1024000 bytes gives 0.5, which the locale's percent
                    // format renders as about 50%.
                    double finish = (double) totalFinish / (double) mTotalLen;
                    NumberFormat nf = NumberFormat.getPercentInstance(); 
                    mFinishTv.setText(nf.format(finish));
                }
                if(mProgressBar != null) {
                    mProgressBar.setProgress((int) totalFinish);
                }
                break;
            case DOWNLOAD_FAIL:
                // The label is set to the city still on screen, then a dialog offers cancel or
                // retry.
                setCityView(getCurrentCityStr());
                showDownloadFailDialog();
                break;
            case DOWNLOAD_SUCCESS:
                // Only here does the fetched city become the current one; its version is saved
                // only if the file actually exists on disk.
                mCurrentSubwayCity = mWillDownloadSubwayCity;
                File subwayFile = mCurrentSubwayCity.getDownloadImgFile();
                if(subwayFile.exists()) {
                    saveSubwayCityVersion();
                }
                setCityView(getCurrentCityStr());
                // getSubwayBitmap recycles the previous bitmap before decoding the new file.
                mSubwayBitmap = getSubwayBitmap(mCurrentSubwayCity);
                ensureSubwayGestureImageView();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Listener for the downloader task: start marks the request and opens the progress dialog,
     * completion closes it and turns the outcome into a handler message.
     */
    private TaskListener<Integer> mAddDownloaderTaskListenr = new TaskListener<Integer>() {
        
        @Override
        public void onTaskStart(TaskListener<Integer> l) {
            mIsRequesting = true;
            showDownloadDialog();
        }
        
        @Override
        public void onTaskComplete(TaskListener<Integer> l, Integer result, Exception e) {
            mIsRequesting = false;
            if(mADownloadDialog != null && mADownloadDialog.isShowing()) {
                mADownloadDialog.dismiss();
            }
            if (e == null) {
                // No exception means success; with an exception only a result of -1 posts a
                // failure, and any other result sends no message.
                sendDownloadMsg(true);
            } else {
                if (result == -1) {
                    sendDownloadMsg(false);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subway);
        // getIntentData relies on mSubwayCityManager from its field initializer, and findView must
        // come before initView, which uses the views and may open the download dialog at once.
        getIntentData();
        initMemberData();
        findView();
        initView();
    }

    private void initMemberData() {
        mSp = AbbusApplication.getInstance().getSharedPreferences();
        // The city list comes from a separate SubwayCityManager instance, not from
        // mSubwayCityManager.
        mSubwayCityList = new SubwayCityManager().getSubwayCityList();
        mCityList = createCityStrList(mSubwayCityList);
    }
    
    /**
     * Names are copied in list order, so a popup index picks matching entries in mCityList and
     * mSubwayCityList; a null or empty list gives null.
     */
    private String[] createCityStrList(List<SubwayCityData> subwayCityList) {
        String[] ss = null;
        if (subwayCityList != null && subwayCityList.size() > 0) {
            ss = new String[subwayCityList.size()];
            for (int i = 0; i < subwayCityList.size(); i++) {
                ss[i] = subwayCityList.get(i).getCity();
            }
        }
        return ss;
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
    protected void onDestroy() {
        super.onDestroy();
        // On destroy the downloader's listener is removed, an open progress dialog dismissed and
        // the bitmap's pixels freed.
        if(mSubwayImageDownloader != null) {
            mSubwayImageDownloader.removeListener();
        }
        if(mADownloadDialog != null && mADownloadDialog.isShowing()) {
            mADownloadDialog.dismiss();
        }
        if (mSubwayBitmap != null) {
            mSubwayBitmap.recycle();
            mSubwayBitmap = null;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        String city = intent.getStringExtra(CURRENT_CITY);
        mCurrentSubwayCity = mSubwayCityManager.getCurrrentCitySubwayData(city);
        // Both fields start as the intent's city, so a first download fetches the same city that
        // is displayed.
        mWillDownloadSubwayCity = mCurrentSubwayCity;
        mIsNeedRefresh = intent.getBooleanExtra(IS_NEED_REFRESH, false);
    }

    private void initView() {
        setSubwayTitleView("地铁线路图-");
        // The title and label are set before initSubwayImageView, which may start a download right
        // away.
        setCityView(getCurrentCityStr());
        initSubwayImageView();
        
        mBackIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mChangeCityLl.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popupSelectCitySubwayWindow();
                
            }
        });
        
        findViewById(R.id.subway_text).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UMengStatisticalUtil.onEvent(SubwayActivity.this, "EVENT_ID_CLICK_SUBWAY_TIME_TABLE");
                entrySubwayTextActivity();
            }
        });
    }

    /**
     * Passes the name of the city on screen, not of a city whose download is pending.
     */
    protected void entrySubwayTextActivity() {
        Intent it=new Intent(SubwayActivity.this, SubwayTextActivity.class);
        it.putExtra("city", mCurrentSubwayCity.getCity());
        startActivity(it);
    }

    @Override
    protected void findView() {
        // The base class binds the city label and title views first.
        super.findView();
        mTitleRl = (RelativeLayout) findViewById(R.id.actionbar_left_buttons);
        mBackIv = (ImageView) findViewById(R.id.btn_back);
        mSubwayIv = (GestureImageView) findViewById(R.id.subwayIv);
        mChangeCityLl = (LinearLayout) findViewById(R.id.changeCityLl);
        mSubwayIv = (GestureImageView) findViewById(R.id.subwayIv);
    }

    /**
     * 根据地铁图文件是否存在来调取不同的 函数.
     */
    private void initSubwayImageView() {
        final int subwayFileStatus = getSubwayFileStatus(mCurrentSubwayCity);
        // Both download cases fetch mWillDownloadSubwayCity, which at startup equals
        // mCurrentSubwayCity.
        if(INIT_STATUS_NO_EXISTS == subwayFileStatus || INIT_STATUS_NEED_UPDATE == subwayFileStatus) {
            requestSubwayImage(mWillDownloadSubwayCity);
        } else {
            mSubwayBitmap = getSubwayBitmap(mCurrentSubwayCity);
            ensureSubwayGestureImageView();
        }
    }

    /**
     * Recycles any live current bitmap first, then decodes the city's file; an exception is logged
     * and yields null, and decodeFile itself returns null for a file it can't decode.
     */
    private Bitmap getSubwayBitmap(SubwayCityData subwayCity) {
        Bitmap bitmap = null;
        try {
            if(mSubwayBitmap!=null && !mSubwayBitmap.isRecycled()) {
                mSubwayBitmap.recycle();
            }
            bitmap = BitmapFactory.decodeFile(subwayCity.getDownloadImgFile().getAbsolutePath());
        } catch (Exception e) {
            P.p("decode subway 地铁出错: " + subwayCity.getDownloadImgFile().getAbsolutePath() + e.toString());
        }
        return bitmap;
    }
    
    /**
     * 将当前地铁图设置到 {@link #mSubwayIv} 地铁图控件上, 居中显示.
     */
    private void ensureSubwayGestureImageView() {
        mSubwayIv.setLayout(false);
        mSubwayIv.setScaleType(ImageView.ScaleType.CENTER);
        mSubwayIv.setImageBitmap(mSubwayBitmap);
    }
    
    /**
     * 返回地铁图文件的状态, 是存在, 还是不存在, 还是需要更新.
     * 
     * @param subwayCityData
     * @return INIT_STATUS_NO_EXISTS:地铁图文件不存在<br/>
     *         INIT_STATUS_EXISTS:地铁图文件存在<br/>
     *         INIT_STATUS_NEED_UPDATE:地铁图文件存在但需要更新
     */
    private int getSubwayFileStatus(SubwayCityData subwayCityData) {
        // Example: a present file with the refresh flag gives NEED_UPDATE, a present file without
        // it gives EXISTS, and an absent file gives NO_EXISTS whatever the flag.
        int status = INIT_STATUS_NO_EXISTS;
        final File subwayFile = subwayCityData.getDownloadImgFile();
        if (subwayFile.exists()) {
            if(mIsNeedRefresh) {
                status = INIT_STATUS_NEED_UPDATE;
            } else {
                status = INIT_STATUS_EXISTS;
            }
        } 
        return status;
    }
    
    /**
     * 请求地铁图
     * @param subwayCity
     */
    private void requestSubwayImage(SubwayCityData subwayCity) {
        // Without network a toast is shown and the view falls back to refreshSubwayView.
        if (Device.isNetWorkValid()) {
            /* 新建一个下载器, 初始化后开始下载 */
            mSubwayImageDownloader = new SubwayImageDownloader(mHandler, subwayCity, 1, mAddDownloaderTaskListenr);
            // The new downloader replaces any earlier reference; its init runs off the main thread
            // and download(state) continues in onPostExecute.
            initDownloaderThenDownload();
        } else {
            UIUtils.showShortToastInCenter(mContext, R.string.check_net_work);
            refreshSubwayView();
        }
    }
    
    /**
     * 根据下载器初始化的状态开始下载或提示失败原因: 0 可下载, 1 无SD卡, 2 空间不足, 3 获取文件长度失败
     */
    private void download(int state) {
        if (state == 0) {
            mSubwayImageDownloader.download();
        } else if (state == 1) {
            UIUtils.showShortToastInCenter(mContext, R.string.noSDCard);
        } else if (state == 2) {
            UIUtils.showShortToastInCenter(mContext, R.string.noEnoughSize);
        } else if (state == 3) {
            UIUtils.showShortToastInCenter(mContext, R.string.getFileLengthFail);
        }
        
        // Any non-zero state, including codes outside 1 to 3 that show no toast, falls back to the
        // local map or closes the page.
        if (state != 0) {
            refreshSubwayView();
        }
    }
    
    private void initDownloaderThenDownload() {
        // An AsyncTask instance can execute only once, so each attempt creates a new one.
        InitSubwayImageDownloaderTask task = new InitSubwayImageDownloaderTask();
        task.execute();
    }
    
    /**
     * Builds a new dialog on every call and rebinds mFinishTv and mProgressBar to it, so progress
     * messages update the latest dialog.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        mADownloadDialog = builder.create();
        View view = View.inflate(mContext, R.layout.dialog_download_subway_image, null);
        mFinishTv = (TextView) view.findViewById(R.id.finishTv);
        mProgressBar = (ProgressBar) view.findViewById(R.id.downloadPb);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog, falls back to the shown map and deletes the
                // downloader, clearing the reference so later code sees no active download.
                mADownloadDialog.dismiss();
                refreshSubwayView();
                if(mSubwayImageDownloader != null) {
                    mSubwayImageDownloader.deleteDownloader();
                    mSubwayImageDownloader = null;
                }
            }

        });
        // The key listener is attached after show(); it returns false, so the back key still gets
        // its default handling.
        mADownloadDialog.setView(view, 0, 0, 0, 0);
        mADownloadDialog.show();
        mADownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back deletes the downloader only while a request is running, then falls back
                    // like cancel.
                    if (mSubwayImageDownloader != null && mIsRequesting) {
                        mSubwayImageDownloader.deleteDownloader();
                        mSubwayImageDownloader = null;
                    }
                    refreshSubwayView();
                }
                return false;
            }
        });
    }
    
    /**
     * Falls back to whatever map is on disk for the shown city; a null current city does nothing.
     * Example: the startup city has no file and the user cancels, so with mNeedReback still true
     * the activity finishes.
     */
    private void refreshSubwayView() {
        if(mCurrentSubwayCity != null) {
            if(mADownloadFailDialog != null) {
                mADownloadFailDialog.dismiss();
            }
            File subwayFile = mCurrentSubwayCity.getDownloadImgFile();
            if(subwayFile.exists()) {
                mSubwayBitmap = getSubwayBitmap(mCurrentSubwayCity);
                ensureSubwayGestureImageView();
            } else {
                if(mNeedReback) {
                    finish();
                }
            }
        }
    }
    
    /**
     * Cancel and back fall back to the shown map, and refreshSubwayView dismisses this dialog;
     * retry dismisses it first and requests mWillDownloadSubwayCity again.
     */
    private void showDownloadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        mADownloadFailDialog = builder.create();
        View view = View.inflate(mContext, R.layout.dialog_download_subway_image_fail, null);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button downloadBtn = (Button) view.findViewById(R.id.downloadBtn);
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshSubwayView();
            }
        });
        
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mWillDownloadSubwayCity != null) {
                    mADownloadFailDialog.dismiss();
                    requestSubwayImage(mWillDownloadSubwayCity);
                }
            }
        });
        
        mADownloadFailDialog.setView(view, 0, 0, 0, 0);
        mADownloadFailDialog.show();
        
        mADownloadFailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    refreshSubwayView();
                }
                return false;
            }
        });
    }
    
    private void popupSelectCitySubwayWindow() {
        // 用于PopupWindow的View
        ListView popupWindowLv = new ListView(getApplicationContext());
        popupWindowLv.setBackgroundResource(R.drawable.bg_subway_city);
        popupWindowLv.setFadingEdgeLength(0);
        popupWindowLv.setDivider(null);
        popupWindowLv.setVerticalScrollBarEnabled(false);
        PopupWindowListViewAdapter adapter = new PopupWindowListViewAdapter();
        popupWindowLv.setAdapter(adapter);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();  
        int height = wm.getDefaultDisplay().getHeight();
        // 创建PopupWindow对象，指定宽度和高度
        final PopupWindow popupWindow = new PopupWindow(popupWindowLv, width - 70, height - 120, true);
        // Color 0 is a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(mTitleRl,35,-12);
        popupWindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Picking the city already shown in the label does nothing.
                if(!getCityStr().equals(mCityList[position])) {
                    mWillDownloadSubwayCity = mSubwayCityManager.getCurrrentCitySubwayData(mCityList[position]);
                    System.gc();
                    File subwayFile = mWillDownloadSubwayCity.getDownloadImgFile();
                    // A missing file starts a download; mNeedReback is cleared so a cancelled or
                    // failed switch keeps the page open instead of finishing it.
                    if(!subwayFile.exists()) {
                        mNeedReback = false;
                        requestSubwayImage(mWillDownloadSubwayCity);
                    } else {
                        // An existing file switches at once with no download, so no version is
                        // saved on this path.
                        setCityView(mCityList[position]);
                        mSubwayBitmap = getSubwayBitmap(mWillDownloadSubwayCity);
                        ensureSubwayGestureImageView();
                        mCurrentSubwayCity = mSubwayCityManager.getCurrrentCitySubwayData(mCityList[position]);
                    }
                }
            }
        });
        
        
    }

    /**
     * Each row is inflated anew without reusing convertView; downloaded cities appear grey with
     * the size hidden, others black with their size.
     */
    private class PopupWindowListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSubwayCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSubwayCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.list_item_select_city_popupwindow, parent, false);
            TextView cityTv = (TextView) view.findViewById(R.id.cityTv);
            TextView sizeTv = (TextView) view.findViewById(R.id.sizeTv);
            cityTv.setText(mSubwayCityList.get(position).getCity());
            sizeTv.setText(getSizeStr(position));
            
            // Looked up through mCityList[position], which follows the same order as
            // mSubwayCityList.
            File subwayFile = mSubwayCityManager.getCurrrentCitySubwayData(mCityList[position]).getDownloadImgFile();
            if(subwayFile.exists()) {
                cityTv.setTextColor(Color.GRAY);
                sizeTv.setVisibility(View.GONE);
            } else {
                cityTv.setTextColor(Color.BLACK);
                sizeTv.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * Integer division by 1024 drops the remainder: 2560 gives 2kb, while 1023 gives 1023b.
         */
        private String getSizeStr(int position) {
            String size;
            int sizeTemp = mSubwayCityList.get(position).getSize();
            if (sizeTemp >= 1024) {
                size = new StringBuilder(String.valueOf(sizeTemp / 1024)).append("kb").toString();
            } else {
                size = new StringBuilder(String.valueOf(sizeTemp)).append("b").toString();
            }
            return size;
        }
        
    }
    
    private class InitResult {
        public int mState;
    }
    
    /**
     * If init throws, the stack trace is printed and the download fail message is sent.
     */
    private class InitSubwayImageDownloaderTask extends AsyncTask<Void, Void, InitResult> {
        /**
         * Set when init throws; the result then stays null, so onPostExecute sends only the
         * failure message and never calls download.
         */
        Exception mException;
        @Override
        protected InitResult doInBackground(Void... params) {
            int state;
            InitResult result = null;
            try {
                // 初始化下载器
                state = mSubwayImageDownloader.init();
                result = new InitResult();
                result.mState = state;
            } catch (Exception e) {
                mException = e;
            }
            return result;
        }
        @Override
        protected void onPostExecute(InitResult result) {
            if (mException != null) {
                mException.printStackTrace();
                sendDownloadMsg(false);
            }
            if (result != null) {
                // A successful init hands its state to download, which runs on the main thread.
                download(result.mState);
            }
        }
    }
    
    private void recycleBitmap() {
        if(mSubwayBitmap != null) {
            mSubwayBitmap.recycle();
        }
    }
    
    /**
     * 保存地铁图版本号
     */
    private void saveSubwayCityVersion() {
        // Keyed by the city's pinyin so each city keeps its own stored version; commit writes
        // synchronously.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(mCurrentSubwayCity.getCityPinYin(), mCurrentSubwayCity.getVersion());
        editor.commit();
    }
    
    /**
     * 发送地铁图下载 消息
     * 
     * @param isDownloadSuccess
     */
    private void sendDownloadMsg(boolean isDownloadSuccess) {
        // Results go through mHandler like the downloader's progress messages, so all outcome UI
        // changes happen in handleMessage.
        Message msg = new Message();
        if (isDownloadSuccess) {
            msg.what = DOWNLOAD_SUCCESS;
        } else {
            msg.what = DOWNLOAD_FAIL;
        }
        mHandler.sendMessage(msg);
    }
    
    private String getCurrentCityStr() {
        // Requires mCurrentSubwayCity to be set; there is no null check.
        return mCurrentSubwayCity.getCity();
    }
}
