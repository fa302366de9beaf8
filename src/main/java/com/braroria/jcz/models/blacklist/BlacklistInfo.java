/*
 * Plain record describing one blacklist database; every field defaults to an empty string, and the
 * row count defaults to "0".
 */
package com.braroria.jcz.models.blacklist;

public class BlacklistInfo {
    // 编号(主键)
    public String id = "";
    // 名称
    public String name = "";
    // 数据库文件名
    public String dbName = "";
    // 更新时间
    public String updateTime = "";
    // 记录数
    public String rowNum = "0";
}
