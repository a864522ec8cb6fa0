/*
 * Shows the personal-data page as three RoundPanel lists (email, avatar and sex, title) whose
 * items share one click listener that routes by each item's action key. Tapping the email, sex or
 * title row starts the matching settings activity. Tapping the avatar opens a two-choice dialog
 * that either asks for an image from the gallery or launches the camera with a fixed output file
 * on external storage. Both choices use startActivityForResult, so any result comes back to this
 * fragment.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.common.widget.RoundPanel;

import java.io.File;

public class PersonalDataFragment extends BaseFragment {

    /**
     * Shared by all three panels. The action strings compared here are the keys passed as the
     * first argument of each panel item in the init methods, so renaming a key on one side leaves
     * that row doing nothing. The position argument is not used.
     */
    private OnActionClickListener mListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String action, int position) {

            if ("setting_email".equals(action)) {
                enterSetLoginEmailActivity();
            } else if ("head".equals(action)) {
                reSetIcon();
            } else if ("sex".equals(action)) {
                enterSetSexActivity();
            } else if ("title".equals(action)) {
                enterLevelBoardActivity();
            }

        }
    };

    protected void enterSetLoginEmailActivity() {
        Intent intent = new Intent(getActivity(), SetLoginEmailActivity.class);
        startActivity(intent);
    }

    public static Fragment createInstance() {
        PersonalDataFragment f = new PersonalDataFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters declared on the layout's root are not
        // applied by the container.
        View root = inflater.inflate(R.layout.fragment_personal_data, null);
        initView(root);
        return root;
    }

    private void initView(View root) {
        initEmailPanel(root);
        initHeadSexPanel(root);
        initTitlePanel(root);
    }

    private void initTitlePanel(View root) {
        RoundPanel titlePanel = (RoundPanel) root.findViewById(R.id.title);
        // Key "title" routes to the level board. The label and value shown here are fixed text,
        // not read from the user.
        RoundPanel.KeyValueItem item = new RoundPanel.KeyValueItem("title", "小有名声LV1", "2190经验值", true);
        titlePanel.addItems(item);
        titlePanel.setOnItemClickListener(mListener);
    }

    private void initHeadSexPanel(View root) {
        RoundPanel headSexPanel = (RoundPanel) root.findViewById(R.id.head_sex);
        RoundPanel.TextItemWithIcon textItemWithIcon = new RoundPanel.TextItemWithIcon("head", "头像", true);
        headSexPanel.addItems(textItemWithIcon);
        headSexPanel.addItems(new RoundPanel.KeyValueItem("sex", "性别", "美女", true));
        String conStr = "http://images.example/avatar/50/1";
        // The avatar row loads its image from a fixed web address, with the empty-picture drawable
        // passed as the placeholder resource.
        textItemWithIcon.setWebImageUri(getActivity(), conStr, R.drawable.icon_pic_empty);
        headSexPanel.setOnItemClickListener(mListener);
    }

    private void initEmailPanel(View root) {
        RoundPanel settingEmailPanel = (RoundPanel) root.findViewById(R.id.setting_email);
        settingEmailPanel.addItems(new RoundPanel.KeyValueItem("setting_email", "填写邮箱，便于登录和保护数据", "", true));
        settingEmailPanel.setOnItemClickListener(mListener);
    }

    protected void enterLevelBoardActivity() {
        Intent intent = new Intent(getActivity(), LevelBoardActivity.class);
        startActivity(intent);
    }

    protected void enterSetSexActivity() {
        Intent intent = new Intent(getActivity(), SetSexActivity.class);
        startActivity(intent);
    }

    protected void reSetIcon() {
        showCorrectDialog();
    }

    /**
     * Item ids follow the order of the choices array: 0 picks from the gallery and 1 takes a
     * photo. The camera branch first checks that external storage is mounted, because the capture
     * writes its file there; if it is not mounted, it shows a toast instead of launching. The
     * gallery branch has no such check.
     */
    private void showCorrectDialog() {
        String[] choices = { "选择照片", "拍照" };
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("修改头像");
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (id == 0) { // 选择照片
                    doPickPhotoFromGallery();
                } else if (id == 1) { // 拍照
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
                        UIUtils.showShortToast(activity, "请插入sd卡");
                        return;
                    }
                    doTakePhoto(); // 用户点击了从照相机获取
                }
            }
        });

        builder.create().show();
    }

    private void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Device.isHasSdcard()) {
                // Makes sure the target folder exists before its path is handed to the camera. The
                // boolean is only printed, and the intent is built the same way whether creation
                // succeeded or not.
                boolean b = CameraTools.createPath(CameraTools.SDCARD_ROOT_PATH + "/draronia/");
                System.out.println(b ? "文件夹创建成功" : "文件夹创建失败");
                // Every capture targets the same file name in that folder.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(CameraTools.SDCARD_ROOT_PATH + "/draronia/", "cameraTmp.jpg")));
            } else {
                // Without a card the intent carries no output file, yet it is still started below.
                UIUtils.showShortToast(getActivity(), "请插入sd卡");
            }
            // Request code 100 marks a camera result and 200 a gallery one. If no camera app
            // exists, the user is told by a short toast.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            UIUtils.showShortToast(getActivity(), "未找到相机应用");
        }
    }

    private void doPickPhotoFromGallery() {
        try {
            // GET_CONTENT with an image MIME type lets any app offering images answer. If none is
            // installed, the catch shows a toast.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            UIUtils.showShortToast(getActivity(), "图片未取到");
        }
    }
}
