/*
 * Turns each incoming push message into a system notification that opens MainActivity when tapped.
 * The title and body come from the notification payload first, then from the data map, then from
 * fixed defaults.
 */
package fr.talleza.alertes

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SuperMegaMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"] ?: "Boutique Exemple"
        val body = message.notification?.body ?: message.data["body"] ?: "Nouvelle information disponible."
        showNotification(title, body)
    }

    private fun showNotification(title: String, body: String) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel whose ID already exists changes
        // nothing, and this ID must match the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "super_mega_pc_alertes",
                "Alertes Boutique Exemple",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            manager.createNotificationChannel(channel)
        }

        val intent = Intent(this, MainActivity::class.java)
        // Request code 0 with the same intent means every notification shares one PendingIntent,
        // refreshed by FLAG_UPDATE_CURRENT.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, "super_mega_pc_alertes")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The ID is the current time in milliseconds cut to an Int, so a later notification
        // normally gets a new ID and does not replace an earlier one.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
