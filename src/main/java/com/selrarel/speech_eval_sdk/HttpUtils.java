/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and answers simple Android
 * network questions. The static block builds the client once, with 15-second read, write and
 * connect timeouts, and TLS trust and hostname checks taken from the platform defaults. Each
 * request method builds a body (URL-encoded form, multipart form, JSON text or raw bytes),
 * attaches headers where given, and enqueues the call. Results therefore reach the caller only
 * through its Callback, never as a return value. The permission and connectivity helpers read
 * state from the given Context and do no network I/O.
 */
package com.selrarel.speech_eval_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
  /**
   * Shared by every request method, so timeouts and TLS settings are common to all calls; it is
   * built once, when the class is first loaded.
   */
  private static final OkHttpClient client;

  static {
    client = new OkHttpClient.Builder()
      .readTimeout(15, TimeUnit.SECONDS)
      .writeTimeout(15, TimeUnit.SECONDS)
      .connectTimeout(15, TimeUnit.SECONDS)
      .sslSocketFactory(getSSLSocketFactory(), (X509TrustManager) getTrustManager()[0])
      .hostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
          // Delegating means hostnames are checked exactly as HttpsURLConnection checks them by
          // default.
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
      })
      .build();
  }

  /**
   * Used by postJson, so JSON bodies are sent as UTF-8.
   */
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
  public static final MediaType TEXT = MediaType.get("text/plain");
  /**
   * Content type for the raw byte bodies sent by postFile.
   */
  private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

  /**
   * Headers.of replaces every header on the builder with the given map, so each header the call
   * needs must be in it.
   */
  public static void doGet(String url, Map<String, String> headers, Callback callback) {
    Request.Builder request = new Request.Builder()
      .url(url)
      .headers(Headers.of(headers))
      .get();

    client.newCall(request.build()).enqueue(callback);
  }

  /**
   * Encodes the parameters as an application/x-www-form-urlencoded body; entries with a null value
   * are dropped, so {a=1, b=null} sends only a=1.
   */
  public static void doPost(String url, Map<String, String> parameters, Map<String, String> headers, Callback callback) {
    FormBody.Builder formBuilder = new FormBody.Builder();
    for (String key : parameters.keySet()) {
      String value = parameters.get(key);
      if (value != null)
        formBuilder.add(key, value);

    }
    Request request = new Request.Builder()
      .url(url)
      .headers(Headers.of(headers))
      .post(formBuilder.build())
      .build();
    client.newCall(request).enqueue(callback);
  }

  /**
   * Builds the same form body as doPost but returns the builder without headers, leaving headers
   * and the call to the caller.
   */
  private static Request.Builder getPostRequest(String url, Map<String, String> parameters) {
    FormBody.Builder formBuilder = new FormBody.Builder();
    for (String key : parameters.keySet()) {
      String value = parameters.get(key);
      if (value != null)
        formBuilder.add(key, value);

    }
    return new Request.Builder()
      .url(url)
      .post(formBuilder.build());
  }

  /**
   * Passing null key managers means no client certificate is offered; any failure is rethrown as a
   * RuntimeException.
   */
  public static SSLSocketFactory getSSLSocketFactory() {
    try {
      SSLContext context = SSLContext.getInstance("SSL");
      context.init(null, getTrustManager(), new SecureRandom());
      return context.getSocketFactory();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  // Trust managers backed by the platform's default certificate store.
  private static TrustManager[] getTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the system default certificates.
      factory.init((KeyStore) null);
      return factory.getTrustManagers();
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * Checks only whether the app's manifest requests INTERNET, not whether it is granted; a failed
   * package lookup is logged and yields false.
   */
  public static boolean hasInternetPermission(Context context) {
    String pkgName = context.getApplicationContext().getPackageName();
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
      String[] permissions = info.requestedPermissions;
      for (String permission : permissions) {
        if (Manifest.permission.INTERNET.equals(permission))
          return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean isConnectedToInternet(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network means no connection at all, so false is returned before any state is
    // read.
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo == null)
      return false;
    return netInfo.isAvailable() && netInfo.isConnected();
  }

  public static boolean isConnectedToWifi(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Looks only at the Wi-Fi network, so this is false on mobile data even when
    // isConnectedToInternet is true.
    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (netInfo == null)
      return false;
    return netInfo.isAvailable() && netInfo.isConnected();
  }

  /**
   * Delegates with null headers, so the request carries no caller headers.
   */
  public static void postFile(String url, Map<String, String> parameters, byte[] data, Callback callback) {
    postFile(url, parameters, null, data, callback);
  }


  /**
   * Text fields come first, skipping null values, then the file is added under the field name
   * "file" with its own file name; formParams may be null.
   */
  public static void postFormFile(String url, Map<String, String> formParams, File file, MediaType mediaType, Callback callback) {
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    if (formParams != null) {
      for (String key : formParams.keySet()) {
        String value = formParams.get(key);
        if (value != null)
          builder.addFormDataPart(key, value);

      }
    }

    RequestBody fileBody = RequestBody.create(mediaType, file);
    builder.addFormDataPart("file", file.getName(), fileBody);


    Request.Builder httpRequestBuilder = new Request.Builder().url(url).post(builder.build());
    client.newCall(httpRequestBuilder.build()).enqueue(callback);
  }

  /**
   * Sends param unchanged as the body, so it must already be serialized JSON; headers are
   * optional.
   */
  public static void postJson(String url, String param, HashMap<String, String> headers, Callback callback) {
    RequestBody body = RequestBody.create(JSON, param);
    Request.Builder builder = new Request.Builder().url(url).post(body);
    if (headers != null)
      builder = builder.headers(Headers.of(headers));

    client.newCall(builder.build()).enqueue(callback);
  }


  public static void postFile(String url, Map<String, String> parameters, Map<String,
    String> headers, byte[] data, Callback callback) {
    if (parameters != null && !parameters.isEmpty()) {
      int index = 0;
      String baseUrl = url + "?";
      StringBuilder newUrl = new StringBuilder(baseUrl);
      for (Map.Entry<String, String> entry : parameters.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        // Entries whose key or value is null or empty are not written into the URL.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
          if (index != 0)
            newUrl.append("&");

          newUrl.append(key).append("=").append(value);
        }
        index++;
      }

      url = newUrl.toString();
    }
    // The bytes form the whole body as application/octet-stream; parameters travel only in the
    // URL.
    RequestBody fileBody = RequestBody.create(OCTET_STREAM, data);
    Request.Builder builder = new Request.Builder().url(url).post(fileBody);
    if (headers != null)
      builder = builder.headers(Headers.of(headers));

    client.newCall(builder.build()).enqueue(callback);
  }

  public static void doPost(String url, Map<String, String> parameters, Map<String, String> headers,
                            String key, String fileName, byte[] data, Callback callback) {
      MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
      for (String key2 : parameters.keySet()) {
          String value = parameters.get(key2);
          if (value != null)
              formBuilder.addFormDataPart(key2, value);
      }
      formBuilder.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse("audio/*"), data));
      Request request = new Request.Builder()
              .url(url)
              .headers(Headers.of(headers))
              .post(formBuilder.build())
              .build();
      client.newCall(request).enqueue(callback);
  }
}
