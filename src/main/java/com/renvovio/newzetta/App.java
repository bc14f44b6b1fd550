/*
 * Holds application-wide state. On start it loads the saved device list into the static devices
 * list shared by all activities and registers a receiver for push-message broadcasts. Each push
 * whose device has notifications enabled becomes a system notification titled with the device
 * name, which opens MainActivity with the message. updateDevice and deleteDevice keep the
 * in-memory list and the DeviceManger store in step.
 */
package com.renvovio.newzetta;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class App extends Application{

    private String TAG = "App >>>>";
    private static App instance = null;
    public static List<DeviceInfo> devices = new ArrayList<DeviceInfo>();            //跨Activity共享数据设备列表

    private Notification notification;
    private NotificationManager notifyManager;
    private PushMessageInfo info;

    /**
     * maxNum caps the notification ids: id cycles from 0 to 4 and also serves as the PendingIntent
     * request code.
     */
    private int maxNum = 5;
    private int id = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println(TAG + "onCreate >>");
        // The loaded list replaces the initial empty one before instance is set and the receiver
        // is registered, so a push arriving afterwards sees both.
        devices = DeviceManger.getDevicesInfo(this);
        instance = this;
        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        registerReceiver(pushMsgReceiver, new IntentFilter(Client.INTENT_PUSH_MESSAGE_ACTION));
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println(TAG + "onTerminate >>>");
    }
    public static App getInstance(){
        return  instance;
    }
    private BroadcastReceiver pushMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println(TAG + "pushMsgReceiver onReceive >>");
            info = (PushMessageInfo) intent.getSerializableExtra(Client.EXTRA_PUSH_MESSAGE);
            if(info != null) {
                if(DeviceManger.getNotifyEnable(instance, info.getUid())) {
                    notifyPushMsg(info);
                }
            }
        }
    };
    private void notifyPushMsg(PushMessageInfo info){
        // Wraps the id so at most five notifications are kept: after ids 0 through 4, the sixth
        // push reuses 0 and replaces the first.
        if(id >= maxNum){
            id = 0;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        String name = getNameFromPushMsg(info);
        mBuilder.setContentTitle(name);
        mBuilder.setTicker(name + "  " + info.getMsg());
        mBuilder.setContentText(info.getMsg());
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alerttone));

        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Client.EXTRA_PUSH_MESSAGE, info);
        // FLAG_UPDATE_CURRENT makes a reused request code carry this message's extras instead of
        // those of the notification it replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        notifyManager.notify(id, mBuilder.build());
        id++;
    }
    /**
     * Returns the name of the first device whose uid matches, or an empty title if none does.
     */
    private String getNameFromPushMsg(PushMessageInfo info){
        String name = "";
        for(int i = 0; i < App.devices.size(); i++){
            if(App.devices.get(i).getUid().equals(info.getUid())){
                name = App.devices.get(i).getName();
                break;
            }
        }
        return name;
    }
    public static void updateDevice(Context context, DeviceInfo deviceInfo){
        //更新数据库
        for(int i=0; i< App.devices.size(); i++){
            System.out.println("App updateDevice devices.id=" + App.devices.get(i).getId() + ">>" + deviceInfo.getId());
            // Matched by id: the first match gets its name, uid and password copied and is saved
            // to the store, while no match changes nothing.
            if(App.devices.get(i).getId() == deviceInfo.getId()){
                App.devices.get(i).setName(deviceInfo.getName());
                App.devices.get(i).setUid(deviceInfo.getUid());
                App.devices.get(i).setPassword(deviceInfo.getPassword());
                DeviceManger.updateDevice(context, deviceInfo);
                System.out.println("App updateDevice >>" + App.devices.get(i).getUid());
                break;
            }
        }
    }
    public static void deleteDevice(Context context, DeviceInfo deviceInfo){
        for(int i=0; i< App.devices.size(); i++){
            if(App.devices.get(i).getUid().equals(deviceInfo.getUid())) {
                final DeviceInfo device = App.devices.get(i);
                // deInitClient runs on its own thread; the entry is captured in a final local, so
                // removal from the list can go ahead right away.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        device.getClient().deInitClient();
                    }
                }.start();
                // The break after remove(i) means the index shift from removal never skips or
                // repeats an entry.
                App.devices.remove(i);           //删除数据集
                DeviceManger.deleteDevice(context, deviceInfo.getUid());     //删除数据库
                System.out.println("App  >>>>deleteDevice OVER");
                break;
            }
        }
    }

}
