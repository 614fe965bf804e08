/*
 * Sends the app's HTTP calls through one shared Volley queue and turns each server reply envelope
 * (ConnBack) into calls on an HttpDataCallback. The post, post4List and get methods share one
 * flow. Each calls onStart, checks connectivity, builds a disk-cache key from the URL, request
 * text and user id, optionally serves cached data first, then queues a JsonRequestWithAuth. On the
 * reply they call onFinish and then a success or failure hook. getCache4Post reads the disk cache
 * both for cache-first mode and as a fallback on network errors. File upload and download skip
 * Volley and use their own OkHttp clients.
 */
package com.obrinor.app.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obrinor.app.IApplication;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.listener.UploadProgressListener;
import com.obrinor.app.net.request.JsonRequestWithAuth;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.request.StringRequestUtf8;
import com.obrinor.app.net.response.ConnBack;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.net.response.UploadProgressRequestBody;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DiskLruCacheUtil;
import com.obrinor.app.utils.Logger;
import com.obrinor.app.utils.NetWorkUtil;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class NetClient {
	/**
	 * Both base URLs are fixed when the class loads, so the obrinor.server property must be set
	 * before the first use of NetClient.
	 */
	public static final String BASE_URL = server("http://api.sportsapp.example/", "");
	public static final String BASE_H5_URL = server("http://sportsapp.example/app/", "app/");
	/**
	 * volatile so that the double-checked locking in getClient never hands out a partly built
	 * instance.
	 */
	private static volatile NetClient client;

	private RequestQueue mRequestQueue;
	private Context mContext;

	/**
	 * Runs only once, from getClient. The Volley queue is backed by an OkHttpStack built on a
	 * fresh OkHttpClient.
	 */
	private NetClient() {
		mContext = IApplication.getInstance();
		OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
		mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), new OkHttpStack(okHttpClient));
	}

	/** JVM property obrinor.server (e.g. "http://127.0.0.1:8080/") points both bases at a local stand-in backend. */
	private static String server(String defaultUrl, String suffix) {
		String s = System.getProperty("obrinor.server");
		// An absent or empty property keeps the default. Otherwise a trailing slash is added if
		// missing and the suffix is appended. For example, a value without a slash plus "app/"
		// becomes value + "/app/".
		return s == null || s.isEmpty() ? defaultUrl : (s.endsWith("/") ? s : s + "/") + suffix;
	}

	public static NetClient getClient() {
		// Double-checked locking: the unlocked check skips the monitor once the instance exists,
		// and the second check inside the lock stops two threads from each creating one.
		if (client == null) {
			synchronized (NetClient.class) {
				if (client == null) {
					client = new NetClient();
				}
			}
		}
		return client;
	}

	/**
	 * Every request, from any of the static entry points, goes through this one queue.
	 */
	private synchronized void add2RequestQueue(Request request) {
		mRequestQueue.add(request);
	}

	/**
	 *
	 * @param url
	 *      请求地址
	 * @param requestImp
	 *      json格式传参对象
	 * @param cls
	 *      json反序列化目标类
	 * @param callBack
	 *      回调
	 * @param cacheType
	 *	    1-不使用缓存
	 *      2-网络错误时使用缓存
	 *      3-先读取缓存数据，同时请求网络数据
	 * @param <T>
	 */
	public static <T>  void post(String url, RequestImp requestImp, Class<T> cls, final HttpDataCallback<T> callBack, final int cacheType) {
		// onStart always comes first. When offline, onFinish and then onFailure are called and
		// nothing is queued.
		callBack.onStart();
		if (!NetWorkUtil.netWorkConnection(IApplication.getInstance().getApplicationContext())) {
			callBack.onFinish();
			callBack.onFailure(NetConstant.NET_UNCONNECTION, NetConstant.NET_UNCONNECTION_MES);
			return;
		}

		// Logged-out users use id 0, so they share one cache namespace.
		long userId = 0;
		if (IApplication.getInstance().getLoginUser() != null) {
			userId = IApplication.getInstance().getLoginUser().getId();
		}

		final String requestStr = null != requestImp ? requestImp.toString() : "";
		// Including the body and user id gives different users and different parameters separate
		// entries. For example, url "a", body "{}" and user 7 hash the string "a{}7".
		final String cacheKey = DiskLruCacheUtil.hashKeyForDisk(url + requestStr + userId);
		// The && short-circuits, so the cache is read only in cache-first mode. A hit has already
		// called onFinish and onSuccess before the request is sent.
		final boolean fromCache = cacheType == NetConstant.CacheType.FIRST_CACHE_AFTER_UPDATE && getCache4Post(url, cls, callBack, cacheKey);
		JsonRequestWithAuth request = new JsonRequestWithAuth(BASE_URL + url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// If the cache already answered, a network error is dropped so the callback sees
				// no failure after its success.
				if (!fromCache) {
					callBack.onFinish();
					// In cache-on-failure mode, the cache is tried after onFinish. NET_ERROR is
					// reported only when no usable cache entry exists.
					if (cacheType == NetConstant.CacheType.CACHE_IF_NET_FAILURE) {
						if (!getCache4Post(url, cls, callBack, cacheKey)) {
							callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
						}
					} else {
						callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
					}
				}
			}
		}, new Response.Listener<ConnBack>() {
			@Override
			public void onResponse(ConnBack connBack) {
				// onFinish precedes every outcome of a reply. In cache-first mode a network
				// success still delivers again, so the callback may get onSuccess twice.
				callBack.onFinish();
				// A null envelope calls only the single-argument onSuccess, not the cursor
				// overload.
				if (connBack == null) {
					Logger.e("http", "返回数据为空");
					callBack.onSuccess(null);
				} else if (connBack.getCode() == 0) {
					// With no target class or an empty result, both success overloads receive
					// null.
					if (cls == null || TextUtils.isEmpty(connBack.getResult())) {
						callBack.onSuccess(null, connBack.getCursor());
						callBack.onSuccess(null);
						return;
					}

					try {
						// String targets get the raw result text without Gson parsing.
						if (cls == String.class) {//字符串
							callBack.onSuccess((T) connBack.getResult(), connBack.getCursor());
							callBack.onSuccess((T) connBack.getResult());
						} else {//Json对象
							final T bean = new Gson().fromJson(connBack.getResult(), cls);
							callBack.onSuccess(bean, connBack.getCursor());
							callBack.onSuccess(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
						Logger.e("NetClient", "-------" + e.getLocalizedMessage());
					}
				} else if (connBack.getCode() == 12) {
					IApplication.getInstance().showUnLoginDialog();
				} else {
					// Any other nonzero code passes the server's own code and message to
					// onFailure.
					callBack.onFailure(connBack.getCode(), connBack.getMsg());
				}
			}
		}, requestImp, cacheType != NetConstant.CacheType.NO_CACHE);
		// A cache key is set only when caching is enabled. The flag passed to the request
		// constructor is true in the same case.
		if (cacheType != NetConstant.CacheType.NO_CACHE) {
			request.setCacheKeyString(cacheKey);
		}

		// Timeout 8000 ms, one retry, backoff multiplier 1.0. Volley adds timeout × multiplier per
		// retry, so the second attempt waits 16000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		getClient().add2RequestQueue(request);
	}

	/***
	 *
	 * @param url
	 * @param requestImp
	 * @param cls               目标反序列化类，为空返回null
	 * @param callBack
	 * @param <T>
	 */
	public static <T>  void post(String url, RequestImp requestImp, Class<T> cls, final HttpDataCallback<T> callBack) {
		// Passes the literal 1 as cacheType.
		post(url, requestImp, cls, callBack, 1);
	}

	/**
	 * 不解析返回数据，成功时回调null
	 *
	 * @param url
	 * @param requestImp
	 * @param callBack
	 * @param <T>
	 */
	public static <T> void post(String url, RequestImp requestImp, final HttpDataCallback<T> callBack) {
		// A null class means the result is never parsed, and success always delivers null.
		post(url, requestImp, null, callBack, 1);
	}

	/**
	 * @param url
	 * @param cls               目标反序列化类
	 * @param <T>
	 */
	public static <T> void post4List(String url, RequestImp requestImp, Class<T> cls, final TypeToken<T> typeToken, final HttpDataCallback<T> callBack, int cacheType) {
		post4List(url, requestImp, cls, typeToken, callBack, cacheType, null);
	}

	/**
	 * @param url
	 * @param requestImp
	 * @param cls                目标反序列化类,和typeToken只传一个
	 * @param typeToken          如果有list嵌套类，需要在此传入list的typeToken
	 * @param callBack
	 * @param cacheType          1-不使用缓存 2-网络错误时使用缓存
	 * @param customResultCallback   自定义结果回调
	 * @param <T>
	 */
	public static <T> void post4List(String url, RequestImp requestImp, final Class<T> cls, final TypeToken<T> typeToken,
			final HttpDataCallback<T> callBack, final int cacheType, final CustomResultCallback customResultCallback) {
		callBack.onStart();
		if (!NetWorkUtil.netWorkConnection(IApplication.getInstance().getApplicationContext())) {
			callBack.onFinish();
			callBack.onFailure(NetConstant.NET_UNCONNECTION, NetConstant.NET_UNCONNECTION_MES);
			return;
		}

		long userId = 0;
		if (IApplication.getInstance().getLoginUser() != null) {
			userId = IApplication.getInstance().getLoginUser().getId();
		}

		final String requestStr = null != requestImp ? requestImp.toString() : "";
		final String cacheKey = DiskLruCacheUtil.hashKeyForDisk(url + requestStr + userId);
		// The cache read here passes only typeToken, so with a cls and no typeToken the cache
		// never yields data.
		final boolean fromCache = cacheType == NetConstant.CacheType.FIRST_CACHE_AFTER_UPDATE && getCache4Post(url, null, callBack, cacheKey, typeToken);
		JsonRequestWithAuth request = new JsonRequestWithAuth(BASE_URL + url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (!fromCache) {
					callBack.onFinish();
					if (cacheType == NetConstant.CacheType.CACHE_IF_NET_FAILURE) {
						if (!getCache4Post(url, null, callBack, cacheKey, typeToken)) {
							callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
						}
					} else {
						callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
					}
				}
			}
		}, new Response.Listener<ConnBack>() {
			@Override
			public void onResponse(ConnBack connBack) {
				callBack.onFinish();
				if (connBack == null) {
					Logger.e("http", "返回数据为空");
					callBack.onSuccess(null);
				} else if (connBack.getCode() == 0) {
					// A custom parser takes over the successful result. It must report back
					// through the handler, because this method returns without calling onSuccess.
					if (customResultCallback != null) {
						CustomNetResultHandler<T> handler = new CustomNetResultHandler<>(callBack);
						customResultCallback.customParser(connBack.getResult(), handler);
						return;
					}

					// When both are given, cls wins over typeToken.
					if ((cls != null || typeToken != null) && !TextUtils.isEmpty(connBack.getResult())) {
						try {
							if (cls != null) {
								if (cls == String.class) {//字符串
									callBack.onSuccess((T) connBack.getResult(), connBack.getCursor());
									callBack.onSuccess((T) connBack.getResult());
								} else {
									final T bean = new GsonBuilder().create().fromJson(connBack.getResult(), cls);
									callBack.onSuccess(bean, connBack.getCursor());
									callBack.onSuccess(bean);
								}
							} else if (typeToken != null) {
								// Compares the token's raw type, so any String-typed token gets
								// the raw result text.
								if (String.class.isAssignableFrom(typeToken.getRawType())) {//字符串
									callBack.onSuccess((T) connBack.getResult(), connBack.getCursor());
									callBack.onSuccess((T) connBack.getResult());
								} else {
									final T bean = new GsonBuilder().create().fromJson(connBack.getResult(), typeToken.getType());
									callBack.onSuccess(bean, connBack.getCursor());
									callBack.onSuccess(bean);
								}
							}
						} catch (Exception e) {
							Logger.e("http", e.toString());
							callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
						}
					} else {
						callBack.onSuccess(null, connBack.getCursor());
						callBack.onSuccess(null);
					}
				} else if (connBack.getCode() == 12) {
					IApplication.getInstance().showUnLoginDialog();
				} else {
					callBack.onFailure(connBack.getCode(), connBack.getMsg());
				}
			}
		}, requestImp, cacheType != NetConstant.CacheType.NO_CACHE);
		if (cacheType != NetConstant.CacheType.NO_CACHE) {
			request.setCacheKeyString(cacheKey);
		}
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		getClient().add2RequestQueue(request);
	}

	public static <T> void get(String url, final TypeToken<T> typeToken, final HttpDataCallback<T> callBack, final int cacheType) {
		callBack.onStart();
		// Offline, this fails only when caching is off. Otherwise the request is still queued, so
		// the error listener can fall back to the cache.
		if (!NetWorkUtil.netWorkConnection(IApplication.getInstance().getApplicationContext()) && cacheType == NetConstant.CacheType.NO_CACHE) {// 无网络且不使用缓存
			callBack.onFinish();
			callBack.onFailure(NetConstant.NET_UNCONNECTION, NetConstant.NET_UNCONNECTION_MES);
			return;
		}

		long userId = 0;
		if (IApplication.getInstance().getLoginUser() != null) {
			userId = IApplication.getInstance().getLoginUser().getId();
		}

		// The key has no body part because GET sends none: url plus user id.
		final String cacheKey = DiskLruCacheUtil.hashKeyForDisk(url + userId);
		final boolean fromCache = cacheType == NetConstant.CacheType.FIRST_CACHE_AFTER_UPDATE && getCache4Post(url, null, callBack, cacheKey, typeToken);
		// GET with a null body and the same cache, retry and callback rules as post.
		JsonRequestWithAuth request = new JsonRequestWithAuth(Request.Method.GET, BASE_URL + url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (!fromCache) {
					callBack.onFinish();
					if (cacheType == NetConstant.CacheType.CACHE_IF_NET_FAILURE) {
						if (!getCache4Post(url, null, callBack, cacheKey, typeToken)) {
							callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
						}
					} else {
						callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
					}
				}
			}
		}, new Response.Listener<ConnBack>() {
			@Override
			public void onResponse(ConnBack connBack) {
				callBack.onFinish();
				if (connBack == null) {
					Logger.e("http", "返回数据为空");
					callBack.onSuccess(null);
				} else if (connBack.getCode() == 0) {
					// With no token or an empty result, both success overloads receive null.
					if (typeToken == null || TextUtils.isEmpty(connBack.getResult())) {
						callBack.onSuccess(null, connBack.getCursor());
						callBack.onSuccess(null);
						return;
					}

					try {
						final T bean = new Gson().fromJson(connBack.getResult(), typeToken.getType());
						callBack.onSuccess(bean, connBack.getCursor());
						callBack.onSuccess(bean);
					} catch (Exception e) {
						callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
					}
				} else if (connBack.getCode() == 12) {
					IApplication.getInstance().showUnLoginDialog();
				} else {
					callBack.onFailure(connBack.getCode(), connBack.getMsg());
				}
			}
		}, null, cacheType != NetConstant.CacheType.NO_CACHE);
		if (cacheType != NetConstant.CacheType.NO_CACHE) {
			request.setCacheKeyString(cacheKey);
		}

		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		getClient().add2RequestQueue(request);
	}

	/**
	 * 获取外网地址
	 * @param wholeUrl
	 * @param callBack
	 * @param <T>
	 */
	public static <T> void getOutSide(String wholeUrl, final HttpDataCallback<String> callBack) {
		callBack.onStart();
		if (!NetWorkUtil.netWorkConnection(IApplication.getInstance().getApplicationContext())) {
			callBack.onFinish();
			callBack.onFailure(NetConstant.NET_UNCONNECTION, NetConstant.NET_UNCONNECTION_MES);
			return;
		}

		// Relative paths are prefixed with BASE_URL, while full http(s) URLs pass through
		// unchanged.
		String finalUrl = (!wholeUrl.startsWith("http") && !wholeUrl.startsWith("https")) ? BASE_URL + wholeUrl : wholeUrl;

		// The plain string body goes to onSuccess as is, with no ConnBack envelope, code check or
		// cache.
		StringRequestUtf8 request = new StringRequestUtf8(finalUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				callBack.onFinish();
				callBack.onSuccess(s);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				callBack.onFinish();
				callBack.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		getClient().add2RequestQueue(request);
	}

	/**
	 * Blocks the calling thread. It returns true only when a successful response body was fully
	 * written to the file. Any exception is logged and gives false.
	 */
	public static boolean downFileSync(String wholeUrl, File file) {
		boolean result = false;
		OkHttpClient okHttpClient = (new OkHttpClient()).newBuilder()
				.build();

		try {
			if (!file.exists()) {
				// The file is created before the request is sent, so it exists even when the
				// download later fails.
				file.createNewFile();
			}
			okhttp3.Request request = new okhttp3.Request.Builder()
					.url(wholeUrl)
					.build();
			okhttp3.Response response = okHttpClient.newCall(request).execute();

			try {
				// Only 2xx statuses are written. Other statuses leave the file untouched and
				// return false.
				if (response.isSuccessful()) {
					BufferedSink sink = Okio.buffer(Okio.sink(file));
					try {
						sink.writeAll(response.body().source());
					} finally {
						sink.close();
					}
					result = true;
				}
			} finally {
				// The body is closed in every case so the connection is released, even after a
				// write error.
				response.body().close();
			}
		}catch (Exception e) {
			Logger.e("downFile", e.getMessage());
		}

		return result;
	}

	/**
	 * Runs on a new thread and discards the boolean, so the caller learns nothing about the
	 * outcome.
	 */
	public static void downFile(final String wholeUrl, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downFileSync(wholeUrl, file);
			}
		}).start();
	}

	/**
	 * 文件上传
	 * @param url
	 * @param imgPath
	 * @param callback
	 * @return
     */
	public static Call uploadSingleFile(String url, String imgPath, Map<String, String> params, UploadProgressListener upLoadProgressListener, final HttpDataCallback<UploadResult> callback) {
		return uploadSingleFile(url, imgPath, params, upLoadProgressListener, callback, false);
	}

	/**
	 * When isWholeUrl is false, url is treated as relative to BASE_URL. Results are sent back to
	 * the main thread through a Handler.
	 */
	public static Call uploadSingleFile(String url, String imgPath, Map<String, String> params, UploadProgressListener upLoadProgressListener, final HttpDataCallback<UploadResult> callback, boolean isWholeUrl) {
		callback.onStart();

		Call call;
		if(!NetWorkUtil.netWorkConnection(IApplication.getInstance().getApplicationContext())){
			callback.onFinish();
			callback.onFailure(NetConstant.NET_UNCONNECTION, NetConstant.NET_UNCONNECTION_MES);
			// When offline, null is returned after onFinish and onFailure, so callers must handle
			// a null Call.
			return null;
		}

		// OkHttp callbacks run on a background thread. Posting to this main-looper Handler ensures
		// the HttpDataCallback methods run on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				callback.onFinish();
				String result = (String) msg.obj;
				switch (msg.what) {
					case 0://成功
						// The body is parsed as a ConnBack envelope. Only code 0 gives an
						// UploadResult, and any other envelope reports failure code 1.
						ConnBack connBack = ConnBack.formatResp(result);
						if (connBack != null && connBack.getCode() == 0) {
							final UploadResult bean = new Gson().fromJson(connBack.getResult(), UploadResult.class);
							callback.onSuccess(bean);
						} else {
							callback.onFailure(1, NetConstant.NET_ERROR_MES);
						}
						break;
					case 1://网络错误或意外中断
						// what 1 carries the IOException message, or the generic error text when
						// that message is empty.
						callback.onFailure(1, TextUtils.isEmpty(result) ? NetConstant.NET_ERROR_MES : result);
						break;
				}
			}
		};

		String fileExt = StringUtils.getFileSuffix(imgPath);//获取文件名后缀
		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(fileExt);//获取文件类型
		// For example, a suffix the MimeTypeMap does not know, or no suffix at all, is sent as
		// image/jpeg.
		if (TextUtils.isEmpty(mimeType)) {//无法识别的类型，自动改成jpg类型
			mimeType = "image/jpeg";
		}

		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);
		// Extra parameters become plain form fields ahead of the file part.
		if (params != null) {
			for (String key : params.keySet()) {
				builder.addFormDataPart(key, params.get(key));
			}
		}
		File file = new File(imgPath);
		// The file goes in form field "file" under its own name, with the MIME type worked out
		// above.
		builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
		RequestBody requestBody = builder.build();

		String wholeUrl;
		if (isWholeUrl) {
			wholeUrl = url;
		} else {
			wholeUrl = BASE_URL + url;
		}
		// Builds the upload's own header set. authCode is an empty string when no user is logged
		// in.
		okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder()
				.url(wholeUrl)
				.header("User-Agent", AppInfo.getUserAgent())
				.addHeader("Mac", StringUtils.get32MD5Caps(AppInfo.getUniqueDeviceID()))
				.addHeader("App", "24")
				.addHeader("AppVersion", AppInfo.getVersionName())
				.addHeader("authCode", IApplication.getInstance().getLoginUser() == null ? "" : IApplication.getInstance().getLoginUser().authCode);
		// With a listener, the body is wrapped in UploadProgressRequestBody. Without one, it is
		// sent as built.
		if (upLoadProgressListener == null) {
			reqBuilder.post(requestBody);
		} else {
			reqBuilder.post(new UploadProgressRequestBody(requestBody, upLoadProgressListener));
		}

		// A new client per upload with an 8000 ms connect timeout and no Volley retry policy.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(8000, TimeUnit.MILLISECONDS)
				.build();
		call = client.newCall(reqBuilder.build());

		// enqueue is asynchronous, so the method returns the Call at once and callers can cancel
		// it.
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.what = 1;
				message.obj = e.getLocalizedMessage();
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				Message message = new Message();
				message.what = 0;
				// onResponse fires for any HTTP status, so success or failure is decided only by
				// the envelope code parsed on the main thread.
				message.obj = response.body().string();
				handler.sendMessage(message);
			}
		});

		return call;
	}


	/**
	 * Returns true only when a cached envelope was parsed and delivered through onFinish and both
	 * onSuccess overloads. Callers use false to decide whether to report an error.
	 */
	@SafeVarargs
	public static <T> boolean getCache4Post(String url, Class<T> clazz, HttpDataCallback<T> callback, String cacheKey, TypeToken<T>... typeTokens) {
		byte[] bt = DiskLruCacheUtil.getCache(cacheKey);
		// With no typeTokens passed, the varargs array is empty rather than null. A null class
		// then passes this check but falls through both branches and returns false.
		if(bt != null && bt.length > 0 && (clazz != null || typeTokens != null)){
			// The cached bytes are decoded with the platform default charset.
			String cache = new String(bt);
			Logger.e("http", "------读取缓存" + url + ": " + cacheKey + "------: " + cache);
			ConnBack cache_data = ConnBack.formatResp(cache);
			if (cache_data != null) {
				// A class takes precedence over a type token, and only the first token is used.
				if (clazz != null) {
					try {
						T backCache = new Gson().fromJson(cache_data.getResult(),clazz);
						callback.onFinish();
						callback.onSuccess(backCache, cache_data.getCursor());
						callback.onSuccess(backCache);
						return true;
					} catch (Exception e) {
						return false;
					}
				} else if(typeTokens != null && typeTokens.length>0) {
					try {
						T httpbase = new Gson().fromJson(cache_data.getResult(), typeTokens[0].getType());
						callback.onFinish();
						callback.onSuccess(httpbase, cache_data.getCursor());
						callback.onSuccess(httpbase);
						return true;
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 好友关系操作
	 */
	public static void operateRelation(int op, long funame, final HttpDataCallback<String> callback) {
		// Op 4 also logs the "add_friends" analytics event before sending.
		if (op == 4) MobclickAgent.onEvent(IApplication.getInstance(), "add_friends");
		RequestImp request = new RequestImp();
		try {
			// A JSONException is only printed, and the request is still sent with whatever body
			// was set.
			request.setRequestBody(new JSONObject().put("op", op).put("funame", funame));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// String.class means the callback gets the raw result text.
		NetClient.post("v3/friend/request/op", request, String.class, callback);
	}

	/**
	 * 绑定push设备号
	 * @param regId
     */
	public static void bindPush(String regId) {
		// An empty regId does nothing. Otherwise the shared-preference flag stops a repeat upload
		// once a bind has succeeded.
		if (!TextUtils.isEmpty(regId)) {
			Boolean hasPush = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_has_push_init");
			if (hasPush == null || !hasPush.booleanValue()) {// 防止重复上传regId
				RequestImp request = RequestCreator.bindPushService(regId);
				NetClient.post("v3/user/bindDevice", request, String.class, new DefHttpDataCallBack<String>() {
					@Override
					public void onFailure(int code, String msg) {
						super.onFailure(code, msg);
						// Failure sets the flag to false, so the next call tries again.
						LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_push_init", false);
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// Success sets the flag to true, so later calls skip the request.
						LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_push_init", true);
					}
				});
			}
		}
	}

	/**
	 * Implementations must send the handler a message with what 0 and a Bundle holding "extra" and
	 * "cursor", or with what 1 to signal failure.
	 */
	public interface CustomResultCallback {
		public void customParser(String result, Handler handler);
	}

	/**
	 * Created with the no-argument Handler constructor inside the Volley reply listener, so it
	 * binds to the looper of that thread. onFinish has already been called there, so it is not
	 * repeated.
	 */
	public static class CustomNetResultHandler<T> extends Handler {
		HttpDataCallback callback;

		public CustomNetResultHandler(HttpDataCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://成功
					Bundle b = msg.getData();
					// "extra" is passed as an untyped Object through the raw callback, so its type
					// must match what the caller's callback expects.
					callback.onSuccess(b.get("extra"), b.getString("cursor"));
					callback.onSuccess(b.get("extra"));
					break;
				case 1://解析失败
					callback.onFailure(NetConstant.NET_ERROR, NetConstant.NET_ERROR_MES);
					break;
			}
		}
	}
}
