package com.androidnetworking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import b.b.g.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the network library's image view: fetches the image of an address on a queue thread
 * and shows it on the main thread.
 */
public class ANImageView extends ImageView {
	public ANImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// Every call fetches anew, with no image cache, unlike the library's view, which keeps
		// fetched images in a memory cache.
		e_2.b().executor.execute(() -> {
			try (InputStream in = new URL(e_2.address(url)).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				new Handler(Looper.getMainLooper()).post(() -> setImageBitmap(bitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
	}
}
