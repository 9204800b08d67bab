/*
 * Base for request helpers. It holds connect, read, socket timeout and retry settings, taken from
 * GlobalConfiguration defaults or from a RequestConfig. getStream picks a reader by URI scheme:
 * network schemes go to the abstract getStreamFromNetwork, file URIs are opened here, and anything
 * else goes to getStreamFromOtherSource. The post, get and multipart request methods return null
 * unless a subclass overrides them.
 */
package com.nordetix.rcad.util;

import com.nordetix.rcad.config.GlobalConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public abstract class HttpRequest {
	
	protected boolean debuggable;
	
	protected int CONNECT_TIMEOUT;

	protected int READ_TIMEOUT;

	protected int SOCKET_TIMEOUT;

	protected int RETRY_COUNT;

	protected int RETRY_DELAY;

	protected static final String PROTOCOL_FILE = "file";
	protected static final String PROTOCOL_HTTP = "http";
	protected static final String PROTOCOL_HTTPS = "https";
	protected static final String PROTOCOL_FTP = "ftp";

	protected static final int BUFFER_SIZE = 8 * 1024; // 8kB
	
	
	/**
	 * Its field defaults match the no-argument constructor, so an unchanged new RequestConfig()
	 * gives the same settings.
	 */
	public static class RequestConfig{
		public boolean debuggable = false;
		public int CONNECT_TIMEOUT = GlobalConfiguration.NetworkConfig.CONN_TIMEOUT;
		public int READ_TIMEOUT = GlobalConfiguration.NetworkConfig.READ_TIMEOUT;
		public int SOCKET_TIMEOUT = READ_TIMEOUT;
		public int RETRY_COUNT = GlobalConfiguration.NetworkConfig.RETRY_COUNT;
		public int RETRY_DELAY = GlobalConfiguration.NetworkConfig.RETRY_DELAY;
	}
	
	
	
	public  HttpRequest(){
		debuggable = false;
		CONNECT_TIMEOUT = GlobalConfiguration.NetworkConfig.CONN_TIMEOUT;
		READ_TIMEOUT = GlobalConfiguration.NetworkConfig.READ_TIMEOUT;
		SOCKET_TIMEOUT = READ_TIMEOUT;
		RETRY_COUNT = GlobalConfiguration.NetworkConfig.RETRY_COUNT;
		RETRY_DELAY = GlobalConfiguration.NetworkConfig.RETRY_DELAY;
	}
	
	public HttpRequest(RequestConfig config){
		debuggable = config.debuggable;
		CONNECT_TIMEOUT = config.CONNECT_TIMEOUT;
		READ_TIMEOUT = config.READ_TIMEOUT;
		// The socket timeout follows the read timeout here; config.SOCKET_TIMEOUT is not read.
		SOCKET_TIMEOUT = READ_TIMEOUT;
		RETRY_COUNT = config.RETRY_COUNT;
		RETRY_DELAY = config.RETRY_DELAY;
	}

	public InputStream getStream(String imageUri) throws IOException, URISyntaxException {
		String protocol = new URI(imageUri).getScheme();
		
		
		if (PROTOCOL_HTTP.equals(protocol) || PROTOCOL_HTTPS.equals(protocol)
				|| PROTOCOL_FTP.equals(protocol)) {
			return getStreamFromNetwork(imageUri);
		}else if(PROTOCOL_FILE.equals(protocol)){
			return getStreamFromFile(imageUri);
		} else {
			return getStreamFromOtherSource(imageUri);
		}
	}

	protected abstract InputStream getStreamFromNetwork(String imageUri) throws IOException;

	/**
	 * Unless a subclass overrides this, unknown schemes yield a null stream rather than an
	 * exception.
	 */
	protected InputStream getStreamFromOtherSource(String imageUri) throws IOException {
		// should be overridden
		return null;
	}

	protected InputStream getStreamFromFile(String imageUri) throws IOException, URISyntaxException {
		InputStream imageStream;
		// Opens the file through java.net.URL and wraps it in an 8 kB buffer; the caller must
		// close the returned stream.
		imageStream = new URI(imageUri).toURL().openStream();
		return new BufferedInputStream(imageStream, BUFFER_SIZE);
	}
	
	public String postRequest(String duri, Map<String, String> params) throws IOException{
		return null;
	}
	
	public String postRequest(String uri, String content) throws IOException{
		return null;
	}
	
	public String getRequest(String uri, Map<String,String> params) throws IOException{
		return null;
	}
	
	public String multiRequest(String uri,
            Map<String, String> params, String picParam, File file) throws IOException{
		return null;
	}

}
