/*
 * Plain holder of three public strings: action, status and result.
 */
package com.cyleto.clas;

public class actionJson {
	  public String	action;
	  public String	status;
	  public String result;
}
