/*
 * Draws the rows of the cue-word list on the transfer input screen, on top of
 * TransferCueWordListAdapter. Each row shows a POI's name and line detail, its type description
 * when online, and an icon marking history or search results.
 */
package com.draronia.abbus.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;

public class TransferInputAdapter extends TransferCueWordListAdapter {

    public TransferInputAdapter(TaskListener<SuggestedWordList> listener,
            boolean adapterBelogToTrasferInput) {
        super(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates through the application's inflater with no parent view.
            LayoutInflater inflater = (LayoutInflater) AbbusApplication
                    .getInstance().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_transfer_input,
                    null);
        }
        // The background is set on every bind because rows are recycled.
        convertView.setBackgroundResource(R.drawable.bg_list_item_1);
        POI poi = (POI) getItem(position);
        // Tags the row view with its POI.
        convertView.setTag(poi);
        ((TextView) convertView.findViewById(R.id.tvLineName)).setText(poi
                .getName());
        // The type description is written only outside offline state.
        if (!isOfflineState()) {
            (((TextView) convertView.findViewById(R.id.tvLineType)))
                    .setText(UIUtils.getPOIDesc2(poi.getType()));
        }
        ((TextView) convertView.findViewById(R.id.tvLineStation))
                .setText(poi.getLineDetatil());
        // History entries get the history icon and all other entries get the search icon.
        if (poi.isHistory()) {
            ((ImageView) convertView.findViewById(R.id.ivFlagView))
                    .setImageResource(R.drawable.icon_history);
        } else {
            ((ImageView) convertView.findViewById(R.id.ivFlagView))
                    .setImageResource(R.drawable.icon_search);
        }
        return convertView;
    }

}
