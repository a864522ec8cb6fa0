/*
 * Feedback screen: it inflates the feedback layout, keeps a live character counter for the content
 * field, and enables submit only when there is text or an attached photo. A dialog picks a photo
 * from the camera (request 100) or the gallery (request 200). onActivityResult turns that result
 * into a path, decodes a compressed bitmap into mBitmap and shows it. A third request code opens
 * PhotoViewActivity to view or remove the photo. mIsSelectedPhoto, mImagePath and mBitmap change
 * together; mBitmap is recycled when the photo is removed and in onDestroy, which also cancels any
 * task held in mTask.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.more.FeedbackResult;
import com.draronia.abbus.self.PhotoViewActivity;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈界面
 */
public class BaseConnectionActivity extends BaseActivity {
   
    // 输入最大字数
    private final int CONTENT_MAX = 500;
    /**
     * Decoded preview of the chosen photo; this activity recycles it when the photo is removed or
     * the activity is destroyed.
     */
    protected Bitmap mBitmap;
    /**
     * File path of the chosen photo, or null when none is attached.
     */
    protected String mImagePath;
    /**
     * True only while a path is held and its bitmap decoded; it lets submit be enabled with empty
     * text.
     */
    protected boolean mIsSelectedPhoto ;
    // 编辑内容
    protected EditText etContent;
    // 联系方式
    protected EditText etContact;
    // 反馈按钮
    protected TextView submit;
    // 输入字数提示的TextView
    private TextView tvContentNum; 
    // 反馈之后，返回msg提示
    protected TextView mMessage; 
    // 选择图片
    protected ImageView ivFeedBackPhoto;
    protected RelativeLayout otherConnection;
    private ScrollView mScrollView;
    
    // ========================================
    // tasks for asynchronous processing
    // ========================================
    protected AsyncTask<?, ?, ?> mTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        // findView must come first because ensureView and setListener dereference the views it
        // looks up.
        findView();
        ensureView();
        setListener();
    }
    

    protected void findView() {
        etContact = (EditText) findViewById(R.id.et_feedback_contact);
        etContent = (EditText) findViewById(R.id.et_feedback_content);
        mScrollView = (ScrollView) findViewById(R.id.sv_content_container);
        
        submit = (TextView) findViewById(R.id.submit);
        mMessage = (TextView) findViewById(R.id.tv_feedback_message);
        tvContentNum = (TextView) findViewById(R.id.tv_content_number);
        ivFeedBackPhoto = (ImageView) findViewById(R.id.iv_feedback_photo);
        otherConnection = (RelativeLayout) findViewById(R.id.feedback_connection);
    }

    protected void ensureView() {
        mIsSelectedPhoto = false;
        setTitle(R.string.feedback);
        
        etContent.requestFocus();
        // The counter starts at 0 of CONTENT_MAX (500), and the length filter set next stops input
        // beyond that many characters, so the count never passes 500.
        tvContentNum.setText("0/500");
        // 限定输入字符数
        etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CONTENT_MAX) });
    }
    
    protected void setListener() {
        etContent.addTextChangedListener(mTextWatcher);
        // Touching the contact field schedules a scroll to the bottom of the form.
        etContact.setOnTouchListener(mOnTouchListener);
    }
    
    protected OnTouchListener mOnTouchListener = new OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
            case R.id.et_feedback_contact:
                
                mScrollView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The scroll runs 300 ms after the touch; ScrollView clamps the target, so
                        // scrolling by its own height lands at the furthest position.
                        mScrollView.scrollTo(0, mScrollView.getHeight());
                    }
                }, 300);
                break;
            }
            // Returns false so the EditText still handles the touch itself, taking focus and
            // placing the cursor.
            return false;
        }
        
    };
    
    protected void initContactText() {
        String customerContact = AbbusApplication.getInstance().getSettingsManager()
        .getUserLastContact();
        // Prefills the contact field with the last contact stored in settings; nothing in this
        // class calls it.
        etContact.setText(customerContact);
    }

    protected TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit availability is re-evaluated on every edit.
            isEditEnabled(s);
            CharSequence content;
            // Below the limit the counter is plain text, for example 42/500; at 500 characters the
            // count part is colored red.
            if (s.length() < CONTENT_MAX) {
                content = s.length() + "/" + CONTENT_MAX;
            } else {
                content = getColorStr(s.length() + "", "/" + CONTENT_MAX);
            }
            tvContentNum.setText(content);
        }
        
        private CharSequence getColorStr(String info, String text){
            String token = "##";
            List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
            // The count is wrapped in ## markers and UIUtils.colorToText receives one red span
            // with the same marker; info 500 and text /500 give "##500##/500".
            String s = token + info + token;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    Color.RED);
            colorSpanList.add(colorSpan);
            return UIUtils.colorToText(s+text, colorSpanList, "##");
        }

    };

    /**
     * 判断编辑区域的字数
     * @param s
     */
    protected void isEditEnabled(Editable s) {
        // Whitespace-only text counts as empty; submit is disabled only when the text is empty and
        // no photo is attached.
        if(s.toString().trim().length()==0 && !mIsSelectedPhoto){
            submit.setEnabled(false);
        }else{
            submit.setEnabled(true);
        }
    }
    protected boolean isLogin() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }
    
    protected void createDialog(String msg) {
        // Not cancelable, so the button is the only way out, and it also closes this activity.
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseConnectionActivity.this.finish();
                    }
                }).show();
    }
    
    
    /**
     * 反馈之后刷新user信息
     */
    protected void refreshUser(FeedbackResult feedbackResult) {
        // Reads the stored user, applies the coin, score and grade values from the feedback
        // result, and saves it back so later reads see them.
        ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
        user.updateABUser(feedbackResult.mAddCoin,
                feedbackResult.mAddCoin, feedbackResult.mAddScore,
                feedbackResult.mGrade, feedbackResult.mGradeName);
        AbbusApplication.getInstance().getSettingsManager().setUser(user);
    }
    
    /**
     * 处理图片
     */
    protected void photoOperation() {
        // With no photo yet the chooser dialog opens; otherwise the existing photo is shown for
        // viewing or removal.
        if (!mIsSelectedPhoto) {
            selectPhoto();
        } else {
            gotoPhotoViewActivity();
        }
    }
    
    /**
     * 显示图片
     */
    protected void gotoPhotoViewActivity() {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        // The result comes back in onActivityResult under REQUEST_CODE_PHOTO_OPERATION and is
        // passed to isShowPhoto.
        intent.putExtra("ImagePath", mImagePath);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_OPERATION);
    }
    
    /**
     * Distinct from the camera (100) and gallery (200) codes so onActivityResult can tell the
     * three results apart.
     */
    private final int REQUEST_CODE_PHOTO_OPERATION = 600;
    
    /**
     * 拼接url
     * @param url
     * @return
     */
    protected String fullUrlAiguang(String url) {
        // Joins a fixed base address and the given relative path with no separator handling, so
        // url is appended exactly as passed.
        return "http://gj.busapp.example/" + url;
    }
    
    /**
     * 选择图片
     */
    protected void selectPhoto() {
        showCorrectDialog();
    }
    
    protected void showCorrectDialog() {
        // Index 0 starts the camera and 1 the gallery; 2 only closes the dialog, since no branch
        // handles it.
        final String[] items = new String[] { "拍照上传", "从相册选择", "取消" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传照片");
        final BaseConnectionActivity activity = BaseConnectionActivity.this;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The camera branch runs only with external storage mounted, because the
                    // capture is written to the SD card.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        UIUtils.showShortToast(activity, "请插入sd卡");
                    }
                } else if (item == 1) {
                    doPickPhotoFromGallery();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * 拍照上传
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // With an SD card, the camera is told to write its output to cameraTmp.jpg in the
            // busapp folder, the same file for every capture.
            if (Device.isHasSdcard()) {
                CameraTools.createPath(CameraTools.SDCARD_ROOT_PATH
                        + "/busapp/");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        CameraTools.SDCARD_ROOT_PATH + "/busapp/",
                        "cameraTmp.jpg")));
            } else {
                UIUtils.showShortToast(this, "请插入sd卡");
            }
            // 100: 拍照请求码
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            // Thrown by startActivityForResult when no app handles the capture intent.
            e.printStackTrace();
            UIUtils.showShortToast(this, "未找到相机应用");
        }
    }
    
    /**
     * 从相册选择
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Accepts any image MIME type from whichever app answers GET_CONTENT.
            intent.setType("image/*");
            // 200: 相册选择请求码
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            UIUtils.showShortToast(this, "图片未取到");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Camera and gallery results share one path; CameraTools.getImagePath gets the request code
       // to tell them apart.
       if(200 == requestCode || 100 == requestCode )
       {
           // A cancelled or failed pick leaves any previously attached photo untouched.
           if (resultCode == RESULT_OK) {
               mImagePath = CameraTools.getImagePath(requestCode, data,
                       BaseConnectionActivity.this);
               // Set as soon as a path exists and cleared again below if decoding fails, so the
               // flag stays true only with a usable bitmap.
               mIsSelectedPhoto = mImagePath != null;
               //异常进行处理
               if (mImagePath != null) {
                   try {
                       // Decoding errors of any kind are caught and treated like a null bitmap.
                       mBitmap = CameraTools.compressImageFromFile(mImagePath);
                   } catch (Exception e) {
                       e.printStackTrace();
                       mBitmap = null;
                   }
                   if (mBitmap != null) {
                       ivFeedBackPhoto.setImageBitmap(mBitmap);
                   } else {
                       // A failed decode resets all three photo fields and restores the add-photo
                       // placeholder.
                       mIsSelectedPhoto = false;
                       mImagePath = null;
                       ivFeedBackPhoto.setImageResource(R.drawable.bg_feedback_add_photo);
                   }
               } else {
                   // exception
                   ivFeedBackPhoto.setImageResource(R.drawable.bg_feedback_add_photo);
               }
           }
       }
       else  if(REQUEST_CODE_PHOTO_OPERATION == requestCode)
       {
           // The viewer's result decides whether the photo is kept.
           isShowPhoto(data);
       }
     
    }
    
    protected void isShowPhoto(Intent data) {
        // The photo is removed only when data carries IS_DELETE set to false; no data, or no such
        // extra, keeps it.
        boolean isShowPhoto = true;
        if (data != null) {
            isShowPhoto = data.getBooleanExtra(PhotoViewActivity.IS_DELETE, true);
        }
        if (!isShowPhoto) {
            mImagePath = null;
            // The check skips a bitmap that is already recycled or cleared, so recycle is never
            // called twice.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mIsSelectedPhoto = false;
            ivFeedBackPhoto.setImageResource(R.drawable.bg_feedback_add_photo);
        }
    }
    
    @Override
    protected void onResume() {
        // Runs before super.onResume to restore the submit state, for example after a photo result
        // has changed mIsSelectedPhoto.
        isEditEnabled(etContent.getEditableText());
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (mTask != null) {
            // cancel(true) may interrupt a running task, and a cancelled AsyncTask skips
            // onPostExecute, so its result is not delivered to a destroyed activity.
            mTask.cancel(true);
        }
        // Frees the preview's pixel memory as soon as the screen goes away.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
