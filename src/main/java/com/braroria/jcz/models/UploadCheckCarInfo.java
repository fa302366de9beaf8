/*
 * Flat holder for a vehicle check record; isAlarm and isReader are Strings rather than booleans,
 * defaulting to empty.
 */
package com.braroria.jcz.models;

public class UploadCheckCarInfo {
	public String id = "";
	public String hostName = "";
	public String carKind = "";
	public String brand = "";
	public String color = "";
	public String carCode = "";
	public String engineCode = "";
	public String frameCode = "";
	public String userName = "";
	public String checkTime = "";
	public String terminalType = "";
	public String checkPointId = "";
	public String isAlarm = "";
	public String isReader = "";
}
