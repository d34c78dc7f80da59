/*
 * Base for the messaging service that injects its notification manager, badge manager and badge
 * controller from the application's component on the first onCreate, before the Firebase service's
 * own setup runs.
 */
package app.messaging;

import app.di.AppComponent;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.premium.BadgesManager;

import app.premium.SocialBadgeController;

import dagger.hilt.internal.GeneratedComponentManager;

import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService;

public abstract class MessagingServiceBase extends FirebaseMessagingService implements GeneratedComponentManager {
    /**
     * Set on first injection so that a second onCreate on the same instance does not fetch the
     * providers again.
     */
    public boolean injected = false;

    /** The service shares the application's container. */
    @Override
    public final Object generatedComponent() {
        return ((GeneratedComponentManager<?>) getApplication()).generatedComponent();
    }

    @Override
    public final void onCreate() {
        if (!this.injected) {
            this.injected = true;
            // Assumes this is the concrete MyFirebaseMessagingService; any other subclass throws
            // ClassCastException here.
            MyFirebaseMessagingService service = (MyFirebaseMessagingService) this;
            AppComponent appComponent = (AppComponent) generatedComponent();
            service.notificationManager = (NotificationManager) appComponent.notificationManagerProvider.get();
            service.badgeRepository = (BadgesManager) appComponent.badgesManagerProvider.get();
            service.socialStore = (SocialBadgeController) appComponent.socialBadgeControllerProvider.get();
        }
        super.onCreate();
    }
}
