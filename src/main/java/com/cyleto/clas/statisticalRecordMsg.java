/*
 * Cycle, round and time totals, each split into day, week, month and all time, plus an array of
 * lastlrecord entries, a port, a username and a status code.
 */
package com.cyleto.clas;

public class statisticalRecordMsg {
	
	public int day_cycles;
	public int week_cycles;
	public int month_cycles;
	public int total_cycles;
	public int day_round;
	public int week_round;
	public int month_round;
	public int total_round;
	public int day_time;
	public int week_time;
	public int month_time;
	public int total_time;
	public lastlrecord[] lastlRecord;
	public String port;
	public String username;
	public int status;


}
