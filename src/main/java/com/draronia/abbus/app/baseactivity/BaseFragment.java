/*
 * Fragment base with empty onEnterFragment and onExitFragment hooks for subclasses to override.
 */
package com.draronia.abbus.app.baseactivity;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
    protected void onEnterFragment() {};
    
    protected void onExitFragment() {};
}
