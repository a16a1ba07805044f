/*
 * Posts a form carrying a user id, an app id and a comma-joined email list to a key endpoint,
 * using the shared pooled client from AbstractJSONWebServiceStub, and turns the JSON reply into a
 * readable status string. For each email it takes the first entry of the array keyed by that email
 * and builds an XmppData holding its xmpp id and public key. A missing network, a non-200 status,
 * missing keys, and I/O or JSON exceptions come back as messages in the returned string rather
 * than being thrown.
 */
package com.example.firoz.myunitylibrary;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeApiCall {


    /**
     * The status starts empty and each record adds a newline before its text, so two emails give
     * "\n<first>\n<second>\n2 DATA FOUND".
     */
    public static String callApi(Context context) {
        String status="";

        // The network is checked before any request is built; without it, the method returns
        // "Internet Not Available" at once.
        if(UtilFunctions.getInstance().isNetworkAvailable(context)){

            try {

                // The same string is sent as emailid and split again below, so every email sent
                // must also appear as a key in ResponseDetail.
                String emails="user1@mail.example,team@mail.example";
                String domainUrl="https://test-api.example/index.php";
                String url=domainUrl+"/account/getkey";
                HttpPost httppost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("user_id", "YOUR_USER_ID"));
                nameValuePairs.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
                nameValuePairs.add(new BasicNameValuePair("emailid", emails));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // The call blocks until a reply arrives, within the client's 20 second connect and
                // 30 second read timeouts, and it reuses the client's preemptive Basic auth for
                // https hosts.
                HttpResponse response = AbstractJSONWebServiceStub.HttpClient.getInstance().execute(httppost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Only exactly 200 is parsed. Any other code becomes "Status Not OK" with that
                // code, once the body is read so that the connection goes back to the pool.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity responseEntity = response.getEntity();
                    if(responseEntity!=null){
                        String jsonResponse = EntityUtils.toString(responseEntity);
                        JSONObject jsonobject=new JSONObject(jsonResponse);
                        // Both top-level keys must be present, or none of the body is read
                        // further.
                        if(jsonobject.has("ResponseHeader") && jsonobject.has("ResponseDetail")){
                            JSONObject responseHeader=(JSONObject) jsonobject.get("ResponseHeader");

                            if(responseHeader.has("request_type")){
                                String request_type=responseHeader.getString("request_type");
                                // Only the exact lowercase "success" counts; any other value gives
                                // the "not success" message.
                                if("success".equals(request_type)){

                                    JSONObject responseDetail=(JSONObject) jsonobject.get("ResponseDetail");
                                    String[] emailarray=emails.split(",");

                                    List<XmppData> xmppDataList=new ArrayList<>();

                                    for(int i=0;i<emailarray.length;i++) {
                                        XmppData xmppData=new XmppData();
                                        String email = emailarray[i];
                                        // If this email's key is missing or is not an array,
                                        // JSONException is thrown, and the catch replaces every
                                        // line appended so far with the exception message.
                                        JSONArray emailarrayData = responseDetail.getJSONArray(email);
                                        // Only the first element is read, and an empty array also
                                        // throws JSONException.
                                        JSONObject emailData= emailarrayData.getJSONObject(0);
                                        String xmpp_id=emailData.getString("xmpp_id");
                                        String public_key=emailData.getString("public_key");
                                        xmppData.setEmail(email);
                                        xmppData.setXmpp_id(xmpp_id);
                                        xmppData.setPublic_key(public_key);
                                        xmppDataList.add(xmppData);
                                        status=status+"\n"+xmppData.toString();

                                    }

                                    // The count equals the number of emails, because each pass
                                    // either adds one record or throws.
                                    status=status+"\n"+xmppDataList.size()+" DATA FOUND";




                                }else{
                                    status="Data Not Proper. request_type not success";

                                }

                            }else{
                                status="Data Not Proper. request_type not found";

                            }

                        }else{
                            status="Data Not Proper. Key Not Found while JSONProcessing";

                        }
                    }else{
                        status="Data Not Found!!! Check api!!";
                    }

                }

                else {
                    EntityUtils.consume(response.getEntity());
                    status = "Status Not OK. Code: " + statusCode;
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // The exception message overwrites any partial status, so no half-built record
                // list is returned.
                status= e.getMessage();
            }
        }else{
            status = "Internet Not Available";

        }

        return status;

    }
}
