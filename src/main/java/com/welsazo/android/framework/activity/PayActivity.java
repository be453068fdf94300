/*
 * Opens a payment page in a WebView and, after each page finishes loading, passes its HTML back
 * into the app through a JavaScript bridge named welsazo. getHTML keeps the amount found in the
 * first page through PayWrapper and hands every page to PayWrapper.checkPayingResult. Link
 * navigation stays in the WebView only for the pay site's host and its subdomains.
 */
package com.welsazo.android.framework.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.pay.PayWrapper;

public class PayActivity extends BaseActivity {
	private WebView mWebView;
	/**
	 * -1 means no amount read yet.
	 */
	private int payAmount = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_pay);
		
		mWebView = (WebView)findViewById(R.id.webview);
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		webSetting.setJavaScriptEnabled(true);
		
		// Page script reaches this activity's @JavascriptInterface methods, here getHTML, as
		// window.welsazo.
		mWebView.addJavascriptInterface(this, "welsazo");
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);

		mWebView.loadUrl("https://me.alipay.com/examplestore");
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
	}
	
	@JavascriptInterface
	public void getHTML(String html) {
		Log.d("html==", html);
		// Read only while the amount is negative, so once a non-negative amount is found later
		// pages leave it alone.
		if (payAmount<0) {
			payAmount = PayWrapper.getPayingMoneyAmount(html);
		}
		PayWrapper.checkPayingResult(html);
	}

	private class MyWebChromeClient extends WebChromeClient {
		
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the pay site's pages load here, since every page reaches the bridge.
			String host = Uri.parse(url).getHost();
			// Returning true cancels the load in this WebView; a URL with no host is cancelled
			// too.
			return host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished load, so getHTML sees each page of the flow, including the
			// result page.
			mWebView.loadUrl("javascript:window.welsazo.getHTML('" + "<html>"
					+ "'+document.getElementsByTagName('html')[0].innerHTML+'"
					+ "</html>" + "');");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

	}
}
