package com.vallalor.logs;

import android.util.Log;

import com.vallalor.utils.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public abstract class BaseLogUtils {
	/**
	 * The folder that holds the log files, one a day named by the date.
	 */
	protected abstract String getLogPath();

	protected abstract boolean isDebug();

	/**
	 * Appends the time and the stack trace of e to the day's log file, making the folder when it
	 * is missing. A failure to write the log is printed, never thrown.
	 */
	public void write(Exception e) {
		if (isDebug()) {
			Log.e(getClass().getSimpleName(), e.toString(), e);
		}
		Date now = new Date();
		File dir = new File(getLogPath());
		dir.mkdirs();
		File file = new File(dir, DateUtil.Date2String(now, "yyyy-MM-dd") + ".log");
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println(DateUtil.GetFullFormatDateString(now));
			e.printStackTrace(out);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
