/*
 * Static helpers: a shortened MD5 hex string, two calorie formulas, and two routines that read the
 * local database for MainActivity.accounts, with single quotes doubled before the name enters the
 * SQL. update2targetheat turns the stored heat and target into a whole percent.
 * readyuploadsportdata2net packs up to 50 pending rows into one text and starts an
 * uploadsportdata2net carrying that text and the rows' GIDs.
 */
package com.cyleto.clas;

import android.app.Activity;
import android.database.Cursor;

import com.cyleto.ui.MainActivity;

import java.security.MessageDigest;
import java.util.ArrayList;

public class functions extends Activity {

	/**
	 * Negative bytes are moved into 0..255 and values below 16 get a leading zero, giving 32 hex
	 * characters of which 8 to 23 are returned. If the digest fails, the buffer stays empty and
	 * substring throws.
	 */
	public static String Md5(String plainText) {
		StringBuffer buf = new StringBuffer("");
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取中间16位
		return buf.toString().substring(8, 24);
	}

	/**
	 * Example: weight 60, stepval 1000, timelong 600 gives steplong 750, 30/(600/750*400/60) =
	 * 5.625, and heat = 600/3600*60*5.625 = 56.25.
	 */
	public static float stepheatcomputer(float weight,float heightf,float stepval,float timelong){
		float steplong=(float)(stepval*0.75);
		float heat=(timelong/3600)*weight*(30/((timelong / steplong * 400 / 60)));
		return heat;
	}
	
	public static float skipheatcomputer(float weight, float skipval, float timelong) {
		// Example: 300 skips over 240 gives speed 75, the middle band, so weight 60 yields
		// 720*300/9000 = 24. A timelong of 0 makes speed Infinity or NaN, and either one falls to
		// the last band.
		float speed=((skipval*60)/timelong);
		float heat=0;
		if ( speed<= 65) {
			heat=(480 * weight / 60) * skipval / 3900;
		} else if (speed<= 150) {
			heat=(720 * weight / 60) * skipval / 9000;
		} else {
			heat=(1300 * weight / 60) * skipval / 12000;
		}
		return heat;
	}
	
	/**
	 * 更新进展进度
	 * 
	 * @return 返回进展比例
	 */
	public static int update2targetheat() {
		Cursor cur2;
		int setsporttarget = 0;
		float incheat = 0;
		float targetheat = 0;
		int perint = 0;
		try {
			String sqlstr = "select incheat,sporttarget from user where user='"+String.valueOf(MainActivity.accounts).replace("'", "''")+"'";
			cur2 = DB.load_table(sqlstr);
			if (cur2 != null) {
				while (cur2.moveToNext()) {
					try {
						incheat = Float.parseFloat(cur2.getString(0));
					} catch (Exception e) {
					}
					try {
						targetheat = Float.parseFloat(cur2.getString(1));
					} catch (Exception e) {
					}
				}
				cur2.close();
			}
			// If several rows match, the last one wins. Example: incheat 150 and target 400 give
			// perint 375 and a result of 37. A zero target would give Infinity or NaN, so that
			// case returns 0.
			perint = (int) (incheat / targetheat * 1000);
			float per = (float) perint / (float) 10;
			if (targetheat == 0) {
				setsporttarget = 0;
			} else {
				setsporttarget = (int) per;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setsporttarget;
	}

	
	public static void readyuploadsportdata2net() {
		Cursor curp;
		try {
			String sqlstr = "select GID,mode,results,heart,clock,timelong from sportsdata2net where user='"+String.valueOf(MainActivity.accounts).replace("'", "''")+"' limit 0,50";
			curp = DB.load_table(sqlstr);
			if (curp != null) {
				String uploadsportdata2netStr = "";
				ArrayList<Integer> uploadsportdata2netGID = new ArrayList<Integer>();
				while (curp.moveToNext()) {
					uploadsportdata2netGID.add(Integer.parseInt(curp.getString(0)));
					uploadsportdata2netStr = uploadsportdata2netStr
							+ curp.getString(1) + ",";
					uploadsportdata2netStr = uploadsportdata2netStr
							+ curp.getString(2) + ",";
					uploadsportdata2netStr = uploadsportdata2netStr
							+ curp.getString(3) + ",";
					uploadsportdata2netStr = uploadsportdata2netStr
							+ curp.getString(4).replace(" ", "t")
							+ ",";
					uploadsportdata2netStr = uploadsportdata2netStr
							+ curp.getString(5) + ";";
				}
				curp.close();
				// No rows leaves the text empty, and a single row such as 1,2,3,4,5; is exactly 10
				// characters, so neither case is sent.
				if (uploadsportdata2netStr.length() > 10) {
					uploadsportdata2net uploadsportdata2net1 = new uploadsportdata2net();
					uploadsportdata2net1.data = uploadsportdata2netStr;
					uploadsportdata2net1.GID = uploadsportdata2netGID;
					uploadsportdata2net1.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
