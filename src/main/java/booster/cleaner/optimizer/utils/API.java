/*
 * Talks to the app's servers over HTTP through one private helper, sendRequest, which form-encodes
 * a parameter map into a POST body or a GET query string, runs the request on a new
 * DefaultHttpClient on the calling thread, and returns the whole response body as one string.
 * sendMessage posts a feedback form and reports success when any body comes back. getVersion and
 * getOfferWall fetch JSON by GET; the first turns any failure into an empty string and the second
 * passes it to the caller. Every URL is built through serverAddress, so setting the system
 * property redirects all calls at once.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class API {
	private final static String SERVER_ADDRESS_PROD 	= "server.example";

	
	private static final int SOUNDS_COUNT = 50;
	
	/**
	 * The context is not kept, so instances hold no state.
	 */
	public API(Context context){
	}

	/**
	 * Where the app's servers are: the system property cleaner.server (for example
	 * http://127.0.0.1:8080), read at each request, or else the given production host.
	 */
	private static String serverAddress(String host) {
		return System.getProperty("cleaner.server", "http://" + host);
	}

	/**
	 * Returns true only when a non-empty body comes back; any exception from encoding, the network
	 * or reading is swallowed and gives false. The linked map sends the fields in insertion order.
	 */
	public boolean sendMessage(String email, String name, String message){
		boolean isStatus = false;
		Map<String, Object> hashMap = new LinkedHashMap<String, Object>();
		hashMap.put("udid", "");
		hashMap.put("email", email);
		hashMap.put("name", name);
		hashMap.put("os", "Android");
		hashMap.put("message", message);
		try {
			String result = sendRequest(serverAddress(SERVER_ADDRESS_PROD) + "/server/mailkit", hashMap, "post");
			if (!(TextUtils.isEmpty(result))){
				isStatus = true;
			}
		} catch (Exception e) {

		}
		return isStatus;
	}
	
	/**
	 * methodRequest is matched case-insensitively against "post" and "get"; with any other value
	 * response stays null and the read below throws.
	 */
	private String sendRequest(String url, Map<String, Object> params, String methodRequest) throws Exception{
        HttpClient httpclient = null;
        HttpResponse response = null;
        StringBuilder output = new StringBuilder();
        String getParams = "";
        String postParams = "";
        
        // With null params there is no body and no query string; a POST with an empty map sends an
        // empty body.
        if (params != null) {
			if (methodRequest.toLowerCase().equals("post")) {
				// For example {"email": "a b", "os": "Android"} becomes email=a+b&os=Android,
				// since URLEncoder turns a space into '+'; String.valueOf turns a null value into
				// the text null.
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (postParams.length() != 0) {
						postParams += "&";
					}
					postParams += URLEncoder.encode(param.getKey(), "UTF-8");
					postParams += "=";
					postParams += URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
				}
			}
			if (methodRequest.toLowerCase().equals("get")) {
				if (!params.isEmpty()) {
					for (Map.Entry<String, Object> param : params.entrySet()) {
						if (getParams.length() != 0) {
							getParams += "&";
						}
						getParams += URLEncoder.encode(param.getKey(), "UTF-8");
						getParams += "=";
						getParams += URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
					}
				}
				// The '?' is added only when at least one pair was encoded, and it assumes the url
				// carries no query of its own.
				if (getParams.length() != 0) {
					url += "?";
					url += getParams;
				}
			}
        }
        
        // permitAll lets the network call run even on the main thread, and the relaxed policy
        // stays set on that thread after the call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        httpclient = new DefaultHttpClient();
        try {
            if (methodRequest.toLowerCase().equals("post")) {
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				httppost.setHeader("Accept", "application/json");
				StringEntity entity = new StringEntity(postParams, "UTF-8");
				entity.setContentType("application/json");
				httppost.setEntity(entity);
				response = httpclient.execute(httppost);
			} else {
				if (methodRequest.toLowerCase().equals("get")) {
					HttpGet httpget = new HttpGet(url);
					response = httpclient.execute(httpget);
				}
			}
            // readLine drops line terminators and the lines are joined with no separator, so a
            // multi-line body comes back as one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
            String line = null;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }

            return output.toString();
        } finally {
            // Shutting the client down closes its connections, and the response stream with them.
            httpclient.getConnectionManager().shutdown();
        }
    }

	
	/**
	 * An empty result means either a failed request or an empty body; callers can't tell which.
	 */
	public String getVersion(){
		String s = "";
		try {
			s = sendRequest(serverAddress("updates.example") + "/cleaner/android_update.json", null, "get");
		} catch (Exception e) {
			
		}
		return s;
	}

	/**
	 * Unlike getVersion, failures reach the caller as exceptions.
	 */
	public String getOfferWall() throws Exception {
		return sendRequest(serverAddress(SERVER_ADDRESS_PROD) + "/appwall/offers.json", null, "get");
	}
}
