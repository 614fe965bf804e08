/*
 * Builds Volley requests that send a JSON string body and parse the reply into a ConnBack. Headers
 * come from one static map shared by every instance; it is seeded with common headers and kept in
 * step with the logged-in user's AuthCode when the class loads and whenever a request is
 * constructed. Reply bytes are gunzipped when they start with the gzip header, decoded as UTF-8,
 * parsed and, when asked, written to the disk cache. Successful parses reach the success listener
 * through deliverResponse, and parse failures become a ParseError.
 */
package com.obrinor.app.net.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obrinor.app.IApplication;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.net.NetConstant;
import com.obrinor.app.net.response.ConnBack;
import com.obrinor.app.utils.DiskLruCacheUtil;
import com.obrinor.app.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 自定义Request，带AuthCode请求头
 */
public class JsonRequestWithAuth extends Request<ConnBack> {

	/** Charset for request. */
	private static final String PROTOCOL_CHARSET = "utf-8";

	/** Content type for request. */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	/**
	 * Receives each parsed ConnBack; errors go to the listener passed to the superclass.
	 */
	private Response.Listener<ConnBack> mSuccessListener;

	/**
	 * JSON text from the RequestImp; null when none is given, so getBody sends no body.
	 */
	private String mRequestBody;

	/**
	 * Static, so every instance reads and changes the same map, and setPostAuthCode affects all
	 * later requests.
	 */
	private static Map<String, String> mHeader;
	
	/**
	 * Turns on disk caching of good responses, but only together with a cacheKeyString.
	 */
	private boolean mIsCache;
	
	private String cacheKeyString;

	/** Extra headers supplied for this request only. */
	private Map<String, String> mExtraHeader;

	static {
		// Runs once at class load, so the shared map exists before any constructor calls
		// setPostAuthCode.
		mHeader = NetConstant.getCommonHeader();
		setPostAuthCode();
	}

	public JsonRequestWithAuth(int method, String url,
			Response.ErrorListener eListener,
			Response.Listener<ConnBack> sListener, RequestImp requestImp,
			boolean isCache) {
		super(method, url, eListener);
		mSuccessListener = sListener;
		mIsCache = isCache;
		if (requestImp != null) {
			if (requestImp.getRequestBody() != null) {
				mRequestBody = requestImp.getRequestBody().toString();
			}
			if (requestImp.getRequestHeader() != null) {
				// Kept for this request only and merged with the shared map in getHeaders.
				mExtraHeader = new HashMap<String, String>(requestImp.getRequestHeader());
			}
		}
		// Updates the shared AuthCode; getHeaders lets the logged-in user's AuthCode replace any
		// supplied one, and with no user, AuthCode is removed.
		setPostAuthCode();
	}

	/**
	 * Same as the full constructor, with the method fixed to POST.
	 */
	public JsonRequestWithAuth(String url, Response.ErrorListener eListener,
			Response.Listener<ConnBack> sListener, RequestImp requestImp, boolean isCache) {
		this(Method.POST, url, eListener, sListener, requestImp, isCache);
	}

	public JsonRequestWithAuth(int method, String url,
			Response.ErrorListener eListener,
			Response.Listener<ConnBack> sListener, boolean isCache) {
		// Without a RequestImp there is no body and no extra headers.
		this(method, url, eListener, sListener, null, isCache);
	}

	public JsonRequestWithAuth(String url, Response.ErrorListener eListener,
			Response.Listener<ConnBack> sListener, boolean isCache) {
		this(url, eListener, sListener, null, isCache);
	}

	@Override
	protected Response<ConnBack> parseNetworkResponse(NetworkResponse response) {

		Logger.i("http", getUrl() + "------响应码------" + response.statusCode);
		Logger.i("http", getUrl() + "------响应header------" + response.headers);

		try {
			Log.d("data", response.data.length + "");
			String jsonStr = getRealString(response.data);
			Logger.i("http", getUrl() + "------响应数据------" + jsonStr);

			// 格式化json字符串
			ConnBack connBack = ConnBack.formatResp(jsonStr);
			/**对接口数据 码为0 及有数据 进行缓存*/
			if(mIsCache && !TextUtils.isEmpty(cacheKeyString) && null != connBack && connBack.getCode() == 0 && !TextUtils.isEmpty(connBack.getResult())){
				// Reached only with caching on, a key set, code 0 and a non-empty result; a failed
				// write is swallowed so the parsed response is still returned.
				try {
					DiskLruCacheUtil.cacheData(cacheKeyString, jsonStr.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return Response.success(connBack, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			Logger.e("http", getUrl() + "------解析失败------" + e.getMessage(), e);
			e.printStackTrace();
			// Any exception from decoding or formatResp reaches the error listener as a
			// ParseError.
			return Response.error(new ParseError(e));
		}
	}
	
	
	/** 把从接口请求得到的数据转变为正常的需要显示的数据*/
    @SuppressWarnings("resource")
	private String getRealString(byte[] data) {
        String result = "";
		// Null or fewer than two bytes yields an empty string without reading.
		if (data != null && data.length >= 2) {
			byte[] head = new byte[2];
			head[0] = data[0];
			head[1] = data[1];
			// 0x1F8B 为 gzip 文件头
			boolean isGzip = (head[0] << 8 | head[1] & 0xFF) == 8075;
			StringBuilder sb = new StringBuilder();
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				InputStream in;
				// Worked check: bytes 0x1F and 0x8B give 31 << 8 | 139 = 8075, so isGzip is true;
				// & binds before |, so only the second byte is masked to stay unsigned.
				if (isGzip) {
					in = new GZIPInputStream(bis);
				} else {
					in = bis;
				}
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in,PROTOCOL_CHARSET), 1000);
				// readLine drops line breaks, so a multi-line body is joined into one line.
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				in.close();
			} catch (Exception e) {
				// On a read or decompression error, the text read so far is still returned.
				e.printStackTrace();
			}
			result = sb.toString();
		}
        return result;
    }

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
					mRequestBody, PROTOCOL_CHARSET);
			Log.e("error", uee.toString(), uee);
			return null;
		}
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getPostBody() throws AuthFailureError {
		// Older Volley path for POST bodies; delegating keeps both paths sending the same bytes.
		return getBody();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// 日志中隐藏AuthCode
		Map<String, String> header = mHeader;
		// Without extra headers the shared map itself is used, with no copy.
		if (mExtraHeader != null) {
			header = new HashMap<String, String>(mHeader);
			header.putAll(mExtraHeader);
			// A logged-in user with an empty AuthCode leaves none in the shared map, so a supplied
			// AuthCode is kept.
			if (mHeader.containsKey("AuthCode")) {
				header.put("AuthCode", mHeader.get("AuthCode"));
			} else if (IApplication.getInstance().getLoginUser() == null) {
				header.remove("AuthCode");
			}
		}
		// Masked copy used only for logging.
		Map<String, String> logHeader = new HashMap<String, String>(header);
		if (logHeader.containsKey("AuthCode")) {
			logHeader.put("AuthCode", "***");
		}
		Logger.e("http", getUrl() + "------请求header------" + logHeader);
		Logger.e("http", getUrl() + "------URL地址------" + getUrl());
		Logger.e("http", getUrl() + "------请求数据包------" + mRequestBody);

		// Returns the shared map, or a per-request copy with the extra headers; never the masked copy.
		return header;
	}

	/**
	 * Reads the stored sp_authcode value, not the header map; true only when it is non-empty.
	 */
	public static boolean checkAuthCode() {
		String authCode = (String) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_authcode");
		return authCode != null && authCode.length() > 0;
	}

	/**
	 * A logged-in user with an empty AuthCode leaves any earlier value in the map.
	 */
	private static void setPostAuthCode() {
		if (IApplication.getInstance().getLoginUser() != null) {
			String authCode = IApplication.getInstance().getLoginUser().authCode;
			if(!TextUtils.isEmpty(authCode)){
				mHeader.put("AuthCode", authCode);
			}
		} else {
			mHeader.remove("AuthCode");
		}
	}

	/**
	 * Only deletes the stored sp_authcode entry; the shared header map keeps its AuthCode until
	 * setPostAuthCode runs again.
	 */
	public static void clearCookie() {
		LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).delete("sp_authcode");
	}

	@Override
	protected void deliverResponse(ConnBack response) {
		mSuccessListener.onResponse(response);
	}

	
	/**
	 * Must be set before the response is parsed for caching to happen; it names the
	 * DiskLruCacheUtil entry.
	 */
	public void setCacheKeyString(String cacheKeyString) {
		this.cacheKeyString = cacheKeyString;
	}

}
