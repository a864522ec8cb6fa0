/*
 * Keeps in-memory state for the route-search editors: the chosen start and end stations, text for
 * the start and end coordinate editors, the line and station editors, and several boolean flags
 * that callers set and read. Nothing is persisted. Each accessor reads or writes a single field,
 * and clearAllEditorValue is the only method that changes several fields at once.
 */
package com.draronia.abbus.manager;

import com.draronia.abbus.station.Station;

public class ApplicationScopeStateManager {

	/**
	 * Null means no start station has been chosen, and the setter also accepts null, so callers
	 * must check the value before using it.
	 */
	private Station startValue = null;

	private Station endValue = null;

	private String startXyEditorValue = "";

	private String endXyEditorValue = "";

	private String lineEditorValue = "";

	private String stationEditorValue = "";

	private boolean isFromSwitchCityEntryMainActivity = false;

	private boolean isReBackTraverl = false;

	/**
	 * The two refresh flags change only through their own setters, and clearAllEditorValue leaves
	 * them as they were.
	 */
	private boolean isNeedRefreshStartEditorValue = false;

	private boolean isNeedRefreshEndEditorValue = false;
	
	private boolean isADViewClicked = false;

	/**
	 * Returns the editor fields to their starting values, except isReBackTraverl, which starts out
	 * false but becomes true after a clear.
	 */
	public void clearAllEditorValue() {
		startValue = null;
		endValue = null;
		startXyEditorValue = "";
		endXyEditorValue = "";
		lineEditorValue = "";
		stationEditorValue = "";
		isFromSwitchCityEntryMainActivity = false;
		isReBackTraverl = true;
		setADViewClicked(false);
	}

	public void setNeedRefreshStartEditorValue(boolean value) {
		this.isNeedRefreshStartEditorValue = value;
	}

	public boolean isNeedRefreshStartEditorValue() {
		return this.isNeedRefreshStartEditorValue;
	}

	public Station getStartEditorValue() {
		return startValue;
	}

	public void setStartEditorValue(Station station) {
		startValue = station;
	}

	public void setNeedRefreshEndEditorValue(boolean value) {
		this.isNeedRefreshEndEditorValue = value;
	}

	public boolean isNeedRefreshEndEditorValue() {
		return this.isNeedRefreshEndEditorValue;
	}

	public Station getEndEditorValue() {
		return endValue;
	}

	public void setEndEditorValue(Station station) {
		endValue = station;
	}

	public String getStartXyEditorValue() {
		return startXyEditorValue;
	}

	public void setStartXyEditorValue(String value) {
		startXyEditorValue = value;
	}

	public String getEndXyEditorValue() {
		return endXyEditorValue;
	}

	public void setEndXyEditorValue(String value) {
		endXyEditorValue = value;
	}

	public String getLineEditorValue() {
		return lineEditorValue;
	}

	public void setLineEditorValue(String value) {
		lineEditorValue = value;
	}

	public String getStationEditorValue() {
		return stationEditorValue;
	}

	public void setStationEditorValue(String value) {
		stationEditorValue = value;
	}

	public void setReBackTraverl(boolean isReBackTravelSearch) {
		this.isReBackTraverl = isReBackTravelSearch;
	}

	public boolean isReBackTraverl() {
		return this.isReBackTraverl;
	}

	public void setFromSwitchCityEntryMainActivity(boolean value) {
		isFromSwitchCityEntryMainActivity = value;
	}

	public boolean isFromSwitchCityEntryMainActivity() {
		return isFromSwitchCityEntryMainActivity;
	}

	public boolean isADViewClicked() {
		return isADViewClicked;
	}

	public void setADViewClicked(boolean isADViewClicked) {
		this.isADViewClicked = isADViewClicked;
	}

}
