/*
 * Holds a query result as rows of column-to-value maps plus a row count; the list starts as null.
 */
package com.braroria.jcz.models.blacklist;

import java.util.List;
import java.util.Map;

public class ListInfo {
    public List<Map<String, String>> list = null;
    public int rowNum;
}
