package unnamed;

import com.zenvovex.api.responses.SKStatusResponse;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * This is a wrapper class hold one running server
 * request.
 * 
 */
public final class ApiRequest implements Serializable
{
  
  /**
   * These are the selected HTTP-methods that are available for this API.
   */
  public enum HttpMethod
  {
    GET, POST, PUT, DELETE;
    
    /**
     * Returns a separate array, so changing it does not affect the enum constants.
     */
    public static HttpMethod[] copyValues()
    {
      return values().clone();
    }
  }
  
  // ---------------------------------------------------------
  
  /**
   * Counter used for tagging requests. Used in build method.
   */
  private static int tagCounter = 0;
  
  // ---------------------------------------------------------
  
  /**
   * The HTTP method used when making this request.
   */
  private HttpMethod method;
  
  /**
   * The path to append to the API base URL.
   */
  private String path;
  
  /**
   * The generated identification tag for this
   * request. Set automatically by constructor.
   */
  private String requestTag;
  
  /**
   * Whether this request is currently enabled or disabled.
   */
  private boolean enabled;
  
  /**
   * The timeout for this request, in milliseconds.
   */
  private int timeout;
  
  /**
   * The body of the server's response to this request. It is NULL
   * until the response arrives.
   */
  private String responseBody;
  
  /**
   * The handler that receives the results of this request.
   */
  private ResponseHandler<?> callback;
  
  /**
   * Any query parameters to include. Must be in even order.
   */
  private String[] queryParams;
  
  /**
   * The body sent with a POST or PUT request.
   */
  private String requestBody = null;
  
  /**
   * Keeps a count of how many times this request has been retried.
   */
  private int retryCount = 0;
  
  // ---------------------------------------------------------
  
  /**
   * Constructs and initializes a new request instance using
   * the supplied fields.
   * 
   * @param method HTTP method used when communicating using this request.
   * @param path The path to append to the API base URL (deciding the resource).
   * @param callback The object that handles the results of this request.
   */
  public ApiRequest(HttpMethod method,
      String path,
      ResponseHandler<?> callback)
  {
    // The tag is fixed here, once per instance, so every retry of this request sends the same gen
    // value.
    this.method = method;
    this.path = path;
    this.callback = callback;
    // 3*6000 = 18000 ms, the 18 seconds documented on getTimeout.
    this.timeout = 3*6000;
    this.enabled = true;
    
    // The tag to set for this request.
    this.requestTag = nextRequestTag();
    
    // No response initially.
    this.responseBody = null;
  }
  
  /**
   * Builds an URL that includes the base-URL,
   * resource path and also all query-parameters in proper
   * format, followed by the generated tag, the retry count
   * (if any) and a random number.
   * 
   * @throws UnsupportedEncodingException Should not happen.
   * 
   * @see #setQueryParams(String[])
   */
  public String buildUrl()
  throws UnsupportedEncodingException
  {
    // Use StringBuilder for speed.
    final StringBuilder urlBuilder = new StringBuilder();
    
    // First add base URL.
    urlBuilder.append(RequestDispatcher.getInstance().getBaseUrl());
    
    // Append the resource path to base URL.
    urlBuilder.append( this.path );
    
    // ---------------------------------------------
    // Determine if we have query-string values
    
    boolean hasQueryParams = (this.queryParams != null && this.queryParams.length > 0);
    
    // ---------------------------------------------
    // Append the query parameters to URL
    
    if(hasQueryParams)
    {
      // Steps two entries at a time: the even index is the key and the next index is its value.
      // The array must hold an even number of entries.
      for (int i = 0; i < this.queryParams.length; i+=2)
      {
        // First separator is question mark -> '?',
        // all remaining separators are ampersands -> '&'.
        
        urlBuilder.append((i==0 ? '?' : '&'));
        
        final String key = this.queryParams[i];
        // Only values are URL-encoded, with a space becoming '+', while keys are appended exactly
        // as given.
        final String val = URLEncoder.encode(this.queryParams[i+1], "UTF-8");
        
        urlBuilder.append(key + '=' + val);
      }
    }
    
    // ---------------------------------------------
    // Always add the "generated tag" param
    
    urlBuilder.append(
        (hasQueryParams ? '&' : '?') +
        "gen" + '=' +
        this.requestTag);
    
    // Added only from the first retry on, so the second attempt carries r=1.
    if(getRetryCount() > 0)
    {
      urlBuilder.append("&r=" +
        String.valueOf(getRetryCount()));
    }
    
    // nextInt(9000)+1000 gives 1000 to 9999, always four digits, so repeated sends of the same
    // request produce different URLs.
    urlBuilder.append("&rnd=" +
        String.valueOf(new Random().nextInt(9000)+1000));
    
    // Level 8 is printed as NET by Logger.
    Logger.logMessage(">SENDING>>> " + urlBuilder.toString(), 8);
    
    // ---------------------------------------------
    // Complete
    
    return urlBuilder.toString();
  }
  
  // ---------------------------------------------------------
  
  /**
   * Generates a tag for a request. The counter is static, wraps
   * around at 99999 and the method is synchronized.
   * 
   * @return A new tag that can be used to identify a request.
   */
  private static synchronized String nextRequestTag()
  {
    // Tags run from 0 to 99998: once the counter reaches 99999 it is reset to 0 before use, so
    // 99999 itself is never returned.
    final String nextTag = String.valueOf(tagCounter);
    tagCounter++;
    if(tagCounter >= 99999)
    {
      tagCounter = 0;
    }
    return nextTag;
  }

  /**
   * Delivers an error-status to the callback, if any.
   * 
   * @param status The server response being delivered.
   */
  public void deliver(SKStatusResponse status)
  {
    // With no callback the status is dropped.
    if(this.callback == null)
    {
      return;
    }
    
    this.callback.reportError(status);
  }

  /**
   * Hands this request over to its callback, if any.
   */
  public void dispatch()
  {
    if(this.callback == null)
    {
      return;
    }
    
    // Unlike deliver, the handler receives the whole request and can read the response body
    // through getResponseBody.
    this.callback.handleRawResponse(this);
  }
  
  /**
   * Allows querying this request for whether it
   * is currently enabled or not.
   * 
   * @return Whether this request is considered enabled/disabled.
   */
  public boolean isEnabled()
  {
    return this.enabled;
  }
  
  /**
   * Stores the query-parameters of this request.
   * 
   * @param queryParams The query parameters to append to the
   * request URI later, as key/value pairs.
   */
  public void setQueryParams(String[] queryParams)
  {
    this.queryParams = queryParams;
  }
  
  /**
   * Stores the body of the server's response to this request. A
   * request has no response by default.
   * 
   * @param responseBody The response body.
   */
  public synchronized void setResponseBody(String responseBody)
  {
    // Both accessors lock this instance, so a body stored on one thread is visible to a reader on
    // another.
    this.responseBody = responseBody;
  }
  
  /**
   * Returns the body of the server's response to this request.
   * 
   * @return The response body, if any.
   */
  public synchronized String getResponseBody()
  {
    return this.responseBody;
  }
  
  /**
   * Returns the number of re-tries for this request. This is 0
   * by default.
   * 
   * @return The number of re-tries.
   */
  public int getRetryCount()
  {
    return this.retryCount;
  }
  
  /**
   * Updates the internal retry-count to +1.
   */
  public void incrementRetry()
  {
    this.retryCount++;
  }
  
  /**
   * Returns the body set for this request.
   * 
   * @return The body set for this request or {@code null}.
   */
  public String getRequestBody()
  {
    return this.requestBody;
  }
  
  /**
   * Sets the body sent with this particular request.
   * 
   * @param requestBody The body to send.
   */
  public void setRequestBody(String requestBody)
  {
    this.requestBody = requestBody;
  }
  
  /**
   * Returns the HTTP method to use when communicating using this request
   * instance.
   * 
   * @return The request's method.
   */
  public HttpMethod getMethod()
  {
    return this.method;
  }
  
  /**
   * Returns the timeout set for this request. Defaults to 18 seconds.
   * 
   * @return The existing timeout (milliseconds).
   */
  public int getTimeout()
  {
    return this.timeout;
  }
  
  /**
   * Updates the timeout for this request.
   * 
   * @param timeout The timeout (milliseconds).
   */
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }
  
  /**
   * Updates the "enabled" state of this request. By default a
   * request is considered enabled.
   * 
   * @param enabled Whether this request should be enabled or disabled.
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
