/*
 * Downloads an image on a new thread and passes the decoded Bitmap, with the URL as text, to the
 * listener on the main thread. Any exception, or data BitmapFactory cannot decode, produces null,
 * so listeners must handle a null bitmap.
 */
package com.bralazo.mengwushe.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载图片，在主线程回调；失败时回调null
 */
public class LoadImageUtil {

	public static void onLoadImage(final URL url,
			final OnLoadImageListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// 开线程执行
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can use it.
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.OnLoadImage(result, url.toString());
					}
				});
			}
		}).start();
	}

	public interface OnLoadImageListener {
		void OnLoadImage(Bitmap bitmap, String bitmapPath);
	}
}
