package com.cyleto.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyleto.clas.DB;
import com.cyleto.clas.functions;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RopeService;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	static String day(int daysAgo) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	static void session(String table, String mode, int results, int heart, String clock, int timelong) {
		DB.execSQL("INSERT INTO " + table + "(user,mode,results,heart,clock,timelong) VALUES (?,?,?,?,?,?)",
				new Object[] { MainActivity.accounts, mode, results, heart, clock, timelong });
	}

	/** read through a handle of the test's own, apart from DB's shared one */
	static String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.dbfile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery(sql, new String[] { MainActivity.accounts });
		String value = cur.moveToNext() ? cur.getString(0) : null;
		db.close();
		return value;
	}

	@Test
	public void saveASessionOnceRaisesTheTotalsAndUploadsThem() throws Exception {
		TestSupport.signedIn("13900000010");
		while (System.currentTimeMillis() % 1000 > 300)
			Thread.sleep(10);
		DB.save2db("120", "90");
		TestSupport.waitFor(() -> "120".equals(RopeService.accounts.get("13900000010").get("skip")));
		DB.save2db("120", "90");
		DB.save2db("abc", "90");
		assertEquals("1", query("select count(*) from sportsdata where user=?"));
		assertEquals("120.0", query("select sumskip from user where user=?"));
		assertEquals(functions.skipheatcomputer(60, 120, 60) + "", query("select sumheat from user where user=?"));
		TestSupport.signedIn("139 00000016");
		DB.save2db("50", "90");
		TestSupport.waitFor(() -> "50".equals(RopeService.accounts.get("139 00000016").get("skip")));
	}

	@Test
	public void historiesCountEveryHourOfTheDay() throws Exception {
		TestSupport.signedIn("13900000011");
		session("sportsdata", "skip", 100, 80, day(0) + " 08:00:00", 60);
		session("sportsdata", "skip", 50, 50, day(0) + " 20:00:00", 60);
		session("sportsdata", "step", 200, 100, day(0) + " 21:00:00", 120);
		session("sportsdata", "skip", 70, 80, day(1) + " 09:00:00", 60);
		assertEquals("150.0", DB.history_rope(MainActivity.accounts)[0][1]);
		assertEquals("70.0", DB.history_rope(MainActivity.accounts)[1][1]);
		assertEquals("200.0", DB.history_step(MainActivity.accounts)[0][1]);
		assertEquals("90.0", DB.history_heart(MainActivity.accounts)[0][1]);
		float heat = 0;
		heat += functions.skipheatcomputer(60, 100, 60);
		heat += functions.skipheatcomputer(60, 50, 60);
		heat += functions.stepheatcomputer(60, 170, 200, 120);
		assertEquals(day(0), DB.history_engery(MainActivity.accounts)[0][0]);
		assertEquals(heat + "", DB.history_engery(MainActivity.accounts)[0][1]);

		String[][] days = DB.get_choice_day_heat(MainActivity.accounts, "20", "170", "60", "男", day(3), day(-1));
		assertEquals(2, days.length);
		assertEquals(day(0), days[0][0]);
		assertEquals(heat + "", days[0][1]);
	}

	@Test
	public void sumsAndTargetAreTheSignedInAccounts() throws Exception {
		TestSupport.signedIn("13900000021");
		TestSupport.signedIn("13900000022");
		session("sportsdata", "skip", 100, 80, day(2) + " 08:00:00", 60);
		session("sportsdata", "skip", 30, 80, day(1) + " 08:00:00", 60);
		session("sportsdata", "skip", 40, 80, day(0) + " 20:00:00", 60);
		session("sportsdata", "step", 500, 80, day(0) + " 08:00:00", 60);
		assertEquals(70, DB.do_skip_sum(day(1)));
		assertEquals(500, DB.do_step_sum(day(1)));
		DB.set_sporttarget(200);
		assertEquals(200, DB.get_sporttarget());
		assertEquals("200", query("select sporttarget from user where user=?"));
		DB.execSQL("update user set incheat='50' where user=?", new Object[] { MainActivity.accounts });
		assertEquals(25, functions.update2targetheat());
	}

	@Test
	public void heartTestsGiveTheNewestTenAbove40() throws Exception {
		TestSupport.signedIn("13900000013");
		DB.insert_heart_test_result(MainActivity.accounts, 41);
		DB.execSQL("update hearttest set clock='2020-01-01 00:00:00'");
		DB.insert_heart_test_result(MainActivity.accounts, 35);
		for (int i = 60; i < 70; i++)
			DB.insert_heart_test_result(MainActivity.accounts, i);
		String[][] result = DB.load_heart_test_result(MainActivity.accounts);
		assertEquals(10, result.length);
		for (String[] reading : result)
			assertTrue(Integer.parseInt(reading[0]) >= 60);
	}

	@Test
	public void areaListsComeFromTheAreaDatabase() throws Exception {
		TestSupport.signedIn("13900000014");
		String[] provinces = DB.load_province_List();
		assertEquals(34, provinces.length);
		assertTrue(Arrays.asList(provinces).contains("广东省"));
		assertArrayEquals(new String[] { "广州市" }, DB.load_city_List("广东省"));
	}

	@Test
	public void pendingRowsAreUploadedThenForgotten() throws Exception {
		TestSupport.signedIn("13900000015");
		session("sportsdata2net", "skip", 120, 90, day(0) + " 08:00:00", 60);
		session("sportsdata2net", "skip", 80, 90, day(1) + " 08:00:00", 60);
		functions.readyuploadsportdata2net();
		TestSupport.waitFor(() -> "0".equals(query("select count(*) from sportsdata2net where user=?")));
		String sign = functions.Md5("13900000015").toUpperCase();
		String statistics = TestSupport.get("getstatisticalrecordj.aspx?username=13900000015&sign=" + sign);
		assertTrue(statistics, statistics.contains("\"total_cycles\":200,\"total_round\":2"));
	}
}
