/*
 * Static helpers over two SQLite files: MainActivity.dbfile holds the user profile, sessions,
 * heart tests and related tables, and MainActivity.areadbfile supplies province and city lists.
 * Each call on the main file first closes any handle still held in mysql and opens a fresh one, so
 * the methods here read and close each cursor before the next database call. save2db records a
 * skip session, folds it into the user's running totals and starts an upload. The history methods
 * walk back 14 days from today and give per-day sums or averages built from sportsdata rows.
 * Failures are printed and end in null, 0, 1 or a partly filled result instead of an exception.
 */
package com.cyleto.clas;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.ui.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DB extends Activity {
	/**
	 * Shared handle that every open in this class replaces; execSQL closes it after writing, while
	 * load_table leaves it open for the cursor it returns.
	 */
	static public SQLiteDatabase mysql;
	/**
	 * Duration given to skipheatcomputer in save2db, the same value as the timelong "60" stored
	 * with the row.
	 */
	final static int deadintval=60;	
	/**
	 * Both arguments must be decimal integer strings; a non-numeric one throws in parseInt, the
	 * outer catch prints it, and nothing is stored.
	 */
	public static void save2db(String pkskipval,String heartvalue){
		try{
		String mode="skip";
		String results=pkskipval;
		String timelong="60";
		Date dt = new Date();
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String clock = df.format(dt);

		 String heart=heartvalue+"";
		 // The md5 column is UNIQUE, so hashing account, mode, counts, time to the second and
		 // duration makes an identical save within the same second fail the insert.
		 String Md5str=functions.Md5(MainActivity.accounts+mode+Integer.parseInt(results)+Integer.parseInt(heart)+clock+timelong);

		 final String str_sql="INSERT INTO sportsdata (user,mode,results,heart,clock,timelong,md5) VALUES"+ 
		 					  " (?,'"+mode+"',"+Integer.parseInt(results)+","+Integer.parseInt(heart)+",'"+clock+"',"+timelong+",'"+Md5str+"')";
		 //save 2 SQL
			// A rejected insert leaves the totals and the upload alone.
			if(execSQL(str_sql,new Object[]{MainActivity.accounts})!=0)return;
			//更新个人总结数据
			float sumheatf=0,addheatf=0,sumskipf=0,weightf=60,incheatf=0;
			// Each column is stored as text and parsed in its own try, so one unreadable value
			// keeps its default without losing the others; if several rows match, the last one
			// wins.
			final Cursor cur=load_table("select sumheat,sumskip,weight,incheat from user where user=?",new String[]{MainActivity.accounts});
			if(cur!=null){
				 while(cur.moveToNext()){
					 try{
						 sumheatf=Float.parseFloat(cur.getString(0));
					 }catch(Exception e){};
					 
					 try{
						 sumskipf=Float.parseFloat(cur.getString(1));
					 }catch(Exception e){};
	
					 try{
					  weightf=Float.parseFloat(cur.getString(2));
					 }catch(Exception e){};
	
					 try{
						 incheatf=Float.parseFloat(cur.getString(3));
					 }catch(Exception e){};
				 }
				 // Closed here, before execSQL below reopens the file.
				 cur.close();
			}
			try{
				sumskipf+=Float.parseFloat(results);
			}catch(Exception e){};
			 // Heat is added only for a positive count; a zero count still rewrites the row, but
			 // sumheat and incheat stay unchanged.
			 if(Float.parseFloat(results)>0){
				 addheatf+=functions.skipheatcomputer(weightf, Float.parseFloat(results), deadintval);
			  }
			  // sumheat and incheat grow by the same amount.
			  sumheatf+=addheatf;
			  incheatf+=addheatf;
				// The totals go back as float text such as "1234.5" into TEXT columns, the form
				// parsed above on the next save.
				final String str_sql1="update user set sumheat='"+sumheatf+"',incheat='"+incheatf+"',sumskip='"+sumskipf+"' where user=?";
				try {
						execSQL(str_sql1,new Object[]{MainActivity.accounts});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The upload starts after the local writes, and also when the totals update
					// fails, because that failure is only printed.
					uploadsportsdata uptask=new uploadsportsdata();
		        	uptask.start();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs a statement with no bound arguments.
	 */
	public static int execSQL(String sqlstr){
		return execSQL(sqlstr,new Object[0]);
	}
	/**
	 * Opens the file for this one statement and closes it in finally; returns 0 on success and 1
	 * on any exception, which save2db uses to stop before touching the totals.
	 */
	public static int execSQL(String sqlstr,Object[] args){
		int result=0;
		try{
			if(mysql!=null&&mysql.isOpen())mysql.close();
			mysql=SQLiteDatabase.openOrCreateDatabase(MainActivity.dbfile,null);
			mysql.execSQL(sqlstr,args);
		 }catch (Exception e) {
				result=1;
				e.printStackTrace();
			} finally {
				mysql.close();
			}
		return result;
	}
	/**
	 * Sums computed heat per calendar day for rows whose clock lies strictly between startday and
	 * endday, compared as text, so the bounds should follow the stored yyyy-MM-dd HH:mm:ss form.
	 * Returns {day, heat} pairs in first-seen order, an empty array when no rows match, and null
	 * when the query or any row's parse fails.
	 */
	public static String[][]  get_choice_day_heat(String user,String age,String height,String weight,String sex,String startday,String endday){
		String[][] result=null;
		ArrayList<heatgroup> heatgList=new ArrayList<heatgroup>();
		try{
			final Cursor curp=load_table("select mode,results,heart,clock,timelong from sportsdata where user=? and clock>? and clock<?",new String[]{user,startday,endday});
			if(curp==null)
				return result;
			String modestr="";
			String resultsstr="";
			String heartstr="";
			String clockstr="";
			String timestr="";
			while(curp.moveToNext()){
				modestr=curp.getString(0);
				resultsstr=curp.getString(1);
				heartstr=curp.getString(2);
				clockstr=curp.getString(3);
				timestr=curp.getString(4);
				// clockg[0] is the text before the first space, the date part of the stored clock.
				String[] clockg=clockstr.split(" ");
				float heat=0;
				// Any mode other than "skip" is treated as steps and also needs height.
				if("skip".equals(modestr)){
					heat=functions.skipheatcomputer(Float.parseFloat(weight), Float.parseFloat(resultsstr), Float.parseFloat(timestr));
				}else{
					heat=functions.stepheatcomputer(Float.parseFloat(weight), Float.parseFloat(height),Float.parseFloat(resultsstr), Float.parseFloat(timestr));
				}
				heatgroup hg=new heatgroup();
				hg.name=clockg[0];
				hg.heat=heat;
				// group the heat by day
				int i;
				// Linear search for an entry with the same day; i equals the size when none
				// matches. Rows on days A, A, B give two entries, A holding both heats summed.
				for(i=0;i<heatgList.size()&&!clockg[0].equals(heatgList.get(i).name);i++){}
				if(i==heatgList.size()){
					heatgList.add(hg);
				}else{
					heatgList.get(i).heat+=heat;
				}
			}
			curp.close();
			// The array is built only after the walk, so a failure above leaves result null.
			result=new String[heatgList.size()][2];
			for(int i=0;i<heatgList.size();i++){
				result[i][0]=heatgList.get(i).name;
				result[i][1]=heatgList.get(i).heat+"";
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

 
	
	/**
	 * Runs a raw query with no arguments.
	 */
	public static Cursor load_table(String sqlstr){
		return load_table(sqlstr,null);
	}
	/**
	 * Opens the file and returns the live cursor, or null if opening or the query throws; the
	 * handle stays open in mysql for the caller to read through.
	 */
	private static Cursor load_table(String sqlstr,String[] args){
		Cursor cur = null;
		try{
			if(mysql!=null&&mysql.isOpen())mysql.close();
			mysql=SQLiteDatabase.openOrCreateDatabase(MainActivity.dbfile,null);
			 cur=mysql.rawQuery(sqlstr,args);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cur;
		
	}
	/**
	 * Reads each distinct province from the area database into an array sized by the cursor's row
	 * count; null on failure.
	 */
	public static String[] load_province_List(){
		String[] result=null;
		try {
			SQLiteDatabase areadb=SQLiteDatabase.openOrCreateDatabase(MainActivity.areadbfile,null);
			final Cursor curp=areadb.rawQuery("select distinct province from area",null);
			if(curp!=null){
				result=new String[curp.getCount()];
				int i=0;
				while(curp.moveToNext()){
					result[i]=curp.getString(0);
					i++;
				}			
				curp.close();
				areadb.close();
			}
			
			} catch (Exception e) {
					e.printStackTrace();
			}
		return result;
		
	}
	/**
	 * Same as load_province_List, for the cities of one province matched by exact text.
	 */
	public static String[] load_city_List(String province){
		String[] result=null;
		try {
			SQLiteDatabase areadb=SQLiteDatabase.openOrCreateDatabase(MainActivity.areadbfile,null);
			final Cursor curc=areadb.rawQuery("select distinct city from area where province=?",new String[]{province});
			result =new String[curc.getCount()];
			int i=0;
			if(curc!=null){
				while(curc.moveToNext()){
					result[i]=curc.getString(0);
					i++;
				}			
				curc.close();
				areadb.close();
			}

			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
		
	}
	/**
	 * Totals skip counts from datetmp up to, but not including, today's 23:59:59. datetmp is
	 * compared as text with the stored clock, so a bare yyyy-MM-dd value starts at that day's
	 * midnight, since a shorter prefix sorts first. Returns 0 when no rows match or on failure.
	 */
	public static int do_skip_sum(String datetmp){
		int result=0;
		try {
			Date date=new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(date);
			String sqlstr="select results from sportsdata where user=? and mode='skip' and clock>=? and clock<'"+dateString+" 23:59:59'";
			Cursor curc=load_table(sqlstr,new String[]{MainActivity.accounts,datetmp});
			if(curc!=null){
				while(curc.moveToNext()){
					result+=curc.getInt(0);
				}			
				curc.close();
			}

			} catch (Exception e) {
					e.printStackTrace();
			}
		return result;
		
	}
	/**
	 * Same window and rules as do_skip_sum, counting step rows.
	 */
	public static int do_step_sum(String datetmp){
		int result=0;
		try {
			Date date=new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = formatter.format(date);
			String sqlsr="select results from sportsdata where user=? and mode='step' and clock>=? and clock<'"+dateString+" 23:59:59'";
			 Cursor curc=load_table(sqlsr,new String[]{MainActivity.accounts,datetmp});
			if(curc!=null){
					while(curc.moveToNext()){
						result+=curc.getInt(0);
					}			
					curc.close();
				}

			} catch (Exception e) {
					e.printStackTrace();
			}
		return result;
		
	}
	/**
	 * Closes the shared handle; a null handle raises an exception that is only printed.
	 */
	static public void close(){
		try {
			mysql.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Returns the current account's sporttarget, 0 when no row matches or on failure; with several
	 * rows the last wins.
	 */
	public static int get_sporttarget(){
		int result=0;
		try {
			 Cursor curc=load_table("select sporttarget from user where user=?",new String[]{MainActivity.accounts});
				if(curc!=null){
						while(curc.moveToNext()){
							result=curc.getInt(0);
						}			
						curc.close();
			}

		}catch(Exception e){
				e.printStackTrace();
		}
		return result;
		
	}
	/**
	 * The target is written into the SQL as an integer; the result of execSQL is not checked.
	 */
	public static void set_sporttarget(int sporttarget){
		String sqlstr="update user set sporttarget="+sporttarget+" where user=?";
		execSQL(sqlstr,new Object[]{MainActivity.accounts});
	}
	/**
	 * Creates each table and ignores failures such as an existing table, so it can run on every
	 * start. The user and bluetooth_mac tables get their one seed row only when their CREATE
	 * succeeded, so reruns add no duplicate seeds. Always returns 0.
	 */
	public static int creat_tab() {
	     boolean no_erro_f=false;
	     try {
	    	if(mysql!=null&&mysql.isOpen())mysql.close();
	    	mysql=SQLiteDatabase.openOrCreateDatabase(MainActivity.dbfile,null);
	         String str_sql=null;
	         str_sql="CREATE TABLE user(GID INTEGER PRIMARY KEY AUTOINCREMENT,ID integer,user VARCHAR UNIQUE,password TEXT,autologin TEXT,nickname TEXT,sex TEXT,weight integer,height integer,age date,province TEXT,city TEXT,adress TEXT,sumheat TEXT,incheat TEXT,sporttarget integer,sumskip TEXT,sumstep TEXT,avgheart TEXT);";
	         try {
				mysql.execSQL(str_sql);
				} catch (Exception e) {
					no_erro_f=true;
				}
	         str_sql="INSERT INTO user(ID) VALUES (1)";
	         if(no_erro_f==false){
	         try {
					mysql.execSQL(str_sql);
					} catch (Exception e) {
					}
			}
	         no_erro_f=false;
	         str_sql="CREATE TABLE bluetooth_mac(GID INTEGER PRIMARY KEY AUTOINCREMENT,item TEXT,name TEXT,mac TEXT);";
	         try {
				mysql.execSQL(str_sql);
			} catch (Exception e) {
				no_erro_f=true;
			}
	         str_sql="INSERT INTO bluetooth_mac(item) VALUES ('BLE')";
	         if(no_erro_f==false){
	         try {
					mysql.execSQL(str_sql);
					} catch (Exception e) {
					}
			}
	         // The UNIQUE md5 column is what makes save2db reject a repeated session.
	         str_sql="CREATE TABLE sportsdata(GID INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,mode TEXT,results integer,heart integer,clock DATETIME,timelong integer,md5 VARCHAR UNIQUE);";
	         try {
	 			mysql.execSQL(str_sql);
	 			} catch (Exception e) {
	 			}
	         str_sql="CREATE TABLE sportsdata2net(GID INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,mode TEXT,results integer,heart integer,clock DATETIME,timelong integer);";
	         try {
	 			mysql.execSQL(str_sql);
	 			} catch (Exception e) {
	 			}
	         str_sql="CREATE TABLE friends(GID INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,friends TEXT,friendsrename TEXT);";
	         try {
	 			mysql.execSQL(str_sql);
	 			} catch (Exception e) {
	 			}
	         str_sql="CREATE TABLE hearttest(GID INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,heartrate integer,clock DATETIME);";
	         try {
	 			mysql.execSQL(str_sql);
	 			} catch (Exception e) {
	 			}
	         str_sql="CREATE TABLE friendsmsg(GID INTEGER PRIMARY KEY AUTOINCREMENT,friends VARCHAR UNIQUE,nikiname TEXT,sex TEXT,area TEXT,heat TEXT,skip TEXT,step TEXT,heart TEXT,lv TEXT,namehead TEXT,experience TEXT,fighting TEXT,ranking TEXT,facesize TEXT);";
	         try {
	 			mysql.execSQL(str_sql);
	 			} catch (Exception e) {
	 			}
	     } catch (Exception e) {
	    	// An error outside the per-table catches deletes the whole database file.
	    	e.printStackTrace();
	    	mysql.close();
	    	MainActivity.dbfile.delete();
	     } finally {
	            mysql.close();  
	          }
	    return 0;
	}

	/**
	 * Stores the rate with the current time in the same text form as sportsdata clocks; any error
	 * is dropped silently, and the handle stays open in mysql.
	 */
	public static void insert_heart_test_result(String user,int heatrateval) {
		try{
		if(mysql!=null&&mysql.isOpen())mysql.close();
		mysql=SQLiteDatabase.openOrCreateDatabase(MainActivity.dbfile,null);
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime=d.format(new Date());
		String str_sql2="INSERT INTO hearttest(user,heartrate,clock) VALUES (?,"+heatrateval+",'"+nowtime+"')";				
			mysql.execSQL(str_sql2,new Object[]{user});
			}catch(Exception e){};
	}
	/**
	 * Up to the 10 newest readings above 40 as {rate, clock} pairs, newest first; the fixed clock
	 * form makes text order match time order.
	 */
	public static String[][] load_heart_test_result(String user){
		String[][] result=null;
		try {
		final Cursor curp=load_table("SELECT heartrate,clock from hearttest where user=? and heartrate>40 order by clock desc limit 0,10",new String[]{user});
			if(curp!=null){
				result = new String[curp.getCount()][2];
				int i=0;
				while(curp.moveToNext()){
					result[i][0]=curp.getString(0);
					result[i][1]=curp.getString(1);
					i++;
				}			
				curp.close();
			}

			} catch (Exception e) {
					e.printStackTrace();
			}
		return result;
	}
	/**
	 * Builds 14 {day, heat} rows starting with today and stepping back a day each, using the
	 * profile weight and height held in MainActivity. If either does not parse, the loop stops and
	 * later rows stay null.
	 */
	public static String[][] history_engery(String user){
		String[][] result=new String[14][2];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.set(2016, 04, 22, 00, 00, 00);
		try{
			Date nowDate= new Date();
			c.setTime(nowDate);
			for(int i=0;i<result.length;i++){
				String datestr=sf.format(c.getTime());
				result[i][0]=datestr;
				c.add(Calendar.DATE, -1);//当前日期减一 
				// Each day is matched by the inclusive range 00:00:00 to 23:59:59 on the text
				// clock.
				Cursor curp=load_table("SELECT mode,results,timelong from sportsdata where user=? and clock>='"+datestr+" 00:00:00' and clock<='"+datestr+" 23:59:59'",new String[]{user});
				float engery=0;
				if(curp!=null){
					while(curp.moveToNext()){
						float val=curp.getInt(1);
						//时间也需要参与计算
						float timelong=curp.getInt(2);
						// Any mode other than "skip" is computed as steps.
						if(curp.getString(0).equals("skip")){
							engery+=functions.skipheatcomputer(Float.parseFloat(MainActivity.weight), val, timelong);
						}else{
							engery+=functions.stepheatcomputer(Float.parseFloat(MainActivity.weight), Float.parseFloat(MainActivity.height), val,timelong);
						}
					}
					curp.close();
				}
				result[i][1]=engery+"";
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		return result;
	}
	/**
	 * Same 14-day layout, summing only skip counts; a day with none gives "0.0".
	 */
	public static String[][] history_rope(String user){
		String[][] result=new String[14][2];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try{
			Date nowDate= new Date();
			c.setTime(nowDate);
			for(int i=0;i<result.length;i++){
				String datestr=sf.format(c.getTime());
				result[i][0]=datestr;
				c.add(Calendar.DATE, -1);//当前日期减一 
				Cursor curp=load_table("SELECT mode,results,timelong from sportsdata where user=? and clock>='"+datestr+" 00:00:00' and clock<='"+datestr+" 23:59:59'",new String[]{user});
				float engery=0;
				if(curp!=null){
					while(curp.moveToNext()){
						float val=curp.getInt(1);
						if(curp.getString(0).equals("skip")){
							engery+= val;
						}
					}
					curp.close();
				}
				result[i][1]=engery+"";
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		return result;
	}
	/**
	 * Same 14-day layout, summing the counts of every non-skip row.
	 */
	public static String[][] history_step(String user){
		String[][] result=new String[14][2];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try{
			Date nowDate= new Date();
			c.setTime(nowDate);
			for(int i=0;i<result.length;i++){
				String datestr=sf.format(c.getTime());
				result[i][0]=datestr;
				c.add(Calendar.DATE, -1);//当前日期减一 
				Cursor curp=load_table("SELECT mode,results,timelong from sportsdata where user=? and clock>='"+datestr+" 00:00:00' and clock<='"+datestr+" 23:59:59'",new String[]{user});
				float engery=0;
				if(curp!=null){
					while(curp.moveToNext()){
						float val=curp.getInt(1);
						if(curp.getString(0).equals("skip")){
							continue;
						}else{
							engery+= val;
						}
					}
					curp.close();
				}
				result[i][1]=engery+"";
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		return result;
	}
	/**
	 * Per-day heart average of the values above 60. For example, 80, 50 and 100 give
	 * 180 / 2 = "90.0".
	 */
	public static String[][] history_heart(String user){
		String[][] result=new String[14][2];
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try{
			Date nowDate= new Date();
			c.setTime(nowDate);
			for(int i=0;i<result.length;i++){
				String datestr=sf.format(c.getTime());
				result[i][0]=datestr;
				c.add(Calendar.DATE, -1);//当前日期减一 
				Cursor curp=load_table("SELECT heart,mode,results,timelong from sportsdata where user=? and clock>='"+datestr+" 00:00:00' and clock<='"+datestr+" 23:59:59'",new String[]{user});
				float engery=0;
				int x=0;
				if(curp!=null){
					while(curp.moveToNext()){
						float hearti=0;
						// An unreadable value counts as 0, so it is left out.
						try{
								hearti=curp.getInt(0);
						}catch(Exception e){};
						// Only readings above 60 count; a day with none keeps 0 instead of
						// dividing by zero.
						if(hearti>60){
							engery+=hearti;
							x++;
						}
					}
					curp.close();
				}
				if(x>0){
					engery=engery/x;
				}
				result[i][1]=engery+"";
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		return result;
	}
}
