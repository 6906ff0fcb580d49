/*
 * Encodes text with zxing's QRCodeWriter into a BitMatrix, paints it into an ARGB bitmap,
 * optionally centres a logo and writes a PNG file.
 */
package com.mining.app.zxing.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures (zxing core).
 */
public class QRCodeUtil {

	/**
	 * Writes content as a widthPix x heightPix QR code PNG to filePath, with logo (if any) in the
	 * middle at a fifth of the width; high error correction keeps it readable under the logo.
	 * Returns whether the file was written.
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
		// Null or empty content returns false before any encoding.
		if (content == null || content.length() == 0) {
			return false;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module quiet zone.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Row-major index: pixel (x, y) is at y * widthPix + x. Set modules are black
					// and the rest white.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
				int logoW = widthPix / 5;
				// The height keeps the logo's aspect ratio. For a 500 x 500 code and a 200 x 100
				// logo, logoW = 100 and logoH = 50, with the top-left corner at (200, 225).
				int logoH = logoW * logo.getHeight() / logo.getWidth();
				int left = (widthPix - logoW) / 2, top = (heightPix - logoH) / 2;
				// A null source rect draws the whole logo scaled into the target rect.
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
