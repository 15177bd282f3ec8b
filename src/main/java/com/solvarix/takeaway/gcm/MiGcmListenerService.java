/*
 * Receives Firebase push messages about order changes and turns them into a system notification,
 * plus an in-process broadcast when this app is in the foreground. onMessageReceived pulls the
 * order id, code, status and an optional paid flag from the data map. MostrarNotification checks
 * which package is in the foreground and then always calls sendNotification. Parsing failures
 * anywhere along this path reach the catch in onMessageReceived, so a malformed message only
 * prints a stack trace and shows nothing.
 */
package com.solvarix.takeaway.gcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvarix.takeaway.MainActivity;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiGcmListenerService extends FirebaseMessagingService {
    private static final String TAG="MyGcmListenerService";
    /**
     * Action of the local broadcast sent by refreshScreenIfOrderFragmentIsOpen; receivers must
     * register for this exact string to get order updates.
     */
    public final static String NOTIFICATION_RECEIVE_UPDATE_ORDER="com.solvarix.preorder.takeaway.gcm.MiGcmListenerService.MessageReceive";

    public MiGcmListenerService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();
        Map data=remoteMessage.getData();
        try {
            // If any of these three keys is absent, toString on null throws, the catch below
            // handles it, and no notification is shown.
            String orderId = data.get(Constants.GcmDataResponseEnum.ORDER_ID.getName()).toString();
            String orderCode = data.get(Constants.GcmDataResponseEnum.ORDER_CODE.getName()).toString();
            String orderStatus = data.get(Constants.GcmDataResponseEnum.ORDER_STATUS_ID.getName()).toString();
            String orderPayed = "0";
            if (data.containsKey(Constants.GcmDataResponseEnum.ORDER_PAYED.getName())) {
                orderPayed = data.get(Constants.GcmDataResponseEnum.ORDER_PAYED.getName()).toString();
            }
            // All three values must be non-empty strings; a message with any of them empty is
            // ignored.
            if (!orderId.equals("") && !orderCode.equals("") && !orderStatus.equals("")) {
                // The paid flag is true for any value other than exactly "0", so "1" gives true,
                // while a missing key keeps the default "0" and gives false.
                MostrarNotification(orderId, orderCode, orderStatus, !orderPayed.equals("0"));
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void MostrarNotification(String orderId, String orderCode, String orderStatus, Boolean orderPayed){
        // Only the broadcast depends on the foreground check; the notification below is sent
        // either way.
        boolean isAppOpened= isActivityOpened();
        if (isAppOpened) {
            refreshScreenIfOrderFragmentIsOpen(orderId);
        }
        sendNotification(orderId, orderCode, orderStatus, orderPayed);

    }

    private boolean isActivityOpened2(){
        //La aplicación es abierta
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        if(runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName())) {
            isActivityFound = true;
        }
        return isActivityFound;
    }
    /**
     * Returns true only when the foreground package equals this app's package; a null package
     * counts as not open.
     */
    private boolean isActivityOpened(){
        boolean result = false;
        try{
            String packagePName;
            // check sdk
            if (Build.VERSION.SDK_INT > 20)
                packagePName=getActivePackageName(); // newer versions of Android
            else
                packagePName=getActivePackageCompat(); // older versions, need to support
            if(packagePName!=null && packagePName.equals(getApplicationContext().getPackageName())){
                result = true;
            }
        }
        catch (Exception ex){
            //Cualquier error interpretamos que la aplicación no está abierta
            result = false;
            ex.printStackTrace();
        }
        return result;
    }

    private String getActivePackageCompat() {
        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Asks for just one task, so index 0 is the topmost task whose top activity is read.
        final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        return componentName.getPackageName();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getActivePackageName() {
        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        Set<String> activePackages = new HashSet<>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        // Gathers the packages of every process marked IMPORTANCE_FOREGROUND, so more than one
        // package may be collected.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        // HashSet has no defined order, so with several foreground packages the one returned is
        // whichever iterates first.
        return activePackages.toArray(new String[activePackages.size()])[0];
    }
    private void sendNotification(String orderId, String orderCode, String orderStatus, Boolean orderPayed) {
        // A non-numeric status throws NumberFormatException here, which propagates to
        // onMessageReceived and drops the notification.
        Constants.OrderStatusEnum status = Constants.OrderStatusEnum.RECHAZADO.getEnumByCode(Integer.parseInt(orderStatus));
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP makes an already running MainActivity come to the top, with the activities
        // above it cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        // These extras tell MainActivity that it was launched from a notification and which order
        // to show.
        extras.putBoolean(Constants.OPEN_ACTIVITY_FROM_NOTIFICATION, true);
        extras.putString(Constants.GcmDataResponseEnum.ORDER_ID.getName(), orderId);
        intent.putExtras(extras);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(orderId) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The content info shows the paid text when the order is paid, and otherwise the text for
        // the parsed status.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_service_change_order_title))
                .setContentText(getString(R.string.notification_service_change_order_first_text) + orderCode)
                .setContentInfo(orderPayed ? getApplicationContext().getResources().getString(R.string.order_status_payed) : Constants.getOrderStatusString(getApplicationContext(),status))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // orderId is parsed as an int below, so a non-numeric id throws before notify and nothing
        // is displayed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //El identificador nos va a servir para actualizar una
        //notificación en lugar de crear una nueva
        int idNotificacion = Integer.parseInt(orderId);
        notificationManager.notify(idNotificacion, notificationBuilder.build());
    }
    private void refreshScreenIfOrderFragmentIsOpen(String orderId){
        //Avisa a la pantalla abierta de que el pedido ha cambiado
        Bundle extras = new Bundle();
        extras.putString(Constants.GcmDataResponseEnum.ORDER_ID.getName(), orderId);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // receive the order id.
        Intent intent = new Intent(NOTIFICATION_RECEIVE_UPDATE_ORDER);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
