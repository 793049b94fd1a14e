/*
 * Covers SystemUtil and SystemTools helpers under Robolectric. checkWifi either hands the intent
 * straight to a CheckWifiListener or first shows a confirm dialog, depending on the network type
 * and the "ischecked_wifi" preference. TestSupport.network switches the simulated network between
 * steps. The remaining tests cover the offline toast, reading an unwritten preference,
 * second-count formatting, and the mobile-number, password, e-mail and string checks.
 */
package com.j265.yunnan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.j265.yunnan.CheckWifiListener;
import com.j265.yunnan.R;
import com.j265.yunnan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

	/**
	 * Records each intent the listener receives, so its size counts how many times playback was
	 * allowed to start.
	 */
	private final List<Intent> started = new ArrayList<Intent>();
	private final CheckWifiListener listener = new CheckWifiListener() {
		@Override
		public void startPlay(Context context, Intent intent) {
			started.add(intent);
		}
	};

	@Test
	public void checkWifiAsksOnlyOnMobileWithPrefOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferencesHelper share = new SharedPreferencesHelper(activity);
		Intent intent = new Intent("play");

		// Robolectric's default network is mobile; with the warning off playback starts at once.
		share.setValue("ischecked_wifi", "off");
		SystemUtil.checkWifi(activity, intent, listener);
		assertEquals(1, started.size());

		share.setValue("ischecked_wifi", "on");
		// On Wi-Fi with the warning on, playback still starts at once and no dialog is created.
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		SystemUtil.checkWifi(activity, intent, listener);
		assertEquals(2, started.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// On mobile with the warning on, only the dialog's OK starts playback.
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		SystemUtil.checkWifi(activity, intent, listener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// While the dialog is showing, nothing new has started; the count stays at 2.
		assertEquals(2, started.size());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the button click posted before the count is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, started.size());
		assertSame(intent, started.get(2));
	}

	@Test
	public void offlineIsToldAndMissingPrefIsEmpty() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The default network is connected, so the check passes and no toast is shown.
		assertTrue(SystemUtil.showConnectionState(activity));
		assertNull(ShadowToast.getLatestToast());

		// -1 stands for no active network, which makes both connection checks false and shows the
		// offline toast.
		TestSupport.network(-1);
		assertFalse(SystemUtil.showConnectionState(activity));
		assertEquals(activity.getString(R.string.net_connect_show), ShadowToast.getTextOfLatestToast());
		assertFalse(SystemTools.getConnectionState(activity));

		// Callers call equals/split on the value, so a key never written must read as "".
		assertEquals("", new SharedPreferencesHelper(activity).getValue("hotkeys"));
	}

	@Test
	public void timeFormatTakesSeconds() {
		// Under an hour gives mm:ss and from 3600 on hh:mm:ss; for example 12 × 3600 + 184 = 43384
		// s is 12 h, 3 min and 4 s, giving "12:03:04".
		assertEquals("00:00", SystemUtil.updateTextViewWithTimeFormat(0));
		assertEquals("01:05", SystemUtil.updateTextViewWithTimeFormat(65));
		assertEquals("59:59", SystemUtil.updateTextViewWithTimeFormat(3599));
		assertEquals("01:00:00", SystemUtil.updateTextViewWithTimeFormat(3600));
		assertEquals("01:30:00", SystemUtil.updateTextViewWithTimeFormat(90 * 60));
		assertEquals("12:03:04", SystemUtil.updateTextViewWithTimeFormat(12 * 3600 + 184));
	}

	@Test
	public void inputChecks() {
		// Eleven digits starting with 1: the 13 and 19 prefixes pass while 12 fails, and ten
		// digits, twelve digits or a letter are all rejected.
		assertTrue(SystemTools.isMobileNO("13812345678"));
		assertTrue(SystemTools.isMobileNO("19912345678"));
		assertFalse(SystemTools.isMobileNO("12812345678"));
		assertFalse(SystemTools.isMobileNO("1381234567"));
		assertFalse(SystemTools.isMobileNO("138123456789"));
		assertFalse(SystemTools.isMobileNO("1381234567a"));

		// Letters, digits and underscores pass; a space or Chinese characters fail, and seventeen
		// characters is too long.
		assertTrue(SystemTools.isPwd("abc_123"));
		assertFalse(SystemTools.isPwd("abc 123"));
		assertFalse(SystemTools.isPwd("密码abc123"));
		assertFalse(SystemTools.isPwd("abcdefghij1234567"));

		// Accepted only with a single @, a dotted domain and no spaces.
		assertTrue(SystemUtil.chickMail("li.ming@mail.example.com"));
		assertFalse(SystemUtil.chickMail("liming@example"));
		assertFalse(SystemUtil.chickMail("li@ming@example.com"));
		assertFalse(SystemUtil.chickMail("li ming@example.com"));

		// A blank string or null is rejected.
		assertTrue(SystemUtil.chickStrings("a"));
		assertFalse(SystemUtil.chickStrings(" "));
		assertFalse(SystemUtil.chickStrings(null));

		// Resolves a drawable by name to its R.drawable id and gives -1 when no drawable has that
		// name.
		assertEquals(R.drawable.titlebar, SystemUtil.getDrawableId("titlebar"));
		assertEquals(-1, SystemUtil.getDrawableId("ic_c_none"));
	}
}
