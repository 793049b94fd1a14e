/*
 * Loads an image through the shared Order session on a background task. It shows the image only if
 * the view's tag still matches the number given, so a late reply cannot replace a newer image.
 */
package com.j265.yunnan.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.j265.yunnan.download.task.AsyncFutureTask;

import java.io.IOException;

/**
 * 显示门户验证码的图片：用Order的会话加载，这样验证码与之后的请求属于同一会话
 */
public class SimpleImageView extends ImageView {

	public SimpleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 在后台加载；加载完时标签仍是tag才显示（之后又换了图的话就不显示旧图）
	 */
	public void setImageUrl(final String url, final int tag, final String sessionIdUrl) {
		// GetInstance also replaces the singleton's stored context with this view's context.
		final Order order = Order.GetInstance(getContext());
		new AsyncFutureTask<Object, Object, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					byte[] bytes = order.load(url, sessionIdUrl);
					// decodeByteArray returns null for bytes that are not an image, and then
					// nothing is shown.
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (IOException e) {
					Log.e("SimpleImageView", "can't load " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The caller must first set the view tag to an Integer equal to tag; a tag of
				// another type, or null, never matches.
				if (bitmap != null && Integer.valueOf(tag).equals(getTag())) {
					setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
