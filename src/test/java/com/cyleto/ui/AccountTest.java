package com.cyleto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.RopeService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void startService() throws Exception {
		RopeService.start(8321);
	}

	login signIn(String number, String password) {
		login activity = Robolectric.buildActivity(login.class).setup().get();
		activity.accounts_edit1.setText(number);
		activity.password_editt1.setText(password);
		activity.loginbtn1.performClick();
		return activity;
	}

	void toasted(String text) throws Exception {
		TestSupport.waitFor(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void signInSavesTheAccountAndOpensTheMainScreen() throws Exception {
		RopeService.newAccount("13800000002", "secret1");
		login activity = signIn("13800000002", "secret1");
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000002;secret1;AutoLogin", TestSupport.read(MainActivity.accounts_password_file));
		assertTrue(TestSupport.read(MainActivity.lastuserdata).contains("\"accounts\":\"13800000002\""));
		RopeService.newAccount("13800000022", "a&b#1");
		TestSupport.save(MainActivity.accounts_password_file, "");
		login other = signIn("13800000022", "a&b#1");
		TestSupport.waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
	}

	@Test
	public void signInRefusesWrongOrEmptyInputAndReportsNoService() throws Exception {
		RopeService.newAccount("13800000012", "secret1");
		signIn("13800000012", "wrong1");
		toasted("密码或用户名错误");
		login empty = signIn("", "secret1");
		assertEquals("请填写用帐号", ShadowToast.getTextOfLatestToast());
		signIn("13800000012", "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
		login.seviceURL = TestSupport.deadURL();
		try {
			signIn("13800000012", "secret1");
			toasted("网络不通");
		} finally {
			login.seviceURL = MainActivity.seviceURL;
		}
	}

	@Test
	public void savedAutoLoginGoesStraightToTheMainScreen() throws Exception {
		TestSupport.save(MainActivity.accounts_password_file, "13800000003;secret1;AutoLogin");
		login activity = Robolectric.buildActivity(login.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestSupport.save(MainActivity.accounts_password_file, "13800000003;secret1;");
		activity = Robolectric.buildActivity(login.class).setup().get();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signUpWithTheSentCodeHandsTheAccountBack() throws Exception {
		login start = Robolectric.buildActivity(login.class).setup().get();
		start.registerlab1.performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		register activity = Robolectric.buildActivity(register.class, intent).setup().get();
		register.taken = "";
		activity.accounts_edit1.setText("13800000004");
		activity.btn_taken.performClick();
		TestSupport.waitFor(() -> !register.taken.isEmpty());
		activity.edt_taken.setText(register.taken);
		activity.password_editt1.setText("secret4");
		activity.btn_regedit.performClick();
		TestSupport.waitFor(() -> activity.txt_msg.getText().toString().equals("注册成功"));
		assertTrue(TestSupport.login("13800000004", "secret4").contains("\"status\":\"1\""));
		shadowOf(start).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertEquals("13800000004", start.accounts_edit1.getText().toString());
		assertEquals("secret4", start.password_editt1.getText().toString());
	}

	@Test
	public void signUpRefusesAWrongOrMissingCode() throws Exception {
		register activity = Robolectric.buildActivity(register.class).setup().get();
		activity.btn_regedit.performClick();
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		activity.edt_taken.setText("1");
		activity.btn_regedit.performClick();
		assertEquals("请填写用手机号", ShadowToast.getTextOfLatestToast());
		activity.accounts_edit1.setText("13800000014");
		activity.btn_regedit.performClick();
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		register.taken = "";
		activity.btn_taken.performClick();
		TestSupport.waitFor(() -> !register.taken.isEmpty());
		activity.edt_taken.setText(register.taken + "1");
		activity.password_editt1.setText("secret4");
		activity.btn_regedit.performClick();
		toasted("验证码错误");
		assertFalse(RopeService.accounts.containsKey("13800000014"));
		register.seviceURL = TestSupport.deadURL();
		try {
			activity.edt_taken.setText(register.taken);
			activity.btn_regedit.performClick();
			toasted("网络不通");
			assertFalse(activity.loginrun_Dialog.isShowing());
		} finally {
			register.seviceURL = MainActivity.seviceURL;
		}
	}

	@Test
	public void resetPasswordChangesWhichPasswordSignsIn() throws Exception {
		RopeService.newAccount("13800000005", "secret1");
		resetpassword activity = Robolectric.buildActivity(resetpassword.class).setup().get();
		resetpassword.taken = "";
		activity.accounts_edit1.setText("13800000005");
		activity.btn_taken.performClick();
		TestSupport.waitFor(() -> !resetpassword.taken.isEmpty());
		activity.edt_taken.setText(resetpassword.taken);
		activity.password_editt1.setText("secret5");
		activity.btn_regedit.performClick();
		TestSupport.waitFor(() -> shadowOf(activity).getResultCode() == 1001);
		assertEquals("secret5", shadowOf(activity).getResultIntent().getStringExtra("password"));
		assertTrue(TestSupport.login("13800000005", "secret1").contains("\"status\":\"0\""));
		assertTrue(TestSupport.login("13800000005", "secret5").contains("\"status\":\"1\""));
		resetpassword.seviceURL = TestSupport.deadURL();
		try {
			activity.btn_regedit.performClick();
			toasted("网络不通");
			assertFalse(activity.loginrun_Dialog.isShowing());
		} finally {
			resetpassword.seviceURL = MainActivity.seviceURL;
		}
	}
}
