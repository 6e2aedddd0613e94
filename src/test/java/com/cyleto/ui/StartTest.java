package com.cyleto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.cyleto.clas.DB;
import com.peilin.ropeskip01.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void openShowsTheSavedAccountAndSwitchesBluetoothOn() throws Exception {
		TestSupport.save(MainActivity.accounts_password_file, "13800000000;secret1");
		login activity = Robolectric.buildActivity(login.class).setup().get();
		assertEquals("13800000000", activity.accounts_edit1.getText().toString());
		assertEquals("secret1", activity.password_editt1.getText().toString());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void mainScreenShowsTheSignedInAccount() throws Exception {
		MainActivity activity = TestSupport.signedIn("13800000006");
		assertEquals("13800000006", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("三年二班", ((TextView) activity.findViewById(R.id.txt_class)).getText().toString());
		assertEquals("13800000006", MainActivity.accounts);
		Cursor cur = DB.load_table("select weight from user where user='13800000006'");
		assertTrue(cur.moveToNext());
		assertEquals("60", cur.getString(0));
		for (String table : new String[] { "bluetooth_mac", "sportsdata", "sportsdata2net", "hearttest" })
			assertTrue(DB.load_table("select * from " + table) != null);
	}
}
