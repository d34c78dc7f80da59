/*
 * Each branch handles a finished Task for one kind of work, picked by the kind the handler was
 * built with, and reads the three stored slots (primary, secondary, tertiary) as the types that
 * kind expects, so a slot holding anything else ends in a ClassCastException. Kind 0 builds call
 * metadata from an auth token task and an App Check token task, then starts the call through the
 * applier. Kinds 7 to 10 finish sign-in steps on a LoginFragment. Kind 12 feeds a continuation's
 * result into a TaskCompletionSource, and the later kinds close the flag and post upload dialogs.
 * Many branches split on task.isSuccessful and update the screen on both paths.
 */
package app.social.tasks

// Moved aside from TaskCompletionHandler.kt so that posting a photo (kind 5) builds: the App Check token applier
// (kind 0 and its constructor), sign-in, profile, account deletion, flags and the share screen's upload dialog,
// which wait for their screens' classes and hold library internals. These go back in place once those build.
// This file stays out of the build (build/left-out.txt).

    // Applies the auth and App Check tokens to the call metadata once both tasks are done
    constructor(
        authTask: Task<*>,
        applier: u_2,
        appCheckTask: Task<*>
    ) : this(primary = authTask, secondary = appCheckTask, tertiary = applier, kind = 0)

            /**
             * This branch reads the two stored token tasks and never looks at the task handed in.
             * A failed auth task ends the branch early only when its exception is neither of the
             * two kinds logged as expected, so an unavailable Auth API or no signed-in user still
             * lets the call go on without an auth header.
             */
            0 -> {
                val headers = c0_2()
                val authTask = primary as Task<*>
                val applier = tertiary as u_2
                if (authTask.isSuccessful) {
                    val token = authTask.result as String?
                    com.facebook.appevents.m.d(1, "FirestoreCallCredentials", "Successfully fetched auth token.")
                    // A successful auth task with a null token adds no bearer entry, the same
                    // outcome as the no-user case.
                    if (token != null) {
                        headers.f(k_2.c, "Bearer " + token)
                    }
                } else {
                    val exception = authTask.exception
                    if (exception is C7.d_2) {
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "Firebase Auth API not available, not using authentication."
                        )
                    } else {
                        // This path and the App Check one below are the only ones that return
                        // before the call: the exception goes to the applier and nothing after it
                        // runs.
                        if (exception !is b9.a_2) {
                            com.facebook.appevents.m.d(
                                2, "FirestoreCallCredentials",
                                "Failed to get auth token: %s.", exception
                            )
                            applier.b(m0_2.j.f(exception))
                            return
                        }
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "No user signed in, not using authentication."
                        )
                    }
                }
                // The App Check task is checked whether or not an auth token was added. A null or
                // empty token adds no header, so a result of "" is skipped even though the task
                // succeeded.
                val appCheckTask = secondary as Task<*>
                if (appCheckTask.isSuccessful) {
                    val token = appCheckTask.result as String?
                    if (token != null && token.isNotEmpty()) {
                        com.facebook.appevents.m.d(
                            1, "FirestoreCallCredentials",
                            "Successfully fetched AppCheck token."
                        )
                        headers.f(k_2.d, token)
                    }
                } else {
                    // Here the rule flips: only the exception type logged as an unavailable App
                    // Check API lets the call go on, and any other failure ends the branch.
                    val exception = appCheckTask.exception
                    if (exception !is C7.d_2) {
                        com.facebook.appevents.m.d(
                            2, "FirestoreCallCredentials",
                            "Failed to get AppCheck token: %s.", exception
                        )
                        applier.b(m0_2.j.f(exception))
                        return
                    }
                    com.facebook.appevents.m.d(
                        1, "FirestoreCallCredentials",
                        "Firebase AppCheck API not available."
                    )
                }
                // Reached only when neither failure path returned. The check's message states the
                // precondition that apply() or fail() has not been called on this applier before.
                W.g_2.m("apply() or fail() already called", !applier.a)
                val originalHeaders = applier.d as c0_2
                originalHeaders.d(headers)
                val callContext = applier.f as db.p_2
                // The value read before the call is handed back in the finally block, so it is
                // restored even when the call throws.
                val previous = callContext.a()
                val stream = try {
                    (applier.b_3 as fb.v_2).a(
                        applier.c as C1.t_2,
                        originalHeaders,
                        applier.e as db.d_2,
                        applier.h as Array<db.h_2>
                    )
                } finally {
                    callContext.c(previous)
                }
                applier.d(stream)
            }
            /**
             * Kinds 1 and 2 take the call from the finished task's result. A failed Task throws
             * RuntimeExecutionException from getResult, so these branches need a successful task.
             */
            1 -> {
                val provider = primary as p_2
                val call = task.result as db.f_2
                val source = secondary as TaskCompletionSource<Any?>
                call.e(o_2(provider, source), provider.a())
                call.c(2)
                call.d(tertiary as F9.g_2)
                call.b()
            }
            2 -> {
                val provider = primary as p_2
                val call = task.result as db.f_2
                val calls = secondary as Array<db.f_2>
                // The call goes into slot 0 of the shared array before the listener is built over
                // that same array. The array therefore needs at least one slot, and the listener
                // reaches this call through it.
                calls[0] = call
                val listener = tertiary as E0.d_2
                call.e(l_2(provider, listener, calls), provider.a())
                val runnable = A.y_2(listener, 25)
                (listener.d as N0_2).t(runnable)
                calls[0].c(1)
            }
            /**
             * On success the task's string result, the stored password and the stored credential
             * are handed to the handler; on failure the task's exception is handed over instead.
             */
            3 -> {
                val handler: i5.b = primary as b5.c_2
                if (task.isSuccessful) {
                    val result = task.result as String?
                    val credential = tertiary as Credential
                    val password = secondary as String
                    handler.d(
                        X4.h_2.c(
                            X4.j_2(result, password, null, credential.c, credential.d)
                        )
                    )
                } else {
                    handler.d(
                        X4.h_2.a(task.exception)
                    )
                }
            }
            // 4 and 6 are in TaskCompletionHandler.kt.
            7 -> {
                val binding = primary as LoginBinding
                val loginFragment = secondary as LoginFragment
                if (task.isSuccessful) {
                    val result = task.result as O7.d_2?
                    if (result != null) {
                        val user = (result as P).b
                        if (user != null) {
                            if (user.c.j) {
                                loginFragment.onUserSignedIn(user)
                            } else {
                                // A user that fails the check above is not signed in here. An
                                // alert is shown instead, with an email icon, an OK button with no
                                // listener and a further button whose listener gets the auth
                                // instance and the binding.
                                val builder = l.i_2(
                                    (binding.root as ConstraintLayout).context,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                )
                                builder.j(2131951953)
                                builder.c(2131952338)
                                builder.a_5.c = android.R.drawable.ic_dialog_email
                                val auth = tertiary as FirebaseAuth
                                builder.f(
                                    2131952619,
                                    AuthDialogListener(1, auth, binding)
                                )
                                builder.setPositiveButton(android.R.string.ok, null).h(b5.k_2(auth, 1)).k()
                            }
                        }
                    }
                } else {
                    // The error view shows the exception's localized message. With no exception
                    // the text is null, so the view shows empty but still becomes visible.
                    val v = binding.errorText
                    v.text = task.exception?.localizedMessage
                    v.visibility = View.VISIBLE
                }
                // Runs after every outcome, including a null result or null user, so this branch
                // does not leave the screen loading.
                loginFragment.setLoading(binding, false)
            }
            /**
             * On success with a user, the primary slot goes to FirebaseAuth and a messaging token
             * request is started with the fragment's handler (mode 0). onUserSignedIn runs at
             * once, without waiting for the token.
             */
            8 -> {
                val loginFragment = tertiary as LoginFragment
                if (task.isSuccessful) {
                    val compositeUser = task.result as O7.d_2?
                    val user = if (compositeUser != null) (compositeUser as P).b else null
                    if (user != null) {
                        FirebaseAuth.getInstance().g(primary as O7.t_2)
                        val tokenTask = ((secondary as C7.j_2).c(FirebaseMessaging::class.java) as FirebaseMessaging).e()
                        tokenTask.addOnSuccessListener(SuccessListenerAdapter(MessagingTokenHandler(loginFragment, 0), 10))
                        loginFragment.onUserSignedIn(user)
                    } else {
                        // A successful task with no user is reported with a fixed message and no
                        // exception.
                        loginFragment.showProgress(false)
                        loginFragment.reportError("Google user retrieval error", null)
                    }
                } else if (task.exception is O7.o_2) {
                    loginFragment.showProgress(false)
                    val context = loginFragment.context
                    if (context != null) {
                        val builder = l.i_2(
                            context,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                        )
                        builder.j(android.R.string.dialog_alert_title)
                        builder.c(2131952329)
                        builder.setPositiveButton(android.R.string.ok, LoginDialogListener(loginFragment, 1)).k()
                    }
                } else {
                    // Any other failure is reported with the task's exception before the progress
                    // is hidden.
                    loginFragment.reportError("Firebase login error", task.exception)
                    loginFragment.showProgress(false)
                }
            }
            9 -> {
                val binding = primary as LoginBinding
                val root: View = binding.root as ConstraintLayout
                // The write is logged before the outcome is checked, so success and failure both
                // count it.
                SocialDb.logWrite(root.context, "social_db_write_user_new", I_2.DEFAULT, 3)
                val fragment = secondary as LoginFragment
                if (task.isSuccessful) {
                    val currentUser = FirebaseAuth.getInstance().f
                    val newUser = tertiary as O7.q_2
                    // The "social_ids" write runs only when FirebaseAuth has a current user, and
                    // its result is not awaited. On success the fragment hears of the sign-in
                    // either way.
                    if (currentUser != null) {
                        val userIdDocument = FirebaseFirestore.b(C7.j_2.e())
                            .a("social_ids")
                            .n((currentUser as P7.f_2).c.b)
                        val uid = (newUser as P7.f_2).c.b
                        userIdDocument.e(mapOf(Pair("uid", uid)))
                    }
                    fragment.onUserSignedIn(newUser)
                } else {
                    // On failure the submit button is enabled again so the form can be sent once
                    // more, and a long toast is shown.
                    fragment.showProgress(false)
                    (binding.submitButton as Button).isEnabled = true
                    Toast.makeText(
                        root.context,
                        2131952015, Toast.LENGTH_LONG
                    ).show()
                }
            }
            /**
             * A successful sign-in follows kind 8, with handler mode 2 for the messaging token.
             * The exception type tested below gets the same alert as in kind 8 when a context
             * exists, but with a different button listener. Other failures are only logged under
             * "UserLogIn" before the progress is hidden.
             */
            10 -> {
                val loginFragment = primary as LoginFragment
                if (task.isSuccessful) {
                    val facebookUser = task.result as O7.d_2?
                    if (facebookUser != null) {
                        val user = (facebookUser as P).b
                        if (user != null) {
                            FirebaseAuth.getInstance().g(secondary as O7.f_2)
                            val tokenTask = ((tertiary as C7.j_2).c(FirebaseMessaging::class.java) as FirebaseMessaging).e()
                            tokenTask.addOnSuccessListener(SuccessListenerAdapter(MessagingTokenHandler(loginFragment, 2), 11))
                            loginFragment.onUserSignedIn(user)
                        }
                    }
                } else {
                    if (task.exception is O7.o_2) {
                        loginFragment.showProgress(false)

                        val context = loginFragment.context
                        if (context != null) {
                            val builder = l.i_2(
                                context,
                                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                            )

                            builder.j(android.R.string.dialog_alert_title)
                            builder.c(2131952329)

                            builder.setPositiveButton(android.R.string.ok, DialogClickAction(2))
                                .k()
                        }
                    } else {
                        Log.d("UserLogIn", "Facebook login error", task.exception)
                        loginFragment.showProgress(false)
                    }
                }
            }
            /**
             * The slots and the task all go on to one call; this branch does not check the outcome
             * itself.
             */
            11 -> {
                com.batch.android.b.f_2.c(
                    primary as a0_2,
                    secondary as o3.r_2,
                    tertiary as Activity,
                    task
                )
            }
            /**
             * Runs the stored continuation on the stored storage task and settles the source with
             * what it returns or throws.
             */
            12 -> {
                val continuation = secondary as Continuation<Any?, Any?>
                val source = tertiary as TaskCompletionSource<Any?>
                val storageTask = primary as com.google.firebase.storage.m
                val result: Any?
                try {
                    result = continuation.then(storageTask as Task<Any?>)
                } catch (x: RuntimeExecutionException) {
                    // A RuntimeExecutionException is unwrapped, so the source fails with its cause
                    // when that cause is an Exception; otherwise the wrapper itself is set.
                    val cause = x.cause
                    if (cause is Exception) source.setException(cause)
                    else source.setException(x)
                    return
                } catch (x: Exception) {
                    source.setException(x)
                    return
                }
                // setResult throws IllegalStateException on a source whose task is already
                // complete, so a result is set only while the task is still open.
                if (!source.task.isComplete) {
                    source.setResult(result)
                }
            }
            /**
             * The application is read from the view model before the outcome is checked. The
             * tertiary slot goes to the success call, and the task's exception goes to the failure
             * call.
             */
            13 -> {
                val viewModel = primary as j5.c_2
                val application = viewModel.a()
                secondary as f5.c_2
                f5.c_2.a(application)

                if (task.isSuccessful) {
                    viewModel.e(tertiary as O7.c_2)
                } else {
                    viewModel.d(
                        X4.h_2.a(task.exception)
                    )
                }
            }
            /**
             * The flag write is logged before the outcome. On success a toast is shown and the
             * dialog's onFlagged callback runs if one is set; either way the overlay is hidden and
             * the dialog is dismissed.
             */
            14 -> {
                val context = primary as Context
                SocialDb.logWrite(context, "social_db_write_flag_new", I_2.DEFAULT, 2)
                val dialog = secondary as PostFlagDialog

                if (task.isSuccessful) {
                    Toast.makeText(context, 2131952112, Toast.LENGTH_LONG).show()

                    dialog.onFlagged?.invoke()
                } else {
                    Log.e("PostFlagging", "Post flagging failure", task.exception)
                    Toast.makeText(context, 2131952104, Toast.LENGTH_LONG).show()
                }
                (tertiary as ProgressOverlay).hide()
                // dismissAllowingStateLoss lets the dismissal go through even after the fragment
                // manager has saved its state, which a task that finishes late can run into.
                dialog.dismissAllowingStateLoss()
            }
            /**
             * Ends the same way as kind 14, but logs no write and has no callback to run.
             */
            15 -> {
                val context = primary as Context
                val dialog = secondary as UserFlagDialog
                if (task.isSuccessful) {
                    Toast.makeText(context, 2131952121, Toast.LENGTH_LONG).show()
                } else {
                    Log.e("UserFlagging", "User flagging failure", task.exception)
                    Toast.makeText(context, 2131952104, Toast.LENGTH_LONG).show()
                }
                (tertiary as ProgressOverlay).hide()
                dialog.dismissAllowingStateLoss()
            }
            else -> {
                // The remaining kind closes a post upload. The write is logged first; on success
                // the progress bar goes, the dialog becomes cancelable again, the overlay is
                // hidden, the dialog's state is set to -1 and the dialog is dismissed.
                SocialDb.logWrite(primary as Context, "social_db_write_post_new", I_2.DEFAULT, 1)
                val submitter = secondary as com.google.firebase.messaging.r_2
                if (task.isSuccessful) {
                    val postId = (tertiary as Ref.ObjectRef<*>).element as String
                    ((submitter.b as com.google.firebase.messaging.r_2).f as ProgressBar).visibility = View.GONE
                    val uploadDialog = submitter.c as PostUploadDialog
                    uploadDialog.isCancelable = true
                    (submitter.d as ProgressOverlay).hide()
                    uploadDialog.state = -1
                    uploadDialog.dismiss()
                } else {
                    // On failure the submitter receives the task's exception, and this branch
                    // leaves the dialog open.
                    submitter.p(task.exception)
                }
            }
