package com.vallanor.impay.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class ImageUtils {

	/** The picture as JPEG bytes, for upload. */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Scales the picture down so that its longer side is at most maxSize pixels. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (w <= maxSize && h <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / Math.max(w, h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
