/*
 * Sends one HTTP request through HttpURLConnection and reports the outcome to an IHttpListener,
 * timing each stage as it goes. connect() first resolves a host by DNS, then opens and configures
 * the connection from the Request, writes a UTF-8 body for POST, reads the status and reads either
 * the body or the error stream. Each timing is appended to one StringBuilder. In the finally block
 * the trimmed URL and that text are stored through BGParamsHelper, and the streams and connection
 * are released. The urlConnection field is set during connect(), so each instance is meant to
 * carry one request.
 */
package com.sysavan.http.connect;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;
import com.sysavan.http.RequestType;
import com.sysavan.http.Response;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;

/**
 * Holds the request, the listener and the open connection for a single call to connect().
 */
public class StringHttpUrlConnect implements IHttpUrlConnect {

    private Request request;
    private IHttpListener httpListener;
    private HttpURLConnection urlConnection = null;

    /**
     * Package-private, so instances are made from within this package.
     */
    StringHttpUrlConnect(Request request, IHttpListener httpListener) {
        this.request = request;
        this.httpListener = httpListener;
    }

    @Override
    public void connect() {
        // Collects the per-stage timings; it is stored as "api_msg" even when a stage fails
        // partway.
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        BufferedOutputStream wr = null;
        long start = System.currentTimeMillis();
        try{

            //region 校验DNS服务
            long dnsTime = System.currentTimeMillis();
            String domain = BGHttp.checkUrlDomain("");
            domain = domain.replace("http://", "");
            domain = domain.replace("https://", "");
            domain = domain.split(":")[0]; // a bare host: without the port a domain may name
            // Only the time this lookup takes is recorded; the resolved address is not used
            // afterwards.
            InetAddress address = InetAddress.getByName(domain);
            stringBuilder.append("DNS耗时: " + (System.currentTimeMillis() - dnsTime) + " ms");
            //endregion

            //region 采集TCP耗时
            long tcpTime = System.currentTimeMillis();
            // The measured interval covers URL parsing and openConnection(); the socket itself is
            // opened by connect() below.
            urlConnection = (HttpURLConnection) new URL(request.getUrl())
                    .openConnection();
            stringBuilder.append(", TCP耗时: " + (System.currentTimeMillis() - tcpTime) + " ms");
            urlConnection.setConnectTimeout(request.getConnectTimeOut());
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(request.getReadTimeOut());
            urlConnection.setDoInput(true);
            // Only POST enables output, so other methods never send a body.
            urlConnection.setDoOutput(request.getMethod().equals("POST"));
            urlConnection.setRequestMethod(request.getMethod());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                    urlConnection.addRequestProperty(e.getKey(), e.getValue());
                }
            }
            //endregion

            //region 采集request耗时
            long requestTime = System.currentTimeMillis();
            // Opening the connection explicitly lets its time be measured apart from writing the
            // body and waiting for the response.
            urlConnection.connect();
            stringBuilder.append(", request耗时: " + (System.currentTimeMillis() - requestTime) + " ms");
            if (request.getMethod().equals("POST")) {
                outputStream = urlConnection.getOutputStream();
                wr =  new BufferedOutputStream(outputStream);
                // JSON requests send the JSON string form of the body, and every other type sends
                // the plain string form; both are encoded as UTF-8.
                if (request.getRequestType() == RequestType.JSON) {
                    wr.write(request.getRequestBodyJSONString().getBytes("utf-8"));
                } else {
                    wr.write(request.getRequestBodyString().getBytes("utf-8"));
                }
                wr.flush();
            }
            //endregion

            //region 采集response耗时和responseCode
            long responseTime = System.currentTimeMillis();
            // Blocks until the status line arrives, and returns -1 when the reply is not valid
            // HTTP; that case is turned into the IOException below.
            int responseCode = urlConnection.getResponseCode();
            long handleResponseTime = System.currentTimeMillis();
            stringBuilder.append(", response耗时: " + (handleResponseTime - responseTime) + " ms");
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            //endregion

            //region 读取响应并采集handleResponse耗时，失败时读取错误流
            try {
                handleResponseTime = System.currentTimeMillis();
                // getInputStream throws IOException for statuses of 400 and above, and so does a
                // broken read. The catch below then reads the error stream, if there is one, and
                // passes the real status to onFailure.
                inputStream = urlConnection.getInputStream();
                String response = getContent(inputStream);
                Response result = new Response();
                long endHandleResponse = System.currentTimeMillis();
                stringBuilder.append(", handleResponse耗时: " + (endHandleResponse - handleResponseTime) + " ms");
                stringBuilder.append(", allTime: " + (System.currentTimeMillis() - start) + " ms");
                result.result = response;
                result.responseCode = responseCode;
                httpListener.onSuccess(result);
            } catch (IOException e) {
                inputStream = urlConnection.getErrorStream();
                String response = inputStream == null ? "" : getContent(inputStream);
                stringBuilder.append(", 总耗时: " + (System.currentTimeMillis() - start) + " ms");
                // The error body, or "" when there is none, becomes the exception message, and the
                // real status goes with it.
                httpListener.onFailure(new Exception(response), responseCode);
            }
            //endregion

        } catch (Exception e) {
            e.printStackTrace();
            httpListener.onFailure(e, 0);
        } finally {
            // This runs after the listener callbacks on every path. For example, ".../api/v2/login"
            // records "v2/login"; a URL without "v2" is recorded whole.
            BGParamsHelper.addTempParams("api", request.getUrl().substring(Math.max(0, request.getUrl().indexOf("v2"))));
            // Holds only the stages reached; for example, a DNS failure leaves this empty.
            BGParamsHelper.addTempParams("api_msg", stringBuilder.toString());
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (wr != null) {
                try {
                    wr.close();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            // Closes the underlying socket once the streams above have been closed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Each line gets "\n", so "\r\n" endings become "\n" and the result always ends with a newline
     * unless it is empty. Decoding uses the platform default charset. A read error is thrown on,
     * and the stream is closed here.
     */
    private String getContent(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
