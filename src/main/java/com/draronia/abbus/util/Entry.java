/*
 * Keeps one lazily created instance, made on the first getIntance call without synchronization.
 * Its two methods each open a home-address screen with the given Address under the extra key
 * extral_address.
 */
package com.draronia.abbus.util;

import android.content.Context;
import android.content.Intent;

import com.draronia.abbus.transfer.easygohome.EasyGHMapChooseActivity;
import com.draronia.abbus.transfer.easygohome.EasyGHSettingActivity;
import com.draronia.abbus.types.Address;

public class Entry {
    
    private static Entry instance;
    
    private Entry() {}
    
    public static Entry getIntance() {
        if (instance == null) {
            instance = new Entry();
        }
        return instance;
    }

    public void entryHomeSettingActivity(Context source,Address address) {
        Intent intent = new Intent(source,EasyGHSettingActivity.class);
        intent.putExtra("extral_address", address);
        source.startActivity(intent);
    }

    public void entryHomeMapChooseActivity(Context source,Address address) {
        Intent intent = new Intent(source,EasyGHMapChooseActivity.class);
        intent.putExtra("extral_address", address);
        source.startActivity(intent);
    }
}
