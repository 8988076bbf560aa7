/*
 * Dumps the app's own log lines to a timestamped file in internal storage and schedules the next
 * dump ten minutes later. Each start runs collectLog and then registerAlarm, so once started the
 * service keeps re-arming its own alarm until cancelAlaram is called. The alarm helpers are static
 * and share sManager and one PendingIntent.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.easysignup.util.ELog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class LogCollectService extends Service {

	private static final String TAG = "LogCollectService";
	/**
	 * Resolved once when the class loads, so CommonApplication's context must already exist by
	 * then.
	 */
	private static AlarmManager sManager = (AlarmManager) CommonApplication.getContext()
			.getSystemService(Context.ALARM_SERVICE);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		ELog.i("onStartCommand", TAG);

		collectLog();
		registerAlarm(600000L);

		return START_NOT_STICKY;
	}

	/**
	 * RTC_WAKEUP wakes the device when the alarm is due, and cancelling first keeps a single
	 * pending alarm. With 600000 ms, the next run is ten minutes after now.
	 */
	public static void registerAlarm(long interval) {
		cancelAlaram();
		sManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
				pendingIntent());
	}

	public static void cancelAlaram() {
		sManager.cancel(pendingIntent());
	}

	private static PendingIntent pendingIntent() {
		Intent i = new Intent(CommonApplication.getContext(),
				LogCollectService.class);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Flags 0 return the existing PendingIntent when one matches, so the same one is cancelled
		// and set again.
		PendingIntent pi = PendingIntent.getService(
				CommonApplication.getContext(), 0, i, 0);
		return pi;
	}

	public void collectLog() {

		// LogCat setting
		String[] LOGCAT_CMD = { "logcat", "-d", "-v", "time",
				"CoreApps:V", "Volley:V", "*:S" };
		Process logcatProc = null;
		try {
			// The -d flag dumps the current buffer and exits, so readLine reaches the end. The
			// filters keep CoreApps and Volley at verbose and silence every other tag.
			logcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e) {
			e.printStackTrace();
		}
		BufferedReader reader = null;
		String lineSeparatoer = System.getProperty("line.separator");

		StringBuilder log = new StringBuilder();

		try {
			if (logcatProc != null) {
				reader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()));
			}
			if (reader != null) {
				String line;
				while ((line = reader.readLine()) != null) {
					log.append(line);
					log.append(lineSeparatoer);
				}
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeSilently(reader);
			if (logcatProc != null) {
				logcatProc.destroy();
			}
		}

		FileWriter fileWriter = null;
		try {
			String baseDir = getFilesDir()
					.getAbsolutePath();
			File dir = new File(baseDir + File.separator + "CoreApps");

			if (!dir.exists())
				dir.mkdir();

			// The file name has minute resolution and the writer appends, so runs within the same
			// minute share a file. If logcat could not start, an empty file is still created.
			String currentTime = new SimpleDateFormat("yyyyMMddHHmm")
					.format(System.currentTimeMillis());
			String fileName = "coreapps_" + currentTime + ".txt";
			File file = new File(dir, fileName);

			fileWriter = new FileWriter(file, true);
			fileWriter.append(log.toString());

		} catch (FileNotFoundException fex) {
			fex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		this.stopSelf();
	}
}
