/*
 * Shows one score task passed in by intent and lets the user answer it with text and a photo, or
 * read back an answer already given. onCreate binds the views and fills static text, and
 * onPostCreate measures and sizes them before ensureUI picks the mode from isCanJoinTask and the
 * task's status. Photos arrive through onActivityResult from the camera, the gallery or the photo
 * viewer, and each path updates mImagePath, mBitmap and isSelectImage, which ensurePicUI then
 * mirrors in the picture label and submit button. submit starts SubmitUserTaskTask, and
 * mTaskListener closes the page with RESULT_OK once the server answers without an exception.
 */
package com.draronia.abbus.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情页面
 */
public class ScoreTaskDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the ScoreTaskModle parcelable; onCreate reads
	 * it and ensureView dereferences it without a null check.
	 */
	public static final String SCORE_TASK_DATA = "score_task_data";

	/** 该任务是否可以加入 **/
	public static final String IS_CAN_JOIN_TASK = "isCanJoinTask";

	/** 查看图片请求码 **/
	private final int REQUEST_CODE_PHOTO_OPERATION = 1;

	/**
	 * Shared by the input length filter and the counter text, so the counter can never pass 500.
	 */
	private final int CONTENT_MAX = 500;

	/** task需要展示的数据 **/
	private ScoreTaskModle mScoreTaskModle;

	/** 页面根View **/
	private ScrollView svRoot;

	/** 任务名字 **/
	private TextView tvTaskName;

	/** 悬赏分数 **/
	private TextView tvTaskScore;

	/** 任务描述 **/
	private TextView tvTaskDes;

	/** 任务描述区域点击区 **/
	private LinearLayout llHeader;

	/** 任务描述点击展开或闭合 **/
	private ImageView ivExpandMark;

	/** 任务图片 **/
	private WebImageView ivTaskPic;

	/**
	 * Clickable row under the picture that always opens the camera/gallery chooser, even when an
	 * image is already selected.
	 */
	private LinearLayout llPicInfo;

	/**
	 * Label inside llPicInfo whose text and colour ensurePicUI switches between "add" and
	 * "re-pick".
	 */
	private TextView tvPicTitle;

	/** 任务文本描述 **/
	private EditText etTaskContent;

	/**
	 * Shows "typed/500"; updated by mTextWatcher.
	 */
	private TextView tvTaskContentNum;

	/** 任务提交按钮 **/
	private TextView btnSubmit;

	/** 任务提交完成后结果展示 **/
	private TextView tvTaskResult;

	/** 任务文本及图片显示区域 **/
	private LinearLayout llContent;

	/** 任务文本图片预留多久的区域 **/
	private TextView tvExtra;

	/** 是否可以提交 **/
	private boolean isCanSubmit = true;

	/** 是否加入任务 **/
	private boolean isCanJoinTask;

	/** 任务是否是单行显示 **/
	private boolean isSingleLine = false;

	/** 提交任务 **/
	private SubmitUserTaskTask mTask;

	/**
	 * True once a picture is shown, either picked locally or loaded from the task; a tap on the
	 * picture then opens the viewer instead of the chooser.
	 */
	private boolean isSelectImage = false;

	/**
	 * Local file path of the picked or captured photo; null when there is none, and submit needs
	 * it or non-empty text.
	 */
	protected String mImagePath;

	/**
	 * Bitmap decoded from mImagePath, recycled before each replacement or removal.
	 */
	protected Bitmap mBitmap;

	/**
	 * Original picture URL of a submitted task; only set by ensureUI's non-join branch.
	 */
	private String mImgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before ensureView, and the intent data read before it, since
		// ensureView dereferences mScoreTaskModle.
		super.onCreate(savedInstanceState);
		initView();
		initIntentData();
		ensureView();
		setTitle("任务详情");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate so the views hold their text and drawables when measured; the
		// layout-param changes land before the first layout pass.
		ensureTaskDes();
		ensureIvParam();
		ensureSubmitBtnWidth();
		ensureUI();
	}

	private void initView() {
		setContentView(R.layout.activity_score_task_detail);
		svRoot = (ScrollView) findViewById(R.id.sv_root);
		tvTaskName = (TextView) findViewById(R.id.tv_task_name);
		tvTaskScore = (TextView) findViewById(R.id.tv_task_score);
		tvTaskDes = (TextView) findViewById(R.id.tv_task_des);
		llHeader = (LinearLayout) findViewById(R.id.ll_header);
		ivTaskPic = (WebImageView) findViewById(R.id.iv_task);
		llPicInfo = (LinearLayout) findViewById(R.id.ll_pic_info);
		tvPicTitle = (TextView) llPicInfo.findViewById(R.id.tv_img_title);
		etTaskContent = (EditText) findViewById(R.id.et_task_content);
		tvTaskContentNum = (TextView) findViewById(R.id.tv_task_content_number);
		btnSubmit = (TextView) findViewById(R.id.btn_task_submit);
		tvTaskResult = (TextView) findViewById(R.id.tv_task_result);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		tvExtra = (TextView) findViewById(R.id.tv_extra);
		ivExpandMark = (ImageView) findViewById(R.id.iv_expand);
	}

	private void initIntentData() {
		mScoreTaskModle = getIntent().getParcelableExtra(SCORE_TASK_DATA);
		isCanJoinTask = getIntent().getBooleanExtra(IS_CAN_JOIN_TASK, false);
	}

	private void ensureView() {
		tvTaskName.setText(mScoreTaskModle.getTaskName());
		tvTaskScore.setText("悬赏" + mScoreTaskModle.getTaskScore() + "积分");
		if (!TextUtils.isEmpty(mScoreTaskModle.getTaskDetail())) {
			tvTaskDes.setText(mScoreTaskModle.getTaskDetail());
		} else {
			tvTaskDes.setText("任务要求： --");
		}
		ivTaskPic.setOnClickListener(this);
		ivExpandMark.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		llPicInfo.setOnClickListener(this);
		tvTaskContentNum.setText("0/500");
		etTaskContent
				.setFilters(new InputFilter[] { new LengthFilter(CONTENT_MAX) });
		etTaskContent.setOnTouchListener(etOnTouchListener);
		etTaskContent.addTextChangedListener(mTextWatcher);
	}

	protected void ensureUI() {
		tvTaskResult.setVisibility(View.GONE);
		if (isCanJoinTask) {
			etTaskContent.setLines(5);
			ivTaskPic.setNoImageDrawable(R.drawable.icon_task_detail_camera,
					ScaleType.CENTER_CROP);
		} else {
			if (!TextUtils.isEmpty(mScoreTaskModle.getResult())) {
				if (mScoreTaskModle.getStatus() == 1) {
					tvTaskResult.setVisibility(View.GONE);
				} else {
					tvTaskResult.setVisibility(View.VISIBLE);
				}
				// The result is converted to full-width characters before display; it stays hidden
				// when status is 1.
				tvTaskResult.setText(ToSBC(mScoreTaskModle.getResult()));
			}
			ivTaskPic
					.setProgressImageDrawable(R.drawable.icon_task_detail_camera_default);
			ivTaskPic
					.setErrorImageDrawable(R.drawable.icon_task_detail_camera_error);
			// Loads the URL after dealUrl's substitution, while mImgUrl keeps the unaltered URL
			// for the full-size viewer.
			UIUtils.setWebImageUri(this, ivTaskPic,
					dealUrl(mScoreTaskModle.getPicUrl()),
					R.drawable.icon_task_detail_camera_error);
			mImgUrl = mScoreTaskModle.getPicUrl();
			// Makes a tap on the loaded picture open the viewer rather than the chooser.
			isSelectImage = true;
			if (mScoreTaskModle.getTaskStatus() == 1) {
				isCanSubmit = true;
				etTaskContent.setText(mScoreTaskModle.getContent());
				ensurePicUI();
				// ensurePicUI enables the button because isSelectImage is true, so it is disabled
				// again afterwards; a text change alone does not re-enable it, only a later
				// onActivityResult does.
				btnSubmit.setEnabled(false);
			} else {
				// Any other task status makes the page read-only.
				ensureAlreadyJoinUI();
			}
		}
		svRoot.fullScroll(View.FOCUS_UP);
	}

	/**
	 * 半角转换为全角
	 */
	public String ToSBC(String input) {
		// Space (32) becomes ideographic space 12288 and printable ASCII 33–126 shifts by 65248
		// into the full-width block, e.g. 'A' (65) → 65313; other characters pass through
		// unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] < 127 && c[i] > 32) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	private String dealUrl(String bigPicUrl) {
		String smallPicUrl = null;
		// Replaces every "_0" in the URL, e.g. "a_0.jpg" → "a_4.jpg"; a null URL or one without
		// "_0" is returned as is.
		if (bigPicUrl != null && bigPicUrl.contains("_0")) {
			smallPicUrl = bigPicUrl.replace("_0", "_4");
		} else {
			smallPicUrl = bigPicUrl;
		}
		return smallPicUrl;
	}

	private void ensureAlreadyJoinUI() {
		tvExtra.setVisibility(View.GONE);
		llPicInfo.setVisibility(View.GONE);
		tvTaskContentNum.setVisibility(View.GONE);
		// Drops the edit-box background so the stored answer reads as plain text.
		llContent.setBackgroundDrawable(null);
		if (!TextUtils.isEmpty(mScoreTaskModle.getContent())) {
			etTaskContent.setText(mScoreTaskModle.getContent());
		} else {
			// With no stored text the whole text area is hidden.
			llContent.setVisibility(View.GONE);
		}
		btnSubmit.setVisibility(View.GONE);
		isCanSubmit = false;
		etTaskContent.setEnabled(false);
		int p = UIUtils.dpi2px(getApplicationContext(), 5);
		etTaskContent.setPadding(p, p, p, p);
		if (mScoreTaskModle.getTaskStatus() == 1) {
			tvTaskResult.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化任务描述时的状态
	 */
	private void ensureTaskDes() {
		boolean isShowIndic = false;
		int tWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int tHeigthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		tvTaskDes.measure(tWidthMeasureSpec, tHeigthMeasureSpec);
		// Unconstrained measuring gives the single-line text width; e.g. a 1080 px display with 20
		// px left padding gives a 1000 px threshold, and wider text gets the toggle.
		if (tvTaskDes.getMeasuredWidth() >= Device.getDisplayWidth()
				- (llHeader.getPaddingLeft() * 4)) {
			isShowIndic = true;
		}
		if (isShowIndic) {
			ivExpandMark.setOnClickListener(this);
			// Starts in the expanded state (isSingleLine false), so the icon offers shrinking.
			ivExpandMark.setImageResource(R.drawable.ic_trans_detail_shink);
		} else {
			ivExpandMark.setVisibility(View.GONE);
		}
	}

	/**
	 * 调整图片参数
	 */
	private void ensureIvParam() {
		int tWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int tHeigthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		ivTaskPic.measure(tWidthMeasureSpec, tHeigthMeasureSpec);
		int w = ivTaskPic.getMeasuredWidth();
		int h = ivTaskPic.getMeasuredHeight();
		LayoutParams params = (LayoutParams) ivTaskPic.getLayoutParams();
		params.width = w;
		// Fixes the picture's layout size to its own measured size, so later drawables do not
		// resize it.
		params.height = h;
	}

	/**
	 * 设置按钮宽度为屏宽3/5
	 */
	private void ensureSubmitBtnWidth() {
		// E.g. a 1080 px display gives a 648 px button; the params object is changed in place
		// before the first layout.
		int w = Device.getDisplayWidth() * 3 / 5;
		LayoutParams params = (LayoutParams) btnSubmit.getLayoutParams();
		params.width = w;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_expand:
			// Toggles the description between one line and full text and swaps the icon to show
			// the next action.
			if (isSingleLine) {
				tvTaskDes.setSingleLine(false);
				isSingleLine = false;
				ivExpandMark.setImageResource(R.drawable.ic_trans_detail_shink);
			} else {
				tvTaskDes.setSingleLine(true);
				isSingleLine = true;
				ivExpandMark.setImageResource(R.drawable.ic_trans_detail_expand);
			}
			break;
		case R.id.iv_task:
			if (isSelectImage) {
				gotoPhotoViewActivity();
			} else {
				showGetPicDialog();
			}
			break;
		case R.id.ll_pic_info:
			showGetPicDialog();
			break;
		case R.id.btn_task_submit:
			submit();
			break;

		default:
			break;
		}
	}

	private void submit() {
		// Needs a picked photo or non-blank trimmed text; otherwise the tap does nothing. The
		// coordinate argument is always empty here.
		if (!TextUtils.isEmpty(mImagePath)
				|| !TextUtils.isEmpty(etTaskContent.getText().toString().trim())) {
			UIUtils.dismissInputmethod(this);
			submitTask(etTaskContent.getText().toString().trim(), "");
		}
	}

	/**
	 * 打开对话框选择从哪里获取图片
	 */
	private void showGetPicDialog() {
		String[] choices = new String[] { "拍照上传", "从相册中选择" };
		Builder builder = new AlertDialog.Builder(ScoreTaskDetailActivity.this);
		builder.setTitle("拍站牌");
		builder.setCancelable(true);
		final Activity activity = this;
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera, item 1 the gallery; the camera needs mounted external
				// storage.
				if (which == 0) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						UIUtils.showShortToast(activity, "请插入sd卡");
					}
				} else if (which == 1) {
					doPickPhotoFromGallery();
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.setCancelable(true);
		ad.show();
	}

	/**
	 * 从相机拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Device.isHasSdcard()) {
				CameraTools.createPath(CameraTools.SDCARD_ROOT_PATH
						+ "/draronia/");
				// The camera writes its full-size output to a fixed temp file under the draronia
				// folder, so CameraTools.getImagePath can later read it for request code 100.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						CameraTools.SDCARD_ROOT_PATH + "/draronia/",
						"cameraTmp.jpg")));
			} else {
				UIUtils.showShortToast(this, "请插入sd卡");
			}
			// Request code 100 marks a camera result and 200 a gallery result in onActivityResult.
			startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			UIUtils.showShortToast(this, "未找到相机应用");
		}
	}

	/**
	 * 从相册中选择图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 200);
		} catch (ActivityNotFoundException e) {
			UIUtils.showShortToast(this, "图片未取到");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery pick returns before ensurePicUI, leaving the current
		// picture and label untouched.
		if (200 == requestCode || 100 == requestCode) {
			if (resultCode != RESULT_OK)
				return;
			setCameraImage(requestCode, data);
		} else if (REQUEST_CODE_PHOTO_OPERATION == requestCode) {
			// The photo viewer's result is handled whatever its result code.
			isShowPhoto(data);
		}
		ensurePicUI();
	}

	private void ensurePicUI() {
		// Also sets the text box to five lines, which the read-only branch of ensureUI relies on
		// when status is 1.
		etTaskContent.setLines(5);
		if (isSelectImage) {
			tvPicTitle.setText(R.string.self_user_task_repick_pic);
			tvPicTitle.setTextColor(getResources().getColor(
					R.color.remanber_titlebar_back_text));
			btnSubmit.setEnabled(true);
		} else {
			tvPicTitle.setText(R.string.self_user_task_add_pic);
			tvPicTitle.setTextColor(Color.BLACK);
			btnSubmit.setEnabled(false);
		}
	}

	private void setCameraImage(int requestCode, Intent data) {
		// A failed lookup leaves mImagePath empty and clears isSelectImage.
		mImagePath = CameraTools.getImagePath(requestCode, data, this);
		Log.e("ScoreTaskDetailActivity", "从相册获取图片路径为: " + mImagePath);
		if (!TextUtils.isEmpty(mImagePath)) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			try {
				// Decodes at the picture view's current size, which ensureIvParam fixed earlier; a
				// decode exception leaves mBitmap null and the drawable empty.
				mBitmap = CameraTools.decodeSampledBitmapFromResource(
						mImagePath, ivTaskPic.getWidth(),
						ivTaskPic.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}
			ivTaskPic.setImageDrawable(new BitmapDrawable(mBitmap));
			isSelectImage = true;
		} else {
			isSelectImage = false;
		}
	}

	/**
	 * 展示是否删除图片，重新选取图片
	 */
	protected void isShowPhoto(Intent data) {
		// The viewer reports removal by returning IS_DELETE false; missing data or extra keeps the
		// image.
		boolean isShowPhoto = true;
		if (data != null) {
			isShowPhoto = data.getBooleanExtra(PhotoViewActivity.IS_DELETE,
					true);
		}
		if (!isShowPhoto) {
			mImagePath = null;
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			ivTaskPic.setImageDrawable(null);
			isSelectImage = false;
		} else {
			isSelectImage = true;
		}
	}

	protected void gotoPhotoViewActivity() {
		Intent intent = new Intent(this, PhotoViewActivity.class);
		intent.putExtra(PhotoViewActivity.IMAGE_PATH, mImagePath);
		// The remote URL and the delete-button flag are only sent for an already submitted task;
		// for a new task only the local path is passed.
		if (mImgUrl != null) {
			intent.putExtra(PhotoViewActivity.IMAGE_URL, mImgUrl);
			intent.putExtra(PhotoViewActivity.IS_SHOW_DELETE_BTN, isCanSubmit);
		}
		startActivityForResult(intent, REQUEST_CODE_PHOTO_OPERATION);
	}

	/**
	 * 提交完成后回调
	 */
	private TaskListener<GetScoreCoinResult> mTaskListener = new ProgressDialogTaskListener<GetScoreCoinResult>(
			ScoreTaskDetailActivity.this, R.string.self_user_task_submit,
			R.string.self_user_task_submitting) {
		@Override
		protected void processResult(GetScoreCoinResult result, Exception e) {
			// On an exception the page stays open so the user can retry.
			if (e != null) {
				UIUtils.showLongToast(ScoreTaskDetailActivity.this,
						e.getMessage());
			} else {
				// Status 521 and 520 get their own messages, yet every answer without an exception
				// sets RESULT_OK and finishes the page.
				if (521 == result.status) {
					UIUtils.showLongToast(ScoreTaskDetailActivity.this, "该任务"
							+ "已提交");
				} else if (520 == result.status) {
					UIUtils.showLongToast(ScoreTaskDetailActivity.this,
							"图片过大，上传失败");
				} else {
					UIUtils.showShortToast(getApplicationContext(), "提交"
							+ "成功");
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the progress dialog also cancels the running submission.
			cancelTask();
		}

		@Override
		protected void processResult(GetScoreCoinResult result) {

		}
	};

	private void submitTask(String cntent, String coor) {
		// mTask is kept so cancelTask can stop it from the dialog or onDestroy.
		mTask = new SubmitUserTaskTask(mTaskListener,
				mScoreTaskModle.getTid(), cntent, coor,
				CameraTools.compressImage(mImagePath));
		mTask.execute();
	}

	protected TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Below 500 the counter is plain text; at 500 the count is wrapped in "##" tokens,
			// e.g. "##500##/500", for colorToText to colour red with the given span.
			tvTaskContentNum.setText(s.length() < CONTENT_MAX ? new StringBuilder()
					.append(s.length()).append("/").append(CONTENT_MAX)
					.toString()
					: getColorStr(s.length() + "", "/" + CONTENT_MAX));
		}

		private CharSequence getColorStr(String info, String text) {
			String token = "##";
			List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
			info = token + info + token;
			colorSpanList.add(new ForegroundColorSpan(Color.RED));
			CharSequence cs = UIUtils.colorToText(info + text, colorSpanList,
					token);
			return cs;
		}
	};

	private OnTouchListener etOnTouchListener = new OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Scrolls to the bottom after 300 ms so the edit box stays visible once the keyboard
			// appears; returning false lets the EditText still take the touch for focus and
			// cursor.
			svRoot.postDelayed(new Runnable() {
				@Override
				public void run() {
					svRoot.fullScroll(View.FOCUS_DOWN);
				}
			}, 300);
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a running submission before the activity goes away.
		cancelTask();
		super.onDestroy();
	}

	private void cancelTask() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

}
