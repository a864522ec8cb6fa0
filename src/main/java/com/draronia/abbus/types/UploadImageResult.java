/*
 * Carries only the picture id that an image upload returns.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class UploadImageResult implements AbType {
    // 上传图片后返回的图片id
    public String mPicId;
}
