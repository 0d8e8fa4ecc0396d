/*
 * Holds a request URL together with its form fields, keeping the given list reference.
 */
package torvito;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpHeaderAndData {
	 public final String url;
	 public final List<NameValuePair> data;
	 public HttpHeaderAndData(String http_URL, List<NameValuePair> listData) {
		url = http_URL;
		data = listData;
	}
}
