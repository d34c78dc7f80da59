/*
 * Button handler for HomeFragment2 dialogs whose action depends on the constructor used. The
 * SocialUser constructor sets kind 0: it adds the other user's id to the first user's
 * hiddenUsersIds array and reports completion to a TaskCompleteListener of kind 3. The binding
 * constructor sets kind 1: it hands the clicked button to a PrivacyDrawerListener, attaches that
 * listener to the home drawer and closes the drawers.
 */
package app.camera.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.drawerlayout.widget.DrawerLayout;

import app.databinding.MiriNorBinding;
import mobi.cylerix.photoweather.features.social.model.SocialUser;

import app.data.Analytics;
import com.google.firebase.firestore.FieldValue;
import app.ui.UserFollowState;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object data;
    public final Object extra;
    public final HomeFragment2 owner;

    public DialogClickListener(HomeFragment2 homeFragment2, MiriNorBinding miriNorBinding, Context context) {
        this.kind = 1;
        this.owner = homeFragment2;
        this.data = miriNorBinding;
        this.extra = context;
    }

    public DialogClickListener(SocialUser socialUser, UserFollowState userFollowState, HomeFragment2 homeFragment2) {
        this.kind = 0;
        this.data = socialUser;
        this.extra = userFollowState;
        this.owner = homeFragment2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object extra = this.extra;
        HomeFragment2 homeFragment2 = this.owner;
        Object data = this.data;
        switch (this.kind) {
            case 0:
                // Firestore's arrayUnion adds the id only if it is absent, so hiding the same user
                // twice leaves one entry.
                Analytics.users().document(((SocialUser) data).getId()).update("hiddenUsersIds", FieldValue.arrayUnion(((UserFollowState) extra).getUser().getId())).addOnCompleteListener(new TaskCompleteListener(homeFragment2, 3));
                return;
            default:
                MiriNorBinding miriNorBinding = (MiriNorBinding) data;
                Context context = (Context) extra;
                // The clicked button index goes into the listener. Nothing acts on it here beyond
                // closing the drawer.
                PrivacyDrawerListener drawerListener = new PrivacyDrawerListener(which, homeFragment2, context, miriNorBinding);
                // The listener is stored on the fragment and added to the drawer before
                // closeDrawers(), so it is in place when the drawer starts closing.
                homeFragment2.setDrawerListener(drawerListener);
                DrawerLayout drawerLayout = miriNorBinding.getHomeDrawerLayout();
                drawerLayout.addDrawerListener(drawerListener);
                drawerLayout.closeDrawers();
        }
    }
}
