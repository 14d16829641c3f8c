/*
 * Keeps the newest View, its context, a Handler and the ActivityManager in static fields, so
 * static helpers can reach them without a reference; the quit helpers post through that Handler,
 * so a poem must be constructed first.
 */
package org.quarolix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.leon.leon;

public class poem extends View {

	private long mStartTime;
	private static Bitmap mBitmap;
	private static Resources res;
	private static poem currentInstance = null;
	static Context mycontext;
	private static Handler mHandler;
	static ActivityManager activityManager;
	public poem(Context context) {
		super(context);
		// Each new construction replaces the shared instance, context and Handler, so getInstance
		// returns the most recently built view.
		currentInstance = this;
		mycontext = context;
		// The Handler binds to the constructing thread's Looper, so posted quit actions run on
		// that thread.
		mHandler = new Handler();
		activityManager = (ActivityManager)mycontext.getSystemService(Context.ACTIVITY_SERVICE);
		
	}
	
	
	static boolean releaseWakeLock() {
		return true;
	}

	static boolean isETC1Supported() {
		return true;
	}

	static boolean acquireWakeLock() {
		return true;
	}

	static int getVersionCode() {
		return 0;
	}

	static String openURL() {
		return "";
	}

	static String getNetworkType() {
		return "";
	}

	static String getUUID() {
		return "";
	}

	static String getDeviceId() {
		return "";
	}
	
	public static poem getInstance() {
		return currentInstance;
	}

	static void OpenUrl(String url) {
		Log.i("leon", url);
	}

	public static void showNameInAndroid(String queStr) {
	}

	static void quitConfirm() {
		
		Log.i("leon", "quitConfirm");
		// Defers the dialog to the Handler's thread; mHandler stays null until a poem is
		// constructed.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				leon.getInstance().showQuitConfirm();
			}
		});
	}
	
	static void quitApplication() {
		
		Log.i("leon", "quitApplication");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				leon.SdkExit();
			}
		});
	}
	
	static boolean userActivity() {
		// Native heap figures are logged in kilobytes
		Log.i("leon", "NativeHeapSizeTotal:"+(Debug.getNativeHeapSize()>>10));
		// The shift divides by 1024, so 2097152 bytes is logged as 2048.
		Log.i("leon", "NativeAllocatedHeapSize:"+(Debug.getNativeHeapAllocatedSize()>>10));
		Log.i("leon", "NativeAllocatedFree:"+(Debug.getNativeHeapFreeSize()>>10));
		
		return true;
	}
}
