/*
 * Builds Bundles describing the screen a chat prompt comes from, under the keys that
 * SentCorrectChatPromptTask reads. Every bundle holds the city from the settings and an extra_type
 * set to one of the four type constants; transfer bundles also carry start and end names and
 * coordinate strings decoded with CoorTrans. The line, station and transfer-detail bundles put
 * their text under the CorrectActivity INFO key together with an extra_from screen name.
 */
package com.draronia.abbus.huanxin;

import android.os.Bundle;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;

public class ChatUtils {

    /**
     * Codes placed under extra_type so the receiver can tell transfer, station, line and default
     * prompts apart.
     */
    public static final String TRANSFER_TYPE = "4";
    public static final String STATION_TYPE = "3";
    public static final String LINE_TYPE = "2";
    public static final String DEFAULT_TYPE = "1";


    /**
     * Coordinates such as "a,b" are split on commas, decoded by CoorTrans into doubles and
     * rejoined as start[0]+","+start[1]; an empty source leaves the value "". The info text is the
     * title of the route cluster at stateHolder.index.
     */
    public static Bundle getChatTranserPromptParams(TransferDetailActivity.StateHolder stateHolder) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        CoorTrans ct = new CoorTrans();
        String startxy = "";
        if (!TextUtils.isEmpty(stateHolder.startxy)) {
            double[] start = ct.decode(stateHolder.startxy.split(","));
            startxy = start[0] + "," + start[1];
        }
        String endxy = "";
        if (!TextUtils.isEmpty(stateHolder.endxy)) {
            double[] end = ct.decode(stateHolder.endxy.split(","));
            endxy = end[0] + "," + end[1];
        }
        String start = stateHolder.start;
        String end = stateHolder.end;
        String info = UIUtils.getTransferDetailTitle(AbbusApplication.getInstance(), stateHolder.getCurrentPageCluster(stateHolder.index)).toString();
        Bundle bd = new Bundle();
        bd.putString("com.draronia.abbus.bus.CorrectActivity.INFO", info);
        bd.putString("extra_city", city);
        bd.putString("extra_start_xy", startxy);
        bd.putString("extra_end_xy", endxy);
        bd.putString("extra_start", start);
        // The end name goes under "end_end", the same key the task reads, so both sides must
        // change together.
        bd.putString("end_end", end);
        bd.putString("extra_from", "TransferDetailActivity");
        bd.putString("extra_type", TRANSFER_TYPE);
        return bd;

    }

    /**
     * Carries only the city and the default type; there is no INFO key, so the task reads a null
     * prompt.
     */
    public static Bundle getChatLineListActivityPrompt() {
        Bundle bd = new Bundle();
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        bd.putString("extra_city", city);
        bd.putString("extra_type", DEFAULT_TYPE);
        return bd;
    }

    /**
     * The station name becomes the prompt text, tagged with the station type.
     */
    public static Bundle getChatStationDetailActivityPrompt(String stationName) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        Bundle bd = new Bundle();
        bd.putString("com.draronia.abbus.bus.CorrectActivity.INFO", stationName);
        bd.putString("extra_city", city);
        bd.putString("extra_from", "StationDetailActivity");
        bd.putString("extra_type", STATION_TYPE);
        return bd;
    }

    /**
     * Each endpoint name falls back to its description when the name is empty. Unlike the
     * transfer-detail bundle, this one has no INFO or extra_from entry.
     */
    public static Bundle getTansferListActivityPrompty(POI startPOI, POI endPOI) {
        CoorTrans ct = new CoorTrans();
        String startxy = "";
        if (!TextUtils.isEmpty(startPOI.getMapxy())) {
            double[] start = ct.decode(startPOI.getMapxy().split(","));
            startxy = start[0] + "," + start[1];
        }
        String endxy = "";
        if (!TextUtils.isEmpty(endPOI.getMapxy())) {
            double[] end = ct.decode(endPOI.getMapxy().split(","));
            endxy = end[0] + "," + end[1];
        }
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        String start = TextUtils.isEmpty(startPOI.getName()) ? startPOI.getDesc() : startPOI.getName();
        String end = TextUtils.isEmpty(endPOI.getName()) ? endPOI.getDesc() : endPOI.getName();
        Bundle bd = new Bundle();
        bd.putString("extra_start_xy", startxy);
        bd.putString("extra_end_xy", endxy);
        bd.putString("extra_city", city);
        bd.putString("extra_start", start);
        bd.putString("end_end", end);
        bd.putString("extra_type", TRANSFER_TYPE);
        return bd;
    }

    /**
     * The line name becomes the prompt text, tagged with the line type.
     */
    public static Bundle getChatLineDetailPrompt(String lineName) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        Bundle bd = new Bundle();
        bd.putString("com.draronia.abbus.bus.CorrectActivity.INFO", lineName);
        bd.putString("extra_city", city);
        bd.putString("extra_from", "LineDetailActivity");
        bd.putString("extra_type", LINE_TYPE);
        return bd;
    }

    /**
     * Has the same contents as getChatLineListActivityPrompt.
     */
    public static Bundle getSelfActivityChatPrompt() {
        Bundle bd = new Bundle();
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        bd.putString("extra_city", city);
        bd.putString("extra_type", DEFAULT_TYPE);
        return bd;
    }
}
