/*
 * Keeps the start and end EditTexts of a transfer search in step with the POI objects they show.
 * Setting a POI writes its description into the field, colours special POIs differently from plain
 * ones, and stores the object; swap exchanges both the texts and the objects. getQueryLogsrc
 * builds a pipe-separated log source telling how each endpoint was chosen. The remaining methods
 * forward hints, tags and listeners to the one field picked by an isStart flag.
 */
package com.draronia.abbus.transfer;

import android.graphics.Color;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.LocationSpan;

import java.util.List;

public class TransferSearchPanel {
    private EditText mStartEdit;
    private EditText mEndEdit;

    private POI mStartPOI;
    private POI mEndPOI;

    public TransferSearchPanel(EditText startEdit, EditText endEdit) {
        mStartEdit = startEdit;
        mEndEdit = endEdit;

        // Blank POIs give the getters and getQueryLogsrc an object to read before any endpoint is
        // set.
        mStartPOI = new POI("", "", 0);
        mEndPOI = new POI("", "", 0);
    }

    /**
     * Replaces the field text, marks its full length with a LocationSpan and puts the cursor at
     * the end. The text must be non-null, since its length is read.
     */
    public static void setLocationSpan(EditText editText, String text) {
        editText.setText(text);
        LocationSpan span = new LocationSpan(AbbusApplication.getInstance(),
                R.drawable.bg_location_span);
        editText.getText().setSpan(span, 0, text.length(), 33);
        editText.setSelection(text.length());
    }

    public static void setText(EditText editText, POI poi) {
        editText.setText(poi.getDesc());
        if (poi.isSpecPoi()) {
            editText.setTextColor(editText.getContext().getResources()
                    .getColor(R.color.remanber_titlebar_back_text));
        } else {
            editText.setTextColor(Color.BLACK);
        }
    }

    public void setStartPOI(POI poi) {
        setText(mStartEdit, poi);
        mStartPOI = poi;
    }

    public POI getStartPOI() {
        return mStartPOI;
    }

    public void setEndPOI(POI poi) {
        setText(mEndEdit, poi);
        mEndPOI = poi;
    }

    public POI getEndPOI() {
        return mEndPOI;
    }

    public void swap() {
        // The texts are written from the old objects before the fields are exchanged. Calling
        // setStartPOI here instead would overwrite mStartPOI before the end field read it.
        setText(mStartEdit, getEndPOI());
        setText(mEndEdit, getStartPOI());

        POI poi = mStartPOI;
        mStartPOI = mEndPOI;
        mEndPOI = poi;
    }

    public String getEndDesc() {
        return mEndPOI.getDesc();
    }

    public String getStartDesc() {
        return mStartPOI.getDesc();
    }

    public void clearEditInput() {
        // Fresh blank POIs both empty the fields and reset the stored objects, and setText also
        // resets each field's colour.
        setStartPOI(new POI("", "", 0));
        setEndPOI(new POI("", "", 0));
    }

    /**
     * The output is index|query followed by one tag per endpoint: current or map for the two fixed
     * labels, history when the text matches the name of one of the five latest history POIs, and
     * input otherwise. For example, a start at the current-position label and a new end give
     * index|query|current|input.
     */
    public String getQueryLogsrc() {
        String start = getStartDesc();
        String end = getEndDesc();
        StringBuilder sb = new StringBuilder();
        sb.append("index");
        sb.append("|query");
        if (start.equals("当前位置")) {
            sb.append("|current");
        } else if (start.equals("选定的位置")) {
            sb.append("|map");
        } else {
            boolean is_history = false;
            List<POI> data = TransferTab
                    .queryTransferStartEndHistory(
                            AbbusApplication.getInstance()
                                    .getSettingsManager().getCity(), 5);
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getName().equals(start)) {
                    is_history = true;
                    break;
                }
            }
            if (is_history) {
                sb.append("|history");
            } else {
                sb.append("|input");
            }

        }
        if (end.equals("当前位置")) {
            sb.append("|current");
        } else if (end.equals("选定的位置")) {
            sb.append("|map");
        } else {
            boolean is_history = false;
            // End history comes from a separate query that also takes the online search mode, so
            // start and end are checked against different lists.
            List<POI> data = TransferTab.queryTransferEndStartHistory(
                    AbbusApplication.getInstance()
                            .getSearchModeManager().isOnline(),
                    AbbusApplication.getInstance()
                            .getSettingsManager().getCity(), 5);
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getName().equals(end)) {
                    is_history = true;
                    break;
                }
            }
            if (is_history) {
                sb.append("|history");
            } else {
                sb.append("|input");
            }
        }
        return sb.toString();
    }

    /**
     * Changes only the map coordinates of the POIs already held and leaves the texts untouched.
     * Because the setters store the caller's object, that object changes too.
     */
    public void setPoinOnEasyGoHome(POI stdPoi, POI destPoi) {
        mStartPOI.setMapxy(stdPoi.getMapxy());
        mEndPOI.setMapxy(destPoi.getMapxy());
    }

    public void setEditHint() {
        setEditHint(mStartEdit, true);
        setEditHint(mEndEdit, false);
    }

    /**
     * Sets the start or end hint resource, then applies the shared hint colour.
     */
    public static void setEditHint(EditText editText, boolean isStart) {
        if (isStart) {
            editText.setHint(R.string.start);
        } else {
            editText.setHint(R.string.end);
        }
        UIUtils.setEditorHintColor(editText.getContext(), editText);
    }

    public void setOnFocusChangeListener(boolean isStart, View.OnFocusChangeListener onFocusChangeListener) {
        if (isStart) {
            mStartEdit.setOnFocusChangeListener(onFocusChangeListener);
        } else {
            mEndEdit.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    public void setOnTouchListener(boolean isStart, View.OnTouchListener editTouchListener) {
        if (isStart) {
            mStartEdit.setOnTouchListener(editTouchListener);
        } else {
            mEndEdit.setOnTouchListener(editTouchListener);
        }
    }

    public void setTag(boolean isStart, String frame) {
        if (isStart) {
            mStartEdit.setTag(frame);
        } else {
            mEndEdit.setTag(frame);
        }
    }

    public void addTextChangedListener(boolean isStart, TextWatcher startTextWatcher) {
        if (isStart) {
            mStartEdit.addTextChangedListener(startTextWatcher);
        } else {
            mEndEdit.addTextChangedListener(startTextWatcher);
        }
    }
}
