/*
 * Paints a bitmap through a shader onto an oval. A square bitmap therefore appears cropped to a
 * circle, and any other shape to an ellipse. The drawn size comes from the bitmap itself, not from
 * the drawable's bounds.
 */
package com.elmerio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap inside a circle, for the player's picture in the side menu.
 */
public class RoundImage extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final RectF mRect = new RectF();

	public RoundImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP repeats edge pixels beyond the bitmap, but the oval drawn here never reaches past
		// it.
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		// The oval spans the bitmap's own size from the origin, not getBounds(), so the drawable
		// draws at bitmap size whatever bounds it is given.
		mRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		canvas.drawOval(mRect, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}
}
