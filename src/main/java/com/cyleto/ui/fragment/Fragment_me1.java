/*
 * Shows the user's profile page and handles its two actions: unbinding all jump ropes and exiting.
 * onCreateView inflates the layout, init_view caches the views, and subfunction attaches the click
 * handlers. Unbinding first clears the device fields on the shared MainActivity.loginMsg1 and
 * disconnects Bluetooth. It then sends a GET request on a postHttp thread, parses the JSON reply
 * with Gson and shows its remarks as a toast on the UI thread. txt_time and txt_counta are static
 * so that setCountaTime can update them from another fragment once this fragment has created its
 * view.
 */
package com.cyleto.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peilin.ropeskip01.R;
import com.cyleto.clas.functions;
import com.cyleto.clas.jsonmsg;
import com.cyleto.ui.MainActivity;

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
import org.apache.http.util.EntityUtils;

public class Fragment_me1 extends Fragment {
	//辅助工具
	public static String seviceURL = MainActivity. seviceURL ;
	/**
	 * Copied from MainActivity when this class is loaded; the exit handler overwrites this file.
	 */
	public static String accounts_password_file = MainActivity. accounts_password_file ;
	
	ImageView img_me_face, add_bs;
	ImageView img_edit;
	TextView txt_name, txt_class;//姓名、班级
	/**
	 * Static so the static setCountaTime can reach them; they hold the views from the most recent
	 * onCreateView.
	 */
	public static TextView txt_time ,txt_counta ;//累计训练、累计跳绳
	TextView txt_unbang , txt_exit ;
	
	View mainView = null ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.page_me, container, false);
		
		// init_view must run before subfunction, because the listeners are set on the fields that
		// init_view assigns.
		init_view() ;
		subfunction() ;
		return mainView;
	}
	
	//写文件
	void writeFileData(String fileName,String message){
    	try{
    	
    	// MODE_PRIVATE replaces any existing content rather than appending; getActivity is only
    	// non-null while the fragment is attached.
    	FileOutputStream fout =  getActivity().openFileOutput(fileName, Activity.MODE_PRIVATE);
    	// getBytes uses the platform default charset.
    	byte [] bytes = message.getBytes(); 
    	fout.write(bytes);
    	fout.close();           
    	}
    	catch(Exception e){
    	e.printStackTrace();
    	}
    }
	private void subfunction() {
		txt_unbang.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle("解绑");
				builder.setMessage( "解绑所有跳绳" );
				builder.setPositiveButton( "确定" ,  new DialogInterface.OnClickListener(){
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) {
	                	  // The shared login object is cleared before the server replies, so the
	                	  // local binding is dropped even if the request later fails.
	                	  MainActivity.loginMsg1.EquipmenMac = "";
	                	  MainActivity.loginMsg1.EquipmentSerialNumber = "";
	                	  MainActivity.loginMsg1.EquipmentSalesPlace = "";
	                	  Fragment_examination. disconectBle ();
	                		postHttp ph = new postHttp();
	            			// The sign is the uppercased result of functions.Md5 on the account
	            			// name, sent alongside the URL-encoded name.
	            			String sign = functions.Md5(MainActivity. loginMsg1.accounts).toUpperCase();
	            			// This is a relative path; postHttp.run prefixes it with seviceURL.
	            			ph.url = "unbindingDevicej.aspx?username=" + Uri.encode(MainActivity. loginMsg1.accounts) + "&sign=" + sign;
	            			// start runs the request on a new thread, since Android forbids
	            			// network calls on the main thread.
	            			ph.start();
	                	  
	                  }
	                
	            });
				// The cancel button has no action; the dialog simply closes.
				builder.setNegativeButton( "放弃" ,  new DialogInterface.OnClickListener(){
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) {
	                	  
	                  }
	              });
				builder.show();
			}
		});
		txt_exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 // Saves the account and password joined with semicolons, e.g. account "abc" and
				 // password "123" give "abc;123;".
				 writeFileData( accounts_password_file  , MainActivity. loginMsg1.accounts  + ";" + MainActivity. loginMsg1.password  + ";" ) ;
				 getActivity(). finish () ;
			}
		});
	}
	private void init_view() {
		img_me_face = (ImageView) mainView.findViewById(R.id.img_me_face);
		txt_name = (TextView) mainView.findViewById(R.id.txt_name);//姓名
		txt_class = (TextView) mainView.findViewById(R.id.txt_class);//班级
		
		txt_time = (TextView) mainView.findViewById(R.id.txt_time);
		txt_counta = (TextView) mainView.findViewById(R.id.txt_counta);//累计跳绳
		
		txt_unbang = (TextView) mainView.findViewById(R.id.txt_unbang);
		txt_exit = (TextView) mainView.findViewById(R.id.txt_exit);
		
	}
	/**
	 * Must run on the UI thread after init_view has set the views; e.g. c=150, t=12 shows 12
	 * minutes trained and 150 jumps.
	 */
	public static void setCountaTime(int c , int t ) {
		txt_time.setText("累计训练 "+t+" 分钟");
		txt_counta.setText("累计跳绳 "+c+" 个");
	}

	/**
	 * The null check lets callers invoke this before the view exists; the text is then dropped,
	 * not stored.
	 */
	public void setName(String s) {
		if(txt_name != null ) {
			txt_name.setText(s);
		}
	}
	public void setClass(String s) {
		
		if(txt_class != null ) {
			txt_class.setText(s);
		}
	}
	/**
	 * Posts the toast to the UI thread so worker threads can call it; returns silently if the
	 * fragment is detached.
	 */
	void showmsg(final String str) {
		 final Activity activity = getActivity() ;
		 if(activity == null) return ;
		 activity. runOnUiThread(new Runnable(){
			   
			   public void run() {
				   Toast. makeText( activity ,  str , Toast. LENGTH_SHORT ). show () ;
			   }
			  });
	}
	/**
	 * The TypeToken keeps the generic element type for Gson; callers wrap a single JSON object in
	 * brackets before calling.
	 */
	public ArrayList<jsonmsg> praseFromJosn(String jsonData) {
		Type ListType = new TypeToken<ArrayList<jsonmsg>>(){}.getType();
		Gson gson = new Gson();
		
		ArrayList<jsonmsg> list1 = gson.fromJson(jsonData, ListType);
		return list1;
	}
	/**
	 * A one-shot thread: set url before start, because run reads it only once.
	 */
	class postHttp extends Thread {
		public String url = "" ;
		public void run() {
			
			String urlstr = seviceURL + url ;
			
			HttpGet request = new HttpGet(urlstr);
			HttpClient client = new DefaultHttpClient() ;
			HttpResponse response;
			try {
				response = client.execute(request);
				//服务器返回的状态判断
				if(response.getStatusLine().getStatusCode() == 200) {
					String message = EntityUtils.toString(response.getEntity());
					
					// Only checks that a quoted status key appears somewhere, not what its value
					// is.
					if(message.contains("\"status\"")){
						
						try{
							jsonmsg jmsg = new jsonmsg();
							
							Log.d("regj", message );
							
							// The brackets turn the single reply object into a one-element array,
							// so get(0) below returns it.
							message = "[" + message + "]" ;
							
							ArrayList<jsonmsg>  regmsgs  = praseFromJosn(message);
							jmsg = regmsgs.get(0);
							
							showmsg( jmsg.remarks ) ;
						}
						catch(Exception e) {
							showmsg( "服务器返回错误" ) ;
							Log.d("regj", e.getMessage() );
						}
						
					}
					else {
						showmsg( "服务器返回错误" ) ;
					}
					
				}
				else {
					//提交出错
					showmsg( "网络不通" ) ;
				}
			} catch (UnsupportedEncodingException e) {
				showmsg( "网络不通" ) ;
				e.printStackTrace();
				
			} catch (ClientProtocolException e) {
				showmsg( "网络不通" ) ;
				e.printStackTrace();
				
			} catch (IOException e) {
				showmsg( "网络不通" ) ;
				e.printStackTrace();
			}
			
		}
	}
}
