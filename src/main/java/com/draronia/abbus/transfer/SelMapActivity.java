/*
 * Map screen that adds no behaviour to what BaseMapActivity provides.
 */
package com.draronia.abbus.transfer;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;

public class SelMapActivity extends  BaseMapActivity {

}
