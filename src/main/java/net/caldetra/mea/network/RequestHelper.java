/*
 * Sends HTTP and HTTPS GET, PUT and POST requests to a conference API and returns either the HTTP
 * status or a negative local code, appending the response body to a StringBuilder supplied by the
 * caller. Each public entry point delegates to a private worker with isRetryRequest false. That
 * worker opens the connection, optionally with a pinned TLS context, adds language and version
 * headers, writes any body and reads either the input stream or the error stream. On a first 401
 * the worker hands off to sessionRecovery, which logs in again with stored credentials, swaps the
 * old session id for the new one and reruns the same worker once with isRetryRequest true. Non-200
 * results normally pass through parseError, and the shared mUserChanged flag is read and cleared
 * by both recovery and interruption handling.
 */
package net.caldetra.mea.network;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UserListener so the constructor can register each instance with MeaUserManager as a
 * user listener.
 */
public class RequestHelper implements UserListener {

	/**
	 * Header names set on every request: the version value comes from Controller's major app
	 * version and the language value from GlobalPreferences.
	 */
	private static final String verKey = "X-VERSION";
	private static final String lanKey = "X-LANGUAGE";
	private static final String TAG = RequestHelper.class.getSimpleName();
	/**
	 * Both callbacks are volatile and written through synchronized setters, so a request running
	 * on another thread reads the most recently set instance. Either may be null, and
	 * handleInterruption and parseError check for that before calling.
	 */
	private volatile iInterruptionCb sInterruptionCb;
	private volatile Network.RequestError networkErrorCb;

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds: 60 * 1000 = 60 000
	 * ms, or 60 s each.
	 */
	public static final int TIMEOUT = 60*1000;

	/**
	 * One ObjectMapper shared by all instances, used only to parse the login response in
	 * profileRequest.
	 */
	private static ObjectMapper mMapper = new ObjectMapper();
	private SessionController mSessionController;
	/**
	 * When true, session recovery returns -666 instead of retrying and the interruption callbacks
	 * are suppressed; both paths reset the flag to false after reading it.
	 */
	private boolean mUserChanged;

	/**
	 * Caches the SessionController singleton for login and session-loss calls during recovery, and
	 * registers this helper as a user listener.
	 */
	public RequestHelper() {
		mSessionController = SessionController.getInstance();
		MeaUserManager.getInstance().addUserListener(this);
		mUserChanged = false;
	}

	public synchronized void setInterruptionCb(iInterruptionCb cb) {
		sInterruptionCb = cb;
	}

	public synchronized void setNetworkErrorCb(Network.RequestError cb) {
		networkErrorCb = cb;
	}

	public interface iInterruptionCb {
		void interrupted();
	}

	public int sendRequest(String temp, StringBuilder response,String sessionId) {

		String request = "https://conference-cms.example/conference/api" + temp;
		return makeGetRequest(request, response, sessionId);
	}
	/**
	 * Same URL building as sendRequest, but posts the raw content string as the body.
	 */
	public int sendPostRequest(String temp, StringBuilder response, String content, String sessionId) {
		String request = "https://conference-cms.example/conference/api" + temp;
		return makePostRequest(request, response, content, sessionId);
	}

	/**
	 * Public entry points pass isRetryRequest false, so a 401 may trigger one session recovery;
	 * only sessionRecovery calls the private overloads with true.
	 */
	public int makeGetRequest(String request, StringBuilder response, String sessionId) {
		return makeGetRequest(request, response, sessionId, false);
	}

	public int makePostRequest(String request, StringBuilder response, String content, String sessionId) {

		return makePostRequest(request, response, content, sessionId, false);
	}

	public int makePostRequestWithParams(String request, StringBuilder response, ArrayList<NameValuePair> postParameters, String sessionId) {
		return makePostRequestWithParams(request, response, postParameters, sessionId, false);
	}

	public int makePostRequestWithJsonObj(String request, StringBuilder response, JSONObject postParameters, String sessionId) {
		return makePostRequestWithJsonObj(request, response, postParameters, sessionId, false);
	}

	public int makePostRequestWithJsonAry(String request, StringBuilder response, JSONArray postParameters, String sessionId) {
		return makePostRequestWithJsonAry(request, response, postParameters, sessionId, false);
	}


	/**
	 * Sends the parameters form-encoded as a PUT. Unlike the GET and POST workers, the session id
	 * is never appended to the URL.
	 */
	public int makePutRequest(String request, StringBuilder response, ArrayList<NameValuePair> postParameters, String sessionId) {

		return makePutRequest(request, response, postParameters, sessionId, false);
	}


	private int makePutRequest(String request, StringBuilder response, ArrayList<NameValuePair> postParameters, String sessionId, boolean isRetryRequest) {

		// The start time is used only for the elapsed-time figure in the debug log line.
		long start = System.currentTimeMillis();

		// requestCode tells sessionRecovery which worker to rerun after a successful re-login.
		int requestCode = Const.MAKE_PUT_REQUEST;
		boolean sessionRecoveryDone = false;

		int statusCode;

		try {
			InputStream inputStream = null;

			HttpURLConnection conn;
			// With pinning on, a fresh TLS context backed by PubKeyManager is built for each
			// request. Its socket factory is set only on HTTPS connections, so plain http URLs get
			// no pinning.
			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning

				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				// Null key managers and a null SecureRandom select the defaults, so only the trust
				// decisions come from the pinned manager.
				context.init(null, tm, null);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				// Without pinning, the platform's default HTTPS socket factory and trust checks
				// apply.
				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}
			// Headers must be set before getOutputStream or connect opens the connection; setting
			// them afterwards throws IllegalStateException, which would end up as -9999.
			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Output has to be enabled before getOutputStream is called, otherwise no body can be
			// written.
			conn.setDoOutput(true);

			conn.setDoInput(true);
			conn.setRequestMethod("PUT");

			// The body is written before connect(). Because getOutputStream has already opened the
			// connection, the later connect() call adds nothing.
			OutputStream os = conn.getOutputStream();

			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			// getQuery form-encodes the parameters. A session id can travel here as a session_id
			// pair, which updatePostParams rewrites before a retry.
			writer.write(getQuery(postParameters));
			writer.flush();
			writer.close();
			os.close();

			conn.connect();

			// Exceptions while reading the status are turned into codes (-89, -69 or -1) rather
			// than thrown, so a failed read still reaches the error-stream branch below.
			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				// A 401 on a /password URL is returned as it is, skipping recovery, the log line
				// and parseError.
				if(request.contains("/password")){
					return statusCode;
				}
				Log.d(TAG, "*** Session recovery | 401 detected | Invalid session id ***");
				// After recovery, statusCode is the retried request's result and its body has
				// already been appended to response. inputStream stays null, so nothing more is
				// read here.
				statusCode = sessionRecovery(requestCode, request, response, sessionId, postParameters);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				// Non-200 bodies come from the error stream, which can be null, for example when
				// the server sent no body; the null check below then skips reading.
				inputStream = conn.getErrorStream();
			}

			// Lines are appended without separators, so a body spread over several lines arrives
			// joined into one.
			if (inputStream != null) {

				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}


		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			// SocketTimeoutException is a subclass of InterruptedIOException, so it must be caught
			// first to get its own code, -89.
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			// Other interrupted I/O gives -69 and fires the interruption callbacks through
			// handleInterruption.
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			// Any other failure, such as a malformed URL, a TLS setup error or a null body, gives
			// -9999 in this worker.
			statusCode = -9999;
		}

		// Skipped after recovery because the retried call logs its own line; requestForLog masks
		// the session id in the URL.
		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakePutRequest - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		// parseError returns the code unchanged and only looks inside 423 bodies.
		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}
		return statusCode;
	}


	/*
	 *   HTTP / HTTPS GET Request Method
	 */
	private int makeGetRequest(String request, StringBuilder response, String sessionId, boolean isRetryRequest) {

		// GET worker: appends the session id to the URL, sends no body and otherwise follows the
		// same status, recovery and logging flow as the PUT worker.
		long start = System.currentTimeMillis();

		int requestCode = Const.MAKE_GET_REQUEST;
		boolean sessionRecoveryDone = false;

		int statusCode;

		try {
			InputStream inputStream = null;

			HttpURLConnection conn;
			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning


				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				context.init(null, tm, null);

				// The session id becomes the last path segment before the URL is built. On a retry
				// the request already holds the new id, so appendSessionId leaves it alone.
				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}
			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");

			conn.connect();

			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				Log.d(TAG, "*** Session recovery | 401 detected | Invalid session id: \" + sessionID + \"***\"");
				// The four-argument form of sessionRecovery forwards neither content nor
				// parameters, so only the URL is rewritten for the retry.
				statusCode = sessionRecovery(requestCode, request, response, sessionId);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				inputStream = conn.getErrorStream();
			}

			if (inputStream != null) {

				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}

		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			// GET maps unexpected exceptions to -1, the same value getStatusCodeWithoutException
			// returns when reading the status fails.
			statusCode = -1;
		}

		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakeGetRequest - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}

		return statusCode;
	}


	/**
	 * Posts a JSONObject, serialised with toString(), as application/json. The session id is
	 * appended to the URL only when it is non-null.
	 */
	private int makePostRequestWithJsonObj(String request, StringBuilder response, JSONObject postParameters, String sessionId, boolean isRetryRequest) {

		long start = System.currentTimeMillis();

		int requestCode = Const.MAKE_POST_REQUEST_WITH_JSONOBJ;
		boolean sessionRecoveryDone = false;

		int statusCode;

		try {
			InputStream inputStream = null;

			HttpURLConnection conn;
			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning

				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				context.init(null, tm, null);

				if (sessionId != null) {
					request = appendSessionId(request, sessionId);
				}

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				if (sessionId != null) {
					request = appendSessionId(request, sessionId);
				}
				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}

			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(postParameters.toString());
			writer.flush();
			writer.close();
			os.close();

			conn.connect();

			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				Log.d(TAG, "*** Session recovery | 401 detected | Invalid session id ***");
				// Selects the overload that takes a JSONObject, so the retry resends the same
				// object body.
				statusCode = sessionRecovery(requestCode, request, response, sessionId, postParameters);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				inputStream = conn.getErrorStream();
			}

			if (inputStream != null) {

				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}


		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			statusCode = -9999;
		}

		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakePostRequestWithJsonObj - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}

		return statusCode;
	}

	/**
	 * Same flow as the JSONObject worker but with a JSONArray body. It uses the literal request
	 * code 5, which sessionRecovery matches with a literal case 5.
	 */
	private int makePostRequestWithJsonAry(String request, StringBuilder response, JSONArray postParameters, String sessionId, boolean isRetryRequest) {

		long start = System.currentTimeMillis();

		int requestCode = 5;
		boolean sessionRecoveryDone = false;

		int statusCode;

		try {
			InputStream inputStream = null;

			HttpURLConnection conn;
			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning

				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				context.init(null, tm, null);

				if (sessionId != null) {
					request = appendSessionId(request, sessionId);
				}

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				if (sessionId != null) {
					request = appendSessionId(request, sessionId);
				}
				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}

			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoInput(true);
			conn.setRequestMethod("POST");


			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(postParameters.toString());
			writer.flush();
			writer.close();
			os.close();

			conn.connect();

			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				Log.w(TAG, "*** Session recovery | 401 detected | Invalid session id ***");
				// Selects the overload that takes a JSONArray, so the retry resends the same
				// array.
				statusCode = sessionRecovery(requestCode, request, response, sessionId, postParameters);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				inputStream = conn.getErrorStream();
			}

			if (inputStream != null) {

				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}


		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			statusCode = -9999;
		}

		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakePostRequestWithJsonObj - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}

		return statusCode;
	}


	/**
	 * Posts a raw string body with a JSON content type. If content is null, writer.write throws
	 * NullPointerException, which ends as -9999.
	 */
	private int makePostRequest(String request, StringBuilder response, String content, String sessionId, boolean isRetryRequest) {

		long start = System.currentTimeMillis();

		int requestCode = Const.MAKE_POST_REQUEST;
		boolean sessionRecoveryDone = false;

		int statusCode;
		try {
			InputStream inputStream = null;

			HttpURLConnection conn;
			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning

				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				context.init(null, tm, null);

				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}

			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);

			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.addRequestProperty("Content-type", "application/json");

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(content);
			writer.flush();
			writer.close();
			os.close();

			conn.connect();

			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				Log.d(TAG, "*** Session recovery | 401 detected | Invalid session id ***");
				// Content comes before sessionId here, which selects the String, String overload
				// so the retry resends the same body.
				statusCode = sessionRecovery(requestCode, request, response, content, sessionId);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				inputStream = conn.getErrorStream();
			}

			if (inputStream != null) {

				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}


		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			statusCode = -9999;
		}

		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakePostRequest - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}
		return statusCode;
	}

	/*
	 *   HTTP / HTTPS POST Request Method with Parameters
	 */
	private int makePostRequestWithParams(String request, StringBuilder response, ArrayList<NameValuePair> postParameters, String sessionId, boolean isRetryRequest) {

		// Posts form-encoded parameters. profileRequest also uses this worker for the login call
		// with a null session id, so appendSessionId leaves the login URL unchanged.
		long start = System.currentTimeMillis();

		int requestCode = Const.MAKE_POST_REQUEST_WITH_PARAMS;
		boolean sessionRecoveryDone = false;

		int statusCode;

		try {
			InputStream inputStream = null;

			HttpURLConnection conn;

			if (Const.enablePinning) {
				TrustManager[] tm = {new PubKeyManager()}; // Enable PubKeyPinning

				assert tm != null;
				SSLContext context = SSLContext.getInstance("TLS");
				assert context != null;

				context.init(null, tm, null);

				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setSSLSocketFactory(context.getSocketFactory());
					conn = httpsConn;
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				request = appendSessionId(request, sessionId);

				URL url = new URL(request);
				if (url.getProtocol().contains("https")) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			}

			conn.setRequestProperty(lanKey, GlobalPreferences.getInstance().getCurrentLanguage());
			conn.setRequestProperty(verKey, Controller.getInstance().getMajorAppVersion());

			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);

			conn.setDoInput(true);
			conn.setRequestMethod("POST");

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(postParameters));
			writer.flush();
			writer.close();
			os.close();

			conn.connect();

			statusCode = getStatusCodeWithoutException(conn);
			if (statusCode == 200) {
				inputStream = conn.getInputStream();
			} else if (statusCode == 401 && !isRetryRequest) {
				// A 401 from the login endpoint is returned at once. Otherwise a rejected re-login
				// inside profileRequest would start yet another recovery, which would call
				// profileRequest again.
				if(request.contains("/me/login")){
					return statusCode;
				}
				Log.d(TAG, "*** Session recovery | 401 detected | Invalid session id ***");
				statusCode = sessionRecovery(requestCode, request, response, sessionId, postParameters);
				sessionRecoveryDone = true;
			} else {
				if (statusCode == 401) {
					Log.e(TAG, "*** Session recovery | 404 in repeated request ***");
				}
				inputStream = conn.getErrorStream();
			}

			if (inputStream != null) {
				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				while ((line = br.readLine()) != null) {
					response.append(line);
				}
				inputStream.close();
			}

		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "interrupted io exception");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			statusCode = -9999;
			// ConnectException and TimeoutException only add a log line; the code stays -9999.
			if(e instanceof ConnectException){
				Log.e(TAG, "connectException");
			}

			if(e instanceof TimeoutException){
				Log.e(TAG, "TimeoutException");
			}
		}

		if (!sessionRecoveryDone) {
			Log.d(TAG, "*** MakePostRequestWithParams - Request: " + requestForLog(request, sessionId) + " | Status Code: " + statusCode + " | ElapsedTime: " + (System.currentTimeMillis() - start));
		}

		if (statusCode != 200) {
			statusCode = parseError(statusCode, response.toString());
		}
		return statusCode;
	}

	/*
	 *   Session recovery for all http requests. Handles http requests with content and parameters respectively.
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String content, String oldSessionID, ArrayList<NameValuePair> postParams, JSONObject object, JSONArray array) throws Exception {

		// Returns -666 when the user has changed. When re-login succeeds and the request code is
		// known, it returns the retried request's status. In every other case it returns 401.
		Log.e(TAG, "*** Session recovery attempt ***");

		int result;
		boolean recoveryPossible = false;

		if (mUserChanged) {
			result = -666;

			mUserChanged = false;
		} else {
			result = 401;

			MeaUserManager.UserPreferences preferences = MeaUserManager.getInstance().getCurrentUserPreferences();

			// Recovery requires the user to have chosen to stay logged in and the session
			// controller to report a logged-in state.
			recoveryPossible = preferences.getStayLogged() && SessionController.getInstance().isLoggedIn() && !mUserChanged;

			ProfileResponse profile;
			if (recoveryPossible) {
				// profileRequest performs the login POST itself, so one recovery costs one login
				// request plus at most one retried request.
				profile = profileRequest();

				if (profile != null) {
					boolean loginSuccess = mSessionController.login(profile);

					if (!loginSuccess) {
						Log.e(TAG, "*** Session recovery, re-login failed ***");
						// Both failure paths, a rejected login and a failed profile request, call
						// sessionLost and then fall through to return 401.
						mSessionController.sessionLost();
					} else {
						// The new id is read from the user preferences only after login(profile)
						// has reported success.
						String newSessionId = preferences.getSessionIdentifier();
						Log.d(TAG, "*** Session recovery | re-login success | New session id received ***");

						// Example: with old id abc and new id xyz, ".../events/abc" becomes
						// ".../events/xyz". If either id is null or empty, the URL is left as it
						// is.
						request = updateRequest(request, oldSessionID, newSessionId);
						ArrayList<NameValuePair> updatedPostParams = updatePostParams(postParams, newSessionId);

						// Each case reruns the matching worker with isRetryRequest true. An
						// unknown code breaks out and the method returns 401.
						switch (lastRequestCode) {
							case Const.MAKE_GET_REQUEST:
								return makeGetRequest(request, response, newSessionId, true);
							case Const.MAKE_POST_REQUEST:
								return makePostRequest(request, response, content, newSessionId, true);
							case Const.MAKE_PUT_REQUEST:
								return makePutRequest(request, response, updatedPostParams, newSessionId, true);
							case Const.MAKE_POST_REQUEST_WITH_PARAMS:
								return makePostRequestWithParams(request, response, updatedPostParams, newSessionId, true);
							case Const.MAKE_POST_REQUEST_WITH_JSONOBJ:
								return makePostRequestWithJsonObj(request, response, object, newSessionId, true);
							case 5:
								return makePostRequestWithJsonAry(request, response, array, newSessionId, true);
							default:
								break;
						}
					}
				} else {
					Log.e(TAG, "*** Session recovery, login request failed ***");
					mSessionController.sessionLost();
				}
			}

			// Checked again after the attempt, so a user change seen during a failed recovery
			// still yields -666.
			if (mUserChanged) {
				result = -666;

				mUserChanged = false;
			}
		}

		return result;
	}

	/*
	 *   Session recovery for http requests without content AND without parameters
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String sessionID) throws Exception {
		// The overloads differ only in which of content, parameters, JSON object or JSON array
		// they forward; the rest are passed as null.
		return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, null, null);
	}

	/*
	 *   Session recovery for http requests with content BUT without parameters
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String content, String sessionID) throws Exception {
		// In this overload content comes before sessionID, whereas the parameter and JSON
		// overloads take sessionID first.
		return sessionRecovery(lastRequestCode, request, response, content, sessionID, null, null, null);
	}

	/*
	 *   Session recovery for http requests with parameters BUT without content
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String sessionID, ArrayList<NameValuePair> postParams) throws Exception {
		return sessionRecovery(lastRequestCode, request, response, null, sessionID, postParams, null, null);
	}

	/*
	 *   Session recovery for http requests with a JSON object body
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String sessionID, JSONObject object) throws Exception {
		return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, object, null);
	}

	/*
	 *   Session recovery for http requests with a JSON array body
	 */
	private int sessionRecovery(int lastRequestCode, String request, StringBuilder response, String sessionID, JSONArray array) throws Exception {
		return sessionRecovery(lastRequestCode, request, response, null, sessionID, null, null, array);
	}

	/*
	 *   Logs in again with the stored credentials and returns the parsed profile, or null on failure
	 */
	private ProfileResponse profileRequest() {

		// Sends the current user's stored email and password as username and password form fields
		// to the login endpoint. Any non-200 status or parse failure leaves the result null.
		ProfileResponse response = null;
		StringBuilder responseLogin = new StringBuilder();
		MeaUserManager.UserPreferences preferences = MeaUserManager.getInstance().getCurrentUserPreferences();
		ArrayList<NameValuePair> postParameters = new ArrayList<>();

		postParameters.add(new BasicNameValuePair("username", preferences.getUserEmail()));
		postParameters.add(new BasicNameValuePair("password", preferences.getUserPassword()));

		boolean profileRequestSuccess = makePostRequestWithParams("https://conference-cms.example/conference/api/me/login", responseLogin, postParameters, null) == 200;

		if (profileRequestSuccess) {
			try {
				// Parse errors are swallowed, so the caller sees null and treats it as a failed
				// login.
				response = mMapper.readValue(responseLogin.toString(), ProfileResponse.class);
			} catch (Exception e) {}
		}

		return response;
	}

	/**
	 * Replaces only the first session_id pair, in place, so the caller's list is changed as well
	 * as returned. A null list, or one with no session_id pair, comes back unchanged. Every
	 * element must be a BasicNameValuePair, or the cast throws.
	 */
	private ArrayList<NameValuePair> updatePostParams(ArrayList<NameValuePair> postParams, String newSessionID) {

		if (postParams != null) {
			for (int IndexForParams = 0; IndexForParams < postParams.size(); IndexForParams++) {
				BasicNameValuePair currentPair = (BasicNameValuePair) postParams.get(IndexForParams);

				if (currentPair.getName().equals("session_id")) {
					Log.d(TAG, "*** Session ID in post parameters updated ***");

					postParams.set(IndexForParams, new BasicNameValuePair("session_id", newSessionID));

					return postParams;
				}
			}
		}
		return postParams;
	}

	/**
	 * Uses plain substring replacement, so every occurrence of the old id anywhere in the URL is
	 * replaced.
	 */
	private String updateRequest(String request, String oldSessionId, String newSessionId) {

		boolean canUpdate = request != null && oldSessionId != null && !oldSessionId.equals("") && newSessionId != null && !newSessionId.equals("");

		if (canUpdate) {
			return request.replace(oldSessionId, newSessionId);
		} else {
			return request;
		}
	}

	private String requestForLog(String request, String sessionID) {
		if (request == null || sessionID == null || sessionID.isEmpty()) {
			return request;
		}
		return request.replace(sessionID, "***");
	}

	/**
	 * Adds the id as a final path segment: ".../events" plus abc gives ".../events/abc", and
	 * ".../events/" gives the same. Nothing changes for a null or empty request or id, or when the
	 * URL already contains the id, which stops a retry from appending it twice.
	 */
	private String appendSessionId(String request, String sessionID) {
		boolean canModify = request != null && !request.isEmpty() && sessionID != null && !request.contains(sessionID) && !sessionID.isEmpty();

		if (canModify) {
			if (!request.endsWith("/")) {
				request = request + "/";
			}
			request += sessionID;
		}

		return request;
	}

	/**
	 * Wraps getResponseCode so that timeouts give -89, interruptions give -69 after notifying the
	 * callbacks, and other failures give -1, letting the worker carry on without an exception.
	 */
	private int getStatusCodeWithoutException(HttpURLConnection httpConnection) {
		int statusCode = -1;
		try {
			statusCode = httpConnection.getResponseCode();
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeoutException");
			statusCode = -89;
		} catch (InterruptedIOException e) {
			Log.e(TAG, "InterruptedIOException");
			statusCode = -69;
			handleInterruption();
		} catch (Exception e) {
			Log.e(TAG, "Exception");
		}

		return statusCode;
	}

	/**
	 * Builds a form-urlencoded string joined by &. For example, the pairs (a, "1 2") and (b, null)
	 * give "a=1+2&b=". An empty list gives an empty string.
	 */
	private static String getQuery(ArrayList<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (int i = 0; i < params.size(); i++) {
			if (params.get(i).getName() != null && params.get(i).getValue() != null) {
				if (first)
					first = false;
				else
					result.append("&");
				result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
				continue;
			}
			// missing values are sent as empty
			if (first) {
				first = false;
			} else {
				result.append("&");
			}
			result.append(URLEncoder.encode(params.get(i).getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode("", "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Notifies the network error callback first and then the interruption callback. Both are
	 * skipped while mUserChanged is set, and the flag is cleared afterwards.
	 */
	private void handleInterruption() {
		if (networkErrorCb != null && !mUserChanged) {
			networkErrorCb.onRequestInterrupted();
		}

		if (sInterruptionCb != null && !mUserChanged) {
			sInterruptionCb.interrupted();
		}

		if (mUserChanged) {
			mUserChanged = false;
		}
	}

	@Override
	public void userHasChanged(@NonNull String oldId, @NonNull String newId) {

	}

	@Override
	public void profileGroupsUpdated() {

	}

	@Override
	public void profileUpdated() {

	}

	/**
	 * Returns the code unchanged. Only a 423 whose JSON body has the message "password expired"
	 * fires onPasswordExpired.
	 */
	private int parseError(int serverCode, String serverMessage) {
		int errorCode = serverCode;
		switch (errorCode) {
			case 423:
				try {
					JSONObject jObj = new JSONObject(serverMessage);
					// optString falls back to an empty string, so a body without a message never
					// matches; a body that is not valid JSON is caught below and ignored.
					if (jObj.optString("message", "").equals("password expired")) {
						if (networkErrorCb != null) {
							networkErrorCb.onPasswordExpired();
						}
					}
				} catch (JSONException e) {
					// ignore
				}
				break;
			default:
				break;
		}
		return errorCode;
	}
}
