package com.example.firoz.myunitylibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic JSON web service stub implementation for the backend APIs.
 * <p/>
 * Provides utility methods for making calls to the
 * backend APIs.
 */
public abstract class AbstractJSONWebServiceStub {

    /**
     * Tag for all warnings written by this stub.
     */
    private static final String LOG_TAG = AbstractJSONWebServiceStub.class.getSimpleName();

    //To call webservice with a JSON payload
    public static Object executeWebserviceCall(String url, JSONObject jsonObj) throws UnsupportedEncodingException, JSONException, HttpRequestException, ServerSideErrorException {
        // The call posts the JSON body and wraps the reply text in a JSONObject. Any status other
        // than 200 throws HttpRequestException before any parsing happens.
        String jsonResponse = executeHttpPostRequest(url, jsonObj);
        JSONObject jObj = new JSONObject(jsonResponse);
        return parseJSONResponse(jObj);
    }


    /**
     * Calls webservice by passing Url String,NameValuePair payload  and Context
     * @param url
     * @param payload
     * @param context
     * @return Object
     * @throws UnsupportedEncodingException
     * @throws JSONException
     * @throws HttpRequestException
     * @throws ServerSideErrorException
     */
    public static Object executeWebserviceCall(String url, List<NameValuePair> payload, Context context)
            throws UnsupportedEncodingException, JSONException, HttpRequestException, ServerSideErrorException {
        // Stays null when context is null or the network is down. In those cases no request is
        // sent, so callers must handle a null result.
        Object object=null;
        String errorTitle = "Network Issue";
        if(context!=null){
            if(UtilFunctions.getInstance().isNetworkAvailable(context)){
                String jsonResponse = executeHttpPostRequest(url, payload);
                JSONObject jObj = new JSONObject(jsonResponse);
                object=parseJSONResponse(jObj);
            }else{
                // Activity contexts get the "showModAlert:" prefix in the toast text, and other
                // contexts get the plain title. The Toast is posted to the main thread's Looper, so
                // this may be called from any thread.
                if(context instanceof Activity){
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,"showModAlert:"+errorTitle,Toast.LENGTH_LONG).show());
                }else{
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,errorTitle,Toast.LENGTH_LONG).show());
                }
            }
        }
        return object;
    }

    /**
     * Calls webservice by passing Url String, without any JSonObject payload
     * @param url
     * @return Object
     * @throws JSONException
     * @throws ServerSideErrorException
     * @throws HttpRequestException
     */
    protected static Object executeWebserviceCall(String url) throws JSONException, ServerSideErrorException, HttpRequestException {
        // Plain GET with no body. The reply is parsed the same way as for the POST variants.
        String jsonResponse = executeHttpGetRequest(url);
        JSONObject jObj = new JSONObject(jsonResponse);
        return parseJSONResponse(jObj);
    }



    /**
     * Executes a Http POST call to the given URL on the HttpClient (with
     * authentication) and returns the response body as a String if the call is
     * successful.
     * <p/>
     * If there were errors in the execution of the request, a HttpRequestException
     * is thrown with the original exception cause.
     *
     * @param url
     * @param jsonObj
     * @return
     * @throws HttpRequestException
     * @throws UnsupportedEncodingException
     */
    private static String executeHttpPostRequest(String url, JSONObject jsonObj) throws HttpRequestException,
            UnsupportedEncodingException {
        HttpPost request = new HttpPost(url);

        // A null jsonObj sends a POST with no body at all.
        if (jsonObj != null) {
            StringEntity se = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            request.setEntity(se);

            for ( Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ){
                String key = iter.next();
                System.out.println("Json child "+key);
            }
        }

        return executeHttpRequest(request);
    }

    /**
     * @param url
     * @param payload
     * @return JsonResponse Data
     * @throws HttpRequestException
     * @throws UnsupportedEncodingException
     */
    private static String executeHttpPostRequest(String url, List<NameValuePair> payload)
            throws HttpRequestException, UnsupportedEncodingException {
        // Only this form-encoded POST sets the user agent. The JSON POST and the GET go out with
        // the client's defaults.
        HttpPost request = new HttpPost(url);
        HttpParams params = request.getParams();

        // Setting the user agent string
        params.setParameter(HttpProtocolParams.USER_AGENT, "sample_android");

        // A null payload sends a POST with no body.
        if (payload != null) {
            request.setEntity(new UrlEncodedFormEntity(payload, HTTP.UTF_8));
        }

        return executeHttpRequest(request);
    }

    /**
     * Executes a Http GET call to the given URL on the HttpClient (with
     * authentication) and returns the response body as a String if the call is
     * successful.
     * <p/>
     * If there were errors in the execution of the request, a HttpRequestException
     * is thrown with the original exception cause.
     *
     * @param url
     * @return
     * @throws HttpRequestException
     */
    private static String executeHttpGetRequest(String url) throws HttpRequestException {
        HttpGet request = new HttpGet(url);
        return executeHttpRequest(request);
    }

    /**
     * @param request
     * @return
     * @throws HttpRequestException
     */
    private static String executeHttpRequest(HttpUriRequest request)
            throws HttpRequestException {
        try {
            HttpResponse response =
                    HttpClient.getInstance().execute(request);

            // Only exactly 200 counts as success. Every other status, other 2xx codes included, is
            // logged and turned into HttpRequestException, once its body is read so that the
            // connection goes back to the pool.
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                EntityUtils.consume(response.getEntity());
                Log.w(LOG_TAG, "Error " + statusCode + " for URL " + request.getURI());
                throw new HttpRequestException(request.getMethod()
                        + " " + request.getURI()
                        + " failed with status code " + statusCode
                        + " " + response.getStatusLine());
            }

            // A response with no entity returns null instead of an empty string. EntityUtils
            // decodes the body with the charset named in Content-Type, or ISO-8859-1 when none is
            // given.
            HttpEntity responseEntity = response.getEntity();
            return (responseEntity != null) ? EntityUtils.toString(responseEntity) : null;

        } catch (IOException e) {
            // Aborting drops the failed connection so it is not handed back to the pool for reuse.
            // The error is then wrapped with the URL and the original cause.
            request.abort();
            Log.w(LOG_TAG, "Error for URL " + request.getURI(), e);
            throw new HttpRequestException("I/O exception retrieving URL " + request.getURI(), e);
        }
    }

    /**
     * @param jObj
     * @return JSonObject
     * @throws org.json.JSONException
     * @throws ServerSideErrorException
     */
    private static Object parseJSONResponse(JSONObject jObj) throws JSONException, ServerSideErrorException {
        // The parsed object is returned unchanged. No server-side error field is checked here, so
        // this method never throws ServerSideErrorException.
        return jObj;
    }

    /**
     * Wrapper class for the Http client used to make the API calls. Uses a custom
     * user name and password for authentication. Multiple connections are allowed
     * since the user name and password are fixed.
     */
    public static class HttpClient extends DefaultHttpClient {
        public static final int CONNECTION_NO_TIMEOUT = 0;
        public static final int MAX_TOTAL_CONNECTIONS = 6;
        public static final int MAX_CONNECTIONS_PER_ROUTE = 4;
        public static final int CONNECTION_TIMEOUT_IN_SECONDS = 20;
        public static final int SO_TIMEOUT_IN_SECONDS = 30;
        /**
         * Built once when the class is loaded. Every caller shares this instance, its connection
         * pool and its credentials.
         */
        private static HttpClient httpClient = buildHttpClient();

        public HttpClient(ClientConnectionManager conman, HttpParams params) {
            super(conman, params);
        }

        /**
         * Constructs an HttpClient with the specified timeout values and custom user
         * name and password for authentication.
         *
         * @return the constructed HttpClient
         */
        public static HttpClient buildHttpClient() {
            // The pool allows at most 6 open connections in total and at most 4 to one route. A
            // fifth concurrent request to the same host waits until one is released.
            HttpParams params = new BasicHttpParams();
            // Increase max total connection to 6
            ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
            // Increase max connections for each route to 4
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // Not using 'Expect-Continue' handshake.
            HttpProtocolParams.setUseExpectContinue(params, false);

            // Seconds are converted to milliseconds: 20 s gives a 20000 ms connect timeout, and 30
            // s gives a 30000 ms read timeout.
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_IN_SECONDS * 1000);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT_IN_SECONDS * 1000);

            // Create an HttpClient with the ThreadSafeClientConnManager.
            // This connection manager must be used if more than one thread will
            // be using the HttpClient.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Default ports for each scheme. A URL with an explicit port still uses the matching
            // socket factory.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            // The ANY_HOST/ANY_PORT scope means every target host matches these credentials.
            HttpClient client = new HttpClient(cm, params);
            // Custom user name, password for authentication.
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));

            // Add HttpClient Request Interceptor to do Preemptive HTTP Basic Auth.
            client.addRequestInterceptor(new HttpRequestInterceptor() {
                // Registered at index 0 so it runs before the built-in interceptors. That way the
                // auth state it fills is used when the Authorization header is written.
                @Override
                public void process(final HttpRequest request, final HttpContext context)
                        throws HttpException, IOException {

                    AuthState authState = (AuthState)
                            context.getAttribute(ClientContext.TARGET_AUTH_STATE);
                    CredentialsProvider credsProvider = (CredentialsProvider)
                            context.getAttribute(ClientContext.CREDS_PROVIDER);
                    HttpHost targetHost = (HttpHost)
                            context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

                    // Basic credentials are sent up front only to https targets, and only when no
                    // scheme has been chosen yet. Plain http requests get credentials only after a
                    // 401 challenge.
                    if (authState.getAuthScheme() == null && targetHost != null
                            && "https".equalsIgnoreCase(targetHost.getSchemeName())) {
                        AuthScope authScope = new AuthScope(
                                targetHost.getHostName(),
                                targetHost.getPort()
                        );
                        // Obtain credentials matching the target host
                        Credentials creds = credsProvider.getCredentials(authScope);
                        // If no credentials match, the request goes out without an Authorization
                        // header.
                        if (creds != null) {
                            authState.setAuthScheme(new BasicScheme());
                            authState.setCredentials(creds);
                        }
                    }
                }

            }, 0);
            return client;
        }

        /**
         * Returns the shared client typed as DefaultHttpClient, so callers outside this class can
         * use it directly.
         */
        public static DefaultHttpClient getInstance() {
            return httpClient;
        }

    }

}
