/*
 * Runs a password-reset screen by phone number in two network steps, each on a worker thread.
 * Requesting a code calls the same phoneregsendmsgj endpoint as sign-up, with mode=forgetpassword
 * and a sign made from the phone alone. On status 0 the returned key is stored in the static
 * taken. Submitting checks the three fields, shows a spinner and sends phone, typed code and new
 * password to the password-update endpoint, with no local code comparison. Results come back as
 * toasts and as codes sent to loginh, and a successful update sets phone and new password as the
 * activity result.
 */
package com.cyleto.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peilin.ropeskip01.R;
import com.cyleto.clas.functions;
import com.cyleto.clas.jsonmsg;
import com.zhy.autolayout.widget.AutoLayoutWidgetActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class resetpassword extends AutoLayoutWidgetActivity {
	ImageView img_back;
	EditText accounts_edit1;
	EditText password_editt1;
	Button Retrieve_password_lab1;
	
	/**
	 * Endpoint paths are joined directly onto this base address, which is copied from MainActivity
	 * when the class initialises.
	 */
	public static String seviceURL = MainActivity.seviceURL;

	/**
	 * Static and so shared across instances and threads; each worker overwrites these from the
	 * trimmed fields before it builds a URL.
	 */
	public static String accounts = "";
	public static String password = "";
	public static String accounts_password_file = MainActivity.accounts_password_file;
	public static String lastuserdata = MainActivity.lastuserdata;
	
	/**
	 * Spinner dialog built on the first complete submit and reused afterwards; closed by the
	 * handler on failure codes or by regj once a reply parses.
	 */
	Dialog loginrun_Dialog = null;
	/**
	 * Built on the UI thread in inithandler, so messages from the workers are handled there.
	 */
	Handler loginh;

	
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

		String curMsg = readFileData(fileName);
		if (curMsg.equals(message))
			return;

		try {
			FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE);
			byte[] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before subfunction, since the listeners are set on the views it
		// looks up.
		super.onCreate(savedInstanceState);
		initView();
		inithandler();
		subfunction();
		
	}

	private void loadsave() {
		String accounts_password = readFileData(accounts_password_file);
		try {
			if (accounts_password.indexOf(";") >= 0) {
				String accountpass[] = accounts_password.split(";");
				accounts = accountpass[0];
				password = accountpass[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back closes the screen, btn_taken starts takenJ, and btn_regedit validates the form then
	 * starts regj.
	 */
	private void subfunction() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_regedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in the order code, phone, password, and the first empty one
				// gets a toast and focus; only emptiness is tested, with trimming left to the
				// thread.
				if (edt_taken.getText().toString().length() == 0) {
					Toast.makeText(resetpassword.this, "请填写验证码", Toast.LENGTH_SHORT)
							.show();
					edt_taken.requestFocus();
					return;
				} else if (accounts_edit1.getText().toString().length() == 0) {
					Toast.makeText(resetpassword.this, "请填写用手机号", Toast.LENGTH_SHORT)
							.show();
					accounts_edit1.requestFocus();
					return;
				} else if (password_editt1.getText().toString().length() == 0) {
					Toast.makeText(resetpassword.this, "请填写密码", Toast.LENGTH_SHORT)
							.show();
					password_editt1.requestFocus();
					return;
				} else {
					// Any filled-in code gets this far; regj puts the typed text straight into the
					// request. The first submit builds the dialog with a ProgressBar as its
					// content, and later ones re-show it.
					if (loginrun_Dialog == null) {
						ProgressBar pb = new ProgressBar(resetpassword.this);
						loginrun_Dialog = new AlertDialog.Builder(
								resetpassword.this, AlertDialog.THEME_HOLO_LIGHT).show();
						loginrun_Dialog.getWindow().setContentView(pb);
					} else {
						loginrun_Dialog.show();
					}
					regj lj = new regj();
					lj.start();
				}
			}
		});
		
		btn_taken.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code request needs only the phone number and shows no spinner.
				if (accounts_edit1.getText().toString().length() == 0) {
					Toast.makeText(resetpassword.this, "请填写用手机号", Toast.LENGTH_SHORT)
							.show();
					accounts_edit1.requestFocus();
					return;
				}  else {
			
					takenJ lj = new takenJ();
					lj.start();
				}
			}
		});
		
	}

	
	/**
	 * Set from a status-0 takenJ reply, but regj overwrites it with the typed code before signing,
	 * so the sent key always comes from the text field.
	 */
	public static String taken="";	
	private void inithandler() {

		loginh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 marks a reply that failed to parse, or in regj one lacking "status"; code
				// 2 marks a non-200 status or an I/O exception. Both cancel the spinner and toast,
				// and any other code, such as the 0 regj sends after a parsed reply, does nothing.
				switch (msg.what) {
				case 1:
					if (loginrun_Dialog != null)
						loginrun_Dialog.cancel();
					Toast.makeText(resetpassword.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (loginrun_Dialog != null)
						loginrun_Dialog.cancel();
					Toast.makeText(resetpassword.this, "网络不通", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		};

	}

	
	private void initView() {
		// R.layout.resetpassword must provide every id looked up here, or the matching field stays
		// null.
		setContentView(R.layout.resetpassword);
		img_back=(ImageView) findViewById(R.id.img_back);
		txt_msg=(TextView) findViewById(R.id.txt_msg);
		accounts_edit1=(EditText) findViewById(R.id.accounts_edit1);
		password_editt1=(EditText) findViewById(R.id.password_editt1);
		edt_taken=(EditText) findViewById(R.id.edt_taken);
		btn_taken=(Button) findViewById(R.id.btn_taken);
		btn_regedit=(Button) findViewById(R.id.btn_regedit);
	}

	TextView txt_msg;
	EditText edt_taken;
	Button btn_taken;
	Button btn_regedit;

	/**
	 * Lets worker threads show a toast by posting it to the UI thread.
	 */
	void showmsg(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(resetpassword.this, text, Toast.LENGTH_SHORT).show();

			}
		});

		
	}
	/**
	 * Gson needs the TypeToken to know the list holds jsonmsg objects; malformed input throws,
	 * which callers report as code 1. Example: [{"status":0}] gives one element.
	 */
	public ArrayList<jsonmsg> praseFromJosn(String jsonData){
		//得到可以解析成列表的Type。  
		Type ListType = new TypeToken<ArrayList<jsonmsg>>() {}.getType();  
		Gson gson = new Gson();  
		ArrayList<jsonmsg> list1= gson.fromJson(jsonData, ListType);	
		return list1;
	}
	
	/**
	 * Requests a reset code. The sign is the uppercase MD5 of the phone alone, e.g. "13800000000",
	 * and mode=forgetpassword is a fixed query parameter. The password is read but plays no part
	 * in this request.
	 */
	class takenJ extends Thread {
		public void run() {
			accounts = accounts_edit1.getText().toString().trim();
			password = password_editt1.getText().toString().trim();

			String Md5str = functions.Md5(accounts).toUpperCase();
			String p = "phoneregsendmsgj.aspx?phonenum=" + Uri.encode(accounts) + "&mode=forgetpassword&sign="
					+ Md5str;
			String urlstr = seviceURL + p;
			// 向后台发送数据
			HttpGet request = new HttpGet(urlstr);
			HttpResponse response;
			try {
				HttpClient client = new DefaultHttpClient();
				response = client.execute(request);
				// Only a 200 body is read, and other statuses send code 2. A body without "status"
				// sends nothing.
				if (response.getStatusLine().getStatusCode() == 200) {
					String mLastData = EntityUtils.toString(response
							.getEntity());
					Message msg = new Message();
					if (mLastData.contains("\"status\"")) {
						try {
							jsonmsg jsonmsg = new jsonmsg();
							Log.d("takenJ", mLastData);
							// the reply is a single object; wrap it so it parses as a list
							mLastData = "[" + mLastData + "]";
							jsonmsg = praseFromJosn(mLastData).get(0);
							
							// The key is stored only for status 0, while remarks are toasted for
							// every parsed reply.
							if (jsonmsg.status==0)
							{
								taken=""+jsonmsg.key;
							}
							showmsg(jsonmsg.remarks);

						} catch (Exception e) {
							msg.what = 1;
							loginh.sendMessage(msg);
							Log.d("loadLastData", e.getMessage());
						}

					}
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
	
	
	

	/**
	 * Submits the new password. The sign is the uppercase MD5 of phone, new password and code
	 * joined in that order, e.g. "13800000000abc4821", and each value is URL-encoded into the
	 * query.
	 */
	class regj extends Thread {
		public void run() {
			accounts = accounts_edit1.getText().toString().trim();
			password = password_editt1.getText().toString().trim();
			// Reading the code here makes both the sign and the key parameter use the typed value.
			taken = edt_taken.getText().toString().trim();

			String Md5str = functions.Md5(accounts+ password+taken).toUpperCase();
			String p = "updatepasswordj.aspx?phonenum=" + Uri.encode(accounts) + "&key="+Uri.encode(taken)+"&newpassword="
					+ Uri.encode(password) +"&sign=" + Md5str;
			String urlstr = seviceURL + p;
			// 向后台发送数据
			HttpGet request = new HttpGet(urlstr);
			HttpResponse response;
			try {
				HttpClient client = new DefaultHttpClient();
				response = client.execute(request);
				// Each 200 reply sends exactly one message: code 1 for a missing "status" or a
				// parse failure, else the default 0.
				if (response.getStatusLine().getStatusCode() == 200) {
					String mLastData = EntityUtils.toString(response
							.getEntity());
					Message msg = new Message();
					if (mLastData.contains("\"status\"")) {
						try {
							jsonmsg jsonmsg = new jsonmsg();
							Log.d("regj", mLastData);
							// the reply is a single object; wrap it so it parses as a list
							mLastData = "[" + mLastData + "]";
							jsonmsg = praseFromJosn(mLastData).get(0);
							
							
							// The spinner closes as soon as any reply parses, whatever its status.
							if (loginrun_Dialog != null
									&& loginrun_Dialog.isShowing())
								loginrun_Dialog.dismiss();
							
							if (jsonmsg.status==0)
							{
								// Returns phone and new password under result code 1001 to a
								// caller that started this activity for a result; the remarks then
								// go to txt_msg on the UI thread.
								setResult(1001, new Intent().putExtra("accounts", accounts).putExtra("password", password));
								final String remarks = jsonmsg.remarks;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										txt_msg.setText(remarks);
									}
								});
							}
							showmsg(jsonmsg.remarks);

						} catch (Exception e) {
							msg.what = 1;
							Log.d("regj", e.getMessage());
						}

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
