/*
 * Dispatches one success callback to eleven behaviours chosen by kind, casting target and argument
 * to whatever that branch expects. Kind 0 stores a new messaging token on the user's document when
 * it has changed. Kind 1 drives KickoffActivity's start in this order: email-link hand-off, a
 * pending auth result, a saved-credential request, or the method picker. Kinds 2 to 9 and the
 * default forward an auth task result, or a credential or failure captured at construction, to the
 * matching sign-in handler.
 */
package app.messaging;

import tasks.EventStore;

import store.EventCategory;

import app.di.TaskCompleteListener;

import authdata.AuthResponse;

import authdata.AuthTokens;

import authui.AuthFlow;

import authui.CredentialItem;

import authui.FailureHandler;

import app.util2.CredentialResults;

import flow.FlowParameters;

import flow.FlowResult;

import flow.ProviderInfo;

import app.callbacks.Preconditions2;

import auth.AuthCredential;

import auth.AuthFailure;

import auth.AuthTaskResult;

import viewmodel.SmartLockCallback;

import viewmodel.SignInCallback;

import viewmodel.SignInCallbackImpl;

import signin.AppleSignInHelper;

import analytics.Analytics;

import listeners.TaskSuccessListener;

import app.shared.NavigationArgs;

import handlers.EmailLinkHandler;

import handlers.EmailHandler;

import handlers.PhoneHandler;

import idp.TwitterHandler;

import oauth.GithubHandler;

import emaillink.EmailLinkInitializer;

import credentials.CredentialsClients;

import helpers.IntentHelper;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.ui.email.EmailLinkCatcherActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.cylerix.photoweather.analytics.batch.MyFirebaseMessagingService;
import mobi.cylerix.photoweather.features.social.model.SocialUser;

/**
 * A kind paired with the wrong target or argument type compiles, but it throws ClassCastException
 * when the callback fires.
 */
public final class AuthSuccessHandler implements OnSuccessListener {
    public final Object argument;
    public final Object target;
    /**
     * 0 is the token update, 1 the kickoff start, 2 the sign-in callback, 3 smart-lock success, 4
     * email link, 5 email, 6 and 7 phone, 8 and 9 Twitter; any other value reaches the GitHub
     * branch.
     */
    public final int kind;

    public AuthSuccessHandler(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Reused in case 1 as a flag: 1 when there is at least one credential type worth
        // requesting, else 0.
        int enabled = 1;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                String str = (String) obj;
                int i = MyFirebaseMessagingService.defaultNotificationId;
                Context context = (MyFirebaseMessagingService) target;
                // getClass() does nothing here except throw NullPointerException early if target
                // is null.
                context.getClass();
                SocialUser user = (SocialUser) ((NavigationArgs) argument).value;
                // Writes only when the token differs, so a repeat callback with the stored token
                // causes no write and no analytics event.
                if (!str.equals(user.getMessagingToken())) {
                    // The map holds the token, an app build label and the edit time in wall-clock
                    // milliseconds.
                    HashMap map = new HashMap();
                    map.put("messagingToken", str);
                    map.put("lastUsedAppVersion", "com.example.photoapp 6.4.41");
                    map.put("lastEditTimestamp", Long.valueOf(System.currentTimeMillis()));
                    Analytics.usersCollection().document(user.getId()).update(map);
                    // The event is logged as soon as the update is issued; the update's outcome is
                    // not awaited here.
                    Analytics.logDatabaseEvent(context.getApplicationContext(), "social_db_write_user_token_update", EventCategory.DEFAULT, 1);
                    return;
                }
                return;
            case 1:
                Void voidR = (Void) obj;
                Bundle bundle = (Bundle) argument;
                KickoffActivity kickoffActivity = (KickoffActivity) target;
                // With a bundle present the method returns without starting anything; the flow
                // below runs only for a null bundle.
                if (bundle != null) {
                    int i2 = KickoffActivity.m;
                    kickoffActivity.getClass();
                    return;
                }
                SmartLockCallback smartLockCallback = kickoffActivity.l;
                // An email link in the flow parameters wins over every other path: the result
                // becomes a failure carrying code 106 and an intent to EmailLinkCatcherActivity
                // built from the same parameters.
                if (!TextUtils.isEmpty(((FlowParameters) smartLockCallback.arguments).emailLink)) {
                    smartLockCallback.setResult(CredentialResults.forFailure(new FlowResult(106, IntentHelper.createIntent(smartLockCallback.application(), EmailLinkCatcherActivity.class, (FlowParameters) smartLockCallback.arguments))));
                    return;
                }
                // A pending auth result is resumed next; its success goes to TaskSuccessListener
                // kind 7 and its failure to FailureHandler kind 4.
                Task pendingResult = smartLockCallback.auth.getPendingAuthResult();
                if (pendingResult != null) {
                    pendingResult.addOnSuccessListener(new TaskSuccessListener(smartLockCallback, 7)).addOnFailureListener(new FailureHandler(smartLockCallback, 4));
                    return;
                }
                // Example: providers [password, google.com] give hasPassword true and one account
                // type, so enabled stays 1; providers [phone] give neither, so enabled becomes 0
                // and the picker is shown.
                boolean hasPassword = Preconditions2.findProvider("password", ((FlowParameters) smartLockCallback.arguments).providers) != null;
                ArrayList arrayList = new ArrayList();
                for (CredentialItem credentialItem : (List<CredentialItem>) ((FlowParameters) smartLockCallback.arguments).providers) {
                    String str2 = credentialItem.providerId;
                    // Only google.com providers add an account type; other identity providers are
                    // not searched for.
                    if (str2.equals("google.com")) {
                        arrayList.add(Preconditions2.accountTypeFor(str2));
                    }
                }
                if (hasPassword || arrayList.size() > 0) {
                    enabled = 1;
                } else {
                    enabled = 0;
                }
                // Saved credentials are looked up only when the parameters allow it and there is
                // something to ask for.
                if (((FlowParameters) smartLockCallback.arguments).enableCredentials && enabled != 0) {
                    // Ask for saved credentials before showing the sign-in choices.
                    smartLockCallback.setResult(CredentialResults.forLoading());
                    // The loading result is set before the request starts, so observers see a
                    // loading state while it runs.
                    GoogleApi googleApi = CredentialsClients.getClient(smartLockCallback.application());
                    CredentialRequest.Builder builder = new CredentialRequest.Builder();
                    builder.a = hasPassword;
                    String[] strArr = (String[]) arrayList.toArray(new String[arrayList.size()]);
                    if (strArr == null) {
                        strArr = new String[0];
                    }
                    builder.b = strArr;
                    boolean z = builder.a;
                    String[] strArr2 = builder.b;
                    // A nonzero enabled already guarantees hasPassword or a non-empty type list,
                    // so this holds on this path and the exception is reached only if that earlier
                    // test changes.
                    if (z || strArr2.length != 0) {
                        CredentialRequest credentialRequest = new CredentialRequest(4, z, strArr2, null, null, false, null, null, false);
                        PendingResult<CredentialRequestResult> request = Auth.CredentialsApi.request(googleApi.asGoogleApiClient(), credentialRequest);
                        CredentialRequestResponse credentialRequestResponse = new CredentialRequestResponse();
                        com.google.android.gms.common.internal.f_2 responseConverter = new com.google.android.gms.common.internal.f_2(credentialRequestResponse);
                        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                        // The status listener is given taskCompletionSource, and that task's
                        // completion reaches TaskCompleteListener kind 2 on the same callback.
                        request.addStatusListener(new com.google.android.gms.common.internal.e_2(request, taskCompletionSource, responseConverter));
                        taskCompletionSource.getTask().addOnCompleteListener(new TaskCompleteListener(smartLockCallback, 2));
                        return;
                    }
                    throw new IllegalStateException("At least one authentication method must be specified");
                }
                // Reached when credentials are disabled or no credential type applies.
                smartLockCallback.showAuthMethodPicker();
                return;
            case 2:
                AuthTaskResult authTaskResult = (AuthTaskResult) obj;
                SignInCallback signInCallbackImpl = (SignInCallbackImpl) target;
                signInCallbackImpl.getClass();
                AuthResponse authResponse = (AuthResponse) authTaskResult;
                // Passes the helper's identifier with the user and credential from the response;
                // the final true is fixed for this path.
                signInCallbackImpl.handleSignIn(((AppleSignInHelper) argument).getIdentifier(), authResponse.user, authResponse.credential, true);
                return;
            case 3:
                ((SmartLockCallback) target).handleSuccess((AuthFlow) argument, (AuthTaskResult) obj);
                return;
            case 4:
                AuthTaskResult authTaskResult2 = (AuthTaskResult) obj;
                EmailLinkHandler emailLinkHandler = (EmailLinkHandler) target;
                Application application = emailLinkHandler.application();
                ((EmailLinkInitializer) argument).getClass();
                EmailLinkInitializer.initialize(application);
                AuthTokens authTokens = ((AuthResponse) authTaskResult2).user;
                // Builds an emailLink provider record from the signed-in user's email, display
                // name and photo, then hands the built response and the raw task result to the
                // handler.
                emailLinkHandler.handleSuccess(new EventStore(new ProviderInfo("emailLink", authTokens.profile.email, null, authTokens.profile.displayName, authTokens.getPhotoUri())).build(), authTaskResult2);
                return;
            case 5:
                ((EmailHandler) target).handleSuccess((AuthFlow) argument, (AuthTaskResult) obj);
                return;
            case 6:
                AuthTaskResult authTaskResult3 = (AuthTaskResult) obj;
                // This branch gives the handler the AuthFailure captured at construction rather
                // than anything from the task result.
                AuthFailure authFailure = (AuthFailure) argument;
                ((PhoneHandler) target).handleCredential(authFailure);
                return;
            case 7:
                ((PhoneHandler) target).handleSuccess((AuthFlow) argument, (AuthTaskResult) obj);
                return;
            case 8:
                ((TwitterHandler) target).handleSuccess((AuthFlow) argument, (AuthTaskResult) obj);
                return;
            case 9:
                AuthTaskResult authTaskResult4 = (AuthTaskResult) obj;
                ((TwitterHandler) target).handleCredential((AuthCredential) argument);
                return;
            // Any kind other than 0 to 9 lands here, so an unlisted kind also reaches the GitHub
            // handler.
            default:
                ((GithubHandler) target).handleSuccess((AuthFlow) argument, (AuthTaskResult) obj);
                return;
        }
    }
}
