/*
 * Performs one HTTP call for an ApiRequest on a worker thread and reports to the caller's Handler
 * with codes 0 (started), 1 (failed) and 2 (body stored in the request). It builds the
 * method-specific request, adds user agent and cookie, applies any new cookie or base URL from the
 * response headers, then stores the body text. Any exception ends in code 1, and after either
 * outcome the task tells RequestDispatcher it has finished so a queued task can take its thread
 * slot.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.zenvovex.api.operations.SKApplicationData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpRequestTask implements Runnable {

    private Handler handler;
    private ApiRequest request = null;

    public HttpRequestTask(Handler handler, ApiRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void run() {
        this.handler.sendMessage(Message.obtain(this.handler, 0));

        HttpClient httpClient = new DefaultHttpClient();
        // Sets only the socket read timeout, in milliseconds, from the request; the connection
        // timeout is not set here.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), request.getTimeout());

        try {
            String url = request.buildUrl();
            // Counted before sending, so RequestDispatcher sees this attempt in getRetryCount when
            // deciding on a resend after a failure.
            this.request.incrementRetry();

            HttpResponse httpResp = null;

            // Set the connection method and make sure the request is allowed
            HttpRequestBase commonRequest = null;
            switch (request.getMethod()) {
                case GET:
                    commonRequest = new HttpGet(url);
                    break;

                case POST:
                    HttpPost httpPost = new HttpPost(url);
                    commonRequest = httpPost;
                    commonRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    httpPost.setEntity(new StringEntity(this.request.getRequestBody()));
                    break;

                case PUT:
                    HttpPut httpPut = new HttpPut(url);
                    commonRequest = httpPut;
                    commonRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    httpPut.setEntity(new StringEntity(this.request.getRequestBody()));
                    break;

                case DELETE:
                    commonRequest = new HttpDelete(url);
                    break;

                default:
                    // An unknown method throws, and the catch below turns it into failure code 1
                    // like a network error.
                    throw new InvalidParameterException();
            }

            String userAgent = SKApplicationData.getInstance().getUserAgent();
            if (!StringUtils.isEmpty(userAgent)) {
                httpClient.getParams().setParameter("http.useragent", userAgent);
            }

            // Set the cookies in the header
            commonRequest.setHeader("Cookie", SKApplicationData.getInstance().getCookie());

            // Send the request and get the response
            httpResp = httpClient.execute(commonRequest);

            // Headers are applied before the body is read, so a new cookie or base URL is in place
            // before the success message reaches the handler.
            processResponseHeaders(httpResp);

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuilder builder = new StringBuilder();

            String line;
            // readLine strips line breaks, so a body of "a\nb" is stored as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            this.request.setResponseBody(builder.toString());
            this.handler.sendMessage(Message.obtain(this.handler, 2));
        } catch (Exception ex) {
            ex.printStackTrace();
            this.handler.sendMessage(Message.obtain(this.handler, 1));
        }

        // Outside the try so the thread slot is released after success and failure alike.
        RequestDispatcher.getInstance().onTaskFinished(this);
    }

    public void processResponseHeaders(HttpResponse httpResp) {
        Header[] headers = httpResp.getAllHeaders();
        if (headers == null) return;

        for (Header header : headers) {
            String headerName = header.getName();
            if (headerName == null) continue;
            // Names match case-insensitively, so "NewBaseUrl" and "Set-Cookie" both count; each
            // Set-Cookie value is passed to setCookie in header order.
            if (headerName.toLowerCase().equals("newbaseurl")) {
                String baseUrl = header.getValue();
                RequestDispatcher.getInstance().setBaseUrl(baseUrl);
                Logger.logWithFlag("New base URL value: " + baseUrl, 8, true);

            } else if (headerName.toLowerCase().equals("set-cookie")) {
                String newCookies = header.getValue();
                SKApplicationData.getInstance().setCookie(newCookies);
                Logger.logWithFlag("New cookie value received", 8, true);
            }
        }
    }
}
