/*
 * Runs one of many small, unrelated jobs chosen by kind. Each job reads its inputs from four
 * untyped Object fields whose meaning differs per kind, so every branch casts them to the types it
 * expects. The four constructors only differ in argument order, so a caller must pick the one
 * whose order matches the branch. Several branches pass work on: kind 4 builds a kind 7 task, kind
 * 15 posts a SwitchRunnable to a Handler, kind 16 schedules a focus-end task, and kind 1 counts
 * down a CountDownLatch once its queries finish.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzbl;
import com.google.android.gms.measurement.internal.zzfz;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzju;
import com.google.android.gms.measurement.internal.zzme;
import com.google.android.gms.measurement.internal.zzou;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.measurement.internal.zzpn;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.otaliastudios.cameraview.CameraView;

import actions.ActionTimeout;
import analytics.MeasurementHelper;
import binding.CameraFragmentBinding;
import app.dispatch2.TypedDelegate;
import drawer.DrawerRefreshEvent;
import engine.ActionCallback;
import engine.CameraController;
import engine.CameraController2;
import engine.FocusCallback;
import engine.ModernCameraController;
import events.CallableWrapper;
import fragments.FragmentBinding;
import gesture.FocusGesture;
import locator.ServiceLocator;
import menu.CascadingPopup;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupMenuItem;
import metering.MeteringAction;
import network.MetadataRequest;
import network.StorageRequest;
import orchestration.TaskQueue;
import app.camera.PreviewBase;
import provider.FirebaseAppProvider;
import app.camera.recording.DispatchHolder;
import recording.FileSaver;
import recording.LevelLogger;
import retry.RetrySender;
import scheduling.TaskScheduler;
import app.shared.UserHolder;
import size.Dimensions;
import app.sorting.MeasureLog;
import stream.BufferedStream;
import stream.DeferredRunnable;
import stream.ListenerHolder;
import stream.Progress;
import stream.RefCountedInstance;
import stream.ResourceCloser;
import stream.SharedResources;
import stream.StreamBase;
import transform.MeteringTransform;
import transport.CallStatus;
import transport.Headers;
import util.Log2;
import app.work.SwitchRunnable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 17 each have their own case, and any other value
     * falls to the menu branch at the end.
     */
    public final int kind;
    /**
     * host, input, data and extra have no fixed meaning; each kind casts them to its own types, so
     * a wrong constructor order fails with a ClassCastException in run.
     */
    public Object host;
    public Object input;
    public Object data;
    public Object extra;

    /**
     * Takes kind first and input as a String. Kind 4 uses this form for the kind 7 task: the
     * measurement object goes to host, the zzbl event to data and the callback to extra, which is
     * exactly how kind 7 reads them.
     */
    public TaskRunnable(int kind, String input, Object host, Object data, Object extra) {
        this.kind = kind;
        this.data = data;
        this.input = input;
        this.extra = extra;
        this.host = host;
    }

    /**
     * Fixes kind 4, which checks service availability before asking for the event to be bundled.
     */
    public TaskRunnable(AppMeasurementDynamiteService host, zzdq data, zzbl extra, String input) {
        this.kind = 4;
        this.data = data;
        this.extra = extra;
        this.input = input;
        this.host = host;
    }

    /**
     * Takes kind last and the Objects in field order: host, input, data, extra.
     */
    public TaskRunnable(Object host, Object input, Object data, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.input = input;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Takes input first and host fourth; marker is not stored.
     */
    public TaskRunnable(Object input, Object data, Object extra, Object host, int kind, boolean marker) {
        this.kind = kind;
        this.input = input;
        this.data = data;
        this.extra = extra;
        this.host = host;
    }

    /**
     * Works under the monitor of the AtomicReference in input. When g is non-null it stores the
     * result of c in that reference; otherwise it only logs. The finally block calls notify
     * whether the call succeeded, had no connection or threw RemoteException, so a thread waiting
     * on that reference always wakes. notify must be called while the monitor is held, and the
     * synchronized block provides that.
     */
    private void fetchTriggerUris() {
        AtomicReference atomicReference = (AtomicReference) this.input;
        synchronized (atomicReference) {
            try {
                zzme zzmeVar = (zzme) this.host;
                zzfz client = zzmeVar.g;
                if (client == null) {
                    zzmeVar.zzj().i.c("Failed to get trigger URIs; not connected to service");
                } else {
                    ((AtomicReference) this.input).set(client.c((Bundle) this.extra, (zzp) this.data));
                    ((zzme) this.host).e0();
                }
            } catch (RemoteException e8) {
                ((zzme) this.host).zzj().i.d("Failed to get trigger URIs; remote exception", e8);
            } finally {
                ((AtomicReference) this.input).notify();
            }
        }
    }

    /**
     * Does something only when the RefCountedInstance's count is zero, and does it under the
     * SharedResources lock. The finally block removes the closer even if close throws. When the
     * last entry is removed, the executor is shut down and set to null.
     */
    private void runAndRemove() {
        SharedResources resources = (SharedResources) this.host;
        synchronized (resources) {
            if (((RefCountedInstance) this.input).refCount == 0) {
                try {
                    ((ResourceCloser) this.data).close(this.extra);
                } finally {
                    resources.instances.remove((ResourceCloser) this.data);
                    if (resources.instances.isEmpty()) {
                        resources.executor.shutdown();
                        resources.executor = null;
                    }
                }
            }
        }
    }

    /**
     * Sets kind 10 and leaves every Object field null; they must be assigned before run, because
     * kind 10 dereferences input at once.
     */
    public TaskRunnable() {
        kind = 10;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Finds the OMID manager for this key, preferring the one in the settings map and
                // falling back to the session info. The observer and container are attached only
                // when a manager exists and its state is 2; in every other case nothing happens.
                // An IllegalArgumentException is logged, not rethrown.
                String string = (String) this.input;
                try {
                    CameraFragmentBinding cameraFragmentBinding = (CameraFragmentBinding) this.host;
                    AdSettings adSettings = (AdSettings) ((ConcurrentHashMap) cameraFragmentBinding.settingsMap).get(string);
                    AdSessionInfo adSessionInfo = (AdSessionInfo) ((Map) cameraFragmentBinding.sessionInfoMap).get(string);
                    OmidManager omidManager = adSettings == null ? null : adSettings.omidManager;
                    if (omidManager == null && adSessionInfo != null) {
                        omidManager = adSessionInfo.getOmidManager();
                    }
                    int state = omidManager == null ? -1 : omidManager.state;
                    if (omidManager != null) {
                        if (state == 2) {
                            omidManager.attachObserver((BindingObserver) this.data);
                            omidManager.attachContainer((AdContainer) this.extra);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (IllegalArgumentException unused) {
                    Log2.log("IllegalArgumentException when creating omid session", 0, 0, true);
                    return;
                }
            }
            case 1: {
                // Runs every query of every mapping against the database in data. Non-empty
                // results are grouped under the mapping name in the EventStore from extra.
                Iterator it = ((StreamConfig) this.input).mappings.iterator();
                EventStore eventStore = (EventStore) this.extra;
                while (it.hasNext()) {
                    EventMapping eventMapping = (EventMapping) it.next();
                    for (Map.Entry entry : (Set<Map.Entry>) eventMapping.queries.entrySet()) {
                        String str = (String) entry.getValue();
                        SQLiteDatabase database = (SQLiteDatabase) this.data;
                        UserHolder rows = null;
                        try (Cursor rawQuery = database.rawQuery(str, null)) {
                            // rows stays null when the cursor is null or has no first row, so an
                            // empty result adds nothing.
                            if (rawQuery != null && rawQuery.moveToFirst()) {
                                rows = new UserHolder(2);
                                // Column names and types are read once, while the cursor is on the
                                // first row, before any rows are copied.
                                for (int i6 = 0; i6 < rawQuery.getColumnCount(); i6++) {
                                    String columnName = rawQuery.getColumnName(i6);
                                    int type = rawQuery.getType(i6);
                                    ((ArrayList) rows.columns).add(new ColumnInfo(i6, columnName, type));
                                }
                                // A do-while is used because moveToFirst has already placed the
                                // cursor on row one, and that row must be copied too.
                                do {
                                    UserHolder.addRow(rows, rawQuery);
                                } while (rawQuery.moveToNext());
                            }
                        } catch (SQLException e8) {
                            Log2.log("SQLException on execute query: " + e8.toString(), 0, 0, true);
                        } catch (Throwable th) {
                            // Errors are logged per query, so one failing query does not stop the
                            // rest. If reading fails after rows was created, the partly filled
                            // rows are still stored below.
                            Log2.log("Error on execute query: " + th.toString(), 0, 0, true);
                        }
                        if (rows != null) {
                            String str2 = (String) entry.getKey();
                            KeyedRowGroup keyedRowGroup = new KeyedRowGroup(str2, rows);
                            ConcurrentHashMap concurrentHashMap = eventStore.results;
                            String str3 = eventMapping.name;
                            // Appends to the existing list for this mapping name. A missing key or
                            // a null list falls through to put, which starts a mutable one-element
                            // ArrayList so later groups can be appended. Example: two queries
                            // under mapping "a" end up as one list holding two groups.
                            if (concurrentHashMap.containsKey(str3)) {
                                ArrayList list = (ArrayList) concurrentHashMap.get(str3);
                                if (list != null) {
                                    list.add(keyedRowGroup);
                                    continue;
                                }
                            }
                            concurrentHashMap.put(str3, new ArrayList<>(Collections.singletonList(keyedRowGroup)));
                        }
                    }
                }
                // The store is published and ready is set only after all queries are done. The
                // latch in host is counted down last, so a thread released by await sees the store
                // already assigned.
                EventRecorder recorder = EventRecorder.getInstance();
                recorder.store = eventStore;
                recorder.ready = true;
                ((CountDownLatch) this.host).countDown();
                return;
            }
            case 2: {
                JsonData jsonData = (JsonData) this.input;
                StreamConfig streamConfig = null;
                try {
                    // A JSONException leaves streamConfig null, and then the whole branch does
                    // nothing.
                    streamConfig = new StreamConfig(jsonData);
                } catch (JSONException unused2) {
                    // an unparsable config is skipped
                }
                if (streamConfig != null) {
                    EventDatabaseManager manager = (EventDatabaseManager) this.host;
                    DrawerRefreshEvent drawerRefreshEvent = (DrawerRefreshEvent) this.data;
                    Context context = (Context) this.extra;
                    // Opening the database and changing enabled both happen under the manager's
                    // lock.
                    synchronized (manager) {
                        try {
                            SQLiteDatabase database = (SQLiteDatabase) manager.database;
                            // Opens or creates the database when it was never opened or has since
                            // been closed.
                            if (database == null || !database.isOpen()) {
                                manager.database = context.openOrCreateDatabase("adc_events_db", 0, null);
                            }
                            // When needUpgrade reports the config version as newer, enabled
                            // becomes true only if applyUpgrade succeeds and a listener is set,
                            // and in that case the recorder is marked not ready. When no upgrade
                            // is needed, enabled is simply set to true.
                            if (((SQLiteDatabase) manager.database).needUpgrade(streamConfig.version)) {
                                manager.enabled = manager.applyUpgrade(streamConfig) && manager.listener != null;
                                if (manager.enabled) {
                                    EventRecorder.getInstance().ready = false;
                                }
                            } else {
                                manager.enabled = true;
                            }
                            // onConfigLoaded is skipped when enabled is false, so a failed upgrade
                            // or a missing listener suppresses it.
                            if (manager.enabled) {
                                drawerRefreshEvent.onConfigLoaded(streamConfig);
                            }
                        } catch (SQLiteException e9) {
                            // A SQLiteException is logged. If it is thrown before enabled is
                            // assigned, enabled keeps its earlier value.
                            ServiceLocator.get().logger().log("Database cannot be opened" + e9.toString(), 0, 1, true);
                        }
                    }
                    return;
                }
                return;
            }
            case 3: {
                // Gets metadata from f0(false) on this thread, then hands a kind 2
                // MeasurementRunnable to X with the reference, both strings and that metadata.
                zzme zzmeVar = Log2.measurementOf((zzic) ((zzju) this.host).c);
                zzp metadata = zzmeVar.f0(false);
                zzmeVar.X(new MeasurementRunnable(zzmeVar, (AtomicReference) this.data, (String) this.input, (String) this.extra, metadata, 2));
                return;
            }
            case 4: {
                AppMeasurementDynamiteService appMeasurementDynamiteService = (AppMeasurementDynamiteService) this.host;
                zzme measurement = Log2.measurementOf(appMeasurementDynamiteService.b);
                MeasurementHelper helper = measurement.M();
                // A nonzero result from the availability check means the callback is answered at
                // once with an empty byte array. Zero means a kind 7 task is queued to ask for the
                // event to be bundled.
                int status = GoogleApiAvailabilityLight.b.d(((zzic) helper.owner).b, 12451000);
                zzdq callback = (zzdq) this.data;
                if (status != 0) {
                    measurement.zzj().l.c("Not bundling data. Service unavailable or out of date");
                    measurement.M().sendBytes(callback, new byte[0]);
                    return;
                } else {
                    measurement.X(new TaskRunnable(7, (String) this.input, measurement, (zzbl) this.extra, callback));
                    return;
                }
            }
            case 5: {
                AppMeasurementDynamiteService appMeasurementDynamiteService2 = (AppMeasurementDynamiteService) this.host;
                zzme measurement2 = Log2.measurementOf(appMeasurementDynamiteService2.b);
                // Like kind 3, but the MeasurementRunnable gets the zzdq callback from data
                // instead of an AtomicReference.
                measurement2.X(new MeasurementRunnable(measurement2, (String) this.input, (String) this.extra, measurement2.f0(false), (zzdq) this.data));
                return;
            }
            case 6:
                fetchTriggerUris();
                return;
            case 7: {
                zzdq callback2 = (zzdq) this.extra;
                zzme zzmeVar2 = (zzme) this.host;
                // The finally block always calls sendBytes exactly once. It sends the bytes from
                // i0 on success and null after a RemoteException. It also sends null on the early
                // return when g is null, because a return inside try still runs finally.
                byte[] bytes = null;
                try {
                    zzfz client = zzmeVar2.g;
                    if (client == null) {
                        zzmeVar2.zzj().i.c("Discarding data. Failed to send event to service to bundle");
                        return;
                    }
                    bytes = client.i0((zzbl) this.data, (String) this.input);
                    zzmeVar2.e0();
                } catch (RemoteException e10) {
                    zzmeVar2.zzj().i.d("Failed to send event to the service to bundle", e10);
                } finally {
                    zzmeVar2.M().sendBytes(callback2, bytes);
                }
                return;
            }
            case 8: {
                FragmentBinding fragmentBinding = (FragmentBinding) this.host;
                zzpn eventFactory = ((zzou) fragmentBinding.service).d0();
                zzou zzouVar = (zzou) fragmentBinding.service;
                ((DefaultClock) zzouVar.zzb()).getClass();
                // Builds an event with origin "auto", the name from data and the Bundle from
                // extra, and passes it to r together with input.
                zzbl event = eventFactory.a0((String) this.data, (Bundle) this.extra, "auto", System.currentTimeMillis(), false);
                Preconditions.h(event);
                zzouVar.r(event, (String) this.input);
                return;
            }
            case 9: {
                LevelLogger logger = TaskScheduler.LOG;
                TaskScheduler scheduler = (TaskScheduler) this.host;
                AtomicInteger pending = (AtomicInteger) this.data;
                // The pending count is logged before execute and decremented only after execute
                // returns, so it still includes this event while execute runs. If execute throws,
                // the decrement is skipped.
                logger.log(0, scheduler.tag, "Notify was called. Executing. pendingEvents:", Integer.valueOf(pending.intValue()));
                scheduler.execute(this.extra, (String) this.input);
                pending.decrementAndGet();
                return;
            }
            case 10: {
                // Sends a metadata request synchronously through the RetrySender in host. It then
                // completes the TaskCompletionSource in data exactly once, with either the built
                // metadata or an exception.
                com.google.firebase.storage.h_2 reference = (com.google.firebase.storage.h_2) this.input;
                StorageUri storageUri = reference.d();
                FirebaseAppProvider appProvider = reference.c.a;
                StorageRequest request = new MetadataRequest(storageUri, appProvider, 0);
                ((RetrySender) this.host).send(request, true);
                boolean success = request.isSuccessful();
                TaskCompletionSource source = (TaskCompletionSource) this.data;
                // On success the JSON result is turned into metadata and stored in extra. A parse
                // failure sets an exception and returns early, so the checks below never run a
                // second completion.
                if (success) {
                    try {
                        JSONObject object = request.getResultJson();
                        this.extra = new DrawerListener(object, reference).build();
                    } catch (JSONException e11) {
                        Log.e("GetMetadataTask", "Unable to parse resulting metadata. " + request.rawResult, e11);
                        source.setException(com.google.firebase.storage.f_2.b(0, e11));
                        return;
                    }
                }
                com.google.firebase.storage.g_2 metadata = (com.google.firebase.storage.g_2) this.extra;
                Exception exc = request.exception;
                // A result needs both a successful request and no recorded exception. Otherwise
                // resultCode and the request's exception are wrapped by f_2.b.
                if (request.isSuccessful() && exc == null) {
                    source.setResult(metadata);
                } else {
                    source.setException(com.google.firebase.storage.f_2.b(request.resultCode, exc));
                }
                return;
            }
            // Kinds 11 to 13 pass the same close status, progress and headers to different
            // targets: the stream itself, a held listener, or a buffered stream's listener.
            case 11:
                ((StreamBase) this.host).notifyClosed((CallStatus) this.input, (Progress) this.data, (Headers) this.extra);
                return;
            case 12:
                ((ListenerHolder) this.host).listener.closed((CallStatus) this.input, (Progress) this.data, (Headers) this.extra);
                return;
            case 13: {
                BufferedStream bufferedStream = (BufferedStream) this.host;
                // The flag is set before the listener is called, so it already reads true while
                // the listener runs and stays true if the listener throws.
                bufferedStream.listenerNotified = true;
                bufferedStream.listener.closed((CallStatus) this.input, (Progress) this.data, (Headers) this.extra);
                return;
            }
            case 14:
                runAndRemove();
                return;
            case 15: {
                byte[] bArr2 = (byte[]) this.input;
                File file = (File) this.data;
                Object written = null;
                // An existing file is deleted first. If the delete fails, the write is skipped and
                // written stays null.
                if (!file.exists() || file.delete()) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // Closing the buffered stream also closes the FileOutputStream it wraps.
                        try (OutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                            bufferedOutputStream.write(bArr2);
                            bufferedOutputStream.flush();
                        }
                        written = file;
                    } catch (IOException e12) {
                        Object[] objArr = {"writeToFile:", "could not write file.", e12};
                        FileSaver.LOG.log(3, objArr);
                    }
                }
                // Runs in every case: a kind 17 SwitchRunnable carrying the file, or null after a
                // failed delete or an IOException, is posted to the Handler in extra.
                SwitchRunnable runnable = new SwitchRunnable(this, false, written, 17);
                ((Handler) this.extra).post(runnable);
                return;
            }
            case 16: {
                CameraController controller = (CameraController) this.host;
                // Everything below runs only when focus is supported. The requested areas are
                // mapped using the preview surface size and the controller orientation before they
                // are applied.
                if (controller.options.focusSupported) {
                    PreviewBase preview = controller.preview;
                    Dimensions dimensions = new Dimensions(preview.surfaceWidth, preview.surfaceHeight);
                    MeteringTransform transform = new MeteringTransform(controller.orientation, dimensions);
                    MeasureLog areas = ((MeasureLog) this.input).transform(transform);
                    Camera camera = controller.camera;
                    Camera.Parameters parameters = camera.getParameters();
                    int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
                    int maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
                    // Each maximum reported by the camera is passed to toAreas. A maximum of 0
                    // leaves that kind of area unset, so a device without metering areas still
                    // gets focus areas.
                    if (maxNumFocusAreas > 0) {
                        parameters.setFocusAreas(areas.toAreas(maxNumFocusAreas, transform));
                    }
                    if (maxNumMeteringAreas > 0) {
                        parameters.setMeteringAreas(areas.toAreas(maxNumMeteringAreas, transform));
                    }
                    parameters.setFocusMode("auto");
                    // The parameters, including auto focus mode, are applied before focus start is
                    // dispatched and before autoFocus is called.
                    camera.setParameters(parameters);
                    FocusGesture gesture = (FocusGesture) this.data;
                    PointF pointF = (PointF) this.extra;
                    Object[] logArgs = {"dispatchOnFocusStart", gesture, pointF};
                    DispatchHolder callbacks = controller.callbacks;
                    ((LevelLogger) callbacks.logger).log(1, logArgs);
                    ((CameraView) callbacks.view).l.post(new SwitchRunnable(callbacks, pointF, gesture));
                    TaskQueue taskQueue = controller.scheduler;
                    // Tasks named "focus end" are removed before a new one, wrapping this task as
                    // a kind 11 DeferredRunnable, is scheduled 2500 ms ahead.
                    taskQueue.removeTasks(0, "focus end");
                    DeferredRunnable focusEnd = new DeferredRunnable(this, 11);
                    taskQueue.schedule(2500L, "focus end", new CallableWrapper(1, focusEnd), true);
                    try {
                        // autoFocus may throw RuntimeException. It is logged, and the focus-end
                        // task scheduled above stays in place.
                        camera.autoFocus(new FocusCallback(this));
                        return;
                    } catch (RuntimeException e14) {
                        CameraController2.LOG.log(3, "startAutoFocus:", "Error calling autoFocus", e14);
                        return;
                    }
                }
                return;
            }
            case 17: {
                ModernCameraController controller2 = (ModernCameraController) this.host;
                // Sends the same focus-start dispatch as kind 16, but focusing runs as a
                // MeteringAction built from the areas in extra. That action is wrapped in an
                // ActionTimeout of 5000 ms, started on the controller, and only then given the
                // completion callback.
                if (controller2.options.focusSupported) {
                    FocusGesture gesture2 = (FocusGesture) this.input;
                    PointF pointF2 = (PointF) this.data;
                    Object[] logArgs2 = {"dispatchOnFocusStart", gesture2, pointF2};
                    DispatchHolder callbacks2 = controller2.callbacks;
                    ((LevelLogger) callbacks2.logger).log(1, logArgs2);
                    ((CameraView) callbacks2.view).l.post(new SwitchRunnable(callbacks2, pointF2, gesture2));
                    MeteringAction action = controller2.createMeteringAction((MeasureLog) this.extra);
                    ActionTimeout timeout = new ActionTimeout(0);
                    timeout.timeoutMs = 5000L;
                    timeout.action = action;
                    timeout.start(controller2);
                    timeout.addCallback(new ActionCallback(2, this, action));
                    return;
                }
                return;
            }
            // Reached by any kind outside 0 to 17. closeImmediately is true only while the entry's
            // menu closes, then it is reset to false.
            default: {
                MenuEntry menuEntry = (MenuEntry) this.input;
                if (menuEntry != null) {
                    TypedDelegate typedDelegate = (TypedDelegate) this.host;
                    ((CascadingPopup) typedDelegate.popup).closeImmediately = true;
                    menuEntry.menu.close(false);
                    ((CascadingPopup) typedDelegate.popup).closeImmediately = false;
                }
                PopupMenuItem menuItem = (PopupMenuItem) this.data;
                // performAction runs only for an item that is both enabled and has a submenu;
                // other items are ignored.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuModel) this.extra).performAction(menuItem, null, 4);
                    return;
                }
                return;
            }
        }
    }

}
