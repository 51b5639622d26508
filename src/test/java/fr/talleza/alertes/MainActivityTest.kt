/*
 * Robolectric tests that start MainActivity from the launcher intent and check what it does at
 * start-up, what its contact buttons do, and how its news feed shows Firestore "news" documents as
 * they arrive. `launch` runs the activity through `setup()`, so it has been created, started and
 * resumed. `news` writes documents into the in-memory store. `cards` and `lines` then read back
 * the rendered feed. Firebase is reset before each test, so no test sees another test's documents.
 */
package fr.talleza.alertes

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * After the reset, the launch initialises Firebase again, and the stub's `getInstance` sees a
     * new default app and builds an empty store.
     */
    @Before
    fun freshFirebase() = FirebaseApp.clearInstancesForTest()

    // As Android starts the app: the manifest's launcher entry.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java,
        RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("fr.talleza.alertes")).setup().get()

    /**
     * The stub runs its snapshot listeners inside `add`, so the tests can assert right after this
     * call without idling the looper.
     */
    private fun news(vararg fields: Pair<String, Any>) = FirebaseFirestore.getInstance().collection("news").add(mapOf(*fields))

    private fun MainActivity.cards() = findViewById<LinearLayout>(R.id.newsContainer).run { (0 until childCount).map(::getChildAt) }

    // The texts of a card's lines, null for a hidden one
    private fun View.lines() = listOf(R.id.newsCategory, R.id.newsTitle, R.id.newsBody, R.id.newsDate)
        .map { findViewById<TextView>(it).takeIf { it.visibility == View.VISIBLE }?.text?.toString() }

    @Test
    fun launchInitialisesFirebaseAndAsksForNotifications() {
        val request = shadowOf(launch()).lastRequestedPermission
        assertEquals("boutique-exemple", FirebaseApp.getInstance().options.projectId)
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    }

    @Test
    fun buttonsOpenTheirLinksOrToastWhenNoAppHandlesThem() {
        val activity = launch()
        // Each button should start an ACTION_VIEW intent with its URI; `nextStartedActivity`
        // removes the intent from the queue, so each loop pass sees only the click it just made.
        mapOf(
            R.id.buttonCall to "tel:+33100000000",
            R.id.buttonSite to "https://www.shop.example",
            R.id.buttonEmail to "mailto:contact@shop.example",
            R.id.buttonMap to "https://www.google.com/maps/search/?api=1&query=Boutique+Exemple"
        ).forEach { (id, uri) ->
            activity.findViewById<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to uri, started.action to started.dataString)
        }

        // With activity checking on, Robolectric's `startActivity` throws
        // ActivityNotFoundException for intents that no activity resolves, and the activity is
        // expected to turn that into this toast.
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<View>(R.id.buttonCall).performClick()
        assertEquals("Impossible d’ouvrir cette action.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newsFeedListsTheShopsNewsLive() {
        val activity = launch()
        val emptyState = activity.findViewById<TextView>(R.id.emptyState)
        assertEquals("Les alertes et actualités Boutique Exemple apparaîtront ici.", emptyState.text.toString())

        // The expected "16 décembre 2026 • 09:30" relies on the default time zone, a French month
        // name and a bullet separator. The lowercase "promo" is expected to show as "PROMO".
        val date = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 9, 30) }.time
        news("titre" to "Soldes", "message" to "Tout à -20 %", "category" to "promo", "date" to Timestamp(date))

        assertEquals(View.GONE, emptyState.visibility)
        assertEquals(listOf("PROMO", "Soldes", "Tout à -20 %", "16 décembre 2026 • 09:30"), activity.cards().single().lines())

        // This document would make a second card if the old instance still listened, so a single
        // card shows that the feed stopped updating after the recreate.
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        news("date" to Timestamp(date))
        assertEquals(1, activity.cards().size)
    }

    @Test
    fun feedKeepsTheNewestThirtyDatedNewsWithFallbacks() {
        val activity = launch()
        // These documents use the fallback keys "title", "body" and "categorie", with timestamps
        // 60 s apart. "Sans date" has no date and is left out by the ordering. The date "hier" is
        // a String, which sorts above every Timestamp, so in descending order it comes first. The
        // limit of 30 then keeps "hier" and N31 down to N3, which drops N2 and N1.
        for (i in 1..31) news("title" to "N$i", "body" to "B$i", "categorie" to "info", "date" to Timestamp(i * 60L, 0))
        news("titre" to "Sans date")
        news("date" to "hier")

        val cards = activity.cards()
        // For a card whose date is only a String, the category and date are hidden, the title
        // falls back to "Information", and the body is shown empty.
        assertEquals(listOf(null, "Information", "", null), cards[0].lines())
        assertEquals(listOf("INFO", "N31", "B31"), cards[1].lines().take(3))
        assertEquals((31 downTo 3).map { "N$it" }, cards.drop(1).map { it.lines()[1] })
    }
}
