package app.camera.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.drawerlayout.widget.DrawerLayout;

import mobi.cylerix.photoweather.features.social.model.SocialUser;

import analytics.Analytics;
import badges.BadgeDetailBinding;
import data.FieldValues;
import app.ui.UserFollowState;

/**
 * Click handler with two modes fixed by the constructor: kind 0 hides a user, and kind 1 installs
 * a drawer listener.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object data;
    public final Object extra;
    public final HomeFragment2 owner;

    public DialogClickListener(SocialUser socialUser, UserFollowState userFollowState, HomeFragment2 homeFragment2) {
        this.kind = 0;
        this.data = socialUser;
        this.extra = userFollowState;
        this.owner = homeFragment2;
    }

    public DialogClickListener(HomeFragment2 homeFragment2, BadgeDetailBinding miriNorBinding, Context context) {
        this.kind = 1;
        this.owner = homeFragment2;
        this.data = miriNorBinding;
        this.extra = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.extra;
        HomeFragment2 homeFragment2 = this.owner;
        Object obj2 = this.data;
        switch (this.kind) {
            case 0:
                // Adds the other user's ID to this user's "hiddenUsersIds" field. Completion,
                // success or failure, goes to TaskCompleteListener mode 3.
                Analytics.getInstance().userDocument(((SocialUser) obj2).getId()).update(FieldValues.addToArray(((UserFollowState) obj).user.getId()), "hiddenUsersIds").addOnCompleteListener(new TaskCompleteListener(homeFragment2, 3));
                return;
            default:
                BadgeDetailBinding miriNorBinding = (BadgeDetailBinding) obj2;
                Context context = (Context) obj;
                // Stored on the owner, replacing any earlier listener. The clicked button index
                // travels with it.
                PrivacyDrawerListener drawerListener = (PrivacyDrawerListener) (homeFragment2.drawerListener = new PrivacyDrawerListener(i, homeFragment2, context, miriNorBinding));
                DrawerLayout drawerLayout = (DrawerLayout) miriNorBinding.drawerLayout;
                drawerLayout.a(drawerListener);
                drawerLayout.d(false);
        }
    }
}
