/*
 * Public-field data holder with no methods; its fields are set and read directly.
 */
package com.cyleto.clas;

public class jsonmsg {

	public String command;
	public String phonenum;
	public int key;
	public String msg;
	public String remarks;
	public String remarksen;
	public int status;

}
