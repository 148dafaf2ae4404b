package pt.solnonix.android.visitportugal.utilities.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to an HttpRequest: its status code and body. disconnect() releases the connection.
 */
public class HttpResponse {

	private HttpURLConnection mConnection;
	private int mStatusCode;

	HttpResponse(HttpURLConnection connection, int statusCode) {
		this.mConnection = connection;
		this.mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Reads the whole body as UTF-8 text; for a status of 400 or more it throws IOException.
	 */
	public String getResponseString() throws IOException {
		InputStream in = mConnection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void disconnect() {
		mConnection.disconnect();
	}
}
