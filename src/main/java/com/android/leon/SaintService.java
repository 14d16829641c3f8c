/*
 * Runs as a background service that polls a notification server once a minute and posts a
 * status-bar notification, while a bound game client can pause that polling. onCreate reads the
 * server URL from shared preferences and starts a worker thread. The binder's gameStarted and
 * gameEnded toggle gameRunning, which the worker reads to skip whole rounds. In each round,
 * check() posts to the URL and parseVersionXML copies a new id, title and content into fields that
 * addNotificaction then displays. The same loop also raises up to three fixed messages a day,
 * tracked by flags that reset when the day of year changes.
 */
package com.android.leon;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class SaintService extends Service 
{
    private static final String TAG = "SaintCard";

    /**
     * check() appends "&ver=...", so this URL is expected to already carry a query string.
     */
    private String checkNotifycationUrl = "http://203.0.113.10:8081/mmact/index.php?r=site/notify";
    public static String versionName = "";
    /**
     * Id of the last notification accepted; a reply carrying the same id is not shown again.
     */
    private String currentNotificationId = "0";
    /**
     * Holds the default text; both the server XML and the scheduled messages overwrite it before
     * addNotificaction reads it.
     */
    private String notificationContent = "女神圣斗士火热公测中，现在登录更有好礼相送！";
    private String notificationTitle = "魔戒";
    /**
     * Written on binder threads and read by the worker thread.
     */
    private boolean gameRunning = false;
    private boolean send1 = false;
    private boolean send2 = false;
    private boolean send3 = false;
    private int lastday = 0;
    /**
     * Volatile so that the write from onDestroy on the main thread becomes visible to the worker
     * loop.
     */
    private volatile boolean destroyed = false;
    
	@Override
	public void onCreate() 
	{
	  // A stored "notify_url" preference overrides the built-in URL.
	  checkNotifycationUrl = getSharedPreferences(TAG, MODE_PRIVATE).getString("notify_url", checkNotifycationUrl);
	  start_checking();
	  Log.i(TAG, "SaintService onCreate");
	}
	
    @Override
    public void onDestroy() 
    {
    	// The worker notices this only after its current sleep ends, so it can run up to a minute
    	// longer.
    	destroyed = true;
    	Log.i(TAG, "SaintService destroied");
    }
    
    @Override
    public void onStart(Intent intent, int startId) 
    {
    	Log.i(TAG, "SaintService started");
    }
	
    private ISaintService.Stub serviceBinder = new ISaintService.Stub() 
    {
		@Override
		public void gameStarted() 
		{ 
			Log.i(TAG, "Game started"); 
			gameRunning = true;
		}
		
		@Override
		public void gameEnded()
		{
			gameRunning = false;
			Log.i(TAG, "Game ended");
		}
	};
	
    @Override
    public IBinder onBind(Intent intent) 
    {
    	Log.i(TAG, "Game binded");
	    return serviceBinder;
    }
	
    /**
     * "&amp;" is replaced last so that text such as "&amp;lt;" becomes "&lt;" rather than "<".
     */
    public static String unescapeXMLChars(String string) 
    {
    	string = string.replaceAll("&apos;", "'");
    	string = string.replaceAll("&quot;", "\"");
    	string = string.replaceAll("&lt;", "<");
    	string = string.replaceAll("&gt;", ">");
    	string = string.replaceAll("&amp;", "&");
    	return string;
    }
    
    private void addNotificaction() 
    {
    	NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.tipicon;
        notification.tickerText = "";
        
        //点击打开主界面
        Intent clickIntent = new Intent(this, leon.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, clickIntent ,PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(this, notificationTitle, notificationContent, contentIntent);
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notification);  
    }
    
    /**
     * Returns false as soon as an id tag matches currentNotificationId; title or content tags that
     * appear before it have already been stored by then. With no id tag at all it returns true.
     * For example, if the current id is "0" and the reply holds <id>5</id>, the id becomes "5" and
     * the method returns true; the same reply on the next poll returns false.
     */
    public Boolean parseVersionXML( String xmlData ) throws Exception 
    {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader( xmlData) );
		int eventType = parser.getEventType();
		Log.i(TAG, "Parsing XML");
			
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
		    switch (eventType) 
		    {
		    	case XmlPullParser.START_DOCUMENT:
		    		break;
		    	case XmlPullParser.START_TAG:
				    if ("id".equals(parser.getName())) 
				    {
				    	// nextText reads the element's text and leaves the parser on its end tag,
				    	// so next() continues after the element.
				    	String newId = parser.nextText();
				    	if (newId.equals(currentNotificationId)) return false;
				    	currentNotificationId = newId;
				    } else if ("content".equals(parser.getName())) {
				    	notificationContent = parser.nextText();
	    			} else if ("title".equals(parser.getName())) {
	    				notificationTitle = parser.nextText();
	    			}
				    break;
		    }
		    eventType = parser.next();
		}
		Log.i(TAG, "Got notification of id " + currentNotificationId);
	
		return true;
   	}
    
	/**
	 * Each call starts another independent polling thread.
	 */
	public void start_checking() {
		new Thread(new Runnable() {
			@SuppressLint("DefaultLocale") 
			public void check() {
				Log.i(TAG, "Getting new version content ...");
				
				HttpPost post = new HttpPost(String.format("%s&ver=%s", checkNotifycationUrl, versionName));
				
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(post);
					
					//得到应答的字符串，这也是一个xml文件，解析xml文件
					int httpCode = response.getStatusLine().getStatusCode();
					// Only an HTTP 200 reply is parsed; any other status is just logged.
					if( httpCode == 200 )
					{
						HttpEntity entity = response.getEntity();
	
						String content = EntityUtils.toString(entity, HTTP.UTF_8);
						Log.i(TAG, content );
						if (parseVersionXML(content.trim()) == true)
						{
							// An empty content string suppresses the notification even for a new
							// id.
							if (!"".equals(notificationContent)) addNotificaction();
						}
					}
					else
					{
						Log.i(TAG, String.format("Check notification HTTP error, code:%d", httpCode) );
					}
				} 
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					Log.i(TAG, "Failed to check notification！");
					e.printStackTrace();
				} catch (Exception e) {
					Log.i(TAG, "Failed to parse notification XML");
					e.printStackTrace();
				}
			}
			@Override
			public void run() {
				while (true) {
					try {
						// Sleeping first means the first check runs a minute after onCreate.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (destroyed) return;
					// While a game is bound and running, both the server check and the scheduled
					// messages are skipped.
					if (gameRunning) continue;
					check();
					
					boolean toSend = false;
					Time time = new Time();
					time.setToNow();
					int d = time.yearDay;
					// The first round of each new day of year clears all three sent flags.
					if (d != lastday) {
						send1 = false;
						send2 = false;
						send3 = false;
						lastday = d;
					}
					
					int hour = time.hour;
					int min = time.minute;
					// Rounds are a minute apart, so each flag limits its message to one per day:
					// noon and 18:00 match for the whole hour, and the third message only at 19:58
					// or 19:59.
					if (hour == 12 && send1 == false) {
						notificationContent = "香喷喷的新鲜烤肉出炉啦，立即恢复100体力，快快来战吧！";
						toSend = true;
						send1 = true;
					}
					if (hour == 18 && send2 == false) {
						notificationContent = "香喷喷的新鲜烤肉出炉啦，立即恢复100体力，快快来战吧！";
						toSend = true;
						send2 = true;
					}
					if (hour == 19 && min >= 58 && send3 == false) {
						notificationContent = "杀戮战场即将开启，群雄齐聚等你来超神！海量金币、宝石拿到手软！";
						toSend = true;
						send3 = true;
					}
					
					// Several matches in one round still give a single notification, showing
					// whichever text was assigned last.
					if (toSend) {
						addNotificaction();
					}
				}
			}
		}).start();
	}

}
