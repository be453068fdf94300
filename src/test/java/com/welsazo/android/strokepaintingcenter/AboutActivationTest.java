/*
 * Opens the album with Host's server running and clicks the about button before each test. One
 * test checks the about dialog's text, then that its OK button closes it and opens the buy dialog.
 * The other walks the buy dialog through an empty key, a key the server refuses and a stopped
 * server, checking each toast and that the app stays unpaid.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welsazo.android.strokepaintingcenter.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivationTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Started before the album so that any request the dialogs send has a server to reach.
		Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.about).performClick();
	}

	@After
	public void tearDown() {
		// Stops the server after each test, including the second test, which has already stopped
		// it itself.
		Host.stop();
	}

	@Test
	public void aboutShowsVersionSiteAndFreeTextAndOkOpensActivation() {
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		// The info text must open with the version line and the site line, and name the free
		// edition.
		assertTrue(info, info.startsWith("版本：1.0\n官网：http://www.paintingapp.example\n"));
		assertTrue(info, info.contains("本软件为免费版"));
		about.findViewById(R.id.btn_ok).performClick();
		assertFalse(about.isShowing());
		// The about dialog's OK leads to the activation dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BuyDialog);
	}

	@Test
	public void activationKeyIsRefusedAndAppStaysUnpaid() throws Exception {
		// The OK of the about dialog opened in setUp brings up the buy dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		// Pressed with no key typed, so the empty-key toast is expected first.
		buy.findViewById(R.id.btn_ok).performClick();
		Host.pollToast(main.getString(R.string.buy_dialog_toast_null));
		// the device's id, sent beside the key
		shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		((EditText) buy.findViewById(R.id.input_key_edittext)).setText("ABCD-1234");
		buy.findViewById(R.id.btn_ok).performClick();
		// The server refuses this key and device id, so the payment flag stays unset.
		Host.pollToast(main.getString(R.string.buy_dialog_toast_wrong));
		assertFalse(PreferenceUtil.hasPay(main));
		Host.server.stop();
		// The same key now cannot reach the server, which gives the network-error toast and still
		// no payment.
		buy.findViewById(R.id.btn_ok).performClick();
		Host.pollToast(main.getString(R.string.buy_dialog_toast_networkerror));
		assertFalse(PreferenceUtil.hasPay(main));
	}
}
