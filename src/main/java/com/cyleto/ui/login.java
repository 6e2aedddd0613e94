/*
 * Login screen. It restores the saved account and password from a private file, and jumps straight
 * to MainActivity when that file ends with ;AutoLogin. Otherwise it shows the form, schedules
 * Bluetooth and permission setup for one second later, and wires the three buttons. Pressing login
 * checks the fields, shows a spinner and starts a loginj thread that calls loginj.aspx. The thread
 * reports through the loginh Handler with what 0 for success, 1 for rejected and 2 for a network
 * error. On success it saves the credentials and the raw reply before MainActivity opens.
 */
package com.cyleto.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peilin.ropeskip01.R;
import com.cyleto.clas.functions;
import com.zhy.autolayout.widget.AutoLayoutWidgetActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class login extends AutoLayoutWidgetActivity {
	EditText accounts_edit1, password_editt1;
	Button loginbtn1, registerlab1, Retrieve_password_lab1;
	/**
	 * Copied from MainActivity once, when this class is initialised; later changes to
	 * MainActivity.seviceURL are not seen here.
	 */
	public static String seviceURL = MainActivity.seviceURL;
	/**
	 * Static, so values set by loadsave or loginj outlive this instance; initView writes them into
	 * the form.
	 */
	public static String accounts = "";
	public static String password = "";
	Dialog loginrun_Dialog = null;
	private int sdkVersion;
	public static String accounts_password_file=MainActivity.accounts_password_file;
	public static String lastuserdata=MainActivity.lastuserdata;
	
	final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
	final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
	final int MY_PERMISSIONS_REQUEST_CAMERA = 3;

	/**
	 * Reads the whole private file in one read sized by available() and decodes it as UTF-8. Any
	 * error, including a missing file, is printed and yields an empty string, which callers treat
	 * as no saved data.
	 */
	String readFileData(String fileName) {
		String res = "";
		try {
			FileInputStream fin = openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	void writeFileData(String fileName, String message) {
		// Skips the write when the file already holds the same text; MODE_PRIVATE replaces any
		// earlier content.
		if(readFileData(fileName).equals(message))return;
		try {
			FileOutputStream fout =  openFileOutput(fileName, MODE_PRIVATE);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		m_Context = this;
		// loadsave must run before initView so the form is prefilled, and before the auto-login
		// check below.
		loadsave();
		// loginj writes account;password;AutoLogin after a successful login, so this suffix means
		// the form can be skipped.
		if (readFileData(accounts_password_file).endsWith(";AutoLogin")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		initView();
		Handler ble_ready = new Handler();
		Runnable r3 = new Runnable() {
			public void run() {
				init_ble();
			}
		};
		// The Handler is created on the UI thread, so init_ble runs there one second after
		// onCreate.
		ble_ready.postDelayed(r3, 1000);
		// loginh must exist before any click can start loginj, because the thread posts its result
		// to it.
		inithandler();
		subfunction();

	}

	private Context m_Context;

	/**
	 * On API 23 and up, this returns false after requesting camera and storage permissions when
	 * write access is missing, and true otherwise. It reads sdkVersion, which only init_ble sets.
	 */
	private boolean init_file() {

		if (sdkVersion >= Build.VERSION_CODES.M) { // 如果 API level
								// 是大于等于 23(Android
								// 6.0) 时
			// 判断是否具有权限
			int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				return false;
			}
		}
		return true;
	}
	
	public void show_msg(final String msg) {
		// Toasts must be shown on the UI thread, so this lets background threads post a message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void init_ble() {
		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() is called only when the adapter is off, and the toast appears only in that
		// case.
		if (!bAdapter.isEnabled()) {
			bAdapter.enable();
			show_msg("蓝牙打开成功");
		}
		sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		if (sdkVersion >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// The request bundles camera and storage permissions with coarse location; the
				// user's answer arrives asynchronously.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION },
						MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
				// 判断是否要提示用户请求权限
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Toast.makeText(this, "shouldShowRequestPermissionRationale",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void loadsave() {
		String accounts_password = readFileData(accounts_password_file);
		try {
			// The saved form is account;password, optionally followed by ;AutoLogin. A file such
			// as abc; splits into one element, so index 1 throws and is caught after accounts was
			// already set and password left unchanged.
			if(accounts_password.indexOf(";")>=0){
			String accounts_str_arry[] = accounts_password.split(";");
			accounts = accounts_str_arry[0];
			password = accounts_str_arry[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void subfunction() {
		loginbtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty fields are rejected before any dialog or thread starts, and focus moves to
				// the empty field.
				if (accounts_edit1.getText().toString().length() == 0) {
					Toast.makeText(login.this, "请填写用帐号", Toast.LENGTH_SHORT).show();
					accounts_edit1.requestFocus();
					return;
				}
				if (password_editt1.getText().toString().length() == 0) {
					Toast.makeText(login.this, "请填写密码", Toast.LENGTH_SHORT)
							.show();
					password_editt1.requestFocus();
					return;
				}
				// The dialog is built once with a bare ProgressBar as its content and shown again
				// on later tries; the handler cancels it on failure.
				if (loginrun_Dialog == null) {
					ProgressBar pb = new ProgressBar(login.this);
					loginrun_Dialog = new AlertDialog.Builder(login.this,
							AlertDialog.THEME_HOLO_LIGHT).show();
					loginrun_Dialog.getWindow().setContentView(pb);
				} else {
					loginrun_Dialog.show();
				}
				loginj loginj1 = new loginj();
				loginj1.start();

			}
		});
		Retrieve_password_lab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(login.this,
						resetpassword.class);
				Bundle bundle = new Bundle();
				bundle.putString("login", "login");
				intent.putExtras(bundle);
				// The reset and register screens both use request code 1000; onActivityResult
				// expects result code 1001 with accounts and password extras.
				startActivityForResult(intent, 1000);

			}
		});
		registerlab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(login.this,
						register.class);
				Bundle bundle = new Bundle();
				bundle.putString("login", "login");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);

			}
		});

	}

	Handler loginh;

	private void inithandler() {
		// Created on the UI thread, so handleMessage runs there even though loginj sends from a
		// background thread.
		loginh = new Handler() {
			public void handleMessage(Message msg) {
				// Code 0 opens MainActivity with a login extra and closes this screen. Codes 1 and
				// 2 dismiss the spinner and show the reason.
				switch (msg.what) {
				case 0:
					Intent intent = new Intent(login.this,
							MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("login", "login");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					break;
				case 1:
					loginrun_Dialog.cancel();
					Toast.makeText(login.this, "密码或用户名错误",Toast.LENGTH_SHORT).show();
					break;
				case 2:
					loginrun_Dialog.cancel();
					Toast.makeText(login.this, "网络不通", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};

	}

	private void initView() {
		setContentView(R.layout.login);
		accounts_edit1 = (EditText) findViewById(R.id.accounts_edit1);
		password_editt1 = (EditText) findViewById(R.id.password_editt1);
		loginbtn1 = (Button) findViewById(R.id.loginbtn1);
		registerlab1 = (Button) findViewById(R.id.registerlab1);
		Retrieve_password_lab1 = (Button) findViewById(R.id.Retrieve_password_lab1);
		accounts_edit1.setText(accounts);
		password_editt1.setText(password);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned values fill the form only when the account is exactly 11 characters and the
		// password at least 6; otherwise the form keeps its text.
		if (requestCode == 1000 && resultCode == 1001) {
			String Usernamet = data.getStringExtra("accounts");
			String Passwordt = data.getStringExtra("password");
			boolean erro = false;
			if (Usernamet.length() != 11) {
				erro = true;
			}
			if (Passwordt.length() < 6) {
				erro = true;
			}
			if (!erro) {
				accounts_edit1.setText(Usernamet);
				password_editt1.setText(Passwordt);
			}
		}

	}

	class loginj extends Thread {
		public void run() {
			// Reads the fields from this worker thread and stores the trimmed text in the static
			// fields that are later saved.
			accounts = accounts_edit1.getText().toString().trim();
			password =password_editt1.getText().toString().trim();
			// The sign parameter is the middle 16 hex characters of MD5(account+password), in
			// upper case.
			String Md5str=functions.Md5(accounts+password).toUpperCase();
			String urlstr = seviceURL + "loginj.aspx?username=" + Uri.encode(accounts)
					+ "&password=" + Uri.encode(password)+"&sign="+Md5str;
			HttpGet request = new HttpGet(urlstr);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String message = EntityUtils.toString(response.getEntity());
					Message msg = new Message();
					// Success is the literal text "status":"1" somewhere in the body, not a parsed
					// JSON value, so a numeric status of 1 counts as a rejection.
					if (message.contains("\"status\":\"1\"")) {
						// The AutoLogin suffix written here is what onCreate checks on the next
						// start; the full reply goes to lastuserdata.
						writeFileData(accounts_password_file, accounts+";"+password+";AutoLogin");
						writeFileData(lastuserdata, message);
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					loginh.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					loginh.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				Message msg = new Message();
				msg.what = 2;
				loginh.sendMessage(msg);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Message msg = new Message();
				msg.what = 2;
				loginh.sendMessage(msg);
				e.printStackTrace();
			} catch (IOException e) {
				Message msg = new Message();
				msg.what = 2;
				loginh.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

}
