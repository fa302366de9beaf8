/*
 * Collects SQL selection arguments in a list and, when getSelectionArgs() is called, copies them
 * in order into the selectionArgs array; release() clears the list and drops it.
 */
package com.braroria.jcz.models.blacklist;

import java.util.ArrayList;
import java.util.List;

public class SelectionInfo {
    public String sql;
    public List<String> argsList = null;
    public String[] selectionArgs = null;

    public SelectionInfo() {
        argsList = new ArrayList<String>();
    }

    /**
     * 获取参数
     */
    public void getSelectionArgs() {
        int argsCount = argsList.size();
        // With no arguments added, selectionArgs stays null rather than becoming an empty array,
        // and this method returns nothing, so callers read the field afterwards.
        if (argsCount > 0) {
            selectionArgs = new String[argsCount];
            for (int i = 0; i < argsCount; i++) {
                selectionArgs[i] = argsList.get(i);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (argsList != null) {
            argsList.clear();
            argsList = null;
        }
    }
}
