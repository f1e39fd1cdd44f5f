/*
 * Bridges native code to Android services. It shows modal dialogs that report button presses back
 * through the native ButtonClick callback, opens URLs, and checks network and foreground state.
 * Instances wrap a Context, while static helpers use the Context returned by S2Pro.getInstance().
 * Foreground state is kept two ways: a shared static flag that callers set, and a separate query
 * of process importance.
 */
package platform.system.manager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.metek.mobilezt.S2Pro;

import java.util.List;

public class SystemManager
{		
	private static final String TAG = "SystemManager";
	public static boolean m_bIsForeground = true;
	/**
	 * These IDs are sent to native code as buttonID: positive is 0, negative is 1, and the back
	 * key also reports 1.
	 */
	private static final int negativeButtonID 	= 1; 
	private static final int positiveButtonID 	= 0; 
	Context mContext;

	public SystemManager(Context context)
	{
		mContext = context;
	}
	
	public static Context getContext()
	{
		return S2Pro.getInstance();
	}
		
	/**
	 * Each call builds a new instance. The argument must be a Context, or the cast throws
	 * ClassCastException.
	 */
	public static SystemManager getInstance (Object context)
	{
		return new SystemManager((Context)context);
	}

	public static SystemManager getInstance ()
	{
		return new SystemManager(getContext());
	}
	public void createDailog(final String title, final String message, final String positive, final String negative, final int methodID) {
		// Posting to the main looper lets any thread call this, since the dialog is built and
		// shown on the UI thread.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(mContext);
				// A non-cancelable dialog does not close on outside touches; the back key is
				// handled by the listener below.
				dBuilder.setCancelable(false);
				dBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {			
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						boolean b = true;
						// Only the first key-down of back is reported, so key-up and held repeats
						// do not trigger the callback again.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) 
						{
							ButtonClick(methodID, negativeButtonID);
							b = false;
							dialog.dismiss();
						}
						return b;
					}
				});	
				// A null argument leaves that part out. If both button labels are null, only the
				// back key closes the dialog.
				if (title != null){
					dBuilder.setTitle(title);
				}
				if (message != null){
					dBuilder.setMessage(message);
				}
				if (positive != null){
					dBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ButtonClick(methodID, positiveButtonID);
						}
					
					});
				}
				if (negative != null){
					dBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ButtonClick(methodID, negativeButtonID);
						}
						
					});
				}
				dBuilder.create();
				dBuilder.show();
			}
		});
	}
	
	/**
	 * Implemented natively. methodID is passed through unchanged so native code can tell which
	 * dialog answered.
	 */
	native private void ButtonClick(int methodID, int buttonID);
	
	public void  openWebpage(String url)
	{
		Uri uri = Uri.parse(url);    
	    Intent it = new Intent(Intent.ACTION_VIEW, uri);     
	    mContext.startActivity(it);     
	}
	public static boolean checkNetWorkState(){
		ConnectivityManager connMger = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		  
		NetworkInfo net = connMger.getActiveNetworkInfo(); 
		
		// A null result means there is no active network, which is reported as false.
		return  (net != null && net.isAvailable());
	}

	/**
	 * Returns only the flag set by setForeground, which starts as true; it is not checked against
	 * the system.
	 */
	public static boolean geIsForeground(){
		return m_bIsForeground;
	}
	
	public static void setForeground(boolean b){
		m_bIsForeground = b;
	}

	public static boolean isAppOnForeground() {  
	    // Returns a list of application processes that are running on the    
	    // device    
	    Context context = getContext();
	    boolean result = false; 
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
	    String packageName = context.getPackageName();    
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
	    // A null process list is treated as not being in the foreground.
	    if (appProcesses == null)
	        return false;
	    
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
	        // A match needs the process name to equal the package name and foreground importance;
	        // other processes of the app are not counted.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {    
	            result = true;
	            break; 
	        }
	    }  
	    
	    return result;    
	}  
}
