/*
 * Plain record of a person to check; the strings default to empty and isReader defaults to false.
 */
package com.braroria.jcz.models.blacklist;

public class CheckInfo {
    public String name = "";
    public String cardId = "";
    public String nation = "";
    public boolean isReader = false;
}
