package app.eventbus.index;

import events.ActivityListResetEvent;
import events.ActivityReloadEvent;
import events.CategoryClickEvent;
import events.PostPickerArgs;
import app.explore.ExploreFragment;
import events.ClearCacheEvent;
import events.SocialAnalyticsEvent;
import app.premium.BadgesUpdatedEvent;
import java.util.HashMap;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;

/** Maps each subscriber class to the descriptions of its event handler methods. */
public final class SubscriberIndex implements SubscriberInfoIndex {

  /**
   * Keyed by subscriber class and filled once in the static block below. Class initialization
   * finishes before any other code can read this field. Because register uses put, a second entry
   * for the same class replaces the first rather than merging with it.
   */
  public static final HashMap<Class<?>, SubscriberInfo> subscriberMap = new HashMap<>();

  static {
    Class mainactivityclazz = MainActivity.class;

    // MainActivity gives each event its own method name instead of overloading onEvent, so each
    // name here must match exactly one declared method.
    register(new SimpleSubscriberInfo(mainactivityclazz, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onSocialAnalyticsEvent",SocialAnalyticsEvent.class),
        new SubscriberMethodInfo("onClearCacheRequest",ClearCacheEvent.class),
        new SubscriberMethodInfo("onLogInEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onLogOutEvent",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onBadgeDataUpdate",BadgesUpdatedEvent.class, ThreadMode.MAIN, 0, false)}));

    register(new SimpleSubscriberInfo(ExploreFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onUserLogIn",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onUserLogOut",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onCategoryClick",CategoryClickEvent.class),
        new SubscriberMethodInfo("onCategoryPostClick",PostPickerArgs.class)}));

  }

  /**
   * Stores info under its subscriber class. Calling this again for a class already present overwrites its entry,
   * and later lookups see only the last one.
   */
  public static void register(SubscriberInfo info) {
    subscriberMap.put(info.getSubscriberClass(), info);
  }

  @Override
  public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
    return subscriberMap.get(subscriberClass);
  }
}
