/*
 * Sends a GET with basic authentication applied and expects status 200. The test needs a server
 * listening on the local port in the URL, or the request will not succeed.
 */
package pt.solnonix.android.visitportugal.utilities.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicAuthenticationTest {

    @Test
    public void authenticatedRequestIsSent() throws Exception {
        HttpRequest request = HttpRequest.get("http://localhost:8089/en/devolver_categorias");
        new BasicAuthentication("ana", "secret").authenticate(request);
        HttpResponse response = request.execute();
        assertEquals(200, response.getStatusCode());
        // Releases the connection opened by execute().
        response.disconnect();
    }
}
