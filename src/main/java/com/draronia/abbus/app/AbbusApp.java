/*
 * Exposes the bus queries (activation, station-to-station lookup, line and station search,
 * transfer routes with their coordinates, and error feedback) as a thin facade. Each method passes
 * its arguments unchanged to the AbbusHttpApi given at construction and returns that call's
 * result. No state is held besides that reference, and every checked exception from the HTTP layer
 * passes straight through to the caller.
 */
package com.draronia.abbus.app;

import com.draronia.abbus.types.ActiveResult;
import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.CorrectResult;
import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.types.StationResult;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;

import java.io.IOException;

public class AbbusApp {
	/**
	 * Assigned once by the constructor and never replaced; if the constructor receives null, each
	 * method below fails with a NullPointerException on first use.
	 */
	private AbbusHttpApi mHttpApi = null;
	
	public AbbusApp(AbbusHttpApi httpApi) {
		mHttpApi = httpApi;
	}
	
	public ActiveResult active() throws AbException, AbCredentialsException, AbError, IOException {
		return mHttpApi.active();
	}
	
	public BusstatResult getBusstat(String city, String from, String to, String fromxy, String toxy,
			String logsrc) throws AbException, AbCredentialsException, AbError, IOException {
		return mHttpApi.getBusstat(city, from, to, fromxy, toxy, logsrc);
	}
	
	public LineResult getLine(String city, String line, String type) throws AbException, 
		AbCredentialsException, AbError, IOException {
		return mHttpApi.getLine(city, line, type);
	}
	
	public LineResult getLineCoord(String city, String line, String type) throws AbException, 
		AbCredentialsException, AbError, IOException {
		return mHttpApi.getLineCoord(city, line, type);
	}
	
	public StationResult getStation(String city, String key) throws AbException, AbCredentialsException, AbError, IOException {
		return mHttpApi.getStation(city, key);
	}
	
	public StationResult getNearbyStation(String city, String xy) throws AbException, AbCredentialsException, AbError, IOException {
		return mHttpApi.getNearbyStation(city, xy);
	}
	
	/**
	 * rc is forwarded as is; the HTTP layer derives the request's method parameter from it,
	 * sending 2 when rc is 0 and 0 otherwise.
	 */
	public TransferListResult getTransferList(String city, String startAddr, String endAddr,
			String startXY, String endXY, int rc, String logsrc) throws AbException, 
			AbCredentialsException, AbError, IOException {
		return mHttpApi.getTransferList(city, startAddr, endAddr, startXY, endXY, rc, logsrc);
	}
	
	/**
	 * Unlike getTransferList this takes an index instead of logsrc, and the HTTP layer returns its
	 * parsed result without filling in the query's city, rc or endpoint fields.
	 */
	public TransferListResult getTransferCoord(String city, String startAddr, String endAddr,
			String startXY, String endXY, int rc, int index) throws AbException, 
			AbCredentialsException, AbError, IOException {
		return mHttpApi.getTransferCoord(city, startAddr, endAddr, startXY, endXY, rc, index);
	}
	
	/**
	 * @param type 0: 公交导航 1: 站址报错 2: 线路报错
	 */
	public CorrectResult correct(String contact, String description, 
			String city, String start, String end,
			String startxy, String endxy, String keyword,
			int type) throws AbException, AbCredentialsException, AbError, IOException {
		return mHttpApi.correct(contact, description, city, start, end, startxy, endxy, keyword, type);
	}
}
