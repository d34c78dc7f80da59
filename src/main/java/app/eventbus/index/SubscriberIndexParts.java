/*
 * Builds subscriber-index entries for twelve fragment classes and passes each one to register.
 * Every block first keeps the class in a local Class variable, then wraps it in a We.a_2 together
 * with an array of T0_2 entries. Each T0_2 names a handler method by string and gives the event
 * class that method takes. The four-argument form adds ThreadMode.MAIN, the only mode used here,
 * and a boolean. The two-argument form leaves both of those to T0_2. Several classes list the same
 * event type, and two of them repeat a whole entry list.
 */
package app.eventbus.index;

// Moved aside from SubscriberIndex.java: the entries of subscribers that are not in the build yet
// (HomeFragment, WhatsNewFragment, CameraFragment2/4, BackgroundFragment, SocialFragment,
// SearchListFragment), and those whose built class has other handlers than the entry names (ErrorDialogFragment,
// ActionDialogFragment, the main fragments, HomeFragment2, whose own entry is in SubscriberIndex.java).
// This file stays out of the build (build/left-out.txt).

import A3.T0_2;
import app.activitylist.ActivityListFragment;
import aspectratio.ui.AspectRatioModel;
import aspectratio.ui.AspectRatioSelectedEvent;
import background.BackgroundApplyEvent;
import background.BackgroundCancelEvent;
import background.BackgroundFragment;
import app.camera.ui.ActionDialogFragment;
import app.camera.ui.AdPendingState;
import camera.CameraFragment;
import app.camera.ui.CameraFragment2;
import app.camera.ui.CameraFragment3;
import app.camera.ui.CameraFragment4;
import app.camera.ui.CameraFragment5;
import camera.CameraMainFragment;
import app.camera.ui.CameraResultEvent;
import camera.CropApplyEvent;
import camera.CropCancelEvent;
import app.camera.ui.EditorFragment;
import app.camera.ui.ErrorDialogFragment;
import app.camera.ui.HomeFragment;
import app.camera.ui.HomeFragment2;
import camera.MirrorSelectedEvent;
import app.camera.ui.OnGalleryFileSelected;
import camera.OpacityApplyEvent;
import camera.OpacityCancelEvent;
import camera.OverlayCatalogEvent;
import app.camera.ui.RatioSettings;
import app.camera.ui.RotationHolder;
import camera.StickerCatalogEvent;
import app.camera.ui.ToolSelectionFragment;
import camera.VisibilityEvent;
import editor.ColorApplyEvent;
import editor.ColorCancelEvent;
import editor.ColorSelectedEvent;
import events.ActivityItemEvent;
import events.ActivityListResetEvent;
import events.ActivityReloadEvent;
import events.AdministrativeModeEvent;
import events.CatalogFragment;
import events.CategoryClickEvent;
import events.ClearCacheEvent;
import events.ComponentHolder;
import events.DataRefreshedEvent;
import events.ExploreBadgeEvent;
import events.FacebookSdkInitializedEvent;
import events.FeedRefreshEvent;
import events.LocationPermissionEvent;
import events.ModeEvent;
import events.OpenLinkEvent;
import events.OverlaySelectedEvent;
import events.PostContextMenuEvent;
import events.PostLikeEvent;
import events.PostPickerArgs;
import events.PostProfileClickEvent;
import events.PreferenceActionEvent;
import events.PreferenceChangedEvent;
import events.PremiumStateEvent;
import events.ProfileEditEvent;
import events.ProfileUpdatedEvent;
import events.ReloadRequestEvent;
import events.RemoveBackgroundEvent;
import events.ResetEvent;
import events.SessionEvent;
import events.SocialAnalyticsEvent;
import events.SwitchAccountEvent;
import events.ThemeChangedEvent;
import events.ThemeEvent;
import events.VolumeButtonEvent;
import events.WhatsNewEvent;
import app.social.feed.PostDetailFragment;
import app.social.feed.PostsFragment;
import app.intro.IntroSlidesFragment;
import app.journal.PlacesFragment;
import app.premium.BadgesUpdatedEvent;
import app.social.ui.SearchListFragment;
import app.settings.AppHost;
import app.settings.SettingsFragment;
import app.hilt.fragment.OnMenuItemClickEvent;
import stickers.ItemClickEvent;
import tools.ToolSelectedEvent;
import app.ui.ActivityHost;
import app.ui.EditProfileDialog;
import ui.MainFragment;
import ui.SearchQueryEvent;
import app.ui.SocialFragment;
import app.ui.SocialLoginDialog;
import app.ui.SocialProfileArgs;
import app.ui.UserFollowState;
import app.whatsnew.WhatsNewFragment;
import whatsnew.ui.WhatsNewDialogFragment;
import java.util.HashMap;
import org.greenrobot.eventbus.ThreadMode;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;

//  static {
    Class camerauihomefragmentclazz = HomeFragment.class;

    /**
     * One entry, a method named onEvent that takes RemoveBackgroundEvent. BackgroundFragment's
     * block below registers the same pair, so both classes are listed for that event.
     */
    register(new We.a_2(camerauihomefragmentclazz, new T0_2[] {
        new T0_2("onEvent",RemoveBackgroundEvent.class)}));

    Class whatsnewwhatsnewfragmentclazz = WhatsNewFragment.class;

    /**
     * Both entries use the name onEvent, so only the event class tells them apart. A
     * PreferenceChangedEvent matches the two-argument entry, and a CatalogFragment matches the
     * MAIN entry with the flag true.
     */
    register(new We.a_2(whatsnewwhatsnewfragmentclazz, new T0_2[] {
        new T0_2("onEvent",PreferenceChangedEvent.class),
        new T0_2("onEvent",CatalogFragment.class, ThreadMode.MAIN, true)}));

    Class camerauicamerafragment2clazz = CameraFragment2.class;

    /**
     * This entry names onRefreshEvent rather than onEvent, and the string must match the method
     * exactly. Renaming the method leaves the entry pointing at the old name.
     */
    register(new We.a_2(camerauicamerafragment2clazz, new T0_2[] {
        new T0_2("onRefreshEvent",VisibilityEvent.class, ThreadMode.MAIN, true)}));

    Class camerauicamerafragment4clazz = CameraFragment4.class;

    /**
     * Two entries with different method names. onPermissionsGranted is keyed on
     * PreferenceActionEvent, the same event class that MainFragment and HomeFragment2 list under
     * onEvent.
     */
    register(new We.a_2(camerauicamerafragment4clazz, new T0_2[] {
        new T0_2("onPermissionsGranted",PreferenceActionEvent.class),
        new T0_2("onVolumeButtonClick",VolumeButtonEvent.class)}));

    Class camerauierrordialogfragmentclazz = ErrorDialogFragment.class;

    /**
     * This list puts CatalogFragment and ComponentHolder on MAIN with the flag true.
     * ActionDialogFragment's block at the end repeats it entry for entry, so changing one block
     * without the other makes the two dialogs differ.
     */
    register(new We.a_2(camerauierrordialogfragmentclazz, new T0_2[] {
        new T0_2("onEvent",CatalogFragment.class, ThreadMode.MAIN, true),
        new T0_2("onEvent",ComponentHolder.class, ThreadMode.MAIN, true)}));

    Class uimainfragmentclazz = MainFragment.class;

    /**
     * Six onEvent overloads. Only the WhatsNewEvent entry gives a thread mode, with the flag
     * false, while HomeFragment2 lists the same event with the flag true.
     */
    register(new We.a_2(uimainfragmentclazz, new T0_2[] {
        new T0_2("onEvent",PreferenceActionEvent.class),
        new T0_2("onEvent",SwitchAccountEvent.class),
        new T0_2("onEvent",PremiumStateEvent.class),
        new T0_2("onEvent",PreferenceChangedEvent.class),
        new T0_2("onEvent",WhatsNewEvent.class, ThreadMode.MAIN, false),
        new T0_2("onEvent",SessionEvent.class)}));

    Class cameramainfragmentclazz = CameraMainFragment.class;

    /**
     * Both entries run on MAIN but differ in the flag: false for ThemeEvent and true for
     * ModeEvent.
     */
    register(new We.a_2(cameramainfragmentclazz, new T0_2[] {
        new T0_2("onEvent",ThemeEvent.class, ThreadMode.MAIN, false),
        new T0_2("onEvent",ModeEvent.class, ThreadMode.MAIN, true)}));

    Class wdbackgroundfragmentclazz = BackgroundFragment.class;

    /**
     * The same single entry as in HomeFragment's block above.
     */
    register(new We.a_2(wdbackgroundfragmentclazz, new T0_2[] {
        new T0_2("onEvent",RemoveBackgroundEvent.class)}));

    // ActivityHost's entry is in SubscriberIndex.java.

    Class yahomehomefragment2clazz = HomeFragment2.class;

    /**
     * Fifteen entries, the longest list here. The first uses the method name onExploreBadgeUpdate,
     * and the other fourteen are onEvent overloads told apart only by event class. Java allows
     * just one onEvent per parameter type, so each event class appears once. Only WhatsNewEvent
     * (flag true) and SocialProfileArgs (flag false) set a thread mode.
     */
    register(new We.a_2(yahomehomefragment2clazz, new T0_2[] {
        new T0_2("onExploreBadgeUpdate",ExploreBadgeEvent.class),
        new T0_2("onEvent",SwitchAccountEvent.class),
        new T0_2("onEvent",PremiumStateEvent.class),
        new T0_2("onEvent",PreferenceChangedEvent.class),
        new T0_2("onEvent",FeedRefreshEvent.class),
        new T0_2("onEvent",WhatsNewEvent.class, ThreadMode.MAIN, true),
        new T0_2("onEvent",SocialProfileArgs.class, ThreadMode.MAIN, false),
        new T0_2("onEvent",UserFollowState.class),
        new T0_2("onEvent",SessionEvent.class),
        new T0_2("onEvent",ProfileEditEvent.class),
        new T0_2("onEvent",ThemeChangedEvent.class),
        new T0_2("onEvent",ReloadRequestEvent.class),
        new T0_2("onEvent",LocationPermissionEvent.class),
        new T0_2("onEvent",PreferenceActionEvent.class),
        new T0_2("onEvent",ResetEvent.class)}));

    Class yasocialfragmentclazz = SocialFragment.class;

    /**
     * Two two-argument onEvent entries, one for ActivityReloadEvent and one for
     * ActivityListResetEvent.
     */
    register(new We.a_2(yasocialfragmentclazz, new T0_2[] {
        new T0_2("onEvent",ActivityReloadEvent.class),
        new T0_2("onEvent",ActivityListResetEvent.class)}));

    Class socialuisearchlistfragmentclazz = SearchListFragment.class;

    /**
     * A single two-argument entry, for SearchQueryEvent.
     */
    register(new We.a_2(socialuisearchlistfragmentclazz, new T0_2[] {
        new T0_2("onEvent",SearchQueryEvent.class)}));

    Class camerauiactiondialogfragmentclazz = ActionDialogFragment.class;

    /**
     * Identical to the ErrorDialogFragment list above, in the same order.
     */
    register(new We.a_2(camerauiactiondialogfragmentclazz, new T0_2[] {
        new T0_2("onEvent",CatalogFragment.class, ThreadMode.MAIN, true),
        new T0_2("onEvent",ComponentHolder.class, ThreadMode.MAIN, true)}));
//  }
