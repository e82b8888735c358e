/*
 * Draws text and logo watermarks onto bitmaps and saves or encodes the results. The path-based and
 * resource-ID overloads decode the image, downsampling it by an integer rate when its longer side
 * exceeds MAX_DPI, and resolve any text or logo resource. They then end in the Bitmap-based
 * addWaterMark, which falls back to addTextWaterMark when no logo is given. Each drawing method
 * paints the source onto a new bitmap of the same size and places the marks by Location, using the
 * shared margin and fontSize. Several methods recycle the bitmap they receive, so callers must not
 * reuse it afterwards.
 */
package com.vallalor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
	/**
	 * Sets the order of logo and text: FRONT puts the logo left of the text, BACK puts the text
	 * left of the logo.
	 */
	@SuppressWarnings("unused")
	public enum Side {
		FRONT, BACK
	}

	/**
	 * The anchor of the watermark, which keeps margin pixels away from the nearest edges.
	 */
	@SuppressWarnings("unused")
	public enum Location {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, BTM_LEFT, BTM_CENTER, BTM_RIGHT
	}
 
	/**
	 * Shared defaults. addTimeWaterMark lowers its own copies of fontSize and margin for images up
	 * to 640 px wide.
	 */
	private static int margin = 10;

	private static int fontSize = 30;

	private static final int TEXT_COLOR = Color.WHITE;

	/**
	 * If the longer side in pixels exceeds this value, the path-based addWaterMark decodes at a
	 * reduced sample rate.
	 */
	private static final int MAX_DPI = 2048;
	
	/**
	 * Receives exceptions from saveBitmap2file; its debug flag stays false because nothing here
	 * calls setDebug.
	 */
	private static CtsiLog log=new CtsiLog();

	/**
	 * Returns a new RGB_565 bitmap, so any transparency is flattened. src is recycled once it is
	 * copied, while logo is left to the caller. With a null logo, src is passed on to
	 * addTextWaterMark and is not recycled.
	 */
	public static Bitmap addWaterMark(Context context, Bitmap src,
			Location location, final String text, Bitmap logo, Side side) {

		// The gap between logo and text. It drops to 0 with empty text, so the logo alone is
		// placed by the same formulas with fontWidth 0.
		int spacing = 10;
		boolean isStrEmpty = false;
		if (TextUtils.isEmpty(text)) {
			spacing = 0;
			isStrEmpty = true;
		}

		// With no logo the text-only path applies; if the text is empty as well, src itself comes
		// back.
		if (logo == null) {
			return addTextWaterMark(context, src, location, text);
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int logoWidth = 0, logoHeight = 0;

		logoWidth = logo.getWidth();
		logoHeight = logo.getHeight();

		float fontWidth = 0, fontHeight = 0;

		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bmpTemp);

		Paint paint = new Paint();
		// Metrics are measured only when text exists; otherwise fontWidth and fontHeight stay 0 in
		// every position formula.
		if (!isStrEmpty) {
			String familyName = "宋体";
			Typeface font = Typeface.create(familyName, Typeface.NORMAL);
			paint.setColor(TEXT_COLOR);
			paint.setTypeface(font);
			paint.setTextSize(fontSize);

			fontWidth = paint.measureText(text);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// The full line height from ascent to descent, rounded up. Adding fontHeight/4 to half
			// the logo height lowers the baseline so the text sits about mid-logo.
			fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		}

		// src is drawn first so the marks land on top of it; it is recycled right after, so the
		// caller's bitmap is unusable once this returns.
		canvas.drawBitmap(src, 0, 0, paint);
		src.recycle();

		// FRONT: logo before the text; BACK: text before the logo
		if (side == Side.FRONT) {
			switch (location) {
			case TOP_LEFT:
				canvas.drawBitmap(logo, margin, margin, paint);
				if (!isStrEmpty) {
					// The baseline is margin + logoHeight/2 + fontHeight/4, and logoHeight/2 is
					// integer division. With margin 10, logoHeight 40 and fontHeight 36 this gives
					// 10 + 20 + 9 = 39.
					canvas.drawText(text, margin + logoWidth + spacing, margin
							+ logoHeight / 2 + fontHeight / 4, paint);
				}
				break;
			case TOP_CENTER:
				// With w 1000, logoWidth 100, fontWidth 200 and spacing 10, the logo x is 690 / 2
				// = 345 and the text x below is 700 / 2 + 110 = 460.
				canvas.drawBitmap(logo, (w - logoWidth - fontWidth - spacing)
						/ 2, margin, paint);
				if (!isStrEmpty) {
					canvas.drawText(text, (w - logoWidth - fontWidth) / 2
							+ logoWidth + spacing, margin + logoHeight / 2
							+ fontHeight / 4, paint);
				}
				break;
			case TOP_RIGHT:
				// The logo x leaves room for the spacing and text to its right. With the same
				// numbers and margin 10 it is 1000 - 100 - 200 - 10 - 10 = 680, and the text
				// starts at 1000 - 200 - 10 = 790.
				canvas.drawBitmap(logo, w - logoWidth - fontWidth - margin
						- spacing, margin, paint);
				if (!isStrEmpty) {
					canvas.drawText(text, w - fontWidth - margin, margin
							+ logoHeight / 2 + fontHeight / 4, paint);
				}
				break;
			case BTM_LEFT:
				// The bottom rows mirror the top ones: the logo top is h - logoHeight - margin,
				// and the text baseline is measured up from h - margin.
				canvas.drawBitmap(logo, margin, h - logoHeight - margin, paint);
				if (!isStrEmpty) {
					canvas.drawText(text, margin + logoWidth + spacing, h
							- margin - logoHeight / 2 + fontHeight / 4, paint);
				}
				break;
			case BTM_CENTER:
				canvas.drawBitmap(logo, (w - logoWidth - fontWidth - spacing)
						/ 2, h - logoHeight - margin, paint);
				if (!isStrEmpty) {
					canvas.drawText(text, (w - logoWidth - fontWidth) / 2
							+ logoWidth + spacing, h - margin - logoHeight / 2
							+ fontHeight / 4, paint);
				}
				break;
			case BTM_RIGHT:
				canvas.drawBitmap(logo, w - logoWidth - fontWidth - margin
						- spacing, h - logoHeight - margin, paint);
				if (!isStrEmpty) {
					canvas.drawText(text, w - fontWidth - margin, h - margin
							- logoHeight / 2 + fontHeight / 4, paint);
				}
				break;
			default:
				break;
			}
		}

		// In BACK the text starts at the anchor and the logo follows fontWidth after it; spacing
		// is not added between them here.
		if (side == Side.BACK) {
			switch (location) {
			case TOP_LEFT:

				if (!isStrEmpty) {
					canvas.drawText(text, margin, margin + logoHeight / 2
							+ fontHeight / 4, paint);
				}

				canvas.drawBitmap(logo, margin + fontWidth, margin, paint);
				break;
			case TOP_CENTER:
				if (!isStrEmpty) {
					// With w 1000, logoWidth 100 and fontWidth 200, the text x is 700 / 2 = 350
					// and the logo x is 350 + 200 = 550.
					canvas.drawText(text, (w - logoWidth - fontWidth) / 2, margin
							+ logoHeight / 2 + fontHeight / 4, paint);
				}
				canvas.drawBitmap(logo,
						(w - logoWidth - fontWidth) / 2 + fontWidth, margin,
						paint);
				break;
			case TOP_RIGHT:
				if (!isStrEmpty) {
					// With margin 10 the text starts at 1000 - 200 - 100 - 10 = 690 and the logo
					// at 1000 - 100 - 10 = 890.
					canvas.drawText(text, w - fontWidth - logoWidth - margin,
							margin + logoHeight / 2 + fontHeight / 4, paint);
				}
				canvas.drawBitmap(logo, w - logoWidth - margin, margin, paint);
				break;
			case BTM_LEFT:
				if (!isStrEmpty) {
					canvas.drawText(text, margin, h - margin - logoHeight / 2
							+ fontHeight / 4, paint);
				}
				canvas.drawBitmap(logo, margin + fontWidth, h - logoHeight
						- margin, paint);
				break;
			case BTM_CENTER:
				if (!isStrEmpty) {
					canvas.drawText(text, (w - logoWidth - fontWidth) / 2, h
							- margin - logoHeight / 2 + fontHeight / 4, paint);
				}
				canvas.drawBitmap(logo,
						(w - logoWidth - fontWidth) / 2 + fontWidth, h
								- logoHeight - margin, paint);
				break;
			case BTM_RIGHT:
				if (!isStrEmpty) {
					canvas.drawText(text, w - fontWidth - logoWidth - margin, h
							- margin - logoHeight / 2 + fontHeight / 4, paint);
				}
				canvas.drawBitmap(logo, w - logoWidth - margin, h - logoHeight
						- margin, paint);
				break;
			default:
				break;
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}

	/**
	 * Unlike addWaterMark, the copy is ARGB_8888 and src is not recycled. Null or empty text
	 * returns src itself, so callers may get the same object back.
	 */
	public static Bitmap addTextWaterMark(Context context, Bitmap src,
			Location location, final String text) {

		if (TextUtils.isEmpty(text)) {
			return src;
		}

		int w = src.getWidth();
		int h = src.getHeight();

		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 

		Canvas canvas = new Canvas(bmpTemp);

		Paint paint = new Paint();
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		paint.setColor(TEXT_COLOR);
		paint.setTypeface(font);
		paint.setTextSize(fontSize);

		float fontWidth = paint.measureText(text);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);

		canvas.drawBitmap(src, 0, 0, paint);

		switch (location) {
		case TOP_LEFT:
			// Top rows put the baseline one full line height below the margin so the glyphs stay
			// inside the image. Bottom rows use h - margin as the baseline, so descenders reach
			// into the margin.
			canvas.drawText(text, margin, margin + fontHeight, paint);
			break;
		case TOP_CENTER:
			canvas.drawText(text, (w - fontWidth) / 2, margin + fontHeight,
					paint);
			break;
		case TOP_RIGHT:
			canvas.drawText(text, w - fontWidth - margin, margin + fontHeight,
					paint);
			break;
		case BTM_LEFT:
			canvas.drawText(text, margin, h - margin, paint);
			break;
		case BTM_CENTER:
			canvas.drawText(text, (w - fontWidth) / 2, h - margin, paint);
			break;
		case BTM_RIGHT:
			canvas.drawText(text, w - fontWidth - margin, h - margin, paint);
			break;
		default:
			break;
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}

	/**
	 * Decodes in two passes, first the bounds only and then the pixels at the computed sample
	 * rate. Returns null when the second decode yields nothing; the first pass's return value is
	 * overwritten.
	 */
	public static Bitmap addWaterMark(Context context, Location location,
			final String srcPath, final String text, Bitmap logo, Side side) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// first pass only reads the image size
		options.inJustDecodeBounds = true;
		Bitmap src = BitmapFactory.decodeFile(srcPath, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int maxPix = Math.max(w, h);
		int rate = 1;
  
		// rate stays 1 unless the longer side exceeds MAX_DPI.
		if (maxPix > MAX_DPI) {
			// A longer side of 5000 px gives ceil(5000 / 2048) = ceil(2.44) = 3.
			rate = (int) Math.ceil(((float) maxPix) / MAX_DPI);
		}

		Log.v("add water mark", "raw width =" + w + "; raw height = " + h
				+ "; rate :" + rate);

		// This must be reset, or the second decode would again read only the bounds and return no
		// pixels.
		options.inJustDecodeBounds = false;

		options.inSampleSize = rate;
		src = BitmapFactory.decodeFile(srcPath, options);
		
		if (src == null) {
			Log.v("Add water mark", "cannot find the image with\" " + srcPath
					+ "\" path");

			return null;
		}
		Log.v("add water mark", " w :" + src.getWidth() + " h:" + src.getHeight());
		Log.v("add water mark", "raw width =" + w + "; raw height = " + h
				+ "; rate :" + rate + "; w :" + src.getWidth() + " h:"
				+ src.getHeight());
		return addWaterMark(context, src, location, text, logo, side);
	}

	/**
	 * Decodes encoded image bytes and stamps the current local time, with a fixed website line
	 * under it, at the bottom right. Returns a new RGB_565 bitmap and recycles the decoded source.
	 */
	public static Bitmap addTimeWaterMark(Context context,byte[] data) {

		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		Date curDate =  new Date(System.currentTimeMillis());
		String time=formatter.format(curDate);
		
		String website="photomark.example";

		Bitmap src =BitmapFactory.decodeByteArray(data, 0, data.length);
		// Clears only this local reference; the caller's array is not changed.
		data=null;
		System.gc();
		
		int w = src.getWidth();
		int h = src.getHeight();
		// Widths up to 320 use 15/5 and widths up to 640 use 20/8. Wider images keep the shared
		// defaults, which these local copies leave untouched.
		int fontSize = ImageUtil.fontSize, margin = ImageUtil.margin;
		if(w>320&&w<=640){
			fontSize=20;
			margin=8;
		}else if(w<=320){
			fontSize=15;
			margin=5;
		}

		float timeFontWidth = 0,websiteFontWidth=0,lineStep=0;

		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bmpTemp);

		Paint paint = new Paint();
		  
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		paint.setColor(TEXT_COLOR);
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
		
		// grey outline drawn over the white text
		Paint outlinePaint = new Paint();
	    outlinePaint.setStyle(Paint.Style.STROKE);
	    outlinePaint.setStrokeWidth(1);
		outlinePaint.setColor(Color.parseColor("#a7a7a7"));
		outlinePaint.setTypeface(font);
		outlinePaint.setTextSize(fontSize);
		 
		websiteFontWidth = paint.measureText(website);  
		timeFontWidth=paint.measureText(time);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Lines are stepped by two-thirds of the full line height, so a height of 36 gives 24.
		lineStep = (float)(Math.ceil(fm.descent - fm.ascent)*2.0/3.0);

		canvas.drawBitmap(src, 0, 0, paint);
		src.recycle();
		System.gc();
		
		
		
	    // Both lines are right-aligned, with the website on the bottom line. With h 1000, margin
	    // 10 and lineStep 24, its baseline is 966 and the time's is 932.
	    canvas.drawText(website,w-websiteFontWidth-margin, h-margin-lineStep, paint);
	    // Each line is drawn twice at the same origin, fill first and then stroke, so the grey
	    // outline traces the white glyph edges.
	    canvas.drawText(website,w-websiteFontWidth-margin, h-margin-lineStep, outlinePaint); 
		
	    canvas.drawText(time, w-timeFontWidth-margin, h-margin*2-lineStep*2, paint);
		canvas.drawText(time, w-timeFontWidth-margin, h-margin*2-lineStep*2, outlinePaint);
 
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}
	
	/**
	 * Resolves the string resource, then follows the path-based flow; an unknown ID makes
	 * Resources.getString throw.
	 */
	public static Bitmap addWaterMark(Context context, Location location,
			final String srcPath, int textID, Bitmap logo, Side side) {
		String text = context.getResources().getString(textID);
		return addWaterMark(context, location, srcPath, text, logo, side);

	}

	/**
	 * The logo is decoded from a drawable resource; if decodeResource returns null, the call ends
	 * in the text-only path.
	 */
	public static Bitmap addWaterMark(Context context, Location location,
			final String srcPath, final String text, int logoID, Side side) {
		Bitmap logo = BitmapFactory
				.decodeResource(context.getResources(), logoID);

		return addWaterMark(context, location, srcPath, text, logo, side);
	}

	/**
	 * Null text makes spacing and fontWidth 0, and in that case FRONT and BACK give the same logo
	 * position in every Location.
	 */
	public static Bitmap addLogoWaterMark(Context context, Bitmap src,
			Location location, Bitmap logo) {

		return addWaterMark(context, src, location, null, logo, Side.FRONT);
	}

	public static Bitmap addLogoWaterMark(Context context, String srcPath,
			Location location, Bitmap logo) {

		return addWaterMark(context, location, srcPath, null, logo, Side.FRONT);
	}

	/**
	 * Decodes the logo resource, then goes through the path-based addLogoWaterMark.
	 */
	public static Bitmap addLogoWaterMark(Context context, String srcPath,
			Location location, int logoID) {
		Bitmap logo = BitmapFactory
				.decodeResource(context.getResources(), logoID);

		return addLogoWaterMark(context, srcPath, location, logo);
	}

	/**
	 * Writes at quality 100. Returns false when the file cannot be opened or written; exceptions
	 * are printed.
	 */
	public static boolean saveBitmapAsJpg(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The compress result is returned only after flush and close succeed; an IOException
			// from either one turns it into false.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return saved;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
  
	/**
	 * Follows the same flow as saveBitmapAsJpg; PNG is lossless, so the quality of 100 does not
	 * change the output.
	 */
	public static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return saved;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Encodes as JPEG at the given quality (0–100) and then recycles bm, so the caller's bitmap
	 * cannot be used afterwards.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		bm.recycle();
		return baos.toByteArray();
	}



	/**
	 * Always recycles bmp, even when the file cannot be opened. Returns false in that case or when
	 * the file cannot be closed, otherwise the compress result. An existing file is deleted first
	 * and then recreated by the stream.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename,
			int quality) {
		
		try {
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			OutputStream stream = null;

			File file = new File(filename);
			try {
				// Either branch ends with FileOutputStream opening the path, which creates or
				// truncates the file before compress writes to it.
				if (file.exists()) {
					file.delete();
				} else {
					file.createNewFile(); 
				}
				stream = new FileOutputStream(filename);
			} catch (Exception e) {
				// An open failure is logged through the shared CtsiLog; the finally block still
				// recycles bmp.
				log.write(e);
				return false;
			}

			boolean saved = bmp.compress(format, quality, stream);
			try {
				stream.close();
			} catch (IOException e) {
				log.write(e);
				return false;
			}
			return saved;
		} finally {
			// Runs on every return path, including both early false returns.
			bmp.recycle();
			System.gc();
		}
	}
}
