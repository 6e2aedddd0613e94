/*
 * Plain holder for one Bluetooth LE device's name, MAC address and signal strength.
 */
package com.cyleto.clas;

public class bleDevice {
	public String Name;
	public String	Mac;
	public int Rssi;
}
