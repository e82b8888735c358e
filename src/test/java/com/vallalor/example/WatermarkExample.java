/*
 * Runs the watermark calls once on a real photo under Robolectric, taking the photo, logo and text
 * from system properties. It draws the logo and text over the decoded photo and saves the result,
 * then stamps the time onto the photo's raw file bytes and saves that too, with both outputs
 * written beside the photo.
 */
package com.vallalor.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallalor.utils.DateUtil;
import com.vallalor.utils.ImageUtil;
import com.vallalor.utils.ImageUtil.Location;
import com.vallalor.utils.ImageUtil.Side;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, with Robolectric as the Android host:
 * mvn -B test -Dtest=WatermarkExample -Dimage=PHOTO -Dlogo=LOGO -Dtext="TEXT"
 * It writes PHOTO-marked.jpg (logo and text) and PHOTO-stamped.jpg (the time) beside the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String image = System.getProperty("image");
		Bitmap logo = BitmapFactory.decodeFile(System.getProperty("logo"));
		Bitmap marked = ImageUtil.addWaterMark(context, Location.BTM_RIGHT, image,
				System.getProperty("text"), logo, Side.FRONT);
		// A photo that cannot be decoded yields null, so the run stops before any file is written.
		if (marked == null) {
			System.out.println("Cannot read the photo " + image);
			return;
		}
		// Drops only the last extension: "/a.b/IMG.jpg" gives "/a.b/IMG", because the class
		// excludes both dots and slashes.
		String base = image.replaceFirst("\\.[^./]*$", "");
		ImageUtil.saveBitmap2file(marked, base + "-marked.jpg", 96);
		Bitmap stamped = ImageUtil.addTimeWaterMark(context, Files.readAllBytes(Paths.get(image)));
		ImageUtil.saveBitmap2file(stamped, base + "-stamped.jpg", 96);
		Date now = new Date();
		System.out.println("Wrote " + base + "-marked.jpg and " + base + "-stamped.jpg on "
				+ DateUtil.GetFullFormatDateString(now) + " " + DateUtil.getWeekOfDate(now));
	}
}
