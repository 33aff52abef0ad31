/*
 * Handles incoming Google Cloud Messaging intents passed on by a wakeful broadcast receiver and
 * turns them into notifications or messages for the Unity side. onHandleIntent first checks the
 * stored push-consent flag, then sorts messages by type. Error and deleted types get a plain
 * notification. Regular messages get a plain notification and are also passed to
 * KaizinRumblePushNotification. That method parses the JSON payload and checks whether
 * MainActivity is on top of a task. Together with a stored app-state flag, this decides whether
 * the payload goes to Unity or becomes a custom-layout notification.
 */
package com.sydezo.kaizinrumble;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	/**
	 * Fixed ID shared by every plain notification, so each new one replaces the previous one
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "GCM Demo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) { 
        
    	//푸쉬거부했을경우 
        boolean isAccept = SharedDataManager.shared().loadUserAcceptC2dm(this);
        Log.d("GCM Demo", "onHandleIntent(isAccept : " + isAccept); 
        // When the user has refused pushes, everything is skipped except the wake-lock release
        // below, so the message is dropped without any notification.
        if( isAccept == true ) { 
            Bundle extras = intent.getExtras(); 
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);
            
            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    sendNotification("Send error: " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification("Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                	// Starts empty so that, if the extra is missing or is not JSON with a "msg"
                	// field, the plain notification is still posted, with empty text.
                	String msg = ""; 
                	try { 
    	        		String msgJsonStr = extras.getString("msg");
    	        		JSONObject msgJson = new JSONObject(msgJsonStr);
    	        		msg = msgJson.getString("msg");
                	} catch (Exception e) { 
    	        		
    	        		e.printStackTrace();
    	        	}
                	
                    // Post notification of received message.
                    sendNotification(msg); 
                    Log.i(TAG, "Received: " + msg);
                    Context context = getApplicationContext(); 
                    
                    try { 
                    	// Wrapped on its own so that a parsing or lookup failure there cannot stop
                    	// the wake lock from being released; the plain notification has already
                    	// been posted by this point.
                    	KaizinRumblePushNotification(context, intent); 
                    	
                    } catch (Exception e) { 
                    	
                    	e.printStackTrace();
                    } 
                }
            }
        } 
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) { 
    	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
    	
    	//PendingIntent 에 담을 Intent 를 하나 생성한다.
		Intent intent = new Intent(this, MainActivity.class);
		
		//지정된 클래스의 인스턴스를 생성시키는 PendingIntent 생성
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Tapping this notification opens MainActivity through the PendingIntent built just above;
        // the title always comes from the app_name string resource.
        Context mContext  = getApplicationContext();
        String title = mContext.getResources().getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icn_stat_notify_push) 
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    
    /**
     * Expects the "msg" extra to hold a JSON object with a string "msg" and an int "type". A
     * missing key or bad JSON throws JSONException to the caller, which catches it. "sender" is a
     * plain extra and may be null.
     */
    public void KaizinRumblePushNotification(Context _context, Intent _intent) throws Exception { 
    	Bundle bundle = _intent.getExtras(); 
    	String _sender = bundle.getString("sender");
    	String _title = _context.getResources().getString(R.string.app_name);
        String _message = bundle.getString("msg"); 
        JSONObject _pushMsg = new JSONObject(_message);
        
        String _msg = _pushMsg.getString("msg");
        int _type= _pushMsg.getInt("type");
        
        //앱 실행중 유무 확인 
        boolean isRunning = false;
        
        //최상위 앱을 가져오기도한다 아래꺼랑 통합 가능
        ActivityManager actMng = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 30 tasks and checks the top activity of each one.
        List<ActivityManager.RunningTaskInfo> info = actMng.getRunningTasks(30);

        Log.d("Push", "Check app is running (_context.getPackageName() : " + _context.getPackageName()); 
        for(ActivityManager.RunningTaskInfo runningTaskInfo : info) { 
        	String pkgName = runningTaskInfo.topActivity.getPackageName(); 
        	String className = runningTaskInfo.topActivity.getClassName(); 
            // 인자로 넘어온 context(ex. Activity Context) 의  package 명과 현재 실행 중인 
            // 최상위 앱의 packge 명이 같다면 앱이 실행중인 상태이다. 
        	Log.d("Push", "pkgName : " + pkgName + ", className : " + className); 
        	// The app counts as running only when this package's MainActivity is the top activity
        	// of some task; if any other activity of the app is on top, isRunning stays false.
        	if(pkgName.equals(_context.getPackageName()) && className.equals(_context.getPackageName() + ".MainActivity"))
        	 { 
        		Log.d("Push", "App Is Running"); 
        		isRunning = true; 
        		break; 
        	} 
       	} 
        
        Log.d("Push", "isRunning : " + isRunning);
        // Stored flag read through SharedDataManager for this context; only a true value lets the
        // payload reach Unity below.
        boolean isBackState = SharedDataManager.shared().loadRAppState(_context); 
        Log.d("Push", "isBackState : " + isBackState);
        // The payload goes to Unity only when both the stored flag is true and MainActivity is on
        // top. Every other combination posts the custom notification; for example, flag true with
        // the app not on top gives a notification.
        if( isBackState == true ) { 
        	//실행중이면 unity로 전달 
        	//아니면 푸시 알람 메시지 
        	if( isRunning == true ) { 
        		JSONObject push = new JSONObject(); 
        		try { 
        			push.put("type", _type); 
        			push.put("msg", _msg);
        			push.put("sender", _sender);
        			
        		} catch (JSONException e) { 
        			e.printStackTrace(); 
        		} 
        		Log.d("Push", "PushCall : " + push.toString()); 
        		// Calls the PushCall method on the Unity GameObject named AndroidToUnity, passing
        		// a JSON string such as {"type":3,"msg":"hi","sender":"x"}.
        		UnityPlayer.UnitySendMessage("AndroidToUnity", "PushCall", push.toString());
        		
        	} else { 
        		CostomNotification(_context, _sender, _title, _msg, _type);
        		
        	} 
        } else { 
        	CostomNotification(_context, _sender, _title, _msg, _type);
        	
        } 
    } 
    
    public void CostomNotification(Context _context, String _sender, String _title, String _msg, int _type) { 
    	Intent _targetIntent = new Intent(Intent.ACTION_MAIN);
        // Tapping this notification launches the package's DRMLicensing activity with ACTION_MAIN,
        // not MainActivity as the plain notification does.
        _targetIntent.setClassName(_context, _context.getPackageName() + ".DRMLicensing");
        
    	PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, _targetIntent, 0); 
    	
    	Calendar c = Calendar.getInstance();
    	int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE); 
		
    	RemoteViews contentView = new RemoteViews(_context.getPackageName(), R.layout.custom_notification);
    	contentView.setImageViewResource(R.id.noti_icon, R.drawable.ic_launcher); 
    	contentView.setTextViewText(R.id.noti_sender, _title); 
    	// Shows the local time of posting, zero-padded; for example, 9:05 becomes "09:05".
    	contentView.setTextViewText(R.id.noti_time, pad(mHour) + ":" + pad(mMinute)); 
    	
    	String title = _context.getResources().getString(R.string.app_name); 
    	contentView.setTextViewText(R.id.noti_message, _msg); 
    	
    	//_type에 따라서 노티노피케이션을 따로 보여준다. 
    	
    	Notification notif = new Notification(R.drawable.icn_stat_notify_push, title,
    	  System.currentTimeMillis()); 
    	notif.contentView = contentView; 
    	 notif.contentIntent = pendingIntent;
    	 // Durations alternate between off and on, in milliseconds: wait 100, vibrate 250, wait
    	 // 100, vibrate 500.
    	 notif.vibrate = new long[] { 100, 250, 100, 500};
    	 notif.defaults |= Notification.DEFAULT_SOUND;
    	 notif.flags |= Notification.FLAG_AUTO_CANCEL;
    	 
    	NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    	 // The ID is a fixed base plus the type, so a new push of the same type replaces the older
    	 // one, while different types each keep their own notification.
    	 nm.notify(2130837507 + _type, notif); 
    	} 
    
    /**
     * Left-pads values below 10 with one zero; for example, 7 gives "07" and 12 stays "12".
     */
    private String pad(int c) { 
    	 return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c); 
    	 }
}
