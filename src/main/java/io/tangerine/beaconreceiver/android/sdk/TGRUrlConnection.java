/*
 * Performs one HTTP request on an AsyncTask background thread and hands the reply text to a
 * callback. A caller sets the callback with setOnCallBack and the body and method with
 * setParameter, then executes with a URL. doInBackground sends the request and normalizes the JSON
 * reply. onPostExecute passes the result, or null on any failure, to CallBackTask.CallBack.
 */
package io.tangerine.beaconreceiver.android.sdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TGRUrlConnection extends AsyncTask<URL, Void, String>
{
    /**
     * Receives the result in onPostExecute. It must be set before execution, because that call is
     * unconditional.
     */
    private CallBackTask callBackTask;
    private String params;
    private String method;

    /**
     * Joins the lines without their line terminators, so "{\n\"a\":1\n}" becomes "{\"a\":1}". The
     * stream is closed afterwards.
     */
    public String readInputStream(InputStream in)
            throws IOException ,UnsupportedEncodingException {
        StringBuffer strBuff = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
        String line;

        while((line = reader.readLine()) != null) {
            strBuff.append(line);
        }

        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strBuff.toString();
    }

    /**
     * Its default CallBack does nothing. Callers subclass it and override CallBack to receive the
     * result string.
     */
    public static class CallBackTask{
        public void CallBack(String s){
        }
    }

    public void setOnCallBack(CallBackTask c){
        callBackTask = c;
    }

    /**
     * body is the JSON request body and httpMethod the HTTP method. Both must be set before execute,
     * because doInBackground reads them.
     */
    public void setParameter(String body, String httpMethod){
        params = body;
        method = httpMethod;
        return;
    }

    @Override
    public String doInBackground(URL... urls) {
        // Only the first URL passed to execute is used.
        URL url = urls[0];
        HttpURLConnection con = null;
        String result = null;
        String strJsonData = null;
        JSONObject json = new JSONObject();

        try {
            con = (HttpURLConnection)url.openConnection();
            // Connecting gives up after 30 seconds.
            con.setConnectTimeout(30000);
            con.setRequestMethod(method);
            con.setRequestProperty(
                    "User-Agent", "Android");
            con.setRequestProperty(
                    "Accept-Language", Locale.getDefault().toString());

            //POSTなら Content-Typeをセットする
            if(params != null && !params.equals("")) {
                con.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                con.setDoOutput(true);

            }

            // The body is written after connect(), and only when it is non-empty, matching the
            // doOutput set above.
            con.connect();

            //POSTなら POSTDATAをセットする
            if(params != null && !params.equals("")) {
                OutputStream os = con.getOutputStream();
                PrintStream ps = new PrintStream(con.getOutputStream());
                ps.print(params);
                ps.close();
                os.close();
            }

            // getResponseCode() makes sure the request has completed. For error statuses
            // getInputStream() then throws IOException, which is caught below and leaves result
            // null.
            con.getResponseCode();


            //URLからデータを読み取る
            strJsonData = readInputStream(con.getInputStream());

            // The body must be a JSON object. An array or plain text throws JSONException and
            // yields null. Otherwise the caller receives the object re-serialized by JSONObject,
            // not the exact bytes the server sent.
            json = new JSONObject(strJsonData);
            result = json.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (con != null) {
                con.disconnect();
            }
        }

        json.toString();
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        callBackTask.CallBack(result);
    }
}
