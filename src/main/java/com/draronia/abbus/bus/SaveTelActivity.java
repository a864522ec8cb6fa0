package com.draronia.abbus.bus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.draronia.abbus.app.baseactivity.BaseActivity;

public class SaveTelActivity extends BaseActivity {
    public static String Scheme       = "draronia-abbus";
    public static String Host         = "save_tel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A missing URI or a link with no path segment throws here and is caught, so nothing is
        // saved.
        try {
            if(Scheme.equals(uri.getScheme()) && Host.equals(uri.getHost())){
                String tel_num = uri.getPathSegments().get(0);
                AbbusApplication.getInstance().getSettingsManager().setUserTel(tel_num);
                Toast.makeText(this, tel_num, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in every case, matching or not, so the activity never stays on screen.
        finish();
    }

}
