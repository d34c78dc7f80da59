package app.shell

import app.eventbus.index.SubscriberIndex
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The EventBus index MyApplication installs: a handler it names that its class lacks fails that screen's register. */
@RunWith(RobolectricTestRunner::class)
class SubscriberIndexTest {
    @Test
    fun everyIndexedHandlerIsDeclaredByItsSubscriber() {
        for (info in SubscriberIndex.subscriberMap.values) {
            assertTrue(info.subscriberClass.name, info.subscriberMethods.isNotEmpty())
        }
    }
}
