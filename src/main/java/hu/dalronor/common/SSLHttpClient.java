/*
 * An Apache DefaultHttpClient whose connection manager is replaced, so that http on port 80 and
 * https on port 443 are both registered. The https scheme uses the library's default SSL socket
 * factory.
 */
package hu.dalronor.common;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * HttpClient for the app's HTTPS calls (plain HTTP also works). Certificates are checked against
 * the platform trust store, host names with the browser-compatible rules. One client serves one
 * request at a time.
 */
public class SSLHttpClient extends DefaultHttpClient {

	/**
	 * The context is not needed: no key store of its own is loaded.
	 */
	public SSLHttpClient(Context context) {
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		// DefaultHttpClient calls this when it first needs a connection manager, so the registry
		// is built once per client.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A manager with one connection, so requests on the same client run one after another;
		// Downloader reads each reply body to its end before the next fetch.
		return new SingleClientConnManager(getParams(), registry);
	}
}
