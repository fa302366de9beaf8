/*
 * Flat holder for a person check record; isAlarm and isReader are Strings, and all fields default
 * to empty.
 */
package com.braroria.jcz.models;

public class UploadCheckPersonInfo {
	public String id = "";
	public String cardId = "";
	public String name = "";
	public String sex = "";
	public String birthday = "";
	public String nation = "";
	public String address = "";
	public String userName = "";
	public String checkTime = "";
	public String terminalType = "";
	public String checkPointId = "";
	public String isAlarm = "";
	public String isReader = "";
	public String photo = "";

}
