package pt.solnonix.android.visitportugal.utilities.http;

import android.util.Base64;

/**
 * Basic Class for HTTP Authentication
 */
public class BasicAuthentication implements Authentication {

	/**
	 * Username Credential
	 */
	private String mUsername = null;
	/**
	 * Password Credential
	 */
	private String mPassword = null;

	/**
	 * The values are kept as given; null becomes the text "null" in the header.
	 */
	public BasicAuthentication(String username, String password) {
		this.mUsername = username;
		this.mPassword = password;
	}

	@Override
    public void authenticate(HttpRequest request) {
        // Base64.NO_WRAP keeps the encoding on one line, with no newline, as a header value must.
        // getBytes() uses the platform charset.
        String authorization = "Basic " + Base64.encodeToString((this.mUsername + ":" + this.mPassword).getBytes(), Base64.NO_WRAP);
		request.setHeader("Authorization",authorization);
	}
}
