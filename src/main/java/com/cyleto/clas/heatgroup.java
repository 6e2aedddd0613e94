/*
 * Plain holder pairing a name with a heat value; only name has a getter.
 */
package com.cyleto.clas;

class heatgroup {
	public String name;
	public float heat;

	public String getname() {
		return name;
	}

	public void setheat(float heat) {
		this.heat = heat;
	}

}
