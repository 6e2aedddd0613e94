package com.cyleto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.clas.DB;
import com.cyleto.clas.functions;
import com.cyleto.ui.fragment.Fragment_me1;
import com.cyleto.ui.fragment.Fragment_results;
import com.peilin.ropeskip01.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.RopeService;

@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	static void upload(String number, String data) throws Exception {
		TestSupport.get("uploadsportsdata2net.aspx?username=" + number + "&data=" + URLEncoder.encode(data, "UTF-8")
				+ "&sign=" + functions.Md5(number + data).toUpperCase());
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsShowWhatTheServiceComputedAndTabsSwitchPages() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		RopeService.newAccount("13800000007", "secret1");
		upload("13800000007", "skip,120,90," + today + "t08:00:00,120;skip,80,90,2020-01-01t20:00:00,180;");
		MainActivity activity = TestSupport.signedIn("13800000007");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.cvp1);
		View sum = ((Fragment_results.CustomPagerAdapter) pager.getAdapter()).mListViews.get(0);
		View day = ((Fragment_results.CustomPagerAdapter) pager.getAdapter()).mListViews.get(1);
		TestSupport.waitFor(() -> text(sum, R.id.txt_total_cycles).equals("200"));
		assertEquals("5", text(sum, R.id.txt_total_time));
		assertEquals("2", text(sum, R.id.txt_total_round));
		assertEquals("120", text(day, R.id.txt_day_cycles));
		assertEquals("2", text(day, R.id.txt_day_time));
		assertEquals("1", text(day, R.id.txt_day_round));
		assertEquals(2, ((ListView) sum.findViewById(R.id.list_lastrecord)).getAdapter().getCount());
		assertEquals("累计跳绳 200 个", text(activity.findViewById(R.id.fragment_me), R.id.txt_counta));

		upload("13800000007", "skip,30,90," + today + "t09:00:00,60;");
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.img_reflash).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		TestSupport.waitFor(() -> text(day, R.id.txt_day_cycles).equals("150"));

		activity.findViewById(R.id.btn_week).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.line_week).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.line_sum).getVisibility());
	}

	static String savedRope() {
		Cursor cur = DB.load_table("select mac from bluetooth_mac where item='BLE'");
		cur.moveToNext();
		return cur.getString(0);
	}

	@Test
	public void unbindClearsTheRopeOnlyWhenConfirmed() throws Exception {
		RopeService.newAccount("13800000008", "secret1").put("EquipmenMac", "AA:BB");
		MainActivity activity = TestSupport.signedIn("13800000008");
		DB.execSQL("update bluetooth_mac set name='rope',mac='AA:BB' where item='BLE'");
		activity.findViewById(R.id.txt_unbang).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("AA:BB", MainActivity.loginMsg1.EquipmenMac);
		assertEquals("AA:BB", savedRope());

		activity.findViewById(R.id.txt_unbang).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", MainActivity.loginMsg1.EquipmenMac);
		assertEquals("", savedRope());
		assertEquals("", RopeService.accounts.get("13800000008").get("EquipmenMac"));
		Fragment_me1.seviceURL = TestSupport.deadURL();
		try {
			activity.findViewById(R.id.txt_unbang).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.waitFor(() -> "网络不通".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Fragment_me1.seviceURL = MainActivity.seviceURL;
		}
	}

	@Test
	public void signOutForgetsAutoLogin() throws Exception {
		MainActivity activity = TestSupport.signedIn("13800000009");
		TestSupport.save(MainActivity.accounts_password_file, "13800000009;secret1;AutoLogin");
		activity.findViewById(R.id.txt_exit).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("13800000009;secret1;", TestSupport.read(MainActivity.accounts_password_file));
		login next = Robolectric.buildActivity(login.class).setup().get();
		assertFalse(next.isFinishing());
		assertEquals("13800000009", next.accounts_edit1.getText().toString());
		assertEquals("secret1", next.password_editt1.getText().toString());
	}
}
