/*
 * Declares an abstract Android Service subclass that adds no members.
 */
package com.draronia.georeminder;

import android.app.Service;

public abstract class GeoService extends Service {

	
}
