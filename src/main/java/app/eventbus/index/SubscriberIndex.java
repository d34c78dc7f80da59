/*
 * Supplies EventBus with a prebuilt table of subscriber classes and their handler methods, so the
 * bus can look up handlers without scanning each class's methods. The static block fills one
 * shared map through register once, when the class is initialized. Afterwards the bus calls
 * getSubscriberInfo, which returns the entry for the exact class or null. Each
 * SubscriberMethodInfo names a method and its single event parameter type. Entries that pass only
 * those two use the library defaults: delivery on the posting thread, priority 0 and not sticky.
 */
package app.eventbus.index;

import events.ActivityListResetEvent;
import events.ActivityReloadEvent;
import events.CategoryClickEvent;
import events.PostPickerArgs;
import app.explore.ExploreFragment;
import app.ui.ActivityHost;
import app.ui.SocialProfileArgs;
import app.ui.UserFollowState;
import events.PreferenceChangedEvent;
import events.ProfileUpdatedEvent;
import events.ClearCacheEvent;
import events.SocialAnalyticsEvent;
import app.premium.BadgesUpdatedEvent;
import app.activitylist.ActivityListFragment;
import app.social.feed.PostDetailFragment;
import app.social.feed.PostsFragment;
import app.journal.PlacesFragment;
import app.ui2.GalleryFragment;
import events.ActivityItemEvent;
import events.AdministrativeModeEvent;
import events.DataRefreshedEvent;
import events.PostContextMenuEvent;
import events.PostLikeEvent;
import events.PostProfileClickEvent;
import java.util.HashMap;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;
import app.intro.IntroSlidesFragment;
import stickers.ItemClickEvent;

/** Maps each subscriber class to the descriptions of its event handler methods. */
public final class SubscriberIndex implements SubscriberInfoIndex {

  /**
   * Keyed by the exact subscriber class. It is public and mutable, so anything that calls register
   * or writes here after initialization changes what later lookups return.
   */
  public static final HashMap<Class<?>, SubscriberInfo> subscriberMap = new HashMap<>();

  static {
    // Every handler here except the last uses the defaults. The last spells them out as main
    // thread, priority 0 and not sticky, so only its thread differs.
    register(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onSocialAnalyticsEvent",SocialAnalyticsEvent.class),
        new SubscriberMethodInfo("onClearCacheRequest",ClearCacheEvent.class),
        new SubscriberMethodInfo("onLogInEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onLogOutEvent",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onBadgeDataUpdate",BadgesUpdatedEvent.class, ThreadMode.MAIN, 0, false)}));

    // Five overloads of onEvent. EventBus tells them apart by the event parameter type, so each
    // string plus class pair must match one declared method. Only the BadgesUpdatedEvent handler
    // is moved to the main thread.
    register(new SimpleSubscriberInfo(ActivityHost.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onEvent",ProfileUpdatedEvent.class),
        new SubscriberMethodInfo("onEvent",PreferenceChangedEvent.class),
        new SubscriberMethodInfo("onEvent",BadgesUpdatedEvent.class, ThreadMode.MAIN)}));

    // WhatsNewEvent is sticky on the main thread. If such an event was posted as sticky before
    // this fragment registers, it is delivered right at registration, not only on the next post.
    register(new SimpleSubscriberInfo(app.camera.ui.HomeFragment2.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onExploreBadgeUpdate",events.ExploreBadgeEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",PreferenceChangedEvent.class),
        new SubscriberMethodInfo("onEvent",events.WhatsNewEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onEvent",events.SettingsChangedEvent.class),
        new SubscriberMethodInfo("onEvent",events.DrawerLockEvent.class),
        new SubscriberMethodInfo("onEvent",events.SnackbarEvent.class),
        new SubscriberMethodInfo("onEvent",events.TabSelectionEvent.class),
        new SubscriberMethodInfo("onEvent",events.DateSelectedEvent.class),
        new SubscriberMethodInfo("onEvent",SocialProfileArgs.class, ThreadMode.MAIN),
        new SubscriberMethodInfo("onEvent",UserFollowState.class),
        new SubscriberMethodInfo("onEvent",app.events.SocialLoginEvent.class),
        new SubscriberMethodInfo("onEvent",events.PreferenceActionEvent.class),
        new SubscriberMethodInfo("onEvent",events.LocationPermissionEvent.class)}));

    // PostsFragment also handles PostPickerArgs, so one posted instance reaches both fragments
    // whenever both are registered.
    register(new SimpleSubscriberInfo(ExploreFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onUserLogIn",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onUserLogOut",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onCategoryClick",CategoryClickEvent.class),
        new SubscriberMethodInfo("onCategoryPostClick",PostPickerArgs.class)}));

    // Four onEvent overloads, all with default delivery.
    register(new SimpleSubscriberInfo(ActivityListFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onEvent",AdministrativeModeEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityItemEvent.class)}));

    // Reacts only to the reload and reset events shared with most other subscribers here.
    register(new SimpleSubscriberInfo(PostDetailFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityListResetEvent.class)}));

    // Method names differ from those in other entries for the same event types. Each string must
    // match the method declared in that class.
    register(new SimpleSubscriberInfo(PostsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onUserLogIn",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onUserLogOut",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onPostContextMenuClick",PostContextMenuEvent.class),
        new SubscriberMethodInfo("onPostProfileClick",PostProfileClickEvent.class),
        new SubscriberMethodInfo("onPostClick",PostPickerArgs.class),
        new SubscriberMethodInfo("onPostLikeClick",PostLikeEvent.class)}));

    // DataRefreshedEvent is sticky but delivered on the posting thread. A sticky replay at
    // registration therefore runs on whichever thread calls register.
    register(new SimpleSubscriberInfo(GalleryFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",DataRefreshedEvent.class, ThreadMode.POSTING, 0, true),
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityListResetEvent.class)}));

    // Same DataRefreshedEvent setup as GalleryFragment, listed last instead of first; order within
    // the array does not set delivery priority, which is 0 for all.
    register(new SimpleSubscriberInfo(PlacesFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",ActivityReloadEvent.class),
        new SubscriberMethodInfo("onEvent",ActivityListResetEvent.class),
        new SubscriberMethodInfo("onEvent",DataRefreshedEvent.class, ThreadMode.POSTING, 0, true)}));

    // ListEvent is sticky on the main thread, so a dialog created after the event was posted still
    // receives the latest one.
    register(new SimpleSubscriberInfo(whatsnew.ui.WhatsNewDialogFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",PreferenceChangedEvent.class),
        new SubscriberMethodInfo("onEvent",app.events.ListEvent.class, ThreadMode.MAIN, 0, true)}));

    // ItemClickEvent is the same stickers type handled by the editor and the camera fragments, so
    // a single post reaches every one of them that is registered.
    register(new SimpleSubscriberInfo(IntroSlidesFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",ItemClickEvent.class)}));

    // Twenty-five handlers, the largest entry. Only the gallery-file and overlay handlers are
    // sticky. Several event types here are also handled by CameraFragment, CameraFragment3 and
    // CameraFragment5, so a post reaches whichever of them are registered at that moment.
    register(new SimpleSubscriberInfo(app.camera.ui.EditorFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onGalleryFileSelected",app.camera.ui.OnGalleryFileSelected.class, ThreadMode.POSTING, 0, true),
        new SubscriberMethodInfo("onStickerCatalogClick",camera.StickerCatalogEvent.class),
        new SubscriberMethodInfo("onStickerMenuItemClick",app.hilt.fragment.OnMenuItemClickEvent.class),
        new SubscriberMethodInfo("onStickerSelected",stickers.ItemClickEvent.class),
        new SubscriberMethodInfo("onOverlayCatalogClick",camera.OverlayCatalogEvent.class),
        new SubscriberMethodInfo("onOverlaySelected",events.OverlaySelectedEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onFilterItemClick",mobi.cylerix.photoweather.fragments.filter_selector.FilterAdapter.OnItemClickEvent.class),
        new SubscriberMethodInfo("onFilterCancelled",mobi.cylerix.photoweather.fragments.filter_selector.FilterSelectorFragment.OnClickCancelButton.class),
        new SubscriberMethodInfo("onMirrorSelected",camera.MirrorSelectedEvent.class),
        new SubscriberMethodInfo("onRotationSelected",app.camera.ui.RatioSettings.class),
        new SubscriberMethodInfo("onToolSelected",tools.ToolSelectedEvent.class),
        new SubscriberMethodInfo("onCropApply",camera.CropApplyEvent.class),
        new SubscriberMethodInfo("onCropCancel",camera.CropCancelEvent.class),
        new SubscriberMethodInfo("onAspectRatioApply",aspectratio.ui.AspectRatioModel.class),
        new SubscriberMethodInfo("onAspectRatioCancel",aspectratio.ui.AspectRatioSelectedEvent.class),
        new SubscriberMethodInfo("onBackgroundApply",background.BackgroundApplyEvent.class),
        new SubscriberMethodInfo("onBackgroundCancel",background.BackgroundCancelEvent.class),
        new SubscriberMethodInfo("onColorSelected",editor.ColorSelectedEvent.class),
        new SubscriberMethodInfo("onColorApply",editor.ColorApplyEvent.class),
        new SubscriberMethodInfo("onColorCancel",editor.ColorCancelEvent.class),
        new SubscriberMethodInfo("onOpacityApply",camera.OpacityApplyEvent.class),
        new SubscriberMethodInfo("onOpacityCancel",camera.OpacityCancelEvent.class),
        new SubscriberMethodInfo("onPerspectiveCancel",app.camera.ui.RotationHolder.class),
        new SubscriberMethodInfo("onCreateShotRequest",app.camera.ui.AdPendingState.class),
        new SubscriberMethodInfo("onSubscriptionUpdate",events.PreferenceChangedEvent.class)}));

    // Single handler for the adapter's nested click event type.
    register(new SimpleSubscriberInfo(mobi.cylerix.photoweather.fragments.EditorBottomPanelLocalizationsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",mobi.cylerix.photoweather.presentation.ui.adapters.LocalizationAdapter.OnItemClickEvent.class)}));

    // Shares the aspect-ratio event types with EditorFragment, so both receive those posts when
    // both are registered.
    register(new SimpleSubscriberInfo(app.camera.ui.CameraFragment3.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",events.PreferenceActionEvent.class),
        new SubscriberMethodInfo("onAspectRatioApply",aspectratio.ui.AspectRatioModel.class),
        new SubscriberMethodInfo("onAspectRatioCancel",aspectratio.ui.AspectRatioSelectedEvent.class),
        new SubscriberMethodInfo("onOverlaySwitch",events.RemoveBackgroundEvent.class)}));

    // Overlay selection is sticky on the main thread, matching the other camera and editor
    // entries.
    register(new SimpleSubscriberInfo(app.camera.ui.CameraFragment5.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onPermissionsGranted",events.PreferenceActionEvent.class),
        new SubscriberMethodInfo("onCaptureButtonClick",app.camera.ui.CameraResultEvent.class),
        new SubscriberMethodInfo("onOverlaySelected",events.OverlaySelectedEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onStickerMenuItemClick",app.hilt.fragment.OnMenuItemClickEvent.class),
        new SubscriberMethodInfo("onStickerSelected",ItemClickEvent.class),
        new SubscriberMethodInfo("onToolSelected",tools.ToolSelectedEvent.class),
        new SubscriberMethodInfo("onSubscriptionUpdate",PreferenceChangedEvent.class)}));

    // Single default-delivery handler for PreferenceActionEvent.
    register(new SimpleSubscriberInfo(app.ui.EditProfileDialog.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",events.PreferenceActionEvent.class)}));

    // Sticky on the main thread, so the dialog is told of initialization even when it opens after
    // the event was posted.
    register(new SimpleSubscriberInfo(app.ui.SocialLoginDialog.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onFacebookSdkInitialized",events.FacebookSdkInitializedEvent.class, ThreadMode.MAIN, 0, true)}));

    // Three onEvent overloads with default delivery.
    register(new SimpleSubscriberInfo(app.settings.SettingsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",PreferenceChangedEvent.class),
        new SubscriberMethodInfo("onEvent",events.PreferenceActionEvent.class),
        new SubscriberMethodInfo("onEvent",events.LocationPermissionEvent.class)}));

    // Same overlay, sticker, tool and subscription handlers as CameraFragment5, without its
    // permission handler.
    register(new SimpleSubscriberInfo(app.camera.ui.CameraFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onCaptureButtonClick",app.camera.ui.CameraResultEvent.class),
        new SubscriberMethodInfo("onOverlaySelected",events.OverlaySelectedEvent.class, ThreadMode.MAIN, 0, true),
        new SubscriberMethodInfo("onStickerMenuItemClick",app.hilt.fragment.OnMenuItemClickEvent.class),
        new SubscriberMethodInfo("onStickerSelected",ItemClickEvent.class),
        new SubscriberMethodInfo("onToolSelected",tools.ToolSelectedEvent.class),
        new SubscriberMethodInfo("onSubscriptionUpdate",PreferenceChangedEvent.class)}));

    // Single default-delivery handler for OpenLinkEvent.
    register(new SimpleSubscriberInfo(app.settings.AppHost.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",events.OpenLinkEvent.class)}));

    // Also handles RemoveBackgroundEvent, which CameraFragment3 receives as onOverlaySwitch; one
    // post reaches both.
    register(new SimpleSubscriberInfo(app.camera.ui.ToolSelectionFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onEvent",events.RemoveBackgroundEvent.class),
        new SubscriberMethodInfo("onEvent",tools.ToolSelectedEvent.class)}));
  }

  /**
   * Stores info under its subscriber class. Calling this again for a class already present overwrites its entry,
   * and later lookups see only the last one.
   */
  public static void register(SubscriberInfo info) {
    // The key comes from the info itself, so the class passed to SimpleSubscriberInfo decides
    // which lookup finds it.
    subscriberMap.put(info.getSubscriberClass(), info);
  }

  /**
   * Called by EventBus for each class as it walks up a subscriber's class hierarchy. A null
   * result, such as for any class absent from the map, makes the bus find that class's handlers by
   * reflection.
   */
  @Override
  public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
    // Exact-class lookup, so a subclass of a listed class gets null here even though its
    // superclass has an entry.
    return subscriberMap.get(subscriberClass);
  }
}
