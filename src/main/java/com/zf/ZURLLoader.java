package com.zf;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zf.utils.Base64Coder;
import com.zf.utils.ZLog;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * HTTP helpers for native code. The blocking methods return the body or null and put the HTTP
 * status in statusCode[0], which stays 0 if no response arrived. The async variants hand the same
 * values to nativeAsyncLoadFinished on the GL thread.
 */
public class ZURLLoader
{
  static final String TAG = "ZURLLoader";

  public ZURLLoader()
  {
    boolean b = "release".contains("debug");
    if (b) {
      acceptAllCertificates();
    }
  }

  private void _asyncPostURL(final String url, final Map<String, String> params, final byte[] outputData, final int asyncrequest) {
    // The AsyncTask is created and executed on the main looper, as AsyncTask requires.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        postURLTask localpostURLTask = new postURLTask();
        localpostURLTask.params = params;
        localpostURLTask.outputData = outputData;
        localpostURLTask.asyncrequest = asyncrequest;
        localpostURLTask.execute(new String[] { url});
      }
    });
  }

  /**
   * bytes is null whenever the request failed or the status was not read as success.
   */
  private native void nativeAsyncLoadFinished(byte[] bytes, int asyncrequest, int statusCode);

  /**
   * Exceptions are only printed, and the caller gets no result or status.
   */
  public static void sendPostRequest(String url, String contentType, byte[] parameters) {
    try {
      URLConnection connection = new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", contentType);
      OutputStream str = null;
      try {
        str = connection.getOutputStream();
        str.write(parameters);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        if (str != null) {
          try {
            str.close();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      ((HttpURLConnection) connection).getResponseCode();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * statusCode must have at least one element. Only 200 and 301/302/303 lead to a body read. Any
   * other code returns null with the code already stored.
   */
  protected byte[] _loadURL(String url, int[] statusCode)
  {
    byte[] result;
    HttpURLConnection localHttpURLConnection;
    InputStream localInputStream;

    try{
      localHttpURLConnection = (HttpURLConnection)new URL(url).openConnection();
      localHttpURLConnection.connect();

      int responseCode = localHttpURLConnection.getResponseCode();
      statusCode[0] = responseCode;
      ZLog.i("ZURLLoader", "_loadURL url: " + url + ", responseCode: " + responseCode);


      switch (responseCode){
        case 200:
          break;
        case 301:
        case 302:
        case 303:
          // A second connection is opened to the Location the response names, and statusCode[0]
          // is overwritten with that response's code.
          String redirectString = new URL(localHttpURLConnection.getURL(), localHttpURLConnection.getHeaderField("Location")).toString();
          localHttpURLConnection.disconnect();
          localHttpURLConnection = (HttpURLConnection)new URL(redirectString).openConnection();
          statusCode[0] = localHttpURLConnection.getResponseCode();
          ZLog.i("ZURLLoader", "Original url \"" + url + "\" was redirected to \"" + redirectString + "\"");
          break;
        default:
          localHttpURLConnection.disconnect();
          return null;
      }

      localInputStream = localHttpURLConnection.getInputStream();
      DataInputStream localDataInputStream = new DataInputStream(new BufferedInputStream(localInputStream));
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      try{
        do{
          // Reads one byte per call. The BufferedInputStream keeps this from becoming one read on
          // the socket per byte.
          int i = localDataInputStream.read();
          if (-1 == i) {
            break;
          }
          localByteArrayOutputStream.write(i);
        }while (true);
        ZLog.i("ZURLLoader", "_loadURL url: " + localHttpURLConnection.getURL() + ", bytes read: " + localByteArrayOutputStream.size());
        result = localByteArrayOutputStream.toByteArray();
      }catch (Exception localException){
        localException.printStackTrace();
        return null;
      }finally {
        localInputStream.close();
        localHttpURLConnection.disconnect();
      }
    }catch (MalformedURLException localMalformedURLException){
      localMalformedURLException.printStackTrace();
      return null;
    }catch (IOException localIOException1){
      localIOException1.printStackTrace();
      return null;
    }catch (Exception localException1){
      localException1.printStackTrace();
      return null;
    }

    return result;
  }

  /**
   * Sends params as a form-encoded UTF-8 body, or outputData as a raw body. The public wrappers
   * always pass one of them as null. Closing the writer also closes the connection's output
   * stream.
   */
  protected byte[] _postURL(String url, Map<String, String> params, byte[] outputData, int[] statusCode)
  {
    byte[] result;
    HttpURLConnection localHttpURLConnection;
    OutputStream localOutputStream;

    ZLog.i("ZURLLoader", "_postURL url: " + url);

    try {
      localHttpURLConnection = (HttpURLConnection)new URL(url).openConnection();
      localHttpURLConnection.setRequestMethod("POST");
      localHttpURLConnection.setDoInput(true);
      localHttpURLConnection.setDoOutput(true);

      localOutputStream = localHttpURLConnection.getOutputStream();

      try{
        if (params != null)
        {
          if (!params.isEmpty()) {
            BufferedWriter localBufferedWriter = new BufferedWriter(new OutputStreamWriter(localOutputStream, "UTF-8"));
            Uri.Builder localBuilder = new Uri.Builder();
            for (Map.Entry localEntry : params.entrySet()){
              localBuilder.appendQueryParameter((String)localEntry.getKey(), (String)localEntry.getValue());
            }

            // Entry order follows the map's iteration. For example, {a=1, b=x y} is written as
            // "a=1&b=x%20y".
            localBufferedWriter.write(localBuilder.build().getEncodedQuery());
            localBufferedWriter.flush();
            localBufferedWriter.close();
          }
        }

        if (outputData != null){
          localOutputStream.write(outputData);
        }
      }catch (IOException localIOException1){
        localIOException1.printStackTrace();
        return null;
      }finally {
        localOutputStream.close();
      }

      // getOutputStream has already connected, so this call has no further effect.
      localHttpURLConnection.connect();

      int i = localHttpURLConnection.getResponseCode();
      statusCode[0] = i;
      ZLog.i("ZURLLoader", "_postURL url: " + url + ", responseCode: " + i);

      // Only 200 returns a body. Other codes return null with the code kept in statusCode[0].
      if (i == 200)
      {
        InputStream localInputStream = localHttpURLConnection.getInputStream();
        DataInputStream localDataInputStream = new DataInputStream(new BufferedInputStream(localInputStream));
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        try{
          do{
            int j = localDataInputStream.read();
            if (-1 == j) {
              break;
            }
            localByteArrayOutputStream.write(j);
          }while (true);
          ZLog.i("ZURLLoader", "_postURL url: " + url + ", bytes read: " + localByteArrayOutputStream.size());
          result = localByteArrayOutputStream.toByteArray();
        }catch (Exception localException4){
          localException4.printStackTrace();
          return null;
        }finally{
          localInputStream.close();
        }

        return result;
      }

      localHttpURLConnection.disconnect();
      return null;
    }
    catch (MalformedURLException localException2) {
      localException2.printStackTrace();
      return null;
    }
    catch (IOException localException3) {
      localException3.printStackTrace();
      return null;
    }
  }

  @SuppressLint({"TrulyRandom"})
  public void acceptAllCertificates()
  {
    SSLContext localSSLContext = null;

    try {
      TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      localTrustManagerFactory.init((KeyStore) null);
      localSSLContext = SSLContext.getInstance("TLS");
      localSSLContext.init(null, localTrustManagerFactory.getTrustManagers(), new SecureRandom());
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      ZLog.e("ZURLLoader", "Could not get SSLContext for TLS");
      localNoSuchAlgorithmException.printStackTrace();
    }
    catch (KeyManagementException localKeyManagementException)
    {
      ZLog.e("ZURLLoader", "Could init SSLContex");
      localKeyManagementException.printStackTrace();
    }
    catch (KeyStoreException localKeyStoreException)
    {
      ZLog.e("ZURLLoader", "Could not load default trust store");
      localKeyStoreException.printStackTrace();
    }

    HttpsURLConnection.setDefaultSSLSocketFactory(localSSLContext.getSocketFactory());
  }

  void asyncLoadingFinished(final byte[] bytes, final int asyncrequest, final int statusCode) {
    IThreadManager manager = ServiceLocator.instance().get(IThreadManager.class);
    manager.runOnGLThread(new Runnable() {
      public void run() {
        nativeAsyncLoadFinished(bytes, asyncrequest, statusCode);
      }
    });
  }

  /**
   * The cast requires an https URL; any other scheme fails and returns null. Unlike the other
   * methods, statusCode may be null here. The body is read whatever the response code, so an error
   * response that makes getInputStream throw returns null with the code already stored.
   */
  public byte[] loadAuthURLWithStatusCode(String url, String usename, String password, int[] statusCode)
  {
    byte[] result;
    HttpsURLConnection localHttpsURLConnection;
    InputStream localInputStream;

    try{
      ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url);
      localHttpsURLConnection = (HttpsURLConnection)new URL(url).openConnection();
      try{
        // Basic authentication: "user:password" Base64-encoded after "Basic ".
        String str = "Basic " + Base64Coder.encodeString(usename + ":" + password);
        localHttpsURLConnection.setRequestProperty("Authorization", str);
        // Host names are checked with the strict verifier, so wildcard certificates match only a
        // single name level.
        localHttpsURLConnection.setHostnameVerifier(new StrictHostnameVerifier());
        localHttpsURLConnection.connect();

        int i = localHttpsURLConnection.getResponseCode();
        ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url + " responseCode: " + i);
        if (statusCode != null) {
          statusCode[0] = i;
        }

        localInputStream = localHttpsURLConnection.getInputStream();
        DataInputStream localDataInputStream = new DataInputStream(new BufferedInputStream(localInputStream));
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        do{
          int j = localDataInputStream.read();
          if (-1 == j) {
            break;
          }
          localByteArrayOutputStream.write(j);
        }while (true);
        ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url + " bytesRead: " + Integer.toString(localByteArrayOutputStream.size()));
        result = localByteArrayOutputStream.toByteArray();

      }catch (Exception localException1){
        localException1.printStackTrace();
        return null;
      }finally {
        localHttpsURLConnection.disconnect();
      }
    }catch (Exception localException2){
      localException2.printStackTrace();
      return null;
    }

    return result;
  }

  public void loadURLAsync(final String url, final int asyncrequest){
	    // Posted to the main looper because LoadURLTask is an AsyncTask.
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	      public void run() {
	        LoadURLTask loadURLTaskTemp = new LoadURLTask();
	        loadURLTaskTemp.asyncrequest = asyncrequest;
	        loadURLTaskTemp.execute(new String[] { url });
	      }
	    });
	  }

  public byte[] loadURLWithStatusCode(String url, int[] statusCode){
    return _loadURL(url, statusCode);
  }

  public byte[] postUrlWithDataAndStatusCode(String url, byte[] outputData, int[] statusCode){
    return _postURL(url, null, outputData, statusCode);
  }

  public void postUrlWithDataAsync(String url, byte[] outputData, int asyncrequest){
    _asyncPostURL(url, null, outputData, asyncrequest);
  }

  public byte[] postUrlWithParamsAndStatusCode(String url,Map<String, String> params, int[] statusCode)
  {
    return _postURL(url, params, null, statusCode);
  }

  public void postUrlWithParamsAsync(String url,Map<String, String> params, int asyncrequest){
    _asyncPostURL(url, params, null, asyncrequest);
  }

  private class LoadURLTask extends AsyncTask<String, Void, byte[]> {
    public int asyncrequest;
    /**
     * Each task has its own status slot. onPostExecute reads it after doInBackground has filled
     * it, or gets 0 if no response arrived.
     */
    private int[] statusCode = new int[1];

    private LoadURLTask() {
    }

    protected byte[] doInBackground(String[] urls)
    {
      String str = urls[0];
      return ZURLLoader.this._loadURL(str, this.statusCode);
    }

    /**
     * Runs on the main thread, and asyncLoadingFinished then moves the callback to the GL thread.
     */
    protected void onPostExecute(byte[] result)
    {
      ZURLLoader.this.asyncLoadingFinished(result, this.asyncrequest, this.statusCode[0]);
    }
  }

  private class postURLTask extends AsyncTask<String, Void, byte[]> {
    public int asyncrequest;
    public byte[] outputData;
    public Map<String, String> params;
    private int[] statusCode = new int[1];

    private postURLTask() {
    }

    protected byte[] doInBackground(String[] urls)
    {
      ZLog.i("ZURLLoader", "postURLTask::doInBackground");
      String str = urls[0];
      return ZURLLoader.this._postURL(str, this.params, this.outputData, this.statusCode);
    }

    protected void onPostExecute(byte[] result)
    {
      ZURLLoader.this.asyncLoadingFinished(result, this.asyncrequest, this.statusCode[0]);
    }
  }
}
