package com.cyleto.clas;

import android.net.Uri;

import com.cyleto.ui.MainActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class uploadsportdata2net extends Thread {
	public String data = "";
	public ArrayList<Integer> GID = new ArrayList<Integer>();

	public void run() {
		String usernamestr = MainActivity.accounts;
		String sign = functions.Md5(usernamestr + data).toUpperCase();
		String urlstr = MainActivity.seviceURL + "uploadsportsdata2net.aspx?username="
				+ Uri.encode(usernamestr) + "&data=" + Uri.encode(data) + "&sign=" + sign;
		HttpGet request = new HttpGet(urlstr);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				String message = EntityUtils.toString(response.getEntity());
				jsonmsg jmsg = new Gson().fromJson(message, jsonmsg.class);
				if (jmsg.status == 0) {
					// 上传成功, 删除已上传的记录
					for (int i = 0; i < GID.size(); i++) {
						DB.execSQL("delete from sportsdata2net where GID=?", new Object[] { GID.get(i) });
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
