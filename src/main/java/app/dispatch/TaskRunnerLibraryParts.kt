/*
 * Branches of a runner that dispatches on an integer kind. Each branch casts the three untyped
 * arguments, primary, secondary and tertiary, to the types its kind expects, then runs one
 * deferred step: a camera or recorder callback, a billing query or purchase, a local write or
 * listen-target registration, a Retrofit result, a Lottie setup, or a fragment or ad-library call.
 * The branches share no state with each other; each one reads and changes only the objects passed
 * to it. A caller must pair each kind with arguments of the matching types, because every cast
 * throws ClassCastException on a mismatch. A cast to a non-null type also fails when the argument
 * is null.
 */
package app.dispatch

// Moved aside from TaskRunner.kt: the kinds of this merged runnable that nothing built selects
// (pasted camera, billing, Firestore, recorder, fragment and ad library internals under shrunk
// names, and Lottie2's kind 19, which Lottie2 does not post). This file stays out of the build
// (build/left-out.txt).

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.H_2
import animation.ValueCallback
import billing.BillingClientHelper
import billing.BillingClientVersion
import billing.BillingClientWrapper
import billing.BillingDualListener
import billing.BillingDualProxy
import billing.BillingProxy
import billing.BillingProxyListener
import billing.ProductType
import billing.QueryCallback
import billing.ServiceLocator
import binding.ReportDialogBinding
import binding.StringFormatter
import camera.EventRecorder
import camera.SortEntryHolder
import camera.SortItem
import checks.Preconditions
import collect.CameraModeMapping
import collect.DialogFragmentI
import collections.CollectionBuilders
import collections.IterableUtils
import com.airbnb.lottie.LottieAnimationView
import com.applovin.sdk.AppLovinPostbackListener
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.revenuecat.purchases.google.attribution.GoogleDeviceIdentifiersFetcher
import component.ComponentRecord
import concurrent.PendingResult
import config.ConfigFetchCallable
import config.LottieProperties
import crash.CrashShield
import dates.DateHelper
import event.ResultEvent
import executor.EventDispatcher
import app.shared.TemperatureFormatter
import futures.FailedFuture
import futures.FutureUtils
import app.camera.recording.DispatchHolder
import host.ClickHandler
import app.settings.AppHost
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import json.JsonUtils
import kotlin.jvm.internal.Ref
import local.ListenTarget
import local.LocalStore
import local.LocalWriteResult
import local.TargetPurpose
import local.TargetRecord
import mobi.cylerix.photoweather.presentation.ui.controller.Lottie1
import mobi.cylerix.photoweather.presentation.ui.controller.Lottie2
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photowheater.data.weather.models.WeatherData
import mode.ModeState
import model.AnimationKeyPath
import model.ProductBuilder
import mutation.WriteMutation
import network.NetworkResponse
import network.RetrofitCall
import network.RetrofitCallback
import network.RetrofitListener
import app.media.store.ContextUtils
import app.media.store.TypefaceCreator
import playback.BottomSheetHost
import playback.PipelineHolder
import playback.ResultBinding
import playback.ResultListenerAdapter
import app.work.LoadingDialog
import app.work.ProductDetails
import purchase.ProductOffer
import purchase.PurchaseParamsBuilder
import purchase.QueryParams
import recording.ConfigureTask
import recording.DrawerEntry
import recording.EncoderSpec
import recording.EncoderTask
import recording.RecorderController
import recording.RecorderDelegate
import remote.SyncTrigger
import render.EncoderState
import render.RenderKey
import render.RenderState
import request.RequestListener
import app.photo.filters.SessionStore
import signin.AppleSignInHelper
import billing.PlayBillingManager
import surface.DialogSession
import sync.DeferredResult
import app.tasks2.MutationBatchCallback
import sync.WatchChange
import sync.WriteOperation
import target.SurfaceSpec
import target.SurfaceTarget
import weather.parse.StringUtils
import time.WriteTime
import tracking.DrawerListener
import app.tasks.EglState
import user.UserKey
import app.util2.ViewModelUtils

            /**
             * Kind 0 forwards onSurfacePrepared to the StateCallback held by the forwarder. The
             * session and the surface are cast as nullable, so either may arrive as null and is
             * passed on unchanged.
             */
            0 -> {
                val captureSessionStateCallback = (primary as StateCallbackForwarder).stateCallback as CameraCaptureSession.StateCallback
                captureSessionStateCallback.onSurfacePrepared(secondary as CameraCaptureSession?, tertiary as Surface?)
            }
            /**
             * Kind 1 builds the mode list from the dialog object, stores its mapping on the
             * record's binding, makes the session once, and binds to the host's current timeline.
             */
            1 -> {
                val factory = primary as PipelineHolder
                val dialogFragmentI = secondary as DialogFragmentI
                val modes = dialogFragmentI.build()
                val record = factory.record
                val host = record.host
                val binding = record.binding
                binding.mode = CameraModeMapping.from(modes)
                // With an empty mode list, surface and other keep whatever they held before. Only
                // a non-empty list replaces them, taking the first mode and the tertiary target.
                if ( !modes.isEmpty() ) {
                    binding.surface = modes.get(0) as SurfaceTarget?
                    binding.other = tertiary as SurfaceTarget
                }
                // The session is created only while none exists. Later passes reuse it, even when
                // the mode or surface set just above has changed.
                if ( binding.session == null ) {
                    binding.session = ReportDialogBinding.create(host, binding.mode as CameraModeMapping, binding.surface as SurfaceTarget?, binding.config as ClickHandler?)
                }
                // Binding happens on every pass and comes after the session check, so the binding
                // has a session whenever one could be created.
                binding.bind((host as BottomSheetHost).currentTimeline())
            }
            2 -> {
                val any = primary as ResultBinding
                // Kind 2 passes the pair's first value as the index. Casting it to Int throws if
                // it is null, while the target and spec may be null.
                val component = any.binding.component as ComponentRecord
                val int = secondary as Pair<*, *>
                component.attach(int.first as Int, int.second as SurfaceTarget?, tertiary as SurfaceSpec?)
            }
            3 -> {
                val monitor = primary as DrawerListener
                // Kind 3 logs the finished request, then drops the tertiary listener from the
                // monitor's list. Removing a listener that is not in the list leaves the list
                // unchanged.
                Log.d("RequestMonitor", "RequestListener " + (secondary as RequestInfo?) + " done " + monitor)
                (monitor.listeners as MutableList<Any?>).remove(tertiary as RequestListener?)
            }
            4 -> {
                // Kind 4 queries subscription products through the wrapper held in the ref. Its
                // element must already be set when this runs.
                val billingClientWrapperRef = primary as Ref.ObjectRef<*>
                val billingClientVersion = secondary as BillingClientVersion
                val context = tertiary as Context
                // While CrashShield is disabled for BillingClientHelper, nothing runs. Otherwise
                // any Throwable from the query is reported to CrashShield and does not propagate.
                if ( !CrashShield.isDisabled(BillingClientHelper::class.java) ) {
                    try {
                        (billingClientWrapperRef.element as BillingClientWrapper).queryProducts(ProductType.SUBS, QueryCallback(billingClientVersion, context, 1))
                    } catch (exception: Throwable) {
                        CrashShield.report(BillingClientHelper::class.java, exception)
                    }
                }
            }
            5 -> {
                // Kind 5 wraps the product type and the runnable into a dynamic listener, then
                // calls the proxy's method reflectively with that listener.
                val billingListenerProxy = primary as BillingProxy
                val productType = secondary as ProductType
                val runnable2 = tertiary as Runnable
                if ( !CrashShield.isDisabled(BillingProxy::class.java) ) {
                    try {
                        // The proxy implements interfaceClass, using that interface's class
                        // loader. Every call on it goes to BillingProxyListener, which holds the
                        // proxy, the product type and the runnable.
                        val billingProxyListener = Proxy.newProxyInstance(
                            billingListenerProxy.interfaceClass.classLoader,
                            arrayOf<Class<*>>(billingListenerProxy.interfaceClass),
                            BillingProxyListener(billingListenerProxy, productType, runnable2))
                        val targetClass = billingListenerProxy.targetClass
                        val method = billingListenerProxy.method
                        var target: Any? = null
                        // Reading the target has its own guard. If reading fails, or CrashShield
                        // is disabled for this proxy, the target stays null and the invocation
                        // still runs with a null receiver.
                        if ( !CrashShield.isDisabled(billingListenerProxy) ) {
                            try {
                                target = billingListenerProxy.target
                            } catch (exception2: Throwable) {
                                CrashShield.report(billingListenerProxy, exception2)
                            }
                        }
                        // The product type travels as its value, with the proxy listener as the
                        // second argument. An outer failure is reported under BillingProxy's
                        // class.
                        ServiceLocator.invoke(targetClass, target, method, productType.value, billingProxyListener)
                    } catch (exception3: Throwable) {
                        CrashShield.report(BillingProxy::class.java, exception3)
                    }
                }
            }
            6 -> {
                // Kind 6 is the same as kind 5 with two differences. The listener receives an
                // array of the product type and the runnable, and an extra object built from the
                // product type is passed in place of the plain value.
                val billingListenerProxy2 = primary as BillingDualProxy
                val productType2 = secondary as ProductType
                val runnable3 = tertiary as Runnable
                if ( !CrashShield.isDisabled(BillingDualProxy::class.java) ) {
                    try {
                        val billingDualListener = Proxy.newProxyInstance(
                            billingListenerProxy2.interfaceClass.classLoader,
                            arrayOf<Class<*>>(billingListenerProxy2.interfaceClass),
                            BillingDualListener(billingListenerProxy2, arrayOf<Any?>(productType2, runnable3)))
                        val targetClass2 = billingListenerProxy2.targetClass
                        val method2 = billingListenerProxy2.method
                        var target2: Any? = null
                        if ( !CrashShield.isDisabled(billingListenerProxy2) ) {
                            try {
                                target2 = billingListenerProxy2.target
                            } catch (exception4: Throwable) {
                                CrashShield.report(billingListenerProxy2, exception4)
                                target2 = null
                            }
                        }
                        // The argument comes from a reflective chain. First factoryMethod is
                        // called on factoryClass with no receiver. Then productMethod is called on
                        // that result with the product type's value. Finally resultMethod is
                        // called on what productMethod returns.
                        val proxyClass = billingListenerProxy2.proxyClass
                        var inAppPurchaseGetInstance: Any? = null
                        if ( !CrashShield.isDisabled(billingListenerProxy2) ) {
                            try {
                                inAppPurchaseGetInstance = ServiceLocator.invoke(
                                    proxyClass,
                                    ServiceLocator.invoke(
                                        proxyClass,
                                        ServiceLocator.invoke(
                                            billingListenerProxy2.factoryClass,
                                            null,
                                            billingListenerProxy2.factoryMethod
                                        ),
                                        billingListenerProxy2.productMethod,
                                        productType2.value
                                    ),
                                    billingListenerProxy2.resultMethod
                                )
                            } catch (exception5: Throwable) {
                                CrashShield.report(billingListenerProxy2, exception5)
                                inAppPurchaseGetInstance = null
                            }
                        }
                        ServiceLocator.invoke(targetClass2, target2, method2, inAppPurchaseGetInstance, billingDualListener)
                    } catch (exception6: Throwable) {
                        CrashShield.report(BillingDualProxy::class.java, exception6)
                    }
                }
            }
            7 -> {
                // Kind 7 passes the secondary item to the live data only when it is non-null. The
                // tertiary item is passed afterwards even when it is null.
                val liveData = (primary as TemperatureFormatter).liveData as H_2
                val sortItem = secondary as SortItem?
                if ( sortItem != null ) {
                    liveData.j(sortItem)
                }
                liveData.f(tertiary as SortItem?)
            }
            8 -> {
                // Kind 8 hands the secondary value and the event to the handler only while the
                // result is not done. Once it is done, the event is dropped.
                val deferredResult = primary as DeferredResult
                val event = tertiary as ResultEvent?
                if ( !deferredResult.done ) {
                    deferredResult.handler.handle(secondary, event)
                }
            }
            9 -> {
                // Kind 9 writes a mutation batch locally. It first checks the callback named
                // writeMutations, then records the batch's completion source for the current user,
                // acknowledges the changes and triggers a sync.
                val syncEngine = (primary as WriteOperation).syncEngine
                syncEngine.checkCallback("writeMutations")
                val localStore = syncEngine.localStore as LocalStore
                val date = Date()
                val timeProvider = WriteTime(date)
                // The keys go into a set, so two mutations on the same key count once in the set
                // handed to the transaction.
                val hashSet = HashSet<Any?>()
                val batch = secondary as List<*>
                for (item in batch) {
                    hashSet.add((item as WriteMutation).key)
                }
                // The transaction time is taken once here from a single Date, so every mutation in
                // the batch shares one timestamp.
                val callback = MutationBatchCallback(localStore, hashSet, batch, timeProvider, 2)
                val writeResult = localStore.persistence.runTransaction("Locally write mutations", callback) as LocalWriteResult
                val batchId = writeResult.batchId
                val targetHashMap = syncEngine.pendingWrites as HashMap<Any?, Any?>
                // Pending writes are nested by user and then by batch id. A user's inner map is
                // created the first time that user writes.
                var map = targetHashMap.get(syncEngine.currentUser as UserKey?) as MutableMap<Any?, Any?>?
                if ( map == null ) {
                    map = HashMap()
                    targetHashMap.put(syncEngine.currentUser as UserKey?, map)
                }
                // A batch id that is already present has its completion source replaced. The
                // source is cast as nullable and may be stored as null.
                map.put(batchId, tertiary as TaskCompletionSource<*>?)
                syncEngine.acknowledgeBatch(writeResult.changes, null)
                (syncEngine.syncTrigger as SyncTrigger).trigger()
            }
            /**
             * Kind 10 registers a listen target. Ids advance by 2 and keep the parity of the
             * counter's start: a counter at 4 gives this target 4 and leaves the counter at 6.
             */
            10 -> {
                val localStore = primary as LocalStore
                val counter = localStore.counter
                val targetId = counter.value
                counter.value = 2 + targetId
                val targetRecord = secondary as TargetRecord
                targetRecord.targetId = targetId
                // The target's sequence number is the persistence clock's current millis.
                val sequenceNumber = localStore.persistence.clock().millis()
                val purpose = TargetPurpose.LISTEN
                val watchChange = tertiary as WatchChange
                val listenTarget = ListenTarget(watchChange, targetId, sequenceNumber, purpose)
                targetRecord.target = listenTarget
                val targetStats = localStore.targetStats
                targetStats.addTarget(listenTarget)
                val maxTargetId = targetStats.maxTargetId
                val selectedWatchTarget = listenTarget.targetId
                // The stored maximum id only grows. A target whose id is not above it leaves the
                // maximum as it was.
                if ( selectedWatchTarget > maxTargetId ) {
                    targetStats.maxTargetId = selectedWatchTarget
                }
                val maxVersion = targetStats.maxVersion
                val version = listenTarget.version
                // The maximum version follows the same rule: it is replaced only by a larger
                // version.
                if ( version > maxVersion ) {
                    targetStats.maxVersion = version
                }
                // The count rises by one for each registered target, and the stats are persisted
                // after every registration.
                targetStats.count += 1L
                targetStats.persist()
            }
            11 -> {
                val function1 = tertiary as Function1<Any?, Unit>
                // Kind 11 forwards the fetcher, the application and the result function to the
                // fetcher's static entry.
                GoogleDeviceIdentifiersFetcher.a(primary as GoogleDeviceIdentifiersFetcher, secondary as Application, function1)
            }
            12 -> {
                // Kind 12 turns each product id string into a "subs" product. The list's starting
                // capacity comes from sizeOrDefault with 10.
                val sequence = primary as List<*>
                val arrayList = ArrayList<Any?>(IterableUtils.sizeOrDefault(sequence, 10))
                for (item in sequence) {
                    val productId = item as String
                    val builder2 = ProductBuilder(1)
                    builder2.productType = "subs"
                    builder2.productId = productId
                    arrayList.add(builder2.build())
                }
                val paramsBuilder = AppleSignInHelper(22, false)
                paramsBuilder.setProductList(arrayList)
                // A null product list throws IllegalArgumentException before any query is made.
                if ( paramsBuilder.productList as zzco? == null ) {
                    throw IllegalArgumentException("Product list must be set to a non empty list.")
                }
                val queryParams = QueryParams(paramsBuilder)
                val billingManager = secondary as PlayBillingManager
                // The query runs only while the client reports ready. Otherwise nothing is sent
                // and the tertiary callback is not invoked.
                if ( billingManager.client.isReady() ) {
                    val client = billingManager.client
                    client.queryProductDetails(
                        queryParams,
                        ResultListenerAdapter(tertiary as Function2<*, *, *>, 25))
                }
            }
            13 -> {
                Log.d("PlayStore", "Launching in-app purchase flow")
                val productDetails = primary as ProductDetails
                val offers = productDetails.offers
                // Kind 13 launches a purchase with the first offer's token. A null offer list or a
                // null first offer gives a null token, and the token is then left unset.
                val offerToken = (offers?.get(0) as ProductOffer?)?.offerToken
                val builder2 = DispatchHolder(13, false)
                builder2.setProductDetails(productDetails)
                if ( offerToken != null ) {
                    // A token that is present but empty throws. A non-empty token is stored on the
                    // params.
                    if ( TextUtils.isEmpty(offerToken) ) {
                        throw IllegalArgumentException("offerToken can not be empty")
                    }
                    builder2.offerToken = offerToken
                }
                val paramsBuilder = PurchaseParamsBuilder()
                val builder3 = LoadingDialog()
                // The purchase flow's dialog uses style 0 and can be cancelled.
                builder3.style = 0
                builder3.cancelable = true
                paramsBuilder.dialogParams = builder3
                paramsBuilder.items = ArrayList(CollectionBuilders.createList(builder2.buildBillingParams()))
                val build2 = paramsBuilder.build()
                val billingManager = secondary as PlayBillingManager
                // As with the query in kind 12, the flow is launched only while the client is
                // ready, using the tertiary host.
                if ( billingManager.client.isReady() ) {
                    val client2 = billingManager.client
                    val appHost = tertiary as AppHost
                    client2.launchBillingFlow(appHost, build2)
                }
            }
            14 -> {
                // Kind 14 calls the config fetch and continues its task on the given executor into
                // the completion source.
                val configFetchHandler = primary as ConfigFetchCallable
                val executor = secondary as Executor
                val taskCompletionSource = tertiary as TaskCompletionSource<*>
                try {
                    (configFetchHandler.call() as Task<Any?>).continueWith(executor, ResultListenerAdapter(taskCompletionSource, 27))
                } catch (exception: Exception) {
                    // An Exception thrown by call() fails the source as it is. Any other Throwable
                    // is wrapped in an IllegalStateException first.
                    taskCompletionSource.setException(exception)
                } catch (exception7: Throwable) {
                    taskCompletionSource.setException(IllegalStateException("Unhandled throwable in callTask.", exception7))
                }
            }
            15 -> {
                // Kind 15 runs exactly one of the two runnables: secondary when the render state
                // is visible, tertiary otherwise.
                if ( (primary as RenderState).visible ) {
                    (secondary as Runnable).run()
                } else {
                    (tertiary as Runnable).run()
                }
            }
            /**
             * Kind 16 forwards the key and the entry to the EGL state. Both may be null.
             */
            16 -> {
                (primary as EglState).handleEntry(secondary as RenderKey?, tertiary as Map.Entry<Any?, Any?>?)
            }
            17 -> {
                // Kind 17 makes the same choice as kind 15, keyed on whether the mode is enabled.
                if ( (primary as ModeState).enabled ) {
                    (secondary as Runnable).run()
                } else {
                    (tertiary as Runnable).run()
                }
            }
            19 -> {
                // Kind 19 sets up a Lottie weather card. The context must be a FragmentActivity,
                // because the DataViewModel is fetched from the activity's store.
                val context2 = primary as Context
                val activity2 = context2 as FragmentActivity
                val viewModelStore2 = androidx.recyclerview.widget.i_2.f(activity2, "owner", activity2, "owner")
                val defaultViewModelProviderFactory2 = activity2.defaultViewModelProviderFactory
                val creationExtras2 = androidx.recyclerview.widget.i_2.m(activity2, "owner", viewModelStore2, "store")
                val provider2 = StringUtils.createProvider(viewModelStore2, defaultViewModelProviderFactory2, creationExtras2, DataViewModel::class.java, "modelClass")
                val modelClass2 = ViewModelUtils.kotlinClass(DataViewModel::class.java, "<this>", DataViewModel::class.java, "modelClass", "modelClass")
                val qualifiedName2 = modelClass2.b()
                // The view model's key is the default-key prefix plus the class's qualified name.
                // Without a qualified name, IllegalArgumentException is thrown.
                if ( qualifiedName2 != null ) {
                    val dataViewModel5 = provider2.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName2, modelClass2) as DataViewModel
                    val lottie2 = secondary as Lottie2
                    val weatherData: WeatherData?
                    if ( (lottie2.sessionStore as SessionStore).hasDate() ) {
                        val date2 = (lottie2.sessionStore as SessionStore).getDate()
                        if ( !date2.after(DateHelper.normalize(Date())) ) {
                            weatherData = dataViewModel5.getWeatherData("past").getValue() as WeatherData?
                        } else {
                            weatherData = dataViewModel5.getWeatherData("default").getValue() as WeatherData?
                        }
                    } else {
                        weatherData = dataViewModel5.getWeatherData("default").getValue() as WeatherData?
                    }
                    val lottieAnimationView2 = tertiary as LottieAnimationView
                    val drawable2 = lottieAnimationView2.drawable
                    // maxWidth is set only when a drawable exists and the view has been measured.
                    // Otherwise it keeps its previous value.
                    if ( drawable2 != null && lottieAnimationView2.measuredHeight > 0 ) {
                        // width the animation takes at the view's height, from the drawable's aspect ratio
                        val aspectRatio2 = drawable2.bounds.width().toFloat() / drawable2.bounds.height()
                        // Example: a height of 100 and a 200 by 100 drawable give a scaled width
                        // of 200. In a view 400 wide, 200/400 = 0.5, and 1 - (0.5 - 0.725) =
                        // 1.225. That makes 1.225 × 200 = 245.
                        val scaledWidth2 = lottieAnimationView2.height * aspectRatio2
                        lottie2.maxWidth = ((1.0f - (scaledWidth2 / lottieAnimationView2.width - 0.725f)) * scaledWidth2).toInt()
                    }
                    // The card is updated with the unit system and the weather before the value
                    // callbacks are attached.
                    lottie2.update(context2, dataViewModel5.settings.units.unitSystem(), weatherData)
                    val stringProperty2 = LottieProperties.STRING_PROPERTY
                    // Each key path gets a ValueCallback on the card, indexed 0 to 6. The last two
                    // paths each carry two callbacks, one for the float property and one for the
                    // string property.
                    lottieAnimationView2.c(AnimationKeyPath("0.6mm"), stringProperty2, ValueCallback(lottie2, 0))
                    lottieAnimationView2.c(AnimationKeyPath("12m/s"), stringProperty2, ValueCallback(lottie2, 1))
                    lottieAnimationView2.c(AnimationKeyPath("19°C"), stringProperty2, ValueCallback(lottie2, 2))
                    val floatProperty2 = LottieProperties.FLOAT_PROPERTY
                    lottieAnimationView2.c(AnimationKeyPath("Cloudy"), floatProperty2, ValueCallback(lottie2, 3))
                    lottieAnimationView2.c(AnimationKeyPath("Cloudy"), stringProperty2, ValueCallback(lottie2, 4))
                    lottieAnimationView2.c(AnimationKeyPath("Szczecin Poland"), floatProperty2, ValueCallback(lottie2, 5))
                    lottieAnimationView2.c(AnimationKeyPath("Szczecin Poland"), stringProperty2, ValueCallback(lottie2, 6))
                } else {
                    throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                }
            }
            20 -> {
                // Kind 20 reports a canceled call as a failure with IOException("Canceled"), even
                // when a response is present. Otherwise the response is passed to the callback.
                val call = (primary as TemperatureFormatter).call as RetrofitCall
                val canceled = call.delegate.isCanceled()
                val callback = secondary as RetrofitCallback
                if ( canceled ) {
                    callback.onFailure(call, IOException("Canceled"))
                } else {
                    callback.onResponse(call, tertiary as NetworkResponse)
                }
            }
            21 -> {
                // Kind 21 passes the tertiary throwable to the callback's onFailure for the same
                // call.
                val call = (primary as TemperatureFormatter).call as RetrofitCall
                (secondary as RetrofitCallback).onFailure(call, tertiary as Throwable)
            }
            22 -> {
                // Kind 22 cancels the previous request if it is not finished, then stores the new
                // request and timebase before configuring with them.
                val recorder = primary as RecorderController
                val latestRequest = recorder.latestRequest
                if ( latestRequest != null && !latestRequest.isDone() ) {
                    latestRequest.cancel()
                }
                val request = secondary as DialogSession
                recorder.latestRequest = request
                val timebase = tertiary as EventRecorder
                recorder.sourceTimebase = timebase
                recorder.configure(request, timebase, true)
            }
            23 -> {
                // Kind 23 configures an encoder session for a request that is not yet serviced. A
                // request that is already done goes straight to the warning.
                val task = primary as RecorderDelegate
                val request = secondary as DialogSession
                val serviced = request.isDone()
                val recorder = task.recorder as RecorderController
                if ( !serviced ) {
                    val session = recorder.encoderSession
                    val stateIndex = StringFormatter.toOrdinal(session.state)
                    // in states 1 and 3 a session already configured with this request is kept
                    val keepsSession = when (stateIndex) {
                        0, 2, 4 -> false
                        1, 3 -> session.request as DialogSession? === request
                        else -> throw IllegalStateException("State " + ViewModelUtils.stateName(session.state) + " is not handled")
                    }
                    if ( !keepsSession ) {
                        val encoderFactory = recorder.encoderFactory
                        val executor = recorder.executor
                        val sequentialExecutor = recorder.sequentialExecutor
                        val newSession = EncoderState(encoderFactory, sequentialExecutor, executor)
                        val encoderSpec = RecorderController.currentValue(recorder.mediaSpecSource) as EncoderSpec
                        val profiles = recorder.encoderProfiles
                        val resultFuture: PendingResult
                        // A new session that is not in state 0 yields a failed future and sets
                        // none of its fields.
                        if ( StringFormatter.toOrdinal(newSession.state) != 0 ) {
                            val message = "configure() shouldn't be called in " + ViewModelUtils.stateName(newSession.state)
                            val error = IllegalStateException(message)
                            resultFuture = FailedFuture(error, 1)
                        } else {
                            // The session moves to state 2 and takes the request. Its ready and
                            // released futures are created before configuration starts.
                            newSession.state = 2
                            newSession.request = request
                            JsonUtils.debug("VideoEncoderSession", "Create VideoEncoderSession: " + newSession)
                            newSession.readyFuture = TypefaceCreator.future(EncoderTask(newSession, 0))
                            newSession.releasedFuture = TypefaceCreator.future(EncoderTask(newSession, 1))
                            val timebase = tertiary as EventRecorder
                            val configureFuture = TypefaceCreator.future(ConfigureTask(newSession, request, timebase, profiles, encoderSpec, 0))
                            // The configure outcome is reported on the session's sequential
                            // executor. The result the recorder sees is a non-cancellable view of
                            // it.
                            FutureUtils.addCallback(configureFuture, RetrofitListener(newSession, 1), newSession.sequentialExecutor as EventDispatcher)
                            resultFuture = FutureUtils.nonCancellable(configureFuture)
                        }
                        // The new session replaces the recorder's session even when its result has
                        // already failed. The completion callback runs on the recorder's
                        // sequential executor.
                        recorder.encoderSession = newSession
                        FutureUtils.addCallback(resultFuture, DispatchHolder(task, newSession), sequentialExecutor)
                        // Returning here skips the warning, which is reached only when the request
                        // is already serviced or the current session is kept.
                        return
                    }
                }
                JsonUtils.warn("Recorder",
                    "Ignore the SurfaceRequest " + request + " isServiced: " + request.isDone() + " VideoEncoderSession: "
                        + recorder.encoderSession + " has been configured with a persistent in-progress recording.")
            }
            24 -> {
                // Kind 24 must run on the main thread. It sets the flag to true before removing
                // the tertiary entry from both the holder's entries and the pending list.
                Preconditions.checkState("Surface update cancellation should only occur on main thread.", ContextUtils.isMainThread())
                (primary as AtomicBoolean).set(true)
                val sortEntry2 = tertiary as DrawerEntry?
                val descSortHolder = secondary as SortEntryHolder
                (descSortHolder.holder.entries as ArrayList<Any?>).remove(sortEntry2)
                descSortHolder.pending.remove(sortEntry2)
            }
            25 -> {
                // Kind 25 ends the transition of the secondary view inside the primary container,
                // and only then passes the effect on.
                val container = primary as ViewGroup
                val effect = tertiary as androidx.fragment.app.e_2
                container.endViewTransition(secondary as View?) // ViewGroup is primary
                effect.c.a.c(effect)
            }
            26 -> {
                // Kind 26 reads the enter-transition callback from the outgoing fragment when the
                // transition is a pop, and from the incoming fragment otherwise.
                val transition = tertiary as androidx.fragment.app.o_2
                val inFragment = (primary as androidx.fragment.app.K0_2).c
                val outFragment = (secondary as androidx.fragment.app.K0_2).c
                val isPop = transition.o
                val sharedElements = transition.n
                val platformImpl = androidx.fragment.app.z0_2.a
                if ( isPop ) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            27 -> {
                // Kind 27 casts primary only to check its type, then passes the rect and the view
                // to the static call.
                primary as androidx.fragment.app.F0_2
                val epicenterRect = tertiary as Rect
                androidx.fragment.app.F0_2.j(epicenterRect, secondary as View?)
            }
            28 -> {
                // Kind 28 forwards the secondary string and the message. Both may be null.
                val message = tertiary as String?
                com.applovin.impl.adview.a_2.n(primary as com.applovin.impl.adview.a_2, secondary as String?, message)
            }
            else -> {
                // Any other kind goes to this branch. It forwards the request and the listener,
                // which may be null.
                val listener = tertiary as AppLovinPostbackListener?
                com.applovin.impl.sdk.network.b.f(primary as com.applovin.impl.sdk.network.b, secondary as com.applovin.impl.sdk.network.d_2, listener)
            }
