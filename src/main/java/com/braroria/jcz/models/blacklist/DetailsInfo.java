/*
 * Pairs a SQL string with an ordered list of field formats. The constructor creates an empty list,
 * and release() clears it and sets it to null, so the object cannot be reused after release.
 */
package com.braroria.jcz.models.blacklist;

import java.util.ArrayList;
import java.util.List;

public class DetailsInfo {
    // sql
    public String sql = "";
    // 格式
    public List<DetailsFormat> formatList = null;

    public DetailsInfo() {
        formatList = new ArrayList<DetailsFormat>();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (formatList != null) {
            formatList.clear();
            formatList = null;
        }
    }
}
