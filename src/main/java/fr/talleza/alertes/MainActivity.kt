/*
 * Shows a live, newest-first feed of up to 30 documents from the Firestore "news" collection as
 * cards, subscribes the device to a messaging topic, asks for notification permission and wires
 * four contact buttons to view intents. onCreate initializes Firebase, binds the views and then
 * starts the snapshot listener. Every snapshot rebuilds the whole card list through addNewsCard,
 * and onDestroy detaches the listener.
 */
package fr.talleza.alertes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import java.text.SimpleDateFormat
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * Lazy, so the Firestore instance is first requested inside listenNews, after
     * FirebaseApp.initializeApp has run in onCreate.
     */
    private val db by lazy { FirebaseFirestore.getInstance() }
    private lateinit var newsContainer: LinearLayout
    private lateinit var emptyState: TextView
    private var newsListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseApp.initializeApp(this)
        setContentView(R.layout.activity_main)

        newsContainer = findViewById(R.id.newsContainer)
        emptyState = findViewById(R.id.emptyState)

        askNotificationPermission()
        FirebaseMessaging.getInstance().subscribeToTopic("clients_talleza")

        findViewById<View>(R.id.buttonCall).setOnClickListener {
            openUrl("tel:+33100000000")
        }
        findViewById<View>(R.id.buttonSite).setOnClickListener {
            openUrl("https://www.shop.example")
        }
        findViewById<View>(R.id.buttonEmail).setOnClickListener {
            openUrl("mailto:contact@shop.example")
        }
        findViewById<View>(R.id.buttonMap).setOnClickListener {
            openUrl("https://www.google.com/maps/search/?api=1&query=Boutique+Exemple")
        }

        listenNews()
    }

    override fun onDestroy() {
        // Stops snapshot callbacks, which would otherwise keep writing into the views of a
        // destroyed activity.
        newsListener?.remove()
        super.onDestroy()
    }

    /**
     * Hands the URI to whatever app handles ACTION_VIEW; if no app can, startActivity throws and a
     * short toast is shown instead of a crash.
     */
    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
            Toast.makeText(this, "Impossible d’ouvrir cette action.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun listenNews() {
        newsListener = db.collection("news")
            .orderBy("date", Query.Direction.DESCENDING)
            .limit(30)
            .addSnapshotListener { snapshot, error ->
                newsContainer.removeAllViews()

                // The container is cleared before this check, so each callback, including an
                // error, starts from an empty list; without that step, cards from the previous
                // snapshot would pile up.
                if (error != null) {
                    emptyState.visibility = View.VISIBLE
                    emptyState.text = "Impossible de charger les actualités pour le moment."
                    return@addSnapshotListener
                }

                if (snapshot == null || snapshot.isEmpty) {
                    emptyState.visibility = View.VISIBLE
                    emptyState.text = "Les alertes et actualités Boutique Exemple apparaîtront ici."
                    return@addSnapshotListener
                }

                emptyState.visibility = View.GONE

                // Documents may use either French or English field names
                snapshot.documents.forEach { doc ->
                    val title = doc.getString("titre") ?: doc.getString("title") ?: "Information"
                    val body = doc.getString("message") ?: doc.getString("body") ?: ""
                    // Unlike title and body, category tries the English field name before the
                    // French one; a missing category becomes empty, and addNewsCard then hides it.
                    val category = doc.getString("category") ?: doc.getString("categorie") ?: ""
                    // A missing date, or one stored as anything other than a Timestamp, becomes
                    // null here and yields an empty string, so the card hides its date.
                    val timestamp = doc.get("date") as? Timestamp
                    val dateText = formatDate(timestamp)
                    // Cards are appended in query order, so the newest document appears at the
                    // top.
                    addNewsCard(title, body, category, dateText)
                }
            }
    }

    /**
     * Returns an empty string for null. Otherwise it formats in the device's default time zone
     * with French month names, giving text such as "05 mars" followed by the four-digit year, a
     * bullet and "14:07".
     */
    private fun formatDate(timestamp: Timestamp?): String {
        if (timestamp == null) return ""
        val format = SimpleDateFormat("dd MMMM yyyy • HH:mm", Locale.FRANCE)
        return format.format(timestamp.toDate())
    }

    private fun addNewsCard(title: String, body: String, category: String, dateText: String) {
        // Inflated with the container as parent but not attached, so the container's layout params
        // apply when addView adds it below.
        val card = layoutInflater.inflate(R.layout.item_news_card, newsContainer, false) as MaterialCardView
        val categoryText = card.findViewById<TextView>(R.id.newsCategory)
        val titleText = card.findViewById<TextView>(R.id.newsTitle)
        val bodyText = card.findViewById<TextView>(R.id.newsBody)
        val dateTextView = card.findViewById<TextView>(R.id.newsDate)

        titleText.text = title
        bodyText.text = body
        // Blank dates and categories are set to GONE, so they take no space in the card.
        if (dateText.isBlank()) {
            dateTextView.visibility = View.GONE
        } else {
            dateTextView.visibility = View.VISIBLE
            dateTextView.text = dateText
        }

        if (category.isBlank()) {
            categoryText.visibility = View.GONE
        } else {
            categoryText.visibility = View.VISIBLE
            categoryText.text = category.uppercase(Locale.FRANCE)
        }

        newsContainer.addView(card)
    }

    private fun askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions no
        // request is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1001
                )
            }
        }
    }
}
