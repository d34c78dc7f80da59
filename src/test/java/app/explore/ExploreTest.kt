/*
 * Hosts ExploreFragment in a bare injected activity and checks two paths. In the first, a category
 * from the GLOBAL snapshot document opens its PostsFragment, and the category's post opens a
 * PostDetailFragment. In the second, user search finds names by prefix. ExploreHost supplies
 * FeedTestApp's component, ignores dialog results and provides the R.id.container view. rows()
 * lays out a list and returns the text1 of each row, and removeDocuments deletes the seeded users,
 * the snapshot and the post after the test.
 */
package app.explore

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import dagger.hilt.internal.GeneratedComponentManager
import ee.ActivityResultListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.Analytics
import app.social.feed.FeedTestApp
import app.social.feed.PostDetailFragment
import app.social.feed.PostsFragment
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.features.social.model.SocialCategory
import mobi.cylerix.photoweather.features.social.model.SocialPost
import mobi.cylerix.photoweather.features.social.model.SocialUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An injected activity that takes dialog results and holds the container the social screens open one another in. */
class ExploreHost : FragmentActivity(), GeneratedComponentManager<Any>, ActivityResultListener {
    /**
     * Returns the test application's component, so injection in hosted fragments resolves from
     * FeedTestApp.
     */
    override fun generatedComponent(): Any = (application as FeedTestApp).component
    /**
     * Dialog results are accepted and dropped.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) = Unit
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A FrameLayout carrying R.id.container is the whole content view, which gives added
        // fragments a parent to go into.
        setContentView(FrameLayout(this).apply { id = R.id.container })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedTestApp::class)
class ExploreTest {
    /**
     * Three display names, two of which share the prefix searched for at the end.
     */
    private val names = listOf("Anna", "Annika", "Bob")

    /**
     * Measures and lays out at an exact 1000×1000 so the RecyclerView creates its rows, then reads
     * android.R.id.text1 of each child in order.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }
    }

    @After
    fun removeDocuments() {
        names.forEach { Analytics.users().document("explore$it").delete() }
        Analytics.firestore().collection("ws_snapshots").document("GLOBAL").delete()
        Analytics.posts().document("explorePost").delete()
    }

    @Test
    fun categoriesOpenTheirPostsAndUserSearchFindsNamesByPrefix() {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).createUserWithEmailAndPassword("me${System.nanoTime()}@explore.test", "secret1")
        // Each user's searchName is the lowercase display name. Ids get the explore prefix, so
        // removeDocuments can rebuild them from names.
        names.forEach { Analytics.users().document("explore$it").set(SocialUser(id = "explore$it", displayName = it, searchName = it.lowercase())) }
        val snow = mapOf("id" to "snow", "name" to "Snowy days", "type" to "Weather")
        // The snapshot lists one category of type Weather and, under the category's id, one post
        // reference by id.
        Analytics.firestore().collection("ws_snapshots").document("GLOBAL").set(mapOf("categories" to listOf(snow), "posts" to mapOf("snow" to listOf(mapOf("id" to "explorePost")))))
        Analytics.posts().document("explorePost").set(SocialPost(id = "explorePost", userId = "exploreBob", userName = "Bob", description = "Snow!"))
        val host = Robolectric.buildActivity(ExploreHost::class.java).setup().get()
        val explore = ExploreFragment()
        host.supportFragmentManager.beginTransaction().add(R.id.container, explore).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        var list = explore.binding!!.resultList
        // The first list shows one row, labelled with the category's type rather than its name.
        assertEquals(listOf("Weather"), rows(list))
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A tapped category is added to the host's manager, so the newest fragment there is a
        // PostsFragment with the category in its arguments.
        val category = host.supportFragmentManager.fragments.last() as PostsFragment
        assertEquals("Snowy days", category.requireArguments().getParcelable<SocialCategory>("category")!!.name)
        // Pops back synchronously to the explore screen before its list is read again.
        host.supportFragmentManager.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idle()
        // The binding is read again after the pop, so the checks use the list the binding holds
        // now.
        list = explore.binding!!.resultList
        rows(list)
        // The row holds a categoryPosts group whose first child stands for the snapshot's post.
        // Tapping it opens PostDetailFragment for explorePost.
        list.getChildAt(0).findViewById<ViewGroup>(R.id.categoryPosts).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Snow!", (host.supportFragmentManager.fragments.last() as PostDetailFragment).post.description)

        // Tab index 1 switches the list to user search. Setting the text starts the search, and
        // idle() lets it finish.
        explore.binding!!.tabs.getTabAt(1)!!.select()
        explore.binding!!.searchInput.setText("Ann")
        shadowOf(Looper.getMainLooper()).idle()
        // Only the two names that start with the prefix come back, in this order.
        assertEquals(listOf("Anna", "Annika"), rows(list))
    }
}
