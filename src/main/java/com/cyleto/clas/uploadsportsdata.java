/*
 * Thread that sends the current account's running totals to the server. run reads sumheat,
 * sumskip, sumstep and avgheart from the local user table, leaving 0 for any missing or unparsable
 * value, then makes one HTTP GET to uploadsportsdata.aspx. The body is read only on status 200 and
 * is then dropped; errors are printed and not retried.
 */
package com.cyleto.clas;

import android.database.Cursor;
import android.net.Uri;

import com.cyleto.ui.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class uploadsportsdata extends Thread {
	public void run() {
		String serviceURL = MainActivity.seviceURL;
		float sumheatf = 0;
		float sumskipf = 0;
		float sumstepf = 0;
		float avgheartf = 0;
		String usernamestr=MainActivity.accounts;
		Cursor cur;
		// String.valueOf turns a null account into the text null, and doubling quotes keeps the
		// name inside the SQL literal.
		String sqlstr = "select sumheat,sumskip,sumstep,avgheart from user where user='"+String.valueOf(usernamestr).replace("'", "''")+"'";
		cur = DB.load_table(sqlstr);
		if (cur != null) {
			while (cur.moveToNext()) {
				try {
					sumheatf = Float.parseFloat(cur.getString(0));
				} catch (Exception e) {
				}
				try {
					sumskipf = Float.parseFloat(cur.getString(1));
				} catch (Exception e) {
				}
				try {
					sumstepf = Float.parseFloat(cur.getString(2));
				} catch (Exception e) {
				}
				try {
					avgheartf = Float.parseFloat(cur.getString(3));
				} catch (Exception e) {
				}
			}
			cur.close();
		}
		// heat is sent as a float such as 12.5, while skip, step and heart are cut to int, so
		// 1234.9 goes out as 1234. Only the username goes through Uri.encode.
		String urlstr = serviceURL + "uploadsportsdata.aspx?username="
				+ Uri.encode(usernamestr) + "&heat=" + sumheatf + "&skip=" + (int) (sumskipf)
				+ "&step=" + ((int) sumstepf) + "&heart=" + ((int) avgheartf);
		HttpGet request = new HttpGet(urlstr);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				EntityUtils.toString(response.getEntity());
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
