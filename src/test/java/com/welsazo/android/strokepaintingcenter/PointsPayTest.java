/*
 * Checks the points dialog and the online pay route under Robolectric, each on a newly built
 * MainActivity. showPoints opens the about-points dialog and checks that it prints the current
 * points; one test then presses the dialog's buttons. The other follows PayWrapper into
 * PayActivity and checks its WebView: JavaScript, the bridge object, which urls its client lets
 * load, and the script sent after a page finishes. It then checks the paid flag and the shop
 * intent.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.welsazo.android.framework.activity.PayActivity;
import com.welsazo.android.framework.pay.PayWrapper;
import com.welsazo.android.strokepaintingcenter.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PointsPayTest {

	private final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Dialog showPoints() {
		// Points are read at run time rather than fixed, because OffersManager keeps them in a
		// static field that outlives a single test.
		AboutPointDialog.onShow(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String info = ((TextView) dialog.findViewById(R.id.about_info)).getText().toString();
		assertTrue(info, info.contains("剩余积分为：" + OffersManager.getPoints(main) + "分"));
		return dialog;
	}

	@Test
	public void pointsDialogGetsPointsOrCloses() {
		int points = OffersManager.getPoints(main);
		Dialog dialog = showPoints();
		// OK adds three points, closes the dialog and shows the offer wall's toast; cancel only
		// closes it.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(points + 3, OffersManager.getPoints(main));
		assertEquals("offer wall (stand-in)", ShadowToast.getTextOfLatestToast());
		dialog = showPoints();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(points + 3, OffersManager.getPoints(main));
	}

	@Test
	public void payPageBridgeShopAndPaidFlag() throws Exception {
		PayWrapper.gotoPayOnline(main);
		Intent next = shadowOf(main).getNextStartedActivity();
		// resolveActivityInfo matches the intent against the manifest, so this also checks that
		// PayActivity is declared there.
		assertEquals(PayActivity.class.getName(), next.resolveActivityInfo(main.getPackageManager(), 0).name);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
		WebView web = (WebView) pay.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The page reaches the activity under the JavaScript name welsazo, and getHTML must carry
		// the annotation to be callable from it.
		assertSame(pay, shadow.getJavascriptInterface("welsazo"));
		assertTrue(PayActivity.class.getMethod("getHTML", String.class).isAnnotationPresent(JavascriptInterface.class));
		String url = "https://me.alipay.com/examplestore";
		assertEquals(url, shadow.getLastLoadedUrl());
		// Returning false lets the WebView load the payment site's pages; returning true for any
		// other host stops the load.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.alipay.com/pay"));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
		// Once a page finishes, the client loads a javascript: url that passes the page's HTML to
		// getHTML.
		shadow.getWebViewClient().onPageFinished(web, url);
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.welsazo.getHTML('<html>'+"));
		// A success page passed to getHTML leaves the paid flag unset here; only markPay sets it,
		// and then both PreferenceUtil and PayWrapper report it.
		pay.getHTML("<html><body>交易成功</body></html>");
		assertFalse(PreferenceUtil.hasPay(main));
		PayWrapper.markPay(main);
		assertTrue(PreferenceUtil.hasPay(main) && PayWrapper.hasPay(main));
		// The shop route opens a VIEW intent on the shop's home page.
		PayWrapper.gotoPayInTaobao(main);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(Uri.parse("http://www.taobao.com"), next.getData());
	}
}
