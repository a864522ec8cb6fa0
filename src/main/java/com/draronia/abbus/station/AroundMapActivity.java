package com.draronia.abbus.station;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;

/**
 * Has no members of its own; all behavior comes from BaseMapActivity.
 */
public class AroundMapActivity extends BaseMapActivity {
}
