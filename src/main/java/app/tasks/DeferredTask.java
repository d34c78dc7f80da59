/*
 * Runs one of two deferred jobs chosen by kind. Kind 0 gets a StreamSerializer for an
 * EventRecorder, either its cached one or a new one passed to a TaskRunnable on the EventStore's
 * executor, and always hands the result, possibly null, to the Callback in payload. Any other kind
 * passes payload and timeoutMillis to client.X, sets client.h to null and queues a QueuedTask on
 * the service that Log2.serviceFor returns.
 */
package app.tasks;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlw;
import com.google.android.gms.measurement.internal.zzlz;
import com.google.android.gms.measurement.internal.zzme;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import app.logging.Log2;

public final class DeferredTask implements Runnable {
    public final Object target;
    public final Object payload;
    /**
     * Kind 0 uses this as the wait limit in milliseconds; other kinds pass it straight to
     * client.X.
     */
    public final long timeoutMillis;
    public final int kind;

    public DeferredTask(Object target, Object payload, long timeoutMillis, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.timeoutMillis = timeoutMillis;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0 : {
                    StreamSerializer sanitized = null;
                if (((EventRecorder) this.target).usesCache) {
                    sanitized = (StreamSerializer) ((EventRecorder) this.target).cachedSerializer;
                } else {
                    EventStore store = EventStore.getInstance();
                    StreamConfig config = (StreamConfig) ((EventRecorder) this.target).streamConfig;
                    // When the store is closed nothing is read and the callback receives null, the
                    // same result as a rejected or interrupted read.
                    if (store.isOpen) {
                        SQLiteDatabase db = (SQLiteDatabase) store.database;

                        ExecutorService executor = (ExecutorService) store.executor;
                        sanitized = new StreamSerializer(config.version);
                        // rows are read on the store's executor; wait for it, bounded by the timeout if one is set
                        StreamSerializer finalSanitized = sanitized;
                        try {
                            // The latch goes to the TaskRunnable and is awaited here; after a
                            // timeout the runnable may still be working on the serializer, but
                            // only null is passed on.
                            final CountDownLatch done = new CountDownLatch(1);
                            executor.execute(new TaskRunnable(config, db, finalSanitized, done, 1, false));
                            // A timeout of zero or less waits without limit; after a timed-out
                            // wait the callback receives null.
                            if (this.timeoutMillis > 0) {
                                if (!done.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
                                    sanitized = null;
                                }
                            } else {
                                done.await();
                            }
                        } catch (RejectedExecutionException | InterruptedException e) {
                            if (e instanceof InterruptedException) {
                                // Restores the interrupt flag that await cleared, so code further
                                // up this thread can still see the interruption.
                                Thread.currentThread().interrupt();
                            }
                            sanitized = null;
                            String exp = "ADCDbReader.calculateFeatureVectors failed with: " + e.toString();

                            Log2.log("" + exp, 0, 0, true);
                        }
                    }
                }

                ((Callback) this.payload).accept(sanitized);
                return;
            }

            default: {
                zzlz client = (zzlz) this.target;
            client.X((zzlw) this.payload, false, this.timeoutMillis);
            client.h = null;
            zzme service = Log2.serviceFor((zzic) client.c);
            service.X(new QueuedTask(9, service, (Object) null));
        }
    }
    }
}
