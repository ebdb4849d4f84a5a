/*
 * Handles any exception that no other handler caught. It writes the stack trace to the file log
 * and to standard output, then reports it to Crashlytics. If the engine exists and reports the app
 * is not in the foreground, it starts the splash screen from the stored context and finishes that
 * context, so the context must be an Activity on that path. It then ends the process with status
 * 1.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.logging.FileLogger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.appcore.Engine;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private FileLogger logger = null;
	private Context context = null;
	
	public CrashHandler(Context context)
	{
		logger = new FileLogger();
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String strException = Log.getStackTraceString(ex); 
		if(logger != null)
		{
			logger.error("UncaughtException : " + strException);
		}
		
		System.out.println("UncaughtException : " + strException);

    FirebaseCrashlytics.getInstance().recordException(ex);

		if(Engine.getInstance()!=null && !Engine.getInstance().appInForeground){
			Intent myIntent = new Intent(context, SplashScreenActivity.class);
			context.startActivity(myIntent);
			((Activity)context).finish();
		}

		System.exit(1);		
	}

}
