/*
 * Sends blocking HTTP requests and returns the reply body as one string, or "" when anything
 * fails. getDataFromServer sends a body-less POST through the Apache HttpClient, while
 * getPostDataFromServer writes a body through a URLConnection. Each request creates and shuts down
 * its own client, and exceptions are caught and logged instead of thrown. Line breaks are dropped
 * while reading, and URLs are logged without their query string.
 */
package com.dorridex.datamanager;

import android.util.Log;

import com.dorridex.happykidsOuya.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpManager 
{
	   private static HttpClient mHttpClient;

	   // Constructor
	   public HttpManager()
	   {
	   }

	   /**
	    * With isAsync true, "" is returned at once and no request is made; every call in
	    * DataManager passes false.
	    */
	   public String getDataFromServer(String url,boolean isAsync) 
	   {
			   Utilities.logDebug("HttpManager: getDataFromServer(): Gonna fetch data from "+withoutQuery(url));
		   
		   if (isAsync) {		   
			 return "";
		   } else {		   
			 return makeHttpRequest(url);
		   }
	   }
	   
	   public String getPostDataFromServer(String url, String postStr) 
	   {
			  Utilities.logDebug("HttpManager: getDataFromServer(): Gonna fetch data from "+withoutQuery(url));
			  return makeHttpPostRequest(url,postStr);
	   }	   
	   
	   /**
	    * Creates the shared client on the first call and returns that same instance afterwards.
	    */
	   private static HttpClient getHttpClient() 
	   {
		   if (mHttpClient == null){
			   mHttpClient = new DefaultHttpClient();
		   }
		   return mHttpClient;
	   }

	   // Drops the query string, which may carry session ids, before a url is logged
	   private static String withoutQuery(String url)
	   {
		   if (url == null) {
			   return null;
		   }
		   // For example, "a/b?x=1" gives "a/b", and a URL without '?' is returned unchanged.
		   int queryStart = url.indexOf('?');
		   return queryStart < 0 ? url : url.substring(0, queryStart);
	   }

   /**
    * makeHttpRequest- This function use to make http request for passed url request.
    * @param requestUrl, request url
    * @return string.
    */
   private String makeHttpRequest(String requestUrl) 
   {
	   System.out.println("http req: "+withoutQuery(requestUrl));
	   // Only spaces are encoded; for example "my list" becomes "my%20list", and other characters
	   // pass through as given.
	   String serviceUrl = requestUrl.replace(" ", "%20");
	   String serviceResponse = "";
	   HttpClient httpClient = new DefaultHttpClient();
	   StringBuilder builder = new StringBuilder(); 
	   try 
	   {
		   Utilities.logDebug("HttpManager: getHttpData(): 1");
		   // The request is sent as an HTTP POST with no body.
		   HttpPost httpPost = new HttpPost(serviceUrl);
			   
		   HttpResponse response = httpClient.execute(httpPost);    	   
		   StatusLine status = response.getStatusLine();
		   int statusCode = status.getStatusCode();
		   
		   // Any status other than 200 yields "" without reading the body.
		   if(statusCode == HttpStatus.SC_OK) 
		   {
			   Utilities.logDebug("HttpManager: getHttpData(): Data recieved");
		       HttpEntity entity = response.getEntity();
		       BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
		       String line;
		       // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
		       while ((line = in.readLine()) != null) {
		           builder.append(line);
		       }
		       in.close();
		       serviceResponse = builder.toString();
		   }
		   else
		   {
			   Utilities.logDebug("HttpManager: getHttpData(): Failed to fetch data");		   
			   serviceResponse = "";
		   }
	    } 
	   	catch (ClientProtocolException e) 
	   	{
	    	// Each failure, timeouts included, is only logged; serviceResponse keeps its initial
	    	// "", so callers see an empty reply.
	    	e.printStackTrace();
	       Log.v("ClientProtocolException", "E: " + e.getMessage());
	    } 
	   	catch (SocketTimeoutException e) 
	    {
	    	e.printStackTrace();
	       Log.v("ClientProtocolException", "E: " + e.getMessage());            
	    }
	   	catch (IOException e) 
	    {
	    	e.printStackTrace();
	       Log.v("IOException", "E: " + e.getMessage());
	    }
	   	catch(Exception e) {
	   		e.printStackTrace();
	   		Log.v("Exception", "E: " + e.getMessage());
	   	}
	   // Closes this request's connection, also when the read failed partway.
	   httpClient.getConnectionManager().shutdown();
	   return serviceResponse;
	   }

   private String makeHttpPostRequest(String urlStr, String postReq) 
   {
	   System.out.println("http req: "+withoutQuery(urlStr));
	   String serviceUrl = urlStr.replace(" ", "%20");
	   String serviceResponse = "";
	   HttpClient httpClient = new DefaultHttpClient();
	   StringBuilder builder = new StringBuilder(); 
	   try {
		   Utilities.logDebug("HttpManager: getHttpData(): 1");		   
		   URL url = new URL(serviceUrl);
		   URLConnection conn = url.openConnection();
		   // For an HTTP URL, setDoOutput(true) makes the connection send a POST.
		   conn.setDoOutput(true);
		   OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());		    
		    		    
		   // The body is written as given, in the platform's default charset, with no content type
		   // set here.
		   wr.write(postReq);
		   wr.flush();
		   wr.close();
			   
		   Utilities.logDebug("HttpManager: getHttpData(): Data recieved");
		   // An HTTP error status makes getInputStream throw an IOException, which is caught
		   // below, so "" is returned.
		   BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		   String line;
		   while ((line = in.readLine()) != null) {
			   builder.append(line);
		   }
		   in.close();			   
		   serviceResponse = builder.toString();		   
	    } 
	   	catch (ClientProtocolException e) 
	   	{
	    	e.printStackTrace();
	       Log.v("ClientProtocolException", "E: " + e.getMessage());
	    } 
	   	catch (SocketTimeoutException e) 
	    {
	    	e.printStackTrace();
	       Log.v("ClientProtocolException", "E: " + e.getMessage());            
	    }
	   	catch (IOException e) 
	    {
	    	e.printStackTrace();
	       Log.v("IOException", "E: " + e.getMessage());
	    }
	   	catch(Exception e) {
	   		e.printStackTrace();
	   		Log.v("Exception", "E: " + e.getMessage());
	   	}
	   return serviceResponse;
	   }
}
