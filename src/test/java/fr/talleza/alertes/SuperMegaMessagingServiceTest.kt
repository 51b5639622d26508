/*
 * Robolectric tests for the service that the manifest registers for MESSAGING_EVENT. They check
 * that every incoming RemoteMessage becomes an auto-cancelling notification on the
 * "super_mega_pc_alertes" channel that opens MainActivity. Title and body come from the
 * notification payload first, then from the data keys, then from fixed defaults. The service is
 * created once per test instance, and `shown` reads back what was posted.
 */
package fr.talleza.alertes

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SuperMegaMessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)

    // The service that the manifest registers for MESSAGING_EVENT, as the host finds it
    private val service = Robolectric.buildService(Class.forName(app.packageManager.queryIntentServices(
        Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0
    ).single().serviceInfo.name) as Class<SuperMegaMessagingService>).create().get()

    /**
     * The extras follow the FCM wire format: "gcm.n.e" set to "1" turns "gcm.n.title" and
     * "gcm.n.body" into the message's notification, and every other key is data. The pause keeps
     * two deliveries in a row from sharing an id and replacing each other.
     */
    private fun deliver(vararg extras: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage(Bundle().apply { extras.forEach { putString(it.first, it.second) } }))
        Thread.sleep(2) // the notification id is the millisecond clock
    }

    /**
     * This gives a set of (title, big text) pairs, so posting order and ids are not checked. A
     * notification without the big-text style gives null text.
     */
    private fun shown() = shadowOf(manager).allNotifications.map {
        it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString()
    }.toSet()

    @Test
    fun eachPushedMessageIsShownAsANotification() {
        deliver("gcm.n.e" to "1", "gcm.n.title" to "Arrivage", "gcm.n.body" to "Nouveaux PC")
        deliver("title" to "Fermeture", "body" to "Fermé lundi")

        assertEquals("Alertes Boutique Exemple", manager.getNotificationChannel("super_mega_pc_alertes").name)
        assertEquals(setOf("Arrivage" to "Nouveaux PC", "Fermeture" to "Fermé lundi"), shown())
        val shown = shadowOf(manager).allNotifications.first()
        // Masking the flags checks only auto-cancel and ignores any other flags.
        assertEquals("super_mega_pc_alertes" to Notification.FLAG_AUTO_CANCEL, shown.channelId to (shown.flags and Notification.FLAG_AUTO_CANCEL))
        // `savedIntent` is the Intent wrapped by the PendingIntent, so a tap is expected to open
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun notificationPayloadWinsThenDataThenDefaults() {
        // Each field falls back on its own: the first message has both payloads and shows N/NB.
        // The second has a notification title but no notification body, so it shows N2 with the
        // data body DB2. The empty third message gets both defaults.
        deliver("gcm.n.e" to "1", "gcm.n.title" to "N", "gcm.n.body" to "NB", "title" to "D", "body" to "DB")
        deliver("gcm.n.e" to "1", "gcm.n.title" to "N2", "body" to "DB2")
        deliver()

        assertEquals(setOf("N" to "NB", "N2" to "DB2", "Boutique Exemple" to "Nouvelle information disponible."), shown())
    }
}
