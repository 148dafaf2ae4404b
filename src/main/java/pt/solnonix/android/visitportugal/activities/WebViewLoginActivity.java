/*
 * Signs the user in on the content server's login page, the intent's data URL, shown in a
 * WebView. When the page sends the WebView on to .../mobile_login/success?token=...&user=..., the
 * token and the user name are stored in the "preffs" preferences under "token" and "user", and
 * the activity finishes, back to the user-account screen that rebuilds itself on resume.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pt.solnonix.android.visitportugal.R;

public class WebViewLoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_login);

		WebView webView = (WebView) findViewById(R.id.login_webview);
		// The success address may arrive as a link or form target (shouldOverrideUrlLoading) or
		// as the target of a server redirect (onPageStarted); both are watched.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return loginSucceeded(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loginSucceeded(url);
			}
		});
		webView.loadUrl(getIntent().getDataString());
	}

	/**
	 * Stores the session and finishes when url is the login's success address; any other address
	 * is left for the WebView to load, and false is returned.
	 */
	private boolean loginSucceeded(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getPath() == null || !uri.getPath().endsWith("/mobile_login/success"))
			return false;

		SharedPreferences.Editor editor = getSharedPreferences("preffs", 0).edit();
		editor.putString("token", uri.getQueryParameter("token"));
		editor.putString("user", uri.getQueryParameter("user"));
		editor.commit();
		finish();
		return true;
	}
}
