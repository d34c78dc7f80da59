/*
 * Bundles four captured values and an integer kind behind many callback interfaces, and each
 * override casts the slots to the types its use expects before doing the work. In apply, kind 9
 * starts a processing capture session once its surfaces have resolved, and any other kind opens a
 * synchronized capture session. That open creates a second instance of kind 10, whose
 * attachCompleter registers the completer and asks the device to create the session. get writes a
 * batch of local mutations: it computes base patches, takes the next batch id, stores SQLite rows
 * and saves overlays. then with kind 3 sends a function call over HTTP, and any other kind links a
 * sign-in credential.
 */
package app.tasks2

import adapters.TaskContinuation
import android.app.Activity
import android.hardware.camera2.CameraDevice
import android.view.Surface
import asserts.Assert
import auth.User
import base.ComponentContainer
import bridge.Adapter
import bridge.DeviceImpl
import callback.Completer
import callback.Resolver
import callbacks.SessionCallback
import capture.EnumCodes
import capture.ProcessingCaptureSession
import capture.SynchronizedCaptureSession
import check.Checks
import cleanup.CleanupTask
import com.applovin.impl.a0_2
import com.applovin.impl.cc_2
import com.applovin.impl.dc_2
import com.applovin.impl.h0_2
import com.applovin.impl.kb_2
import com.applovin.impl.r_2
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.applovin.sdk.AppLovinAdLoadListener
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import common.Logger
import components.ComponentFactory
import components.Qualified
import concurrent.ListenableFuture
import core.DeferrableSurface
import core.OutputSurface
import core.OutputSurfaceConfig
import core.SessionConfig
import core.SessionConfigBuilder
import core.SurfaceClosedException
import credentials.AuthCredential
import executors.CameraExecutors
import flow.SignInResponse
import functions.CallContext
import functions.CallOptions
import functions.Functions
import futures.AsyncFunction
import futures.FailedFuture
import futures.Futures
import handlers.OpenCallback
import heartbeat.HeartBeatController
import helpers.FutureAdapter
import helpers.PathEncoder
import holder.ImplHolder
import json.Serializer
import lambdas.PairRunnable
import local.IndexManager
import local.LocalStore
import local.LocalWriteResult
import local.OverlayedDocument
import local.SQLitePersistence
import model.DocumentKey
import model.MutableDocument
import model.ObjectValue
import model.SnapshotVersion
import mutation.FieldMask
import mutation.FieldTransform
import mutation.Mutation
import mutation.MutationBatch
import mutation.PatchMutation
import mutation.Precondition
import platform.PlatformApp
import platform.Timestamp
import proto.WriteBatchProto
import session.SessionConfiguration
import sharing.StreamSharing
import signin.AuthOperationManager
import surfaces.SurfaceUtil
import text.Strings
import usecase.ImageAnalysis
import usecase.ImageCapture
import usecase.Preview
import users.AuthResultImpl
import users.LoggingFailureListener
import util.AsyncQueue
import util.Consumer
import util.Supplier
import verify.DefaultAppCheck
import viewmodel.AuthViewModel
import work.DispatchRunnable

import java.net.MalformedURLException
import java.net.URL
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util

import org.json.JSONObject

/**
 * Shared callback: the four slots hold the captured values of each use, and [kind]
 * selects the behavior where one interface serves more than one use.
 */
class MutationBatchCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Consumer<Any?>, ComponentFactory<Any?>, Supplier<Any?>, Continuation<Any?, Any?>,
    com.applovin.impl.sdk.d_2.a_2, com.applovin.impl.sdk.c_2.c_3, dc_2.a_2, r_2.b<Activity>,
    AsyncFunction<Any?, Any?>, Resolver<Any?> {

    /**
     * Reached through FutureAdapter.getFuture from the open path of apply, which builds this
     * instance with kind 10 and slots holding the opener, the surface list, the device holder and
     * the configuration. All the steps run under session.lock, so holding the surfaces, storing
     * the completer and asking for the session happen as one step for any other code that takes
     * the same lock.
     */
    override fun attachCompleter(completer: Completer<Any?>): Any? {
        val session = first as SynchronizedCaptureSession
        val surfaces = second as List<DeferrableSurface>
        val deviceHolder = third as ImplHolder
        val sessionConfiguration = fourth as SessionConfiguration
        synchronized(session.lock) {
            session.holdSurfaces(surfaces)
            // A second open on the same session fails here, before the device is asked for another
            // session.
            Checks.checkState("The openCaptureSessionCompleter can only set once!", session.openCompleter == null)
            // The completer is stored before createCaptureSession is called, so it is already set
            // when that call is made.
            session.openCompleter = completer
            (deviceHolder.impl as DeviceImpl).createCaptureSession(sessionConfiguration)
            // The returned text names the operation and includes the session's string form.
            return "openCaptureSession[session=$session]"
        }
    }

    /**
     * Casts the activity to the detail activity, so any other activity type fails with a
     * ClassCastException, then passes it to a static method together with all four slots.
     */
    override fun a(activity: Activity) {
        val detailActivity = activity as MaxDebuggerAdUnitDetailActivity
        val item = second as com.applovin.impl.z_2
        val info = third as a0_2
        com.applovin.impl.x_2.c(
            first as cc_2,
            item,
            info,
            fourth as com.applovin.impl.sdk.j_2,
            detailActivity
        )
    }

    /**
     * Forwards the four slots, in slot order, together with the entry and the cell to a static
     * method of the class held in the first slot.
     */
    override fun a(entry: kb_2, cell: cc_2) {
        com.applovin.impl.x_2.b(
            first as com.applovin.impl.x_2,
            second as com.applovin.impl.sdk.j_2,
            third as com.applovin.impl.z_2,
            fourth as a0_2,
            entry,
            cell
        )
    }

    /**
     * Hands the loaded ad to the ad service's static handler, together with the listener, the JSON
     * and the source taken from the slots.
     */
    override fun a(ad: com.applovin.impl.sdk.ad.b) {
        val json = third as JSONObject
        val source = fourth as h0_2
        AppLovinAdServiceImpl.d(
            first as AppLovinAdServiceImpl,
            second as AppLovinAdLoadListener,
            json,
            source,
            ad
        )
    }

    /**
     * Failure path: passes the ad and its message to a static handler, together with the four slot
     * values.
     */
    override fun a(ad: com.applovin.impl.sdk.ad.b, message: String) {
        com.applovin.impl.sdk.d_2.b(
            first as com.applovin.impl.sdk.d_2,
            second as com.applovin.impl.sdk.d_2.a_2,
            third as com.applovin.impl.sdk.c_2.a_2,
            fourth as h0_2,
            ad,
            message
        )
    }

    /**
     * Kind 9 runs the processing-session setup, and every other kind runs the opener path in the
     * else branch.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        when (kind) {
            // Initializes the processing session once its surfaces are available
            9 -> {
                val list = input as List<Any?>
                val session = first as ProcessingCaptureSession
                val sessionId = session.sessionId
                Logger.debug("ProcessingCaptureSession", "-- getSurfaces done, start init (id=$sessionId)")
                val obj: ListenableFuture<Any?>
                // A session in state 5 is reported as closed through a failed future instead of a
                // thrown exception.
                if (session.state == 5) {
                    val e = IllegalStateException("SessionProcessorCaptureSession is closed.")
                    obj = FailedFuture(e, 1)
                } else {
                    // The list is expected to line up with the config's surfaces. A null entry
                    // marks a surface that is no longer usable and leads to the failure built
                    // after this block.
                    val contains = list.contains(null)
                    val sessionConfig = second as SessionConfig
                    if (!contains) {
                        var previewSurface: OutputSurface? = null
                        var captureSurface: OutputSurface? = null
                        var analysisSurface: OutputSurface? = null
                        // Each configured surface is sorted by its container class: Preview and
                        // StreamSharing become the preview output, ImageCapture the capture output
                        // and ImageAnalysis the analysis output. Other classes are ignored. If two
                        // surfaces fall into one category, the later one wins. Each get() call
                        // waits if that surface future is not done yet.
                        for (i in 0 until sessionConfig.getSurfaces().size) {
                            val deferrable = sessionConfig.getSurfaces()[i] as DeferrableSurface
                            val clazz = deferrable.containerClass
                            val format = deferrable.format
                            val size = deferrable.size
                            if (Objects.equals(clazz, Preview::class.java) || Objects.equals(clazz, StreamSharing::class.java)) {
                                val surface = deferrable.getSurface().get() as Surface
                                previewSurface = OutputSurface(surface, size, format)
                            } else if (Objects.equals(clazz, ImageCapture::class.java)) {
                                val surface = deferrable.getSurface().get() as Surface
                                captureSurface = OutputSurface(surface, size, format)
                            } else if (Objects.equals(clazz, ImageAnalysis::class.java)) {
                                val surface = deferrable.getSurface().get() as Surface
                                analysisSurface = OutputSurface(surface, size, format)
                            }
                        }
                        // The postview output is optional. Without it, both values stay null, and
                        // the postview takes no part in the use-count steps below.
                        val outputConfig = sessionConfig.outputConfig
                        val postviewSurface: DeferrableSurface?
                        val postviewOutput: OutputSurface?
                        if (outputConfig != null) {
                            postviewSurface = outputConfig.surface
                            val surface = postviewSurface.getSurface().get() as Surface
                            postviewOutput = OutputSurface(surface, postviewSurface.size, postviewSurface.format)
                        } else {
                            postviewSurface = null
                            postviewOutput = null
                        }
                        session.state = 2
                        try {
                            // Raises the use count of every output surface, plus the postview if
                            // there is one. If any surface is already closed, a failed future is
                            // returned and initSession is never called.
                            val surfacesToIncrement = ArrayList<DeferrableSurface>(session.outputSurfaces)
                            if (postviewSurface != null) {
                                surfacesToIncrement.add(postviewSurface)
                            }
                            SurfaceUtil.incrementAll(surfacesToIncrement)
                        } catch (e: SurfaceClosedException) {
                            return FailedFuture(e, 1)
                        }
                        Logger.info("ProcessingCaptureSession", "== initSession (id=$sessionId)")
                        // If initSession throws anything, the counts raised above are lowered
                        // again for the outputs and the postview, and the error is rethrown. apply
                        // then throws instead of returning a failed future.
                        val processorConfig = try {
                            val initialized = session.sessionProcessor.initSession(
                                session.cameraInfo,
                                OutputSurfaceConfig(previewSurface, captureSurface, analysisSurface, postviewOutput)
                            )
                            session.processorSessionConfig = initialized
                            initialized
                        } catch (e: Throwable) {
                            Logger.error("ProcessingCaptureSession", "initSession failed", e)
                            SurfaceUtil.decrementAll(session.outputSurfaces)
                            if (postviewSurface != null) {
                                postviewSurface.decrementUseCount()
                            }
                            throw e
                        }
                        // Once the first surface of the processor's config terminates,
                        // PairRunnable(18, session, postview) runs on the direct executor.
                        Futures.nonCancellationPropagating((processorConfig.getSurfaces()[0] as DeferrableSurface).terminationFuture)
                            .addListener(PairRunnable(18, session, postviewSurface), CameraExecutors.directExecutor())
                        // Every processor surface goes into the shared static surfacesInUse set,
                        // and a CleanupTask for it runs on the session executor when that surface
                        // terminates.
                        for (item in session.processorSessionConfig.getSurfaces()) {
                            val processorSurface = item as DeferrableSurface
                            ProcessingCaptureSession.surfacesInUse.add(processorSurface)
                            Futures.nonCancellationPropagating(processorSurface.terminationFuture)
                                .addListener(CleanupTask(processorSurface, 1), session.executor)
                        }
                        val executor = session.executor
                        // The builder takes the caller's config and then clears its surfaces and
                        // its capture-request surfaces before adding the processor's config. The
                        // result keeps the caller's other settings, but its outputs are only the
                        // processor's surfaces. checkArgument rejects a merge that leaves the
                        // builder or its template invalid.
                        val builder = SessionConfigBuilder()
                        builder.add(sessionConfig)
                        builder.surfaces.clear()
                        (builder.captureBuilder.surfaces as HashSet<*>).clear()
                        builder.add(session.processorSessionConfig)
                        Checks.checkArgument("Cannot transform the SessionConfig", builder.valid && builder.templateValid)
                        val transformedConfig = builder.build()
                        val cameraDevice = third as CameraDevice
                        val opener = fourth as SynchronizedCaptureSession
                        // The session is opened with the device from slot three and the opener
                        // from slot four. SessionCallback(session, 28) watches the result on the
                        // session executor, and the same future is returned to the caller.
                        obj = session.captureSession.open(transformedConfig, cameraDevice, opener)
                        Futures.addCallback(obj, SessionCallback(session, 28), executor)
                        return obj
                    }
                    // Example: for a list of [s0, null, s2], indexOf(null) is 1, so the config's
                    // surface at index 1 is reported as closed.
                    val closedSurface = sessionConfig.getSurfaces()[list.indexOf(null)] as DeferrableSurface
                    val exception = SurfaceClosedException("Surface closed", closedSurface)
                    obj = FailedFuture(exception, 1)
                }
                return obj
            }
            else -> {
                // Opener path. When forceCloseQuirk is enabled, every session the repository knows
                // is force-closed before the lock is taken.
                val opener = first as SynchronizedCaptureSession
                val cameraDevice = second as CameraDevice
                val sessionConfiguration = third as SessionConfiguration
                val surfaces = fourth as List<*>
                if (opener.forceCloseQuirk.enabled) {
                    for (other in opener.repository.getSessions()) {
                        (other as SynchronizedCaptureSession).forceClose()
                    }
                }
                opener.debugLog("start openCaptureSession")
                // Under opener.lock, a disabled opener yields a failed future with a
                // CancellationException. Otherwise the opener is registered with the repository,
                // the device is wrapped with the opener's handler, and the future comes from a
                // kind-10 instance whose attachCompleter starts the session.
                val obj: ListenableFuture<Any?> = synchronized(opener.lock) {
                    if (opener.disabled) {
                        val e = CancellationException("Opener is disabled")
                        FailedFuture(e, 1)
                    } else {
                        opener.repository.onCreateCaptureSession(opener)
                        val deviceHolder = ImplHolder(cameraDevice, opener.handler)
                        val openFuture = FutureAdapter.getFuture(
                            MutationBatchCallback(opener, surfaces, deviceHolder, sessionConfiguration, 10)
                        )
                        // The future is stored on the opener, and OpenCallback(16) listens to it
                        // on the direct executor. The caller receives the view made by
                        // nonCancellationPropagating.
                        opener.openFuture = openFuture
                        Futures.addCallback(openFuture, OpenCallback(opener, 16), CameraExecutors.directExecutor())
                        Futures.nonCancellationPropagating(opener.openFuture)
                    }
                }
                return obj
            }
        }
    }

    /**
     * compareAndSet lets exactly one call set the task source's result, even when calls race.
     * Every later user goes to the async queue instead. hardAssert fails if the task was already
     * completed some other way.
     */
    override fun completeTask(value: Any?) {
        val user = value as User
        val client = first as DatabaseClient
        val atomicBoolean = second as AtomicBoolean
        if (atomicBoolean.compareAndSet(false, true)) {
            val completionSource = third as TaskCompletionSource<Any?>
            Assert.hardAssert(!completionSource.task.isComplete, "Already fulfilled first user task")
            completionSource.setResult(user)
        } else {
            // The runnable is queued without waiting for it to run.
            val runnable = DispatchRunnable(25, client, user)
            (fourth as AsyncQueue).enqueueAndForget(runnable)
        }
    }

    /**
     * Runs one local write of the mutations in slot three, whose time comes from slot four,
     * against the documents for the keys in slot two.
     */
    override fun get(): Any? {
        val store = first as LocalStore
        val keys = second as HashSet<*>
        val documents = store.remoteDocuments.getAll(keys)
        val matchingKeys = HashSet<DocumentKey>()
        for (entry in documents.entries) {
            // Remembers the keys whose stored document type matches code 1. For these keys the
            // overlay mask is cleared further down.
            if (EnumCodes.matches((entry.value as MutableDocument).type, 1)) {
                matchingKeys.add(entry.key as DocumentKey)
            }
        }
        val localDocuments = store.localDocuments
        val overlays = HashMap<Any?, Any?>()
        // Loads the overlays for every key read, then computes the local views. Each view carries
        // the document and its mutated fields.
        localDocuments.populateOverlays(documents.keys, overlays)
        val overlayed = localDocuments.computeViews(documents, overlays, HashSet<Any?>())
        val patches = ArrayList<PatchMutation>()
        val mutations = third as List<Mutation>
        for (mutation in mutations) {
            // Every mutation key must be among the keys read, or the cast of the missing entry
            // fails.
            val document = (overlayed[mutation.key] as OverlayedDocument).document
            var baseValue: ObjectValue? = null
            // Transforms that return a base value are gathered into one ObjectValue per mutation.
            // Example: if two transforms run and only one returns a value, the patch has one field
            // in its mask. A mutation with no such values adds no patch.
            for (transform in mutation.fieldTransforms as List<FieldTransform>) {
                val fieldPath = transform.fieldPath
                val currentValue = document.data.get(fieldPath)
                val computed = transform.operation.computeBaseValue(currentValue)
                if (computed != null) {
                    if (baseValue == null) {
                        baseValue = ObjectValue()
                    }
                    baseValue.set(computed, transform.fieldPath)
                }
            }
            if (baseValue != null) {
                val mask = ObjectValue.extractFieldMask(baseValue.buildProto().getMapValue())
                // Each base patch carries a Precondition built as (null, true).
                val precondition = Precondition(null, true)
                patches.add(PatchMutation(mutation.key, baseValue, mask, precondition))
            }
        }
        val mutationQueue = store.mutationQueue
        val localWriteTime = fourth as Timestamp
        // Takes the queue's next id and advances the counter. Example: if nextBatchId is 7, the
        // batch gets id 7 and the field becomes 8.
        val nextId = mutationQueue.nextBatchId
        mutationQueue.nextBatchId = nextId + 1
        val batch = MutationBatch(nextId, localWriteTime, patches, mutations)
        val batchId = batch.batchId
        val serializerHolder = mutationQueue.serializerHolder as ImplHolder
        // The batch record holds the batch id, the local write time, the base writes and then the
        // writes, each mutation encoded by the serializer.
        val protoBuilder = WriteBatchProto.newBuilder()
        protoBuilder.o()
        WriteBatchProto.setBatchId(protoBuilder.c as WriteBatchProto, batchId)
        val serializer = serializerHolder.impl as Adapter
        val writeTime = Adapter.encodeTimestamp(batch.localWriteTime)
        protoBuilder.o()
        WriteBatchProto.setLocalWriteTime(protoBuilder.c as WriteBatchProto, writeTime)
        for (baseMutation in batch.baseMutations as ArrayList<Mutation>) {
            val write = serializer.encodeMutation(baseMutation)
            protoBuilder.o()
            WriteBatchProto.addBaseWrite(protoBuilder.c as WriteBatchProto, write)
        }
        for (mutation in batch.mutations as List<Mutation>) {
            val write = serializer.encodeMutation(mutation)
            protoBuilder.o()
            WriteBatchProto.addWrite(protoBuilder.c as WriteBatchProto, write)
        }
        val batchProto = protoBuilder.m() as WriteBatchProto
        val bytes = batchProto.j()
        val userId = mutationQueue.uid as String
        val args = arrayOf<Any?>(userId, nextId, bytes)
        val persistence = mutationQueue.persistence as SQLitePersistence
        // One row per batch goes into mutations, keyed by the user id and the batch id, with the
        // serialized record as its value.
        persistence.execute("INSERT INTO mutations (uid, batch_id, mutations) VALUES (?, ?, ?)", args)
        val addedKeys = HashSet<DocumentKey>()
        val statement = persistence.db.compileStatement("INSERT INTO document_mutations (uid, path, batch_id) VALUES (?, ?, ?)")
        for (mutation in mutations) {
            val key = mutation.key
            // addedKeys keeps each document to one document_mutations row. Example: two mutations
            // on one key write one row and add one collection path to the collection parent index.
            if (!addedKeys.add(key)) {
                continue
            }
            val rowArgs = arrayOf<Any?>(userId, PathEncoder.encode(key.path), nextId)
            // Bindings are cleared before each bind, so no value from the previous row carries
            // over.
            statement.clearBindings()
            SQLitePersistence.bind(statement, rowArgs)
            statement.executeUpdateDelete()
            val collectionPath = key.getCollectionPath()
            (mutationQueue.indexManager as IndexManager).addToCollectionParentIndex(collectionPath)
        }
        // For each key in the batch, the batch is applied to the local view to get a mask of
        // changed fields. Keys remembered earlier get a null mask. Only overlays that are not null
        // are saved under the batch id.
        val overlayMutations = HashMap<DocumentKey, Mutation>()
        for (key in batch.getKeys() as HashSet<DocumentKey>) {
            val document = (overlayed[key] as OverlayedDocument).document
            var mask: FieldMask? = batch.applyToLocalView(document, (overlayed[key] as OverlayedDocument).mutatedFields)
            if (matchingKeys.contains(key)) {
                mask = null
            }
            val overlay = Mutation.calculateOverlay(document, mask)
            if (overlay != null) {
                overlayMutations[key] = overlay
            }
            // A document whose type matches code 1 after the batch is applied gets its read time
            // reset to SnapshotVersion.NONE.
            if (EnumCodes.matches(document.type, 1)) {
                document.setReadTime(SnapshotVersion.NONE)
            }
        }
        store.overlayCache.saveOverlays(batchId, overlayMutations)
        // The result pairs the batch id with the map of local views computed above.
        return LocalWriteResult.create(batchId, overlayed)
    }

    /**
     * The four qualified slots pick three Executors and one ScheduledExecutorService out of the
     * container. A slot registered under another type fails the cast.
     */
    override fun createComponent(container: ComponentContainer): Any? {
        return DefaultAppCheck(
            container.get(PlatformApp::class.java),
            container.getProvider(HeartBeatController::class.java),
            container.getQualified(first as Qualified<*>) as Executor,
            container.getQualified(second as Qualified<*>) as Executor,
            container.getQualified(third as Qualified<*>) as Executor,
            container.getQualified(fourth as Qualified<*>) as ScheduledExecutorService
        )
    }

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            3 -> {
                val service = first as Functions
                val name = second as String
                val options = fourth as CallOptions
                val resultTask: Task<*>
                // A failed context task becomes a failed result task with the same exception.
                if (!task.isSuccessful) {
                    val exception = task.exception
                    resultTask = Tasks.forException<Any?>(exception!!)
                } else {
                    val context = task.result as CallContext?
                    val defaultUrl = Strings.format(
                        3,
                        "https://%1\$s-%2\$s.cloudfunctions.net/%3\$s",
                        "format(format, *args)",
                        arrayOf<Any?>(service.region, service.projectId, name)
                    )
                    val origin = service.customDomain
                    // A custom domain replaces the default address. Example: origin "D" and name
                    // "f" give "D/f". Without a custom domain, the address is built from the
                    // region, the project id and the name.
                    val address = if (origin != null) "$origin/$name" else defaultUrl
                    val url: URL
                    try {
                        url = URL(address)
                    } catch (e: MalformedURLException) {
                        throw IllegalStateException(e)
                    }
                    Preconditions.checkNotNull(url, "url cannot be null")
                    val map = HashMap<String, Any?>()
                    // The request body is a JSON object with a single "data" key that holds the
                    // encoded value of slot three.
                    map["data"] = Serializer.encode(third)
                    val json = JSONObject(map)
                    val body = RequestBody.create(MediaType.b("application/json"), json.toString())
                    val builder = Request.Builder()
                    builder.a = HttpUrl.h(url.toString())
                    builder.method("POST", body)
                    // The context must not be null here. Each of the three headers is added only
                    // when its token is present.
                    val authToken = context!!.authToken
                    if (authToken != null) {
                        builder.c.f("Authorization", "Bearer " + authToken)
                    }
                    val instanceIdToken = context.instanceIdToken
                    if (instanceIdToken != null) {
                        builder.c.f("Firebase-Instance-ID-Token", instanceIdToken)
                    }
                    val appCheckToken = context.appCheckToken
                    if (appCheckToken != null) {
                        builder.c.f("X-Firebase-AppCheck", appCheckToken)
                    }
                    val client = service.client
                    // A per-call client is built from the shared one, so the two per-call timeouts
                    // never change service.client. Both value and unit come from options.
                    val clientBuilder = OkHttpClient.Builder(client)
                    val timeUnit = options.timeUnit
                    clientBuilder.v = Util.b(options.timeout, timeUnit)
                    clientBuilder.x = Util.b(options.timeout, timeUnit)
                    val callClient = OkHttpClient(clientBuilder)
                    // The call is enqueued to run without blocking, with an Adapter built on the
                    // task source as its callback. The returned task is that source's task.
                    val call = callClient.newCall(builder.build())
                    val source = TaskCompletionSource<Any?>()
                    call.enqueue(Adapter(source, false, service, 12))
                    resultTask = source.task
                }
                return resultTask
            }
            else -> {
                // prepare runs on the app whatever the outcome. On success, the credential in slot
                // three is linked to the result's user, then continued with
                // TaskContinuation(SignInResponse, 29), and failures are logged. A failed task is
                // returned unchanged.
                val application = (first as AuthViewModel).getApp()
                AuthOperationManager.prepare(application)
                return if (task.isSuccessful) {
                    (task.result as AuthResultImpl).user.linkWithCredential(third as AuthCredential)
                        .continueWithTask(TaskContinuation(fourth as SignInResponse, 29))
                        .addOnFailureListener(
                            LoggingFailureListener(3, "EmailLinkSignInHandler", "linkWithCredential+merge failed.")
                        )
                } else {
                    task
                }
            }
        }
    }
}
