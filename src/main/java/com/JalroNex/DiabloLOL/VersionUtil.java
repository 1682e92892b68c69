/*
 * Downloads a replacement native library over HTTP into the app's private libs directory on a
 * background thread, and reports progress, completion or failure to a Handler supplied by the
 * caller. It also computes a file's MD5 as 32 hex digits. UpdateSoToLatest is the entry point: it
 * stores the Handler in sHandler before loadSo starts the thread, and downloadHttpFileToLib sends
 * every message to sHandler. sContext is read here but not set, so it must hold a Context before
 * the update starts.
 */
package com.JalroNex.DiabloLOL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionUtil {
	/**
	 * Shared template message; each send copies it with Message.obtain(msg), so the Handler
	 * receives its own Message rather than this one.
	 */
	private static Message msg = new Message();

	private static Handler sHandler;
	public static Context sContext;
	/**
	 * Names the file that downloadHttpFileToLib writes, because getDir("libs") creates a directory
	 * called app_libs inside the app's data directory.
	 */
	public static String soUrl = "/data/data/com.JalroNex.DiabloLOL/app_libs/libcocos2dcpp.so";
	private static String soHttpUrl = "http://res.example/files/libcocos2dcpp.so";
	public static boolean hasNewSo() throws ParseException, IOException {
		return false;
	}
	
	/**
	 * Runs the download off the caller's thread because Android forbids network I/O on the main
	 * thread; the returned File is discarded, so results reach the caller only through sHandler.
	 */
	private static void loadSo() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				downloadHttpFileToLib(sContext, soHttpUrl, "libcocos2dcpp.so");
			}
		}).start();
	}
	
	/**
	 * Streams the response body into context's private libs directory under name, overwriting any
	 * existing file, and returns that File on success. A status other than 200 becomes an
	 * IOException, so it shares the failure path: the partial file is deleted, 2003 is sent and
	 * null is returned.
	 */
	public static File downloadHttpFileToLib(Context context, String url, String name){  
	        HttpClient client = new DefaultHttpClient();  
	        HttpGet get = new HttpGet(url);  
	        HttpResponse response;  
	        long starttime = System.currentTimeMillis();
	        FileOutputStream outStream = null;
	        InputStream is = null;
	        File ret = null;
	        try {  
                response = client.execute(get);  
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException(response.getStatusLine().toString());
                }
                HttpEntity entity = response.getEntity();  

                File fileDir = context.getDir("libs", Context.MODE_PRIVATE);
                File myFile = new File(fileDir, name);  
  
                int progress = 0;
                outStream = new FileOutputStream(myFile);
                ret = myFile;
  
                is = entity.getContent();  
                
                long total = entity.getContentLength(); // -1 when the server gives no length
                
                
                long currtime = System.currentTimeMillis();
                // Cast to int so it fits msg.arg2; an unknown length of -1 passes through as -1.
                int total_length = (int) total;
                if(is!=null){  
                    byte[] buffer = new byte[1024];  
                    int ch = 0;  
                    // read returns -1 at end of stream, and the > 0 test ends the loop on that.
                    while ((ch = is.read(buffer)) > 0) {  
                        outStream.write(buffer, 0, ch); 
                        
                        progress += ch;
                        // report progress at most every 500 ms
                        if(System.currentTimeMillis() - currtime > 500) {
	                        // Example: partway through a 3,000,000-byte file, a message might
	                        // carry arg1 = 1,200,000 and arg2 = 3000000.
	                        msg.what = 2001;
	                        msg.arg1 = progress;
	                        msg.arg2 = total_length;
	                        sHandler.sendMessage(Message.obtain(msg));
	                        currtime = System.currentTimeMillis();
                        }
                        Log.d(">>>httpDownloadFile:", String.valueOf(progress) + ":" + String.valueOf(total_length)); 
                    } 
                }  
                outStream.flush();
                long endtime = System.currentTimeMillis();
                Log.d(">>>httpDownloadFile cost time:", String.valueOf((endtime - starttime)/1000) + "s");
                Log.d(">>>httpDownloadFile:", "download success");
                
                // The final message carries the total number of bytes written in arg1, which
                // equals arg2 when the server reported the full length.
                msg.what = 2002;
                msg.arg1 = progress;
                msg.arg2 = total_length;
                sHandler.sendMessage(Message.obtain(msg));
            } catch (IOException e) {  
            	Log.d(">>>httpDownloadFile:", "download failed" + e.toString());
            	// ret is set only once the output stream opens, so a failure before that point,
            	// such as a bad status, has no file to delete.
            	if (ret != null) {
            		ret.delete();
            	}
            	ret = null;
            	sHandler.sendEmptyMessage(2003); // 2001 progress, 2002 done, 2003 failed
            } finally{
                // Closes both streams on every path; errors while closing are only printed and do
                // not change the returned value.
                if(outStream != null){  
                    try {  
                        outStream.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
                if(is!=null){  
                    try {  
                        is.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
            }
	        return ret;
	    }

    /**
     * 计算MD5
     * @param file
     * @return
     * @throws FileNotFoundException
     */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file read-only and digests the mapping; if hashing throws, the error
            // is printed and null is returned, while only opening a missing file throws to the
            // caller.
            MappedByteBuffer byteBuffer = in.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the 16-byte digest positive, and %032x pads it with leading zeros so
            // the hex string is always 32 characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != in) {
                try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        return value;
    }
	
	/**
	 * Returns as soon as the thread starts; the outcome arrives on h as 2001 progress messages
	 * followed by 2002 or 2003.
	 */
	public static void UpdateSoToLatest(Handler h) throws ParseException, IOException {
		sHandler = h;
		loadSo();
	}
}
