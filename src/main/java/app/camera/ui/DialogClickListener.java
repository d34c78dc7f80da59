package app.camera.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.drawerlayout.widget.DrawerLayout;

import app.databinding.MiriNorBinding;

/**
 * Click handler with two modes fixed by the constructor: kind 0 hides a user (moved aside to
 * DialogClickListenerParts.java), and kind 1 installs a drawer listener.
 */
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

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.extra;
        HomeFragment2 homeFragment2 = this.owner;
        Object obj2 = this.data;
        switch (this.kind) {
            default:
                MiriNorBinding miriNorBinding = (MiriNorBinding) obj2;
                Context context = (Context) obj;
                // Stored on the owner, replacing any earlier listener. The clicked button index
                // travels with it.
                PrivacyDrawerListener drawerListener = new PrivacyDrawerListener(i, homeFragment2, context, miriNorBinding);
                homeFragment2.setDrawerListener(drawerListener);
                DrawerLayout drawerLayout = (DrawerLayout) miriNorBinding.getHomeDrawerLayout();
                drawerLayout.addDrawerListener(drawerListener);
                drawerLayout.closeDrawers();
        }
    }
}
