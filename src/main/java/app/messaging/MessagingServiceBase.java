package app.messaging;

import di.AppComponentImpl;

import di.ServiceComponentImpl;

import managers.ServiceComponentManager;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.premium.BadgesManager;

import app.premium.SocialBadgeController;

import dagger.hilt.internal.GeneratedComponentManager;

import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService;

public abstract class MessagingServiceBase extends FirebaseMessagingService implements GeneratedComponentManager {
    public boolean injected = false;
    public volatile ServiceComponentManager componentManager;
    public final Object lock = new Object();

    @Override
    public final Object getComponent() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null test stops two threads each creating a manager.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.getComponent();
    }

    @Override
    public final void onCreate() {
        // The injected flag makes the providers be copied into the service fields at most once.
        if (!this.injected) {
            this.injected = true;
            MessagingServiceInjector injector = (MessagingServiceInjector) getComponent();
            // The cast assumes this instance is a MyFirebaseMessagingService.
            MyFirebaseMessagingService service = (MyFirebaseMessagingService) this;
            AppComponentImpl appComponent = ((ServiceComponentImpl) injector).singletonComponent;
            service.notificationManager = (NotificationManager) appComponent.notificationManagerProvider.get();
            service.badgesManager = (BadgesManager) appComponent.badgesManagerProvider.get();
            service.socialBadgeController = (SocialBadgeController) appComponent.socialBadgeControllerProvider.get();
        }
        // Injection runs before super.onCreate so the fields are set before any message is
        // handled.
        super.onCreate();
    }
}
