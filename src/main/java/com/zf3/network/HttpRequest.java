/*
 * Holds everything needed to perform one HTTP request for HttpWorker to read: method, URL,
 * headers, form parameters, an optional raw body, and redirect and SSL flags. Headers and
 * parameters are multimaps created on first use, so their getters return null until something is
 * added. A URL that fails to parse is logged and left null, which HttpWorker treats as a failed
 * request.
 */
package com.zf3.network;

import com.zf3.core.ZLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class encapsulates the requirements of an HTTP request.
 */
public class HttpRequest {
    //--------------------------------------------------
    // Inner classes
    //--------------------------------------------------

    /**
     * The HTTP methods allowed to use.
     */
    enum Method {
        /**
         * The GET method requests a representation of the specified resource. Requests using GET should only retrieve data.
         */
        GET,

        /**
         * The POST method requests that the server accept the entity enclosed in the request as a new subordinate of the
         * web resource identified by the URI.
         */
        POST
    }

    //--------------------------------------------------
    // Members
    //--------------------------------------------------

    /**
     * Stores the HTTP body.
     */
    private byte[] m_data;

    /**
     * If true, specifies that the request should follow HTTP redirects.
     */
    private boolean m_followRedirects;

    /**
     * Stores the HTTP request headers.
     */
    private HashMap<String, List<String>> m_headers;

    /**
     * If true, any SSL certificate errors are ignored.
     */
    private boolean m_ignoreSslErrors;

    /**
     * Stores the HTTP request parameters.
     */
    private HashMap<String, List<String>> m_parameters;

    /**
     * The HTTP method.
     */
    private Method m_method;

    /**
     * The URL to be requested.
     */
    private URL m_url;

    //--------------------------------------------------
    // Constructors
    //--------------------------------------------------

    public HttpRequest(int methodType, String requestUrl) {
        // Only 0 selects GET. Any other value, for example 1 or 7, selects POST.
        this((methodType == 0) ? Method.GET : Method.POST, requestUrl);
    }

    public HttpRequest(Method method, String url) {
        // Default construction.
        m_method = method;

        // Create the request URL.
        try {
            // On failure m_url stays null and construction still completes without throwing, so
            // url() must be checked before use.
            m_url = new URL(url);
        }
        catch (MalformedURLException exception) {
            ZLog.taggedError(ZLog.TagNetwork, String.format("Malformed URL: %s", url), exception);
        }
    }

    //--------------------------------------------------
    // Private methods
    //--------------------------------------------------

    private static <T> void addToMultimap(HashMap<T, List<T>> multimap, T key, T value) {
        // Values for one key accumulate in insertion order and duplicates are kept. Adding "a"
        // with "1" and then with "1" again yields a -> [1, 1].
        List<T> values = multimap.get(key);
        if (values == null) {
            values = new ArrayList<>();
            multimap.put(key, values);
        }

        values.add(value);
    }

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    public void addHeader(String key, String value) {
        // The map is created lazily, so a request that never gets a header keeps headers() null.
        if (m_headers == null) {
            m_headers = new HashMap<>();
        }

        // Repeated calls with one key build a multi-valued header, which HttpWorker sends as
        // separate header lines.
        addToMultimap(m_headers, key, value);
    }

    public void addParameter(String key, String value) {
        if (m_parameters == null) {
            m_parameters = new HashMap<>();
        }

        // Parameters become a URL-encoded form body in HttpWorker and take precedence over setData
        // if both are set.
        addToMultimap(m_parameters, key, value);
    }

    public byte[] data() {
        return m_data;
    }

    public boolean followRedirects() {
        return m_followRedirects;
    }

    /**
     * The live map is returned, not a copy, so changes through it affect this request.
     */
    public HashMap<String, List<String>> headers() {
        return m_headers;
    }

    public boolean ignoreSslErrors() {
        return m_ignoreSslErrors;
    }

    public Method method() {
        return m_method;
    }

    /**
     * Like headers(), this returns the live map, or null if no parameter was ever added.
     */
    public HashMap<String, List<String>> parameters() {
        return m_parameters;
    }

    public void setData(byte[] data) {
        // The array reference is stored as is. HttpWorker writes it only when no parameters were
        // added.
        m_data = data;
    }

    public void setFollowRedirects(boolean value) {
        // This defaults to false, so redirects are not followed unless set.
        m_followRedirects = value;
    }

    public void setIgnoreSslErrors(boolean ignoreSslErrors) {
        m_ignoreSslErrors = ignoreSslErrors;
    }

    public URL url() {
        return m_url;
    }
}
