/*
 * Sends one HTTP request per call with Apache HttpClient and returns the response body as a
 * String: the one-argument overload issues a GET, and the two-argument overload issues a
 * form-encoded POST. Both build a fresh client and set the same User-Agent. Both read the body
 * only when the status is 200, so any other status yields an empty string rather than an
 * exception. Each call shuts down its own client's connection manager in finally, so no client or
 * connection is shared between calls or outlives one.
 */
package torvito;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpConnection {
	
	private String http_URL;	
	
	public static final int UserAgent		= 1;	
	public static final int DID_START     	= 0;
	public static final int DID_ERROR     	= 1;
	public static final int DID_SUCCEED   	= 2;
	
	
	
	
	/**
	 * <b><i>method: GET</i></b>
	 */
	public static final String httpConnection(String http_URL) throws Exception{
		
		InputStream is = null; 
		Reader read = null;
		HttpEntity entity = null;
		HttpGet httpget = null;
		HttpResponse response = null;
		StringBuilder sb = new StringBuilder(); 
		
		// Built for this call alone, so settings made here never leak into another request.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(httpclient.getParams(), "TeeGee 1.0");
		
		httpget = new HttpGet(http_URL);
		
		
		try{
			response = httpclient.execute(httpget);
			StatusLine status = response.getStatusLine(); 			
			int statusCode = status.getStatusCode();    
			
			// A non-200 response skips the body, so a 404 or 500 returns "" and looks the same to
			// the caller as an empty 200 body.
			if(statusCode == HttpStatus.SC_OK){     
				
				entity = response.getEntity();      
				is =entity.getContent();    
				read = new InputStreamReader(is);   
				
				char buf[] = new char[1024000]; 
				int l;
								
				// read returns -1 at end of stream, which ends the loop. Each chunk of up to
				// 1,024,000 chars is appended from offset 0 with its actual length l, so a short
				// final read adds only what was read.
				while((l = read.read(buf)) >= 0)					
					sb.append(buf, 0, l);					
				
				read.close();
				is.close();
				
			}
		}catch (Exception e) {
			// Rethrown unchanged, and the finally block still shuts the client down before the
			// exception leaves the method.
			throw e;
		}finally {
			// Closes the connection too, whether or not the body was read.
			httpclient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}
	
	
	
	/**
	 * <b><i>method: POST</i></b>
	 */
	public static final String httpConnection(String http_URL, List<NameValuePair> data)
			throws HttpHostConnectException, UnknownHostException, SocketTimeoutException, NoHttpResponseException,
				   ConnectTimeoutException, IOException, Exception {
		
		InputStream is = null; 
		Reader read = null;
		HttpEntity entity = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		
		StringBuilder sb = new StringBuilder(); 
		
		HttpParams params = new BasicHttpParams();
		// Pins the request to HTTP/1.1. With TCP_NODELAY set below, small writes go out at once
		// instead of being batched by Nagle's algorithm.
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);		
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpProtocolParams.setUserAgent(httpclient.getParams(), "TeeGee 1.0");		
		HttpParams httpParam = httpclient.getParams();   	
		HttpConnectionParams.setTcpNoDelay(httpParam, true);     
			
		try{
			httppost = new HttpPost(http_URL);
			// Pairs are URL-encoded as UTF-8, so [(a, 1), (b, x y)] becomes the body a=1&b=x+y,
			// sent as application/x-www-form-urlencoded.
			httppost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));
			response = httpclient.execute(httppost);
		    
	        int statusCode = response.getStatusLine().getStatusCode();
					                      
	        /* Check Status Code */
		    if(statusCode == HttpStatus.SC_OK) {     
		    	
		        entity = response.getEntity(); 		    	
		    	is = entity.getContent();   
		    	read = new InputStreamReader(is);
		        
		        /* Read Data */
		        char buf[] = new char[1024000]; 
				int l;									
				while((l = read.read(buf)) >= 0)					
					sb.append(buf, 0, l);	
		    } 
		}catch (HttpHostConnectException e){ 			
			// Each catch rethrows the same exception. The declared types let callers tell
			// connection, DNS, timeout and no-response failures apart.
			throw e;	
		}catch (UnknownHostException e){ 			
			throw e;
		}catch (SocketTimeoutException e){			
			throw e;
		}catch (NoHttpResponseException e){			
			throw e;
		}catch (ConnectTimeoutException e){
			throw e;
		}catch (IOException e){			
			throw e;			
		}catch (Exception e){			
			throw e;
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
					
		// Empty when the status was not 200.
		return sb.toString();
	}
}
