/*
 * A single shared instance becomes the default handler for uncaught exceptions. It appends the
 * time, the thread name and the stack trace to crash.log in the app's files directory. It then
 * passes the exception on to the handler that was in place before init.
 */
package com.talvitra.qiao.client.root;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 异常日志收集：写到 files/crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefault;
	private File logFile;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		logFile = new File(context.getFilesDir(), "crash.log");
		// Calling init again must not record this handler as the previous one, or it would end up
		// calling itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefault = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
			pw.println(new java.util.Date() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
