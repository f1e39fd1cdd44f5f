/*
 * Background service that polls a push endpoint every hour and turns each returned message into a
 * status-bar notification. onCreate gets the NotificationManager, builds pushUri and starts a
 * Timer whose first tick fires at once. Each tick calls requestServerInfo, which reads game and
 * channel settings from ZTSharedPrefs and sends an asynchronous GET. Its response handler saves
 * each message's mid and calls shwoNotify, which fills a custom layout looked up by name and
 * attaches a PendingIntent from getDefalutIntent. notifyId is shared by the timer task and
 * shwoNotify, and onDestroy cancels the timer.
 */
package com.valrovo.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTGaintPushService extends Service {
	//服务的通知管理
	public NotificationManager mNotificationManager;

	/**
	 * Starts at 1 and is incremented on each timer tick and on each posted notification, so
	 * successive notifications get different ids instead of replacing one another.
	 */
	int notifyId = 1;
	
	private String pushUri = "";
	
	private final String URI_HEADER = "PUSH.";
	private final String URI_END = ".ZTGaintPush";
	
	//定时刷新
	private Timer timer = new Timer(true);

	int requestCount = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushLog.i("","Push onCreate()");
		PushLog.i("", "getPackageName():::" + getPackageName());
		
		// Must run before the timer is scheduled, because the first tick has zero delay and
		// notifications from its response use mNotificationManager.
		initService();
		String uri_header = URI_HEADER + getPackageName() + URI_END + "://";
		String uri_end = getPackageName();
		pushUri = uri_header + uri_end;
		PushLog.i("", "pushUri:::" + pushUri);
		//计时方案 每60分钟
		timer.schedule(new TimerTask() {

			public void run() {			
				/**
				 * 刷新服务器接口
				 */
				requestServerInfo();
				// The request is asynchronous, so both counters advance as soon as it is sent, not
				// when the response arrives.
				requestCount++;
				notifyId++;
			}
		}, 0, PushConst.PUSH_PERIOD_TIME);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		PushLog.i("","Push onStart()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushLog.i("","Push onStartCommand()");

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		PushLog.i("","Push onDestroy()");
		
		// The null check keeps a repeated onDestroy from calling cancel on a cleared timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}		
	}
	private void initService() {
		// 获取系统Notification管理
		mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Resolves by name in the package reported at runtime; Resources.getIdentifier returns 0 when
	 * no resource of that name and type exists.
	 */
	private int getResourceId(String name, String defType, String defPackage) {
		return getResources().getIdentifier(name, defType, defPackage);
	}
	/**
	 * 弹 Notify
	 * @param type	1:推菜单  2：推打开游戏  3:推链接
	 * @param msgTitle	标题
	 * @param msgContent	消息内容
	 * @param url	入口链接
	 */
	public void shwoNotify(int type, String msgTitle, String msgContent, String url){
		//标题  内容不为空时 弹通知栏消息
		if (!TextUtils.isEmpty(msgTitle) && !TextUtils.isEmpty(msgContent)) {
			// Nothing is posted unless title and content are both non-empty; the host package must
			// provide the giant_push_custom_view layout, its four view ids and an icon drawable.
			RemoteViews view_custom = new RemoteViews(getPackageName(), getResourceId("giant_push_custom_view","layout", getPackageName()));

		  
			view_custom.setImageViewResource(getResourceId("giant_push_custom_icon","id", getPackageName()),
					getResourceId("icon","drawable", getPackageName()));  
			view_custom.setTextViewText(getResourceId("giant_push_custom_title","id", getPackageName()), msgTitle);  
			view_custom.setTextViewText(getResourceId("giant_push_custom_time","id", getPackageName()), getTimeShort());  			   			
			// msgContent is parsed as HTML, and the resulting Spanned is used for both the content
			// text and the ticker.
			Spanned content = Html.fromHtml(msgContent);
			view_custom.setTextViewText(getResourceId("giant_push_custom_content","id", getPackageName()), content);
		
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		    mBuilder.setContent(view_custom)
		           	.setContentTitle(msgTitle )
		           	.setTicker(content)
		    		.setDefaults(Notification.DEFAULT_ALL) //添加提示音
		    
		    		.setContentIntent( getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT,type,url))
		    		.setWhen(System.currentTimeMillis())
		    		.setPriority(Notification.PRIORITY_DEFAULT)  //参数：PRIORITY_DEFAULT=0 重要程度：普通
		    		.setOngoing(false) //true设置它为一个正在进行的通知
		    		.setSmallIcon(getResourceId("icon","drawable", getPackageName()));
		    
		    // Types 2 and 3 clear on tap; type 1 and any other type stay until dismissed.
		    if(type == 2 || type == 3){
		    	mBuilder.setAutoCancel(true);  //设置notification‘s flag==FLAG_AUTO_CANCEL, 用户点击后，通知消失
		    }
		    
		    
		    Notification notify = mBuilder.build();

			//兼容2.3及以下手机
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				notify.contentView = view_custom;
			}

			//支持大通知
			else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notify.bigContentView = view_custom;
			}

			//参数：ID 用于区分不同的通知，ID通知保留在状态栏中直到cancel()或cancelAll()清除。if an ID is in use, this notification will replace the existing one in the status bar. The ID value is an app-defined integer.   
			mNotificationManager.notify(notifyId++, notify);
		}	  
	}
	
	/**
	 * 获取时间
	 * @return
	 */
	public static String getTimeShort(){
		// 24-hour time in the default time zone, e.g. 14:05.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);
		return dateString;

	}
	
	/**
	 * 
	 * @param flags
	 * @param type  1:推菜单  2：推打开游戏  3:推链接
	 * @param url	 链接
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags, int type, String url) {
		
		// Type 1 and any unknown type leave this intent empty.
		Intent intent = new Intent();
		switch(type){
			case 1:
			break;
			case 2:// 如果runing话，不需要这样
				// When this app's task is on top, the intent stays empty; otherwise pushUri is set
				// as its data.
				if (! isRunningForeground (this)){
					intent.setData(Uri.parse(pushUri));
				}
			break;
			
			case 3:
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_uri_browsers = Uri.parse(url); 
				intent.setData(content_uri_browsers);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
			break;
		}
		////参数：上下文  ；请求码  ；Intent Object ；标志：PendingIntent.FLAG_ONE_SHOT，PendingIntent.FLAG_NO_CREATE，PendingIntent.FLAG_CANCEL_CURRENT，PendingIntent.FLAG_UPDATE_CURRENT(以上四种类型可任选其一)；PendingIntent.FLAG_ONE_SHOT, PendingIntent.FLAG_NO_CREATE, PendingIntent.FLAG_CANCEL_CURRENT, PendingIntent.FLAG_UPDATE_CURRENT;None of these flags modifies the created PendingIntent. To modify the PendingIntent, please see the documentation for the Intent class.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, flags);
		// Every intent is wrapped with request code 1; with FLAG_UPDATE_CURRENT a matching
		// existing PendingIntent is reused and updated.
		return pendingIntent;
	}
	
    /** 
     * 判断本应用是否正在前台运行的方法 
     *  
     * @param context 
     *            上下文 Context 
     * @return true 表示正在前台运行，false 表示没有 
     */  
    private boolean isRunningForeground (Context context)  
    {  
	    // Only the top task from getRunningTasks(1) is checked against this package; an empty list
	    // counts as not in the foreground.
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks.isEmpty()) {
	    	return false;
	    }
	    ComponentName cn = tasks.get(0).topActivity;
	    String currentPackageName = cn.getPackageName();
	    if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName()))
	    {
			return true;
	    }
	
		return false;
    }
	
    /**
     * 请求服务器信息
     */
	private void requestServerInfo(){
		RequestParams param = new RequestParams();
		String os = "android";
		String gameId = ZTSharedPrefs.getString(this, "game_id");
		String channelId = ZTSharedPrefs.getString(this, "channel_id");
		String llt = ZTSharedPrefs.getString(this, "last_login_time");
		String mid = ZTSharedPrefs.getString(this, PushConst.PUSH_MID);
		String version = ZTSharedPrefs.getString(this, "LatestVersion");
		// With no stored mid, e.g. before any message has arrived, the request sends mid 1.
		if (TextUtils.isEmpty(mid)) {
			mid = "1";
		}
		
		// Without both game and channel ids nothing is sent; the timer still fires an hour later.
		if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channelId)) {
			return;
		}
		
		param.put("game",gameId);
		param.put("channel", channelId);
		param.put("mid", mid);
		param.put("os", os);
		param.put("ver", version);
		param.put("t", llt);
		
		PushLog.i("", param.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i("MsgPush", PushConst.PUSH_URL + "?game=" + gameId + "&channel=" + channelId + 
				"&mid=" + mid + "&os=" + os + "&t=" + llt + "&ver=" + version);
		
		client.get(PushConst.PUSH_URL, param, new AsyncHttpResponseHandler(){			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				PushLog.i("", content);
				try { 
					JSONObject  jobject = new JSONObject(content);
				
					// A missing code reads as -100, so only an explicit 0 with a data array leads
					// to notifications.
					int code = JsonUtil.getIntValue(jobject, "code", -100);
					if(0 == code){
						JSONArray jarray = JsonUtil.getJSONArray(jobject, "data");
						if(null != jarray){
							//分解
							for(int i = 0 ;i < jarray.length();i++ ){
								// Each item's mid is saved before its notification, so the last
								// item's mid is what the next poll sends; an item without mid
								// stores an empty string, which becomes 1 again. A JSONException
								// skips that item and all after it.
								JSONObject object = jarray.getJSONObject(i);
								int type = JsonUtil.getIntValue(object,"type",0);
								String msgTitle = JsonUtil.getStringValue(object,"title","");
								String msgContent = JsonUtil.getStringValue(object,"msg","");
								String msgMid = JsonUtil.getStringValue(object, "mid", "");
								String msgUrl = JsonUtil.getStringValue(object, "url", "");
								
								//存储mid
								ZTSharedPrefs.putPair(ZTGaintPushService.this, PushConst.PUSH_MID, msgMid);
								
								//弹Notify
								shwoNotify(type,msgTitle,msgContent,msgUrl);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}		
		});	
	}
}
