/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived hands each message to showNotification, which reads the title and body,
 * optionally downloads an image to use as the large icon and big picture, and picks what a tap
 * opens: LinkActivity with a link extra, or MainActivity. On Android O and later it registers the
 * channel just before posting.
 */
package vis.smart.apps.wtsappgallery.ui.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import android.util.Patterns

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.io.InputStream
import java.net.URL

import vis.smart.apps.wtsappgallery.R
import vis.smart.apps.wtsappgallery.ui.link.LinkActivity
import vis.smart.apps.wtsappgallery.ui.main.MainActivity

class MyFirebaseMessagingService :FirebaseMessagingService() {
    val TAG: String = "MyFirebaseMessagingService";

    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        Log.e(TAG, "From: ${remoteMessage.from}")

        // Show Notification
        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        // A message with an empty data map posts nothing, so only the data payload drives this
        // path.
        if (remoteMessage.data != null && remoteMessage.data!!.isNotEmpty()) {
            Log.e(TAG, "Message data payload: " + remoteMessage.data)
            val data = remoteMessage.data
            var url: String? = null
            // Both title and body keys must be present, because the !! assertion throws when
            // either is absent.
            val title = data.get("title")!!
            val message = data.get("body")!!
            // if contains image_url its mean we are going to show image banner too if not a simple notification is shown
            if (data.containsKey("image_url")){
                url = data.get("image_url")!!
                if (url != null && url.length > 4 && Patterns.WEB_URL.matcher(url).matches()) {
                    if (!url.startsWith("https:")){
                        url = url.replace("http:","https:")
                    }
                }
            }
            var link : String ?= null
            if (data.containsKey("link")){
                link = data.get("link")!!
            }

            // This intent will fire when notification is clicked
            val intent: Intent
            // The presence of a link key alone decides the tap target, and its value travels to
            // LinkActivity as the "link" extra.
            if (link != null)
            {
                intent = Intent(this, LinkActivity::class.java)
                intent.putExtra("link", link)
            }
            else
            {
                intent = Intent(this, MainActivity::class.java)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The millisecond clock truncated to Int serves as both the notification id and the
            // PendingIntent request code. Each message therefore gets its own PendingIntent
            // instead of replacing an earlier one, and FLAG_ONE_SHOT lets that intent fire once.
            val notificationId = System.currentTimeMillis().toInt()
            val pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                    PendingIntent.FLAG_ONE_SHOT)

            //this is notification sound
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            var bitmap: Bitmap? = null
            try {
                if (url != null) {
                    // The download runs on the calling thread. use closes the stream after
                    // decoding, and decodeStream returns null for data it cannot decode, which
                    // leaves the large icon empty.
                    val inputStream: InputStream = URL(url).content as InputStream
                    bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                } else {
                    // Without an image URL, the launcher icon becomes the large icon. The cast
                    // expects that mipmap to resolve to a BitmapDrawable.
                    val callBackDrawable: Drawable? = ContextCompat.getDrawable(this, R.mipmap.ic_launcher)
                    bitmap = (callBackDrawable as BitmapDrawable).bitmap
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val channelId = getString(R.string.default_notification_channel_id)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(bitmap)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            // The expanded big-picture style is applied only when an image URL was supplied.
            if (url != null) {
                bigPictureStyle.bigPicture(bitmap)
                notificationBuilder.setStyle(bigPictureStyle)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Recreating a channel with an existing id does not change its importance, so this
            // runs again on every message without side effects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
                notificationBuilder.setChannelId(channelId)
            }
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }

    /**
     * The refreshed registration token is only logged here.
     */
    override fun onNewToken(token: String) {
        Log.e(TAG, "onNewToken: " + token);
    }
}
