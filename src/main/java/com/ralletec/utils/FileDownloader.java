/*
 * Downloads one file over HTTP into a local directory and returns the local File, creating the
 * directory first when it is missing.
 */
package com.ralletec.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	public File downloadFile(Context context,String serverFileUrl,String localPath,String fileName){
		File file = new File(localPath);
		if(!file.exists()){
			file.mkdir();
		}
		// The remote URL is serverFileUrl and fileName joined with nothing between them, so
		// serverFileUrl must end in a slash; the local path gets its slash here.
		File localFile = new File(localPath + "/" + fileName);
		try {
			URL url = new URL(serverFileUrl + fileName);

			HttpURLConnection c = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				c = (HttpURLConnection) url.openConnection();
				is = c.getInputStream();
				fos = new FileOutputStream(localFile);
				// 1024 / 4 gives a 256-byte buffer, which is copied until read returns 0 or less.
				byte buf[] = new byte[1024 / 4];
				c.connect();
				if (c.getResponseCode() < 400) {
					do {
						if (is == null)
							break;
						int ret = is.read(buf);
						if (ret <= 0)
							break;
						fos.write(buf, 0, ret);
					} while (true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (c != null) {
					c.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned whatever happened, so the file may be missing, empty or partial; errors are
		// only printed.
		return localFile;
	}
}
