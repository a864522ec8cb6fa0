/*
 * A SpannableStringBuilder that can color each appended piece of text. The two-argument append
 * records the length before appending, appends, and spans the new range with a color looked up
 * from resources through the stored Context. The overridden append returns this type so calls
 * chain.
 */
package com.draronia.abbus.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.draronia.abbus.bus.R;

public class SpannableBuilder extends SpannableStringBuilder {

    private Context mContext;
    public interface SpanType {
    	int TEXT_EMPHASIZED_FOREGROUND = 0x00; 	//深色
    	int TEXT_IMPORTANT_FOREGROUND = 0x01;	//高亮
    	int TEXT_RED_FOREGROUND = 0x02;			//红色
    	int TEXT_LIST_GRAY_FOREGROUND = 0x03;	//列表灰色
    }
    
    public SpannableBuilder(Context context){
        super();
        mContext = context;
    }

    @Override
    public SpannableBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    public SpannableBuilder append(CharSequence text, int type){
        // With "ab" already present, append("cd", TEXT_RED_FOREGROUND) spans 2 to 4;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
        int old_length = length();
        append(text);
        switch (type) {
        case SpanType.TEXT_EMPHASIZED_FOREGROUND:
        	setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_emphasized_forground)), old_length, length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        case SpanType.TEXT_IMPORTANT_FOREGROUND:
        	setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_important_forground)), old_length, length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        case SpanType.TEXT_RED_FOREGROUND:
        	setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), old_length, length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        case SpanType.TEXT_LIST_GRAY_FOREGROUND:
        	setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.transfer_list_item_subtitle_text)), old_length,
        			length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        // An unknown type appends plain text with no span.
        default:
        	break;
        }
        return this;
    }
}
