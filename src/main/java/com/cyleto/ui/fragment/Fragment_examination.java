package com.cyleto.ui.fragment;

import com.cyleto.clas.DB;

public class Fragment_examination {

	// 忘记已保存的跳绳
	public static void disconectBle() {
		DB.execSQL("update bluetooth_mac set name='',mac='' where item='BLE'");
	}
}
