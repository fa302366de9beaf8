/*
 * Plain record pairing select and count SQL with name and card-number fields; maxRowNum defaults
 * to "0".
 */
package com.braroria.jcz.models.blacklist;

public class CompareInfo {
    public String selectSql = "";
    public String countSql = "";
    public String name = "";
    public String cardId = "";
    public String cardId18 = "";
    public String maxRowNum = "0";
}
