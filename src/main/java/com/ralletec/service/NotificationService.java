/*
 * Background service that polls for events and posts each unseen one as a status-bar notification.
 * onStart launches a worker thread that calls the event API, passing messageHandler and code 4001,
 * whenever the stored request time is more than a day old. On 4001, saveEvents stores the list and
 * re-posts every event as 4002, and showNotification filters out notice ids already shown before
 * notifying. Shown events are kept as a JSON array in preferences, and the last request time is
 * kept under notification_event_time. When destroyed, the service interrupts its worker and
 * broadcasts the action that BootComplietedBroadcast answers by starting this service again.
 */
package com.ralletec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ralletec.utils.AppConstants;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.Logger;
import com.ralletec.wifishareV2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends Service {
    private Intent launchIntent = null;
    private PendingIntent pendingLaunch = null;
    private int notificationCode = 40004;
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    Thread workerThread = null;
    /**
     * Time of the last request as read back from preferences, or 0 when none is stored.
     */
    private long storedEventTime;
    /**
     * Wall-clock time of the current loop pass; it is also saved as the request time once an event
     * is shown.
     */
    private long lastEventTime;

    /**
     * Only one worker is ever started because workerThread is never reset. It loops until interrupted and
     * refreshes the stored timestamp once it is over a day old.
     */
    private void startEventThread() {
        Logger.log("wifishare eh thread thr");
        if (workerThread == null) {// 检测事件的线程
            workerThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            String t = AppManager.getPreferences().getString(
                                    "notification_event_time");
                            storedEventTime = 0;
                            if (t != null) {
                                // A stored value that is not a number throws, and the outer catch
                                // then ends the worker for good.
                                storedEventTime = Long.valueOf(t);
                            }
                            lastEventTime = System.currentTimeMillis();
                            Logger.log("wifishare eh thread creatThread nowth  nowThrounds = "
                                    + lastEventTime
                                    + " ,lastThrounds="
                                    + storedEventTime
                                    + ", total="
                                    + (lastEventTime - storedEventTime)
                                    + ",mHandler=" + messageHandler);
                            // The time is saved before the request is made, so a failed request
                            // still waits a full day; for example, a stored time 90,000,000 ms ago
                            // passes the check, while one 80,000,000 ms ago waits for a later
                            // pass.
                            if (lastEventTime - storedEventTime > 86400000L) {
                                AppManager.getPreferences().putString(
                                        "notification_event_time",
                                        String.valueOf(lastEventTime));
                                AppManager.getEventApi().requestEvents(AppManager.getUtils().getLanguage(), messageHandler, 4001);
                            }
                            // Sleeps 2,000,000 ms, about 33 minutes, so the daily threshold is
                            // checked roughly every half hour; an interrupt from onDestroy lands
                            // here and ends the loop through the catch.
                            Thread.sleep(2000 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            workerThread.start();
        }
    }

    /**
     * show the notify for an event that has not been shown yet
     *
     * @param obj
     *            a JSONObject describing the event
     */
    private void showNotification(Object obj) {
        try {
            JSONObject eventObj = ((JSONObject) obj);
            String notContext = AppManager.getPreferences().getString(CommitMessage.M_EVENT_CONTEXT_NOTIONCAT);

            // notContext holds every notice shown so far; a notice whose id is already there is
            // skipped, so re-delivered events notify only once.
            if (!isNewNotice(notContext, eventObj)) {
                Logger.log("wifishare eh don't obj ");
                return;
            }
            // The notice is recorded before the notification is built, so a failure below still
            // marks it as shown.
            appendNotice(notContext, eventObj);
            Logger.log("wifishare eh Notify");
            Notification notification = new NotificationCompat.Builder(AppManager.getAppContext()).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.icon = R.drawable.icon;
            notification.tickerText = this.getResources().getString(R.string.notice_theme);
            notification.defaults = Notification.DEFAULT_SOUND;

            Intent intent = new Intent();
            intent.setClassName(AppManager.getContext().getPackageName(), "com.ralletec.activity.AllMessageActivity");
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.activityKey, "com.ralletec.activity.AllMessageActivity");
            bundle.putString(AppConstants.EVENT_MESSAGE, eventObj.toString());
            bundle.putParcelable("notify", notification);
            intent.putExtras(bundle);
            // The same id serves as the PendingIntent request code and the notification id, so
            // each notice id gets its own slot, and FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing intent with that code.
            int notify_id = AppConstants.port + eventObj.getInt(CommitMessage.M_NOTICEID);
            PendingIntent pIntent = PendingIntent.getActivity(AppManager.getAppContext(), notify_id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pIntent;
            NotificationManager nm = (NotificationManager) AppManager.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String tickText = eventObj.getString(CommitMessage.M_EVENTNAME);
            String json = "";
            if (eventObj.has(CommitMessage.M_OUTLINE)) {
                json = eventObj.getString(CommitMessage.M_OUTLINE);
            }
            // The outline is used only when nullIfEmpty returns non-null; otherwise the text is
            // empty.
            String content_text = AppManager.getUtils().nullIfEmpty(json) == null ? "" : json;
            notification.setLatestEventInfo(AppManager.getContext(), tickText, content_text, pIntent);
            // 先取消再加入
            nm.cancel(notify_id);
            nm.notify(notify_id, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveEvents(Object obj) {
        try {
            // obj must be a JSON string. The list is stored only on the success code, and an empty
            // array keeps the previous list. Each event is then offered to showNotification (4002).
            JSONObject oe = new JSONObject((String) obj);
            String apkResult = oe.getString(CommitMessage.M_SUCCESS);
            if (apkResult.equals(CommitMessage.M_SUCCESSCODE)) {
                JSONArray jsonArray = oe.getJSONArray(CommitMessage.M_RETOBJ);

                if (jsonArray != null && jsonArray.length() > 0) {
                    AppManager.getPreferences().putString(CommitMessage.M_EVENT_CONTEXT,
                            jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        messageHandler.obtainMessage(4002, jsonArray.getJSONObject(i)).sendToTarget();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the service, so it handles messages on the thread that built the service;
     * saveEvents and showNotification run there, not on the worker.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("wifishare eh thread " + msg.what);
            switch (msg.what) {
                case 4001:
                    saveEvents(msg.obj);
                    break;
                case 4002:
                    showNotification(msg.obj);
                    AppManager.getPreferences().putString(
                            "notification_event_time",
                            Long.toString(lastEventTime));
                    break;
            }
        };
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("Service-onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.log("Service-onDestory");
        if (workerThread != null) {
            // The interrupt surfaces in Thread.sleep and ends the worker through its catch.
            workerThread.interrupt();
        }
        // BootComplietedBroadcast handles this action by starting the service again, so stopping
        // it leads to a restart once that receiver gets the broadcast.
        Intent localIntent = new Intent("wifishareeventservice");
        sendBroadcast(localIntent);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startEventThread();
        super.onStart(intent, startId);
        Logger.log("Service-onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, 1, startId);
    }
    /*
     * check the Notice is new for prevent multiple notify
     * */
    public boolean isNewNotice(String notContext, JSONObject obj) {
        // When nothing is stored yet or the stored list fails to parse, the caught exception
        // leaves the answer true, as does a notice that has no id.
        try {
            JSONArray jsonArray = new JSONArray(notContext);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject event = jsonArray.getJSONObject(i);
                if (event.getInt(CommitMessage.M_NOTICEID) == obj.getInt(CommitMessage.M_NOTICEID)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts a new array when nothing is stored; a null event leaves preferences unchanged, and a
     * stored list that fails to parse is dropped without saving.
     */
    public void appendNotice(String notContext, JSONObject obj) {
        try {
            JSONArray jsonArray = null;
            if (notContext == null) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(notContext);
            }
            if (obj != null) {
                jsonArray.put(obj);
                AppManager.getPreferences().putString(CommitMessage.M_EVENT_CONTEXT_NOTIONCAT,
                        jsonArray.toString());
            }

        } catch (Exception e) {

        }
    }
}
