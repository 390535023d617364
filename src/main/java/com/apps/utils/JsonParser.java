/*
 * Sends HTTP requests to the server and turns the replies into text or JSON. fetchUrl is a static
 * GET that returns the raw body. makeHttpRequest is a static GET or POST that sends form
 * parameters and parses the reply into a JSONObject. Neither uses instance state, so both are
 * called without an instance. Constructing an instance only opens the private "login" preferences
 * and an editor on them. Errors are logged and become an empty string or null instead of
 * propagating.
 */
package com.apps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private Context context;
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor loginEditor;

    /**
     * Needs a non-null Context. The editor is created once here, and changes made through it reach
     * storage only when commit or apply is called on it.
     */
    public JsonParser(Context context) {
        this.context = context;
        loginPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
    }

    // With no answer (the server cannot be reached or does not answer 200) the text is empty, so a
    // caller's JSON parsing fails with the JSONException it already handles.
    public static String fetchUrl(String url) {
        HttpURLConnection connection = null;
        // Starts empty and is overwritten only on a 200 reply, so any other status returns ""
        // without reading a body.
        String body = "";
        try {
            URL address = new URL(url);
            connection = (HttpURLConnection) address.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int d;
                // Copies one byte at a time until the end of the stream, holding the whole body in
                // memory before decoding.
                while ((d = inputStream.read()) != -1) {
                    byteArrayOutputStream.write(d);
                }
                byte[] buffer = byteArrayOutputStream.toByteArray();
                // Decodes with the platform default charset, not a charset taken from the response
                // headers.
                body = new String(buffer);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return body;
    }

    public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        // this request's own stream, text and answer: concurrent calls share nothing, and a failed
        // request or a reply that is no JSON gives null
        InputStream inputStream = null;
        JSONObject jObj = null;
        String json = "";
        try {
            // Compares the method name case-sensitively. Anything other than exactly "POST" or
            // "GET" sends nothing and leaves the stream null, so the steps below end in a null
            // result.
            if (method.equals("POST")) {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // Sends the parameters as a UTF-8 url-encoded form body, so name "a b" is sent as
                // name=a+b.
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpresponse.getEntity();
                inputStream = httpEntity.getContent();
            } else if (method.equals("GET")) {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                String paramString = URLEncodedUtils.format(params, "utf-8");
                // Joins the encoded parameters with '&' when the URL already has a query,
                // otherwise with '?'. For example, homeUrl plus id=7 becomes base +
                // "api.php?home&id=7".
                url += (url.contains("?") ? "&" : "?") + paramString;
                HttpGet httpget = new HttpGet(url);
                HttpResponse httpResponse = httpclient.execute(httpget);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }

        } catch (UnsupportedEncodingException e) {
            // Transport errors are only printed, and execution continues to the reading step with
            // inputStream still null.
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A null stream makes this throw at once. The catch below logs it and json stays
            // empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {

                // readLine drops line terminators, so each line is rejoined with '\n'. The extra
                // trailing newline does not affect JSON parsing.
                stringBuilder.append(line + "\n");
            }
            inputStream.close();
            json = stringBuilder.toString();
        } catch (Exception e) {

            Log.e("Buffer Error", "Error converting result " + e.toString());
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }

        try {
            // Empty or non-JSON text, or a reply that is a JSON array, raises JSONException here,
            // so jObj stays null.
            jObj = new JSONObject(json);

        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return jObj;
    }

}
