package app.camera.ui;

// Moved aside from DialogClickListener.java: kind 0, the profile menu's hide-user confirmation (SocialUserMenuClickListener,
// left out), on analytics.Analytics, data.FieldValues and TaskCompleteListener (not built). This file stays out of the
// build (build/left-out.txt); it goes back into the class once those build.

import mobi.cylerix.photoweather.features.social.model.SocialUser;

import analytics.Analytics;
import data.FieldValues;
import app.ui.UserFollowState;

    public DialogClickListener(SocialUser socialUser, UserFollowState userFollowState, HomeFragment2 homeFragment2) {
        this.kind = 0;
        this.data = socialUser;
        this.extra = userFollowState;
        this.owner = homeFragment2;
    }


            case 0:
                // Adds the other user's ID to this user's "hiddenUsersIds" field. Completion,
                // success or failure, goes to TaskCompleteListener mode 3.
                Analytics.getInstance().userDocument(((SocialUser) obj2).getId()).update(FieldValues.addToArray(((UserFollowState) obj).user.getId()), "hiddenUsersIds").addOnCompleteListener(new TaskCompleteListener(homeFragment2, 3));
                return;
