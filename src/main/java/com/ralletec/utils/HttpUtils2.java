/*
 * Static helpers for plain HTTP and file I/O: reading a whole file as UTF-8 text, GET and
 * form-encoded POST requests that return the body as a string, and copying a stream into a file.
 * The request helpers pass failures back in different ways. httpGet swallows them, httpPost
 * returns null or throws, and httpPostWithCookie turns them into text.
 */
package com.ralletec.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils2 {

	public static String readFile(File file) throws IOException {
		if (!file.exists()) {
			// A missing file gives an empty string, not an exception.
			return "";
		}
		// The length is cast to int, so the whole file must fit in one array. The loop keeps
		// reading until the array is full or the stream ends early.
		int size = (int) file.length();
		byte[] bytes = new byte[size];
		InputStream stream = new FileInputStream(file);
		try {
			for (int offset = 0; offset < size;) {
				int read = stream.read(bytes, offset, size - offset);
				if (read < 0) {
					break;
				}
				offset += read;
			}
		} finally {
			stream.close();
		}
		return new String(bytes, "UTF-8");
	}
	
	

    public static String httpGet(String url) throws IOException {
        InputStream is = null;

        StringBuffer sb = new StringBuffer();

        try {
            URL mURL = new URL(url);

            String host = mURL.getHost();

            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();

            conn.setRequestMethod("GET");

            conn.setRequestProperty("charset", "UTF-8");

            conn.setConnectTimeout(9*1000); //设置连接超时的时间

            is = conn.getInputStream();

            // The reader decodes with the platform default charset; the charset property above
            // only adds a request header.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));//转化成字符串

            String str;


            // Lines are joined with no separator, so line breaks in the body are lost. After any
            // exception, the text read so far, often empty, is still returned.
            while((str = reader.readLine()) != null) {
                sb.append(str);

            }
        } catch (Exception e) {
            Logger.log("http_get exception " + e.toString());
        }finally {
            if(is != null) {
                is.close();
            }
        }

        return new String(sb);

    } 

	
	
	/**
	 * Returns the body only for status 200, and null for any other status. I/O errors propagate,
	 * and the client's connection manager is shut down after each call.
	 */
	public static String httpPost(String url,List<? extends NameValuePair> postData) throws IOException {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				Logger.log("http result:" + result);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	public static String httpPostWithCookie(String url,List<NameValuePair> postData, String cookie) {
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
			if (cookie != null) {
				httpPost.setHeader("Cookie", cookie);
			}
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				Logger.log("http result:" + result);
			}
			// A non-200 reply becomes text such as "errorcode =404,message =" followed by the
			// entity's toString, and an exception becomes its message. Callers must therefore tell
			// error text from a real body by its content.
			if(result == null){
				result =  "errorcode =" + String.valueOf(response.getStatusLine().getStatusCode()) +",message =" + response.getEntity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		}
		return result;
	}
	
	/**
	 * targetFile must have a parent path, or getParentFile returns null here. Both streams, including
	 * the caller's in, are closed, also when the copy fails.
	 */
	public static void writeStream(File targetFile, InputStream in) throws IOException {
		File targetDir = targetFile.getParentFile();
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		byte[] buffer = new byte[4096];
		int size = 0;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(targetFile);
			for (;;) {
				int read = in.read(buffer, 0, 4096);
				if (read < 0) {
					break;
				}
				fos.write(buffer, 0, read);
				size += read;
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			in.close();
		}
	}
}
