/*
 * An ImageView that turns about its centre to follow the device heading from the orientation
 * sensor. It listens only between start() and stop(). Each reading animates from the last angle to
 * the new one over 300 ms.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 带有指南针特性图片的CompassImageView, 需要外部控制停止指南针服务.
 * 用户使用完之后手动调用stop()释放Sensors 资源
 */
public class CompassImageView extends ImageView implements SensorEventListener{
    
    private SensorManager mSensorManager;
    private float mLastAngle = 0.0f; // 上次的角度
    
    public CompassImageView(Context context) {
        this(context, null);
    }

    public CompassImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        mSensorManager =
            (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    public void start() {       
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    public void stop() {
        mSensorManager.unregisterListener(this);
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Negated so the image turns against the device. A heading of 90 gives -90.
            float angle = -event.values[0];
            // Angles are not wrapped. A heading change from 359 to 1 animates from -359 to -1, a
            // turn of 358 degrees.
            rotate(this, mLastAngle, angle);
            mLastAngle = angle;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void rotate(View v, float from, float to) {
        RotateAnimation ani = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ani.setDuration(300);
        // Keeps the final rotation after the animation ends, so the next animation starts from
        // where this one stopped.
        ani.setFillAfter(true);
        v.startAnimation(ani);
    }
}
