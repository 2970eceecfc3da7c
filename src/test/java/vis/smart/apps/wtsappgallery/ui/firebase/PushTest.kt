/*
 * Feeds data-only messages straight into MyFirebaseMessagingService.onMessageReceived and reads
 * what it posts through the shadow NotificationManager. The keys used are title, body, link and
 * image_url. Each notification's content intent is recovered from its PendingIntent to see which
 * activity it opens and with what extra. LinkActivity is checked on its own: it opens its link
 * with ACTION_VIEW and finishes. Robolectric resets the application for each test, so every test
 * sees only its own notifications.
 */
package vis.smart.apps.wtsappgallery.ui.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vis.smart.apps.wtsappgallery.launch
import vis.smart.apps.wtsappgallery.logged
import vis.smart.apps.wtsappgallery.ui.link.LinkActivity
import vis.smart.apps.wtsappgallery.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    )

    /**
     * The message carries only data pairs, so the service has to build the notification from these
     * keys.
     */
    private fun receive(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
        data.forEach { message.addData(it.first, it.second) }
        service.onMessageReceived(message.build())
    }

    /**
     * This is the Intent the notification's PendingIntent was made from.
     */
    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun aMessageWithTitleAndBodyPostsANotificationThatOpensTheApp() {
        receive("title" to "New statuses", "body" to "Three friends posted")
        val posted = notifications.allNotifications.single()
        assertEquals("New statuses", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Three friends posted", posted.extras.getString(Notification.EXTRA_TEXT))
        // The notification is posted on the app's own channel.
        assertEquals("wtsappgallery_messages", posted.channelId)
        assertEquals(MainActivity::class.java.name, posted.opens().component!!.className)
    }

    @Test
    fun aLinkOpensLinkActivityAndAPictureMakesABigPictureNotification() {
        // Nothing listens on port 9 here, so fetching the picture fails and the message posts
        // without it.
        receive("title" to "T", "body" to "B", "link" to "https://example.org/news", "image_url" to "http://localhost:9/p.png")
        // With a link the notification opens LinkActivity and passes the link as the "link" extra.
        // With an image_url it uses the big-picture style even though the fetch failed.
        val posted = notifications.allNotifications.single()
        assertEquals(LinkActivity::class.java.name, posted.opens().component!!.className)
        assertEquals("https://example.org/news", posted.opens().getStringExtra("link"))
        assertEquals(Notification.BigPictureStyle::class.java.name, posted.extras.getString(Notification.EXTRA_TEMPLATE))

        Thread.sleep(2) // the notification id is the time in milliseconds
        receive("title" to "T", "body" to "B", "link" to "https://example.org/other")
        // Because the two ids differ, the second notification is added beside the first rather
        // than replacing it.
        assertEquals(
            setOf("https://example.org/news", "https://example.org/other"),
            notifications.allNotifications.map { it.opens().getStringExtra("link") }.toSet()
        )
    }

    @Test
    fun anEmptyMessagePostsNothingAndANewTokenIsLogged() {
        // Without title or body data nothing is posted.
        receive()
        assertEquals(0, notifications.allNotifications.size)
        service.onNewToken("token-42")
        assertTrue(logged("MyFirebaseMessagingService", "onNewToken: token-42"))
    }

    @Test
    fun linkActivityOpensItsLinkAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LinkActivity::class.java)
            .putExtra("link", "https://example.org/news")
        // The activity starts an ACTION_VIEW intent on the link's Uri and finishes itself.
        val activity = launch(LinkActivity::class.java, intent)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.org/news"), opened.data)
        assertTrue(activity.isFinishing)
    }
}
