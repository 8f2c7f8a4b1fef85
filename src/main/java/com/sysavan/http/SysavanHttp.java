/*
 * Queues each request on ThreadPoolManager's shared pool, so calls return at once and may finish
 * in any order. A Download request is streamed to a file here. Every other type goes through
 * IHttpUrlConnect.create(...).connect(). Every listener call happens on the pool thread, so a
 * listener that touches views must switch threads itself.
 */
package com.sysavan.http;

import com.sysavan.http.connect.IHttpUrlConnect;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a request on ThreadPoolManager; the listener is called on that thread.
 */
public class SysavanHttp {

    public static void get(final Request request, final IHttpListener listener) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The method name get is only the entry point; the HTTP method sent is the
                // request's own.
                if (request.getRequestType() == RequestType.Download) {
                    download(request, listener);
                } else {
                    IHttpUrlConnect.create(request, listener).connect();
                }
            }
        });
    }

    /**
     * Saves the body to the request's downloadFilePath and returns that path as the result.
     */
    private static void download(Request request, IHttpListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(request.getConnectTimeOut());
            connection.setReadTimeout(request.getReadTimeOut());
            connection.setRequestMethod(request.getMethod());
            int code = connection.getResponseCode();
            // Any status of 400 or above fails with that status and no file is written. Lower
            // statuses count as success.
            if (code >= 400) {
                listener.onFailure(new Exception("download failed: " + code), code);
                return;
            }
            InputStream in = connection.getInputStream();
            // FileOutputStream creates the file, or empties an existing one, before writing.
            OutputStream out = new FileOutputStream(request.getDownloadFilePath());
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8192-byte chunks until read returns -1 at the end of the body.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            Response response = new Response();
            response.result = request.getDownloadFilePath();
            response.responseCode = code;
            listener.onSuccess(response);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures with no status, such as an IO error or a bad url, are reported with code 0.
            // An exception thrown by the listener's onSuccess is also caught here, so the listener
            // then gets onFailure as well.
            listener.onFailure(e, 0);
        } finally {
            // Runs on every path, including the early return for a 400-or-higher status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
