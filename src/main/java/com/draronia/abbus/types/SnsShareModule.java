/*
 * Pairs a share type with the content to share; both stay null until they are set, and neither is
 * validated.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

/**
 * 关键词分享的module
 * 
 */
public class SnsShareModule implements AbType {
    private String mShareType;
    private String mContent;

    public void setShareType(String type) {
        mShareType = type;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getShareType() {
        return mShareType;
    }

    public String getContent() {
        return mContent;
    }

}
