/*
 * Runs one HTTP or HTTPS request on an AsyncTask background thread and hands the collected status,
 * headers and body to a callback on the UI thread. doInBackground passes the requests to
 * doRequest, which uses only the first one, picks sendHttp or sendHttps by URL prefix, and reads
 * the returned stream fully into the response body. Both send methods share configure for
 * timeouts, redirects, authentication, method and headers, and writeBody for the payload.
 * sendHttps also builds an SSLContext from an optional PKCS#12 client certificate and an optional
 * CA certificate. Exceptions are caught inside, so the callback always gets a response holding
 * whatever was filled before a failure, which is status 0 and a null body if nothing was.
 */
package jp.co.mellenex.example_browser;

import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class HttpRequester {

	public interface TaskListener {
	}

	public interface CancelListener {
	}

	public interface ProgressListener {
	}

	public interface ResultCallback {
		public void onResult(HttpResponse response);
	}

	/**
	 * Plain request data. writeBody sends bodyLength as Content-Length but writes the whole body
	 * array, and a bodyLength of 0 means no body is sent at all.
	 */
	public final class HttpRequest {
		String method;
		String url;
		byte[] body;
		int bodyLength;
		int id;

		HttpRequest() {
			method = "GET";
			bodyLength = 0;
			id = 0;
		}

	}

	/**
	 * receivedSize counts the body bytes actually read, and headers holds one joined string per
	 * header name.
	 */
	public final class HttpResponse {
		int statusCode;
		int receivedSize;
		Map<String, String> headers;
		byte[] body;
		int requestId; /* copied from the request id */

		HttpResponse() {
		}
	}

	/**
	 * Fields are set by the caller before execute and read on the background thread. Because
	 * doInBackground casts the params array, execute must be given an actual HttpRequest[] array,
	 * since the cast checks the array's runtime type.
	 */
	public final class RequestTask extends AsyncTask {
		String userAgent;
		boolean trustAllHosts;

		boolean followRedirects;

		private InputStream caStream;
		private InputStream clientCertStream;
		private String clientCertPassword;

		String username;
		String password;

		/**
		 * Applied by configure after User-Agent, so an entry named User-Agent replaces that value.
		 */
		Map<String, String> headers;

		/**
		 * Used only on API 21 and later to open the connection on this network instead of the
		 * default route.
		 */
		Network network;
		private TaskListener listener;
		/**
		 * Called on the UI thread from onPostExecute.
		 */
		ResultCallback callback;
		private ProgressListener progressListener;

		private CancelListener cancelListener;

		RequestTask() {
			userAgent = null;
			trustAllHosts = false;
			followRedirects = true;

			caStream = null;
			clientCertStream = null;
			clientCertPassword = null;

			username = null;
			password = null;

			headers = new HashMap<String, String>();

			network = null;

			listener = null;
			callback = null;
			progressListener = null;
			cancelListener = null;
		}

		@Override
		protected final Object doInBackground(Object[] requests) {
			return doRequest((HttpRequest[]) requests);
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected final void onPostExecute(Object httpResponse) {
			// Never null, because doRequest always returns a response object even when every step
			// fails.
			HttpResponse response = (HttpResponse) httpResponse;
			super.onPostExecute(response);
			if (callback != null) {
				callback.onResult(response);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected final void onProgressUpdate(Object[] progress) {
			Integer[] values = (Integer[]) progress;
			super.onProgressUpdate(values);
			if (progressListener != null) {
				values[0].intValue();
			}
		}

		/**
		 * Only requests[0] is used. An empty array returns a response with status 0, size 0, a
		 * null body and requestId 0.
		 */
		private HttpResponse doRequest(HttpRequest... requests) {
			int len = requests.length;
			InputStream inputs = null;
			String method = "GET";
			String stringUrl = "";
			HttpRequest req = null;
			HttpResponse res = new HttpResponse();
			res.statusCode = 0;
			res.receivedSize = 0;
			res.body = null;
			try {
				if (len != 0) {
					method = requests[0].method;
					stringUrl = requests[0].url;
					req = requests[0];
					res.requestId = req.id;

					// This changes the default locale for the whole process, not just this
					// request.
					Locale.setDefault(Locale.US);
					URL url = new URL(stringUrl);

					try {

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
							System.setProperty("http.keepAlive", "false");
						}
						// The prefix match is case-sensitive, so "HTTP:" or any other scheme
						// reaches neither send method and the response stays at status 0 with a
						// null body.
						if (stringUrl.startsWith("http:")) {

							inputs = sendHttp(method, url, req, res);

						} else if (stringUrl.startsWith("https:")) {
							inputs = sendHttps(method, url, req, res);
						}

						if (inputs != null) {
							// Reads in 1 KB chunks until read returns -1, so receivedSize ends
							// equal to body.length. For example, a 2500-byte body arrives as reads
							// of 1024, 1024 and 452 bytes.
							ByteArrayOutputStream bufs = new ByteArrayOutputStream();
							byte[] buf = new byte[1024];
							int bytesRead;
							while ((bytesRead = inputs.read(buf)) >= 0) {
								bufs.write(buf, 0, bytesRead);
								res.receivedSize += bytesRead;
							}
							res.body = bufs.toByteArray();
							inputs.close();
						}
					} catch (IOException e) {
					}
				}
			} catch (MalformedURLException e) {
			}

			return res;
		}

		/**
		 * Returns the response body stream after filling status and headers in res, or null on any
		 * I/O failure.
		 */
		private InputStream sendHttp(String method, URL url,
				HttpRequest httprequest, HttpResponse res) {
			InputStream inputs = null;
			HttpURLConnection connection = null;
			try {
				// Network.openConnection exists only from API 21, so older devices always use
				// URL.openConnection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (network != null) {
						connection = (HttpURLConnection) network
								.openConnection(url);
					} else {
						connection = (HttpURLConnection) url.openConnection();
					}
				} else {
					connection = (HttpURLConnection) url.openConnection();

				}
				// Must come before writeBody and getResponseCode, because method and request
				// properties cannot change once the connection is made.
				configure(connection, method);

				writeBody(connection, httprequest);

				res.statusCode = connection.getResponseCode();
				Map header = connection.getHeaderFields();

				Iterator it = header.keySet().iterator();

				res.headers = new HashMap<String, String>();

				String key;
				String value;
				StringBuilder sb;

				while (it.hasNext()) {
					key = (String) it.next();
					// The value is the List's toString, such as "[text/html]". Cutting the first
					// and last characters gives "text/html", and several values become "a, b".
					value = header.get(key).toString();
					sb = new StringBuilder(value);
					value = sb.substring(1, sb.length() - 1);

					// The status line is reported under a null key, so it is left out of the map.
					if (key != null) {

						res.headers.put(key, value);
					}
				}
				try {
					inputs = connection.getInputStream();
					return inputs;
				} catch (FileNotFoundException e) {
					inputs = connection.getErrorStream();
					return inputs;
				}
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			}
			return null;
		}

		private InputStream sendHttps(String method, URL url,
				HttpRequest httprequest, HttpResponse res) {
			InputStream inputs = null;
			HttpsURLConnection connection = null;
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (network != null) {
						connection = (HttpsURLConnection) network
								.openConnection(url);
					} else {
						connection = (HttpsURLConnection) url
								.openConnection();
					}
				} else {
					connection = (HttpsURLConnection) url.openConnection();
				}
				configure(connection, method);

				// Each helper returns null when its stream is absent or unreadable, and
				// SSLContext.init then uses the default key or trust managers for that part.
				KeyManager[] keyManagers = createKeyManagers(clientCertStream,
						clientCertPassword);
				TrustManager[] trustManagers = createTrustManagers(caStream);

				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(keyManagers, trustManagers, null);
				SSLSocketFactory factory = sslContext.getSocketFactory();

				// Set before writeBody, because writing the body or asking for the status opens
				// the connection.
				if (factory != null) {
					connection.setSSLSocketFactory(factory);
				}

				writeBody(connection, httprequest);
				res.statusCode = connection.getResponseCode();
				Map header = connection.getHeaderFields();

				Iterator it = header.keySet().iterator();

				res.headers = new HashMap<String, String>();

				String key;
				String value;
				StringBuilder sb;

				while (it.hasNext()) {
					key = (String) it.next();
					value = header.get(key).toString();
					sb = new StringBuilder(value);
					value = sb.substring(1, sb.length() - 1);

					if (key != null) {

						res.headers.put(key, value);
					}
				}
				try {
					inputs = connection.getInputStream();
					return inputs;
				} catch (FileNotFoundException e) {
					inputs = connection.getErrorStream();
					return inputs;
				}

			} catch (NoSuchAlgorithmException e) {
			} catch (KeyManagementException e) {
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			}

			return null;
		}

		/**
		 * Sets a 60 s connect timeout and a 20 s read timeout. When a username is set, it installs
		 * a process-wide Authenticator and, on API 16 and later, also sends a preemptive Basic
		 * header with Base64 of "username:password" without line wraps.
		 */
		private void configure(HttpURLConnection connection, String method) {
			int connectionTimeout = 1000 * 60;
			int readTimeout = 1000 * 20;
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);

			connection.setInstanceFollowRedirects(followRedirects);

			if (username != null && username.length() > 0) {
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username,
								password.toCharArray());
					}
				});

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					connection
							.setRequestProperty(
									"Authorization",
									"Basic "
											+ Base64.encodeToString(
													(username + ":" + password)
															.getBytes(),
													Base64.NO_WRAP));
				}
			}
			try {

				// A method name the connection rejects throws ProtocolException, and the
				// connection keeps its previous method.
				connection.setRequestMethod(method);
			} catch (ProtocolException e) {

			}
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}

			Iterator iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String name = (String) iterator.next();
				String value = headers.get(name);
				connection.setRequestProperty(name, value);
			}
		}

		/**
		 * Skipped when bodyLength is 0 or body is null or empty. Otherwise it enables output and
		 * writes and closes the stream before the status is read.
		 */
		private static void writeBody(HttpURLConnection connection,
				HttpRequest request) {
			boolean noBody = request.bodyLength == 0 || request.body == null
					|| request.body.length == 0;
			if (!noBody) {
				try {
					connection.setDoOutput(true);

					connection.setRequestProperty("Content-Length",
							Integer.toString(request.bodyLength));

					OutputStream out = connection.getOutputStream();
					out.write(request.body);
					out.flush();
					out.close();
				} catch (IOException e) {
				}

			}
		}

		/**
		 * Returns null when no stream is given. A null password becomes an empty one, used both to
		 * open the PKCS#12 store and to recover its key.
		 */
		private static KeyManager[] createKeyManagers(InputStream keyStoreStream,
				String keyStorePassword) {
			try {
				if (keyStoreStream != null) {
					char[] password;
					if (keyStorePassword != null) {
						password = keyStorePassword.toCharArray();
					} else {
						password = "".toCharArray();
					}

					// key store is PKCS#12
					KeyStore keyStore = KeyStore.getInstance("PKCS12");
					keyStore.load(keyStoreStream, password);

					KeyManagerFactory keyManagerFactory = KeyManagerFactory
							.getInstance("X509");
					keyManagerFactory.init(keyStore, password);
					KeyManager[] keyManagers = keyManagerFactory
							.getKeyManagers();
					return keyManagers;
				}
			} catch (KeyStoreException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (CertificateException e) {
			} catch (UnrecoverableKeyException e) {
			} catch (IOException e) {
			}
			return null;
		}

		/**
		 * Loads one X.509 certificate into an empty in-memory key store under alias "ca", so the
		 * returned trust managers check the server chain against that store alone. Returns null if
		 * there is no stream or loading fails.
		 */
		private static TrustManager[] createTrustManagers(InputStream caStream) {
			if (caStream != null) {
				try {
					BufferedInputStream bis = new BufferedInputStream(caStream);
					CertificateFactory cFactory = CertificateFactory
							.getInstance("X.509");
					Certificate cert = cFactory.generateCertificate(bis);
					KeyStore caKeyStore = KeyStore.getInstance(KeyStore
							.getDefaultType());
					caKeyStore.load(null, null);
					caKeyStore.setCertificateEntry("ca", cert);

					TrustManagerFactory trustManagerFactory = TrustManagerFactory
							.getInstance(TrustManagerFactory
									.getDefaultAlgorithm());
					trustManagerFactory.init(caKeyStore);
					TrustManager[] trustManagers = trustManagerFactory
							.getTrustManagers();
					return trustManagers;
				} catch (CertificateException e) {
				} catch (KeyStoreException e) {
				} catch (NoSuchAlgorithmException e) {
				} catch (IOException e) {
				}
			}
			return null;
		}
	}

}
