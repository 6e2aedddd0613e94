package com.cyleto.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.peilin.ropeskip01.R;
import com.cyleto.clas.DB;
import com.cyleto.clas.loginMsg;
import com.cyleto.ui.fragment.Fragment_me1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends FragmentActivity {
	// 服务地址: 本机的服务替身 (stubs/server)
	public static String seviceURL = "http://localhost:8321/";
	public static String accounts = "";
	public static String accounts_password_file = "accounts_password";
	public static String lastuserdata = "lastuserdata";
	public static File dbfile;
	public static File areadbfile;
	public static loginMsg loginMsg1 = new loginMsg();
	public static String weight = "60";
	public static String height = "170";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			InputStreamReader reader = new InputStreamReader(openFileInput(lastuserdata), "UTF-8");
			loginMsg1 = new Gson().fromJson(reader, loginMsg.class);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		accounts = loginMsg1.accounts;
		weight = loginMsg1.weight;
		height = loginMsg1.height;
		dbfile = getDatabasePath("ropeskip.db");
		areadbfile = getDatabasePath("area.db");
		dbfile.getParentFile().mkdirs();
		if (!areadbfile.exists()) {
			copyAsset("area.db", areadbfile);
		}
		DB.creat_tab();
		DB.execSQL("INSERT OR IGNORE INTO user(user,password,nickname,weight,height) VALUES (?,?,?,?,?)",
				new Object[] { accounts, loginMsg1.password, loginMsg1.nickname, weight, height });
		setContentView(R.layout.main);
		Fragment_me1 me = (Fragment_me1) getSupportFragmentManager().findFragmentById(R.id.fragment_me);
		me.setName(loginMsg1.nickname);
		me.setClass(loginMsg1.class1);
	}

	void copyAsset(String name, File file) {
		try {
			InputStream in = getAssets().open(name);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
