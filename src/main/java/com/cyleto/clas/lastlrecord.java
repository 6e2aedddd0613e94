/*
 * Holds one record's cycle count, timing length and upload date string; statisticalRecordMsg keeps
 * an array of these.
 */
package com.cyleto.clas;

public class lastlrecord {

	public int cycles;
	public int timingLength;
	public String uploadDate;
}
