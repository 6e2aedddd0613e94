/*
 * Account profile held as public String fields, including numeric-looking values such as age,
 * weight and height, so readers must parse those themselves. It has no methods and holds data
 * only.
 */
package com.cyleto.clas;

public class loginMsg {
	public String accounts;
	public String password;
	public String nickname;
	public String adress;
	public String setTime;
	public String heat;
	public String skip;
	public String province;
	public String city;
	public String sex;
	public String age;
	public String weight;
	public String height;
	public String class1;
	public String school;
	public String Company;
	public String EquipmenMac;
	public String EquipmenUUID;
	public String EquipmentSerialNumber;
	public String EquipmentSalesPlace;
}
