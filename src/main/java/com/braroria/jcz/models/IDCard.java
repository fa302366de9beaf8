/*
 * Identity-card fields as Strings defaulting to empty; sex and nation each keep both a text and a
 * code field.
 */
package com.braroria.jcz.models;

public class IDCard {

	public String id = "";

	public String name = "";

	public String sex = "";

	public String sexCode = "";

	public String nation = "";

	public String nationCode = "";

	public String birthday = "";

	public String address = "";

	public String organ = "";

	public String startDate = "";

	public String endDate = "";

	public String photoPath = "";
}
