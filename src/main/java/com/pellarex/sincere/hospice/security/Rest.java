package com.pellarex.sincere.hospice.security;

import android.content.Context;
import android.util.Pair;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.dialog.Msg;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the web service. Failures come back as null, never as checked exceptions.
 */
public class Rest {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * GET with the token in the MobileWebserviceToken header. Returns the body, or null on any
     * failure, which is logged without the URL (a path can hold a patient's details). When
     * cacheKey is not null a successful body is also stored as it is under cacheKey in the
     * preferences file named by R.string.db_master.
     */
    public static String getResponse(String url, String token, String cacheKey, Context context) {
        try {
            HttpURLConnection connection = open(url);
            if (token != null) {
                connection.setRequestProperty("MobileWebserviceToken", token);
            }
            String body = read(connection);
            if (body != null && cacheKey != null) {
                context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE)
                        .edit().putString(cacheKey, body).apply();
            }
            return body;
        } catch (Exception e) {
            Msg.Print("GET failed: " + e);
            return null;
        }
    }

    /**
     * POSTs the JSON body, with the header pair when it is not null. Returns the body as sent by
     * the server, or null on any failure.
     */
    public static String postResponse(String jsonBody, String url, Pair<String, String> header) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (header != null) {
                connection.setRequestProperty(header.first, header.second);
            }
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            Msg.Print("POST failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * An Apache client for https on the given port, trusting what the platform trusts. It keeps to
     * the API that Android's own org.apache.http classes share with httpclient 4.x.
     */
    public static DefaultHttpClient securePostClient(int port) {
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), port));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /**
     * The body of a 2xx response, else null.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Msg.Print("HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
