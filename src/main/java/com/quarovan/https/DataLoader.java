package com.quarovan.https;

import com.quarovan.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DataLoader {

	public HttpResponse secureLoadData(String url,List<NameValuePair> nameValuePair) throws ClientProtocolException, IOException, NoSuchAlgorithmException, KeyManagementException, URISyntaxException, KeyStoreException, UnrecoverableKeyException{

		/*set up the secure connection to the host using the following classes
		 * 1) Context
		 * 2) HttpClient
		 * 3) ClientConnectionManager
		 * 4) SchemeRegistry
		 * 5) SSLSocketFactory - wrapper for javax.net.ssl.SSLSocketFactory
		 * create all these classes and tie them together such that calling the 
		 * HttpClient goes through the following path to go through SSL :
		 * HttpClient->ClientConnectionManager->SchemeRegistry->SSLSocketFactory
		 */
	
		//setup a new context
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null key and trust managers make the context use the platform's default ones, with a
		// fresh SecureRandom as the random source.
		ctx.init(null, null, new SecureRandom());

		//make a new HttpClient & a corresponding ClientConnectionManager
		HttpClient client = new DefaultHttpClient();
		SSLSocketFactory sslSocketFactory = new CustomSSLSocketFactory(ctx);
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		ClientConnectionManager clientConnectionManager = client.getConnectionManager();
		SchemeRegistry sr = clientConnectionManager.getSchemeRegistry();

		// Registering "https" on port 443 in this manager's registry means any client sharing the
		// manager opens https connections through sslSocketFactory.
		sr.register(new Scheme("https", sslSocketFactory, 443));
		// This client reuses the first client's connection manager and params, so it inherits the
		// https scheme registered above.
		DefaultHttpClient sslClient = new DefaultHttpClient(clientConnectionManager, client.getParams());
		// Appends to the caller's list, so the list must be modifiable, and reusing it across
		// calls adds gcm_id again.
		if(!Utils.GCM_ID.equals("")){
			nameValuePair.add(new BasicNameValuePair("gcm_id", Utils.GCM_ID));
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
		HttpPost httpPost = new HttpPost(new URI(url));
		httpPost.setHeader("Accept", "application/json");
		httpPost.setEntity(entity);
		// The response entity is returned unread; the caller must consume it.
		return sslClient.execute(httpPost);
	}
	
	
}
