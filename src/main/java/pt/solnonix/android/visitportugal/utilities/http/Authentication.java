package pt.solnonix.android.visitportugal.utilities.http;

/**
 * Basic Interface for HTTP Authentication
 */
public interface Authentication {
	/**
	 * Called with a request so the implementation can add its credential headers.
	 */
	public void authenticate(HttpRequest request);
}
