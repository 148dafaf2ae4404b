/*
 * Logs the user out: empties the "token" and "user" preferences, as the screens do when a session
 * has expired, and finishes at once, back to the user-account screen that rebuilds itself on
 * resume. It shows nothing.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class LogoutActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences.Editor editor = getSharedPreferences("preffs", 0).edit();
		editor.putString("token", "");
		editor.putString("user", "");
		editor.commit();
		finish();
	}
}
