package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 【个人中心】抽象数据
 */

public abstract class PersonCenterDataAbstract {
    /**
     * 数据源处理函数
     *
     * @param activity
     * @param position  position表示当前项的positon
     * @param view      可重复利用的view
     * @param viewGroup 最外层view，当new view的时候用于提供LayoutParams
     * @return 具体Ui
     */
    abstract public View createView(Activity activity, int position, View view, ViewGroup viewGroup);
}
