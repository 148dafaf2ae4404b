package pt.solnonix.android.visitportugal.utilities.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET request: built with get(url), given headers with setHeader, then sent with
 * execute().
 */
public class HttpRequest {

	private HttpURLConnection mConnection;

	private HttpRequest(HttpURLConnection connection) {
		this.mConnection = connection;
	}

	/**
	 * Opens, but does not yet send, a GET request to the given URL.
	 */
	public static HttpRequest get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return new HttpRequest(connection);
	}

	public void setHeader(String name, String value) {
		mConnection.setRequestProperty(name, value);
	}

	/**
	 * Sends the request and waits for the status line; the body is read later, by the response.
	 */
	public HttpResponse execute() throws IOException {
		return new HttpResponse(mConnection, mConnection.getResponseCode());
	}
}
