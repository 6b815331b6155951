/*
 * Fetches and posts HTTP data for native code, either on the calling thread or in the background.
 * The async variants post to the main looper, where an AsyncTask is created and executed. Its
 * background step calls the same _loadURL or _postURL as the blocking variants, and its
 * onPostExecute passes the bytes, request id and status to asyncLoadingFinished. That method
 * forwards them on the GL thread to nativeAsyncLoadFinished. Failures give null bytes, and the
 * HTTP status is returned through a one-element int array.
 */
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

public class ZURLLoader
{
  static final String TAG = "ZURLLoader";

  public ZURLLoader()
  {
    // Calls acceptAllCertificates only when the tested string contains "debug".
    boolean b = "release".contains("debug");
    if (b) {
      acceptAllCertificates();
    }
  }

  /**
   * The task keeps references to the params map and the data array rather than copies, so callers
   * should not change them until it finishes.
   */
  private void _asyncPostURL(final String url, final Map<String, String> params, final byte[] outputData, final int asyncrequest) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        postURLTask task = new postURLTask();
        task.params = params;
        task.outputData = outputData;
        task.asyncrequest = asyncrequest;
        task.execute(new String[] { url});
      }
    });
  }

  /**
   * Receives the bytes, the caller's request id and the status, and is only called on the GL
   * thread.
   */
  private native void nativeAsyncLoadFinished(byte[] bytes, int asyncrequest, int statusCode);

  /**
   * Writes the body, then reads the response code so the request completes; the response body is
   * discarded. A non-HTTP URL fails the cast, and every exception is caught and printed.
   */
  public static void sendPostRequest(String url, String contentType, byte[] parameters) {
    try {
      URLConnection connection = new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", contentType);
      OutputStream out = null;
      try {
        out = connection.getOutputStream();
        out.write(parameters);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        if (out != null) {
          try {
            out.close();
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
   * Sends a GET and follows at most one redirect. statusCode[0] first gets the original response
   * code and, after a redirect, the redirected one. Any code other than 200, 301, 302 or 303
   * returns null while leaving the code in statusCode[0]. An error status after a redirect makes
   * getInputStream throw, and that also returns null.
   */
  protected byte[] _loadURL(String url, int[] statusCode)
  {
    byte[] result;
    HttpURLConnection connection;
    InputStream inputStream;

    try{
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.connect();

      int responseCode = connection.getResponseCode();
      statusCode[0] = responseCode;
      ZLog.i("ZURLLoader", "_loadURL url: " + url + ", responseCode: " + responseCode);


      switch (responseCode){
        case HttpURLConnection.HTTP_OK:
          break;
        case HttpURLConnection.HTTP_MOVED_PERM:
        case HttpURLConnection.HTTP_MOVED_TEMP:
        case HttpURLConnection.HTTP_SEE_OTHER:
          // A second connection is opened to the Location the response names, and statusCode[0]
          // is overwritten with that response's code.
          String redirectString = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
          connection.disconnect();
          connection = (HttpURLConnection)new URL(redirectString).openConnection();
          statusCode[0] = connection.getResponseCode();
          ZLog.i("ZURLLoader", "Original url \"" + url + "\" was redirected to \"" + redirectString + "\"");
          break;
        default:
          connection.disconnect();
          return null;
      }

      inputStream = connection.getInputStream();
      DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try{
        // Copies the body one byte at a time through the buffered stream until read returns -1.
        do{
          int i = dataInputStream.read();
          if (-1 == i) {
            break;
          }
          buffer.write(i);
        }while (true);
        ZLog.i("ZURLLoader", "_loadURL url: " + connection.getURL() + ", bytes read: " + buffer.size());
        result = buffer.toByteArray();
      }catch (Exception e){
        e.printStackTrace();
        return null;
      }finally {
        inputStream.close();
        connection.disconnect();
      }
    }catch (MalformedURLException e){
      e.printStackTrace();
      return null;
    }catch (IOException e){
      e.printStackTrace();
      return null;
    }catch (Exception e){
      e.printStackTrace();
      return null;
    }

    return result;
  }

  /**
   * The request body is the form-encoded params followed by the raw outputData, both written to
   * one stream; the public callers pass only one of them. Only a 200 response returns a body; any
   * other code returns null with the code in statusCode[0].
   */
  protected byte[] _postURL(String url, Map<String, String> params, byte[] outputData, int[] statusCode)
  {
    byte[] result;
    HttpURLConnection connection;
    OutputStream out;

    ZLog.i("ZURLLoader", "_postURL url: " + url);

    try {
      connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoInput(true);
      connection.setDoOutput(true);

      out = connection.getOutputStream();

      try{
        if (params != null)
        {
          if (!params.isEmpty()) {
            // Uri.Builder percent-encodes each pair, and the encoded query is written as UTF-8.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()){
              builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            writer.write(builder.build().getEncodedQuery());
            writer.flush();
            writer.close();
          }
        }

        if (outputData != null){
          out.write(outputData);
        }
      }catch (IOException e){
        e.printStackTrace();
        return null;
      }finally {
        out.close();
      }

      // The body must be fully written and closed before the response code is read.
      connection.connect();

      int responseCode = connection.getResponseCode();
      statusCode[0] = responseCode;
      ZLog.i("ZURLLoader", "_postURL url: " + url + ", responseCode: " + responseCode);

      if (responseCode == HttpURLConnection.HTTP_OK)
      {
        InputStream inputStream = connection.getInputStream();
        DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try{
          do{
            int j = dataInputStream.read();
            if (-1 == j) {
              break;
            }
            buffer.write(j);
          }while (true);
          ZLog.i("ZURLLoader", "_postURL url: " + url + ", bytes read: " + buffer.size());
          result = buffer.toByteArray();
        }catch (Exception e){
          e.printStackTrace();
          return null;
        }finally{
          inputStream.close();
        }

        return result;
      }

      connection.disconnect();
      return null;
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Despite the name, it builds a TLS context from the platform's default trust managers, since a
   * null KeyStore selects the default store. It installs that context's socket factory as the
   * default for HttpsURLConnections created afterwards.
   */
  @SuppressLint({"TrulyRandom"})
  public void acceptAllCertificates()
  {
    SSLContext sslContext = null;

    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init((KeyStore) null);
      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
    }
    catch (NoSuchAlgorithmException e)
    {
      ZLog.e("ZURLLoader", "Could not get SSLContext for TLS");
      e.printStackTrace();
    }
    catch (KeyManagementException e)
    {
      ZLog.e("ZURLLoader", "Could init SSLContex");
      e.printStackTrace();
    }
    catch (KeyStoreException e)
    {
      ZLog.e("ZURLLoader", "Could not load default trust store");
      e.printStackTrace();
    }

    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
  }

  /**
   * Called from onPostExecute on the main thread; it moves delivery to the GL thread through the
   * IThreadManager found by ServiceLocator.
   */
  void asyncLoadingFinished(final byte[] bytes, final int asyncrequest, final int statusCode) {
    IThreadManager manager = ServiceLocator.instance().get(IThreadManager.class);
    manager.runOnGLThread(new Runnable() {
      public void run() {
        nativeAsyncLoadFinished(bytes, asyncrequest, statusCode);
      }
    });
  }

  /**
   * Sends an HTTP Basic Authorization header built from Base64 of "username:password" and applies
   * strict hostname checking. Only https URLs pass the cast; others are caught and return null.
   * statusCode may be null. An error status makes getInputStream throw, so the result is null even
   * though the code was already recorded.
   */
  public byte[] loadAuthURLWithStatusCode(String url, String username, String password, int[] statusCode)
  {
    byte[] result;
    HttpsURLConnection connection;
    InputStream inputStream;

    try{
      ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url);
      connection = (HttpsURLConnection)new URL(url).openConnection();
      try{
        String authorization = "Basic " + Base64Coder.encodeString(username + ":" + password);
        connection.setRequestProperty("Authorization", authorization);
        connection.setHostnameVerifier(new StrictHostnameVerifier());
        connection.connect();

        int responseCode = connection.getResponseCode();
        ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url + " responseCode: " + responseCode);
        if (statusCode != null) {
          statusCode[0] = responseCode;
        }

        inputStream = connection.getInputStream();
        DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        do{
          int j = dataInputStream.read();
          if (-1 == j) {
            break;
          }
          buffer.write(j);
        }while (true);
        ZLog.i("ZURLLoader", "loadAuthURLWithStatusCode url: " + url + " bytesRead: " + Integer.toString(buffer.size()));
        result = buffer.toByteArray();

      }catch (Exception e){
        e.printStackTrace();
        return null;
      }finally {
        connection.disconnect();
      }
    }catch (Exception e){
      e.printStackTrace();
      return null;
    }

    return result;
  }

  /**
   * The task is created and executed on the main looper, and its result arrives through
   * asyncLoadingFinished.
   */
  public void loadURLAsync(final String url, final int asyncrequest){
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

  /**
   * Each task owns its status array, which doInBackground fills and onPostExecute reads.
   */
  private class LoadURLTask extends AsyncTask<String, Void, byte[]> {
    public int asyncrequest;
    private int[] statusCode = new int[1];

    private LoadURLTask() {
    }

    protected byte[] doInBackground(String[] urls)
    {
      String url = urls[0];
      return ZURLLoader.this._loadURL(url, this.statusCode);
    }

    protected void onPostExecute(byte[] result)
    {
      ZURLLoader.this.asyncLoadingFinished(result, this.asyncrequest, this.statusCode[0]);
    }
  }

  /**
   * Holds the post arguments copied in by _asyncPostURL; its status array is filled in the
   * background and read in onPostExecute.
   */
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
      String url = urls[0];
      return ZURLLoader.this._postURL(url, this.params, this.outputData, this.statusCode);
    }

    protected void onPostExecute(byte[] result)
    {
      ZURLLoader.this.asyncLoadingFinished(result, this.asyncrequest, this.statusCode[0]);
    }
  }
}
