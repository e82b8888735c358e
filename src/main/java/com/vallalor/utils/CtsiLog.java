/*
 * Supplies BaseLogUtils with a log directory under external storage and a debug switch that starts
 * off and is changed through setDebug.
 */
package com.vallalor.utils;

import android.os.Environment;

import com.vallalor.logs.BaseLogUtils;

class CtsiLog extends BaseLogUtils{
	@Override
	protected String getLogPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ctsi/logs/utils/";
	}
	boolean isdebug=false;
	@Override
	protected boolean isDebug() {
		return isdebug;
	}
	public void setDebug(boolean isdebug){
		this.isdebug=isdebug;
	}

}
