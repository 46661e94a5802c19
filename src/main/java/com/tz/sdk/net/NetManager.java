/*
 * Static HTTP helpers built on Apache HttpClient, with a new DefaultHttpClient for each call.
 * HttpGet fetches a URL with 3-second connect and socket timeouts and decodes a 200 response body
 * as UTF-8. HttpPost sends a form-encoded POST with 10-second timeouts. In debug mode
 * (UrlManager.isDebug == 1) it sends eight named fields to UrlManager.URLDebug; otherwise it sends
 * one "data" field built by Utils.getData to a fixed address. Both return null on a non-200 status
 * or a caught exception, so callers see null for every such failure.
 */
package com.tz.sdk.net;

import com.tz.sdk.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 所有网络管理类
 *
 */
public class NetManager {
    //GET请求
    public static String HttpGet(String url) {
        // Stays null unless a 200 response is read.
        String result = null;
        HttpGet httpGet = new HttpGet(url);
        try {
        	DefaultHttpClient httpClient = new DefaultHttpClient();
            //设置连接超时和 Socket 超时
        	httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        	httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // For any other status the body is not read and null is returned.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    //Post请求
    public static String HttpPost(Map<String, Object> hashMap) {
		List<NameValuePair> params ;
		// In debug mode all eight keys must be present and non-null, since toString is called on
		// each value.
		if (UrlManager.isDebug==1) {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("debug", hashMap.get("debug").toString()));
			params.add(new BasicNameValuePair("userid", hashMap.get("userid").toString()));
			params.add(new BasicNameValuePair("roleid", hashMap.get("roleid").toString()));
			params.add(new BasicNameValuePair("amount", hashMap.get("amount").toString()));
			params.add(new BasicNameValuePair("ext", hashMap.get("ext").toString()));
			params.add(new BasicNameValuePair("cporderid", hashMap.get("cporderid").toString()));
			params.add(new BasicNameValuePair("orderid", hashMap.get("orderid").toString()));
			params.add(new BasicNameValuePair("gameid", hashMap.get("gameid").toString()));}
		else {
			params = new ArrayList<NameValuePair>();
			// The whole map is packed into the single "data" form field.
			params.add( new BasicNameValuePair("data", Utils.getData(hashMap)));
		}
		
		Utils.getData(hashMap);
		String url = "http://sdk.example";
		HttpPost post;
		// The same flag chooses both the form layout and the endpoint, so debug fields always go
		// to URLDebug.
		if (UrlManager.isDebug==1) {
			post = new HttpPost(UrlManager.URLDebug);
		}else {
			 post = new HttpPost(url);
		}
		try {
			// Form values are URL-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(post);
			String testresult=null;
			httpResponse.getStatusLine().getStatusCode();
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// With no charset argument, the body is decoded with the charset the response
				// declares, unlike HttpGet, which forces UTF-8.
				testresult = EntityUtils.toString(httpResponse.getEntity());
			}
			return testresult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions above.
		return null;
    }
}
