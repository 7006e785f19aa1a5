/*
 * Performs blocking HTTP requests with the Apache client and returns response bodies as strings.
 * Each request method builds fresh parameters, passes them through setProxy and applies the
 * connect and socket timeouts. It then creates its own DefaultHttpClient and, except in get, shuts
 * that client's connection manager down when done, so no connection is reused between calls.
 * Bodies are read by convertStreamToString as UTF-8 text. The JSON-body POST and the GET return
 * null on any failure, while the form POST keeps only the JSON object part of the body and
 * otherwise returns Common.NoneJsonStringErr.
 */
package com.fenrinor.jujin.solid;

import android.util.Log;

import com.fenrinor.jujin.modify.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Timeouts in milliseconds: 10000 for connecting and 60000 for waiting on data; the int cast
	 * matches the HttpConnectionParams setters.
	 */
	private static final int CONNECTION_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(10);
	private static final int SOCKET_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(60);
    
	/**
	 * Sends json.toString() as a UTF-8 body and returns the raw response text, including the
	 * newline added after each line, or null when json is null, the status is not 200, there is no
	 * entity or any exception occurs.
	 */
	public static String getInfoByPost(String url, JSONObject json) {

	    if (json==null)
			return null;

	    String result=null;
	    
	    HttpParams httpParameters = new BasicHttpParams();
	    
	    setProxy(httpParameters);
	    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
	    HttpClient _httpClient = new DefaultHttpClient(httpParameters);

	    HttpPost httppost = new HttpPost(url);
	    
	    try
	    {
	    	StringEntity stringentity=null;
	    	
	    	try{
	    	 stringentity = new StringEntity(json.toString(), "UTF-8");
	    	}
	    	catch(Exception ex)
	    	{
	    		 Log.e("Asset", "Exception = " + ex.toString());
	    		 return null;
	    	}
	    	
	    	httppost.setEntity(stringentity);
	    	
        	// Blocks until the response arrives or a timeout fires; a timeout surfaces as an
        	// exception caught below, so the method returns null.
        	HttpResponse response = _httpClient.execute(httppost);
    	
    		
    		if(response==null)
    		{
    			Log.i("Asset", "get url failed, response is empty.");
    			return null;
    		}

        	
    		// Any code other than 200 is treated as failure, including other 2xx codes such as
    		// 204.
    		if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) 
    		{
    			 Log.i("Asset", "get url failed, status code is not 200");
    		     return null;
    		}


        	HttpEntity entity = response.getEntity();
        	if(entity == null)
        	{
    			 Log.i("Asset", "get url failed, entity is null");
    		     return null;
        	}

        	InputStream instream = entity.getContent();
        	result = convertStreamToString(instream);

        	// convertStreamToString has already closed this stream, so this is a second close of
        	// the same stream.
        	instream.close();
	    }
	    catch (Exception e) 
	    {
            Log.e("Asset", "Exception = " + e.toString());
	    }
	    finally
	    {
	    	 // Runs after the early returns above as well; shutting down the manager ends this
	    	 // client, which is why each call creates its own.
	    	 ClientConnectionManager mgr = _httpClient.getConnectionManager();
             mgr.closeExpiredConnections();
             mgr.shutdown();
	    }
	    
	    return result;
	}
	/**
	 * Unlike the string methods, returns the raw response, lets any exception reach the caller and
	 * leaves the client open so the entity can still be read; the caller is responsible for
	 * consuming the body.
	 */
	public static HttpResponse get(String url) throws Exception
    {
			HttpParams httpParameters = new BasicHttpParams();
			setProxy(httpParameters);
		    HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		    HttpClient _httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);
		
			return _httpClient.execute(httpGet);
    }
	
    /**
     * Follows the same steps and null results as the JSON POST, but without a request body.
     */
    public static String getInfoByGet(String url) {
    	
    	HttpParams httpParameters = new BasicHttpParams();
    	
    	setProxy(httpParameters);
    	HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

        HttpClient _httpClient = new DefaultHttpClient(httpParameters);
    	HttpGet httpget=new HttpGet(url);

    	String result=null;
        try {
            HttpResponse response = _httpClient.execute(httpget);
            

            if(response==null)
            {
                Log.i("Asset", "get url failed, response is empty.");
                return null;
            }

        	
            if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) 
            {
                 Log.i("Asset", "get url failed, status code is not 200");
                 return null;
            }


        	HttpEntity entity = response.getEntity();
        	if(entity == null)
        	{
                 Log.i("Asset", "get url failed, entity is null");
                 return null;
        	}

        	InputStream instream = entity.getContent();
        	result = convertStreamToString(instream);

        	instream.close();
        } catch (Exception e) {
    		Log.e("Asset", "Exception = " + e.toString());
        }
        finally
        {
	    	 ClientConnectionManager mgr = _httpClient.getConnectionManager();
	         mgr.closeExpiredConnections();
	         mgr.shutdown();
        }
		
    	return result;
    }
   
    /**
     * Reads the whole stream as UTF-8 lines and appends a newline after each one, so CRLF endings
     * become LF and non-empty text always ends with a newline: the body "a\r\nb" yields "a\nb\n",
     * and an empty body yields "". The stream is closed before returning, even if reading failed.
     */
    private static String convertStreamToString(InputStream is) {
    	 
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
    	BufferedReader reader = null;
    	try {
    		// The 8 is the reader's buffer size in characters; UTF-8 is a charset every Java
    		// runtime supports, so this catch is not reached in practice.
    		reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        StringBuilder sb = new StringBuilder();
 
        String line = null;
        
        try {
        	try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        } 
        finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
  
    
    /**
     * Form-encodes the pairs as UTF-8 and, unlike the JSON variant, does not return null for a
     * failed request: a missing, non-200 or unparsable body becomes Common.NoneJsonStringErr. Only
     * a null list returns null.
     */
    public static String getInfoByPost(String url, List<NameValuePair> nameValuePairs) {

    	if (nameValuePairs==null)
			return null;

        String result=null;
        
        HttpParams httpParameters = new BasicHttpParams();
        
        setProxy(httpParameters);
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        
        DefaultHttpClient _httpClient = new DefaultHttpClient(httpParameters);
        
        HttpPost httppost = new HttpPost(url);
        
        
        // The catches below cover only IOException and its subclasses, so a runtime exception
        // thrown in this block still reaches the caller once finally has run.
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        	
        	httppost.setEntity(entity);
        	
        	HttpResponse response = _httpClient.execute(httppost);
        	
        	
        	// Failures here are only logged; result stays null, and the JSON check below turns it
        	// into the error text.
        	if(response==null) {
        		Log.i("Asset", "get url failed, response is empty.");
        	} else if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
        		Log.i("Asset", "get url failed, status code is not 200");
        	} else {
        		HttpEntity responseEntity = response.getEntity();
        		if(responseEntity == null) {
        			Log.i("Asset", "get url failed, entity is null");
        		} else {
        			InputStream instream = responseEntity.getContent();
        			result = convertStreamToString(instream);
        			
        			instream.close();
        		}
        	}
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	_httpClient.getConnectionManager().shutdown();
        }
       
        
        // Anything that is not a JSON object is reported with the fixed error text
        String newResult = Common.NoneJsonStringErr;
        // isJson parses the whole text, so result is non-null and non-empty past this point; plain
        // text or a JSON array fails the check and the error text is kept.
        if (isJson(result)) {
        	// Keeps the text from the first '{' through the last '}', dropping surrounding
        	// whitespace such as the trailing newline from convertStreamToString: "{\"a\":1}\n"
        	// becomes "{\"a\":1}".
        	newResult = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
        }
        
        return newResult;
    }
    
    /**
     * 设置了系统属性http.proxyHost/http.proxyPort时，经该代理访问
     */
    public static void setProxy(HttpParams params) {
    	// A proxy is set only when http.proxyHost is non-empty, and the port falls back to 80 when
    	// http.proxyPort is unset, so host "proxy" with no port routes through proxy:80. A
    	// non-numeric port throws NumberFormatException, which reaches the request method's caller
    	// because every request method calls setProxy outside its try block.
    	String host = System.getProperty("http.proxyHost");
    	if (host != null && host.length() > 0) {
    		ConnRouteParams.setDefaultProxy(params, new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
    	}
    }

    /**
     * Uses the same check as Utility.isJson: true only for non-empty text that parses as a JSON
     * object, so null, "" and JSON arrays all give false.
     */
    public static Boolean isJson(String aString) {
    	try {
    		if (aString != null && aString.length() > 0) {
    			new JSONObject(aString);
    			return true;
    		} else {
    			return false;
    		}
    	} catch (JSONException jex) {
    		return false;
    	}
    }

}
