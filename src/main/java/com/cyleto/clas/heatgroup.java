package com.cyleto.clas;

class heatgroup {
	public String name;
	public float heat;

	public float getname() {
		return heat;
	}

	public void setheat(float heat) {
		this.heat = heat;
	}

}
