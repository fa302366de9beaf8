/*
 * Plain record of the formatting settings for one field, read by name; every member defaults to an
 * empty string.
 */
package com.braroria.jcz.models.blacklist;

public class DetailsFormat {
    public String tag = "";
    public String fieldName = "";
    public String format = "";
    public String dicName = "";
    public String defaultValue = "";
    public String suffix = "";
    public String contentWrap = "";
}
