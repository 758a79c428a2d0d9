/*
 * Turns incoming push messages into system notifications. onMessageReceived reads the bundle keys
 * and picks one of three builders: a link notification opening Activity_Url, a friend notification
 * with a circular profile picture opening Activity_Login, or a picture notification opening the
 * main or login screen by the stored login flag. Each builder downloads its image inside the
 * callback before posting, and all of them post under the same notification ID.
 */
package com.lanrolin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    preferenceManager pref;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Any exception while routing is swallowed, so a malformed message produces no
        // notification.
        try{

            String message = data.getString("message");
            String imageUrl = data.getString("imageUrl");
            String purpose = data.getString("purpose");
            String url = data.getString("url");

            // Routing order: a "url" key wins over everything; "purpose" without "imageUrl" gives
            // the friend notification; everything else, including a message with both "purpose"
            // and "imageUrl", gives the picture notification.
            if(url != null){
                sendUrlNotification(data);
            }
            else if(purpose != null && imageUrl == null) {
                String fbId = data.getString("fbId");

                try {
                    // Failures here, such as a failed profile-picture download, are printed and no
                    // notification is shown.
                    sendNotification(message, data, fbId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else{
                sendNotification(data);
            }


        }catch(Exception e){

        }
    }

    /**
     * Picture notification: opens Activity_Main when the "is_logged_in" preference is true and
     * Activity_Login otherwise. The whole push bundle is copied into the extras only when "filter"
     * equals "true", ignoring case.
     */
    private void sendNotification(Bundle data){
        String message = data.getString("message");
        String imageUrl = data.getString("imageUrl");

        pref = new preferenceManager(getApplicationContext());
        boolean isLoggedIn = pref.getBooleanPreference("is_logged_in");

        String isFilter;

        Intent intent;
        if(isLoggedIn){
            intent = new Intent(this, Activity_Main.class);
            isFilter = data.getString("filter");
            try{

                if(isFilter!=null && isFilter.equalsIgnoreCase("true")){

                    intent.putExtras(data);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else
            intent = new Intent(this, Activity_Login.class);

        // CLEAR_TOP brings an already running instance of the target activity forward and closes
        // the activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap remote_picture = null;
        // Downloaded synchronously. A bad URL or a failed read leaves remote_picture null, and the
        // notification is still posted; an undecodable stream also yields null from decodeStream.
        try {
            URL url = new URL(imageUrl);
            try (InputStream in = (InputStream) url.getContent()) {
                remote_picture = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(bmp)
                        .setContentTitle("Lanrolin")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(remote_picture)
                                .setBigContentTitle("Lanrolin")
                                .setSummaryText(message))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // All three builders use ID 0, so a new notification replaces whichever one is showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Link notification: always opens Activity_Url whatever the login state, passing the link as
     * "URL" and the text as "message".
     */
    private void sendUrlNotification(Bundle data){
        String message = data.getString("message");
        String imageUrl = data.getString("imageUrl");

        pref = new preferenceManager(getApplicationContext());

        Intent intent = new Intent(this, Activity_Url.class);
        intent.putExtra("URL", data.getString("url"));
        intent.putExtra("message", message);
        Log.d("game", data.getString("url"));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Bitmap remote_picture = null;
        try {
            URL url = new URL(imageUrl);
            try (InputStream in = (InputStream) url.getContent()) {
                remote_picture = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(bmp)
                        .setContentTitle("Lanrolin")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(remote_picture)
                                .setBigContentTitle("Lanrolin")
                                .setSummaryText(message))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(String message, Bundle bundleData, String fbId) throws JSONException, IOException {

        pref = new preferenceManager(getApplicationContext());
        boolean isLoggedIn = pref.getBooleanPreference("is_logged_in");
        String purpose = bundleData.getString("purpose");

        Intent intent = new Intent(this, Activity_Login.class);
        if(isLoggedIn&& purpose.equalsIgnoreCase("Registration")){
            intent.putExtra("purpose", "Registration");
        }
        if(purpose.equalsIgnoreCase("Share")){
            intent.putExtra("Share", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The JSON carries no "likes" key, so the FriendInfo put in the intent has an id and names
        // but null likes.
        JSONObject data = new JSONObject();
        data.put("fb_id", fbId);
        data.put("first_name", bundleData.getString("first_name"));
        data.put("last_name", bundleData.getString("last_name"));
        FriendInfo friendInfo = new FriendInfo(data);
        intent.putExtra("friend", friendInfo);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Unlike the other builders, a failed download here propagates to the caller, so no
        // notification is shown; a null decode fails inside getCircleBitmap.
        String imageUrl = friendInfo.getImageURL();
        URL url = new URL(imageUrl);
        Bitmap dispPic;
        try (InputStream in = (InputStream) url.getContent()) {
            dispPic = BitmapFactory.decodeStream(in);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(getCircleBitmap(dispPic))
                        .setContentTitle("Lanrolin")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns a copy cut to the oval that fills the bitmap's bounds, with transparent corners. A
     * 200x200 picture becomes a circle 200 pixels across, and a non-square one becomes an ellipse.
     * The input is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap){
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque oval is only a mask: its red color does not matter, because SRC_IN keeps
        // source pixels only where the destination has alpha.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn second, so SRC_IN clips it to the oval already on the canvas.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }
}
