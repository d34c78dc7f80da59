/*
 * Turns Google Play geofencing intents into tracked SDK events and zone updates. onHandleIntent
 * pulls a GeofencingEvent from the intent and passes it to handleGeofencingEvent. That method logs
 * null or errored events and builds one shared JSON payload from the triggering location via
 * buildLocationParams. For each triggering geofence it then tracks an enter or exit event carrying
 * that zone's id. Regular zone ids are gathered into one object passed to d.a(), while the refresh
 * geofence instead causes a meta exit event and a reset around the triggering location.
 */
package com.batch.android;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.batch.android.a.a;
import com.batch.android.g.a.b.c;
import com.batch.android.g.e.e;
import com.batch.android.g.e.f;
import com.batch.android.i.d;
import com.batch.android.i.g;
import com.batch.android.json.JSONException;
import com.batch.android.json.JSONObject;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
@a
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * IntentService uses this name for its worker thread.
     */
    private static final String TAG = "GeofenceTransitionsIS";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate and is paired with Batch.onServiceDestroy, which runs before
        // super.onDestroy.
        Batch.onServiceCreate(this, false);
    }

    @Override
    public void onDestroy() {
        Batch.onServiceDestroy(this);

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null result is not rejected here; handleGeofencingEvent logs it and does nothing else.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        handleGeofencingEvent(geofencingEvent);
    }

    /**
     * Parse the event and check if we have to track something
     * @param geofencingEvent to handle
     */
    @VisibleForTesting
    public void handleGeofencingEvent(GeofencingEvent geofencingEvent)
    {
        if (geofencingEvent == null) {
            com.batch.android.c.p.a("GeofenceTransitionIntentService triggered but did not received a geofencing event");
        } else if (geofencingEvent.hasError()) {
            com.batch.android.c.p.a(c.a(geofencingEvent.getErrorCode()));
        } else {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            geofenceTransition = geofencingEvent.getGeofenceTransition();

            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            Map<String, Object> eventParams = buildLocationParams(geofencingEvent);
            // This single object is reused by every loop iteration and by the meta event below, so
            // its "id" and "type" keys are overwritten per zone. For zones A then B, the first
            // event carries id A and the second id B, and "type" changes from "geofence" to
            // "zone".
            JSONObject jsonEventDatas = new JSONObject(eventParams);

            if (triggeringGeofences != null && !triggeringGeofences.isEmpty()) {
                Set<String> zonesToTrack = new HashSet<>(triggeringGeofences.size());
                boolean shouldReset = false;

                for (Geofence geofence : triggeringGeofences) {
                    // The refresh geofence is never tracked as a zone; it only sets shouldReset.
                    if (!geofence.getRequestId().equals("GLOBAL_REFRESH_GEOFENCE")) {
                        zonesToTrack.add(geofence.getRequestId());

                        // Any transition other than EXIT, including DWELL, is reported as an enter
                        // event.
                        String eventName;
                        // Generate event
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            eventName = "_GEOFENCE_EXIT";
                        } else {
                            eventName = "_GEOFENCE_ENTER";
                        }

                        try {
                            jsonEventDatas.put("id", geofence.getRequestId());
                            jsonEventDatas.put("type", "zone");
                        } catch (JSONException e) {
                            com.batch.android.c.p.a("Cannot put geofence id in jsonEventDatas", e);
                        }

                        Map<String, Object> zoneData = new HashMap<String, Object>();
                        // The payload is serialized now, so later puts on the shared object do not
                        // alter events already tracked.
                        zoneData.put("data", jsonEventDatas.toString());
                        // Track the transition event
                        g.i().a(eventName.toUpperCase(Locale.US), zoneData);
                    } else {
                        shouldReset = true;
                    }
                }

                // Update persistent zones
                if (!zonesToTrack.isEmpty()) {
                    com.batch.android.g.e.g batchGeofencingEvent;
                    // DWELL and ENTER both map to e, and every other transition maps to f; both
                    // take the same zone set and triggering location.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL || geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        batchGeofencingEvent = new e(zonesToTrack, geofencingEvent.getTriggeringLocation());
                    } else {
                        batchGeofencingEvent = new f(zonesToTrack, geofencingEvent.getTriggeringLocation());
                    }

                    // Reached only when at least one non-refresh geofence triggered; all such
                    // zones go in one call.
                    d.a().a(batchGeofencingEvent);
                }

                if (shouldReset) {

                    // The meta payload reflects the shared object's last state. If only the
                    // refresh geofence fired, it has type "geofence" and no id; if zones came
                    // first, it holds the last zone's id.
                    Map<String, Object> refreshData = new HashMap<String, Object>();
                    refreshData.put("data", jsonEventDatas.toString());
                    g.i().a("_GEOFENCE_EXIT_META".toUpperCase(Locale.US), refreshData);

                    // Reset geofence
                    com.batch.android.g.a.b.e.a().a(this, geofencingEvent.getTriggeringLocation());
                }
            }
        }
    }

    /**
     * Build location params according to GeofencingEvent
     * @param geofencingEvent to parse
     * @return Map of data
     */
    private Map<String, Object> buildLocationParams(GeofencingEvent geofencingEvent) {
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
        // Negative accuracy values are clamped to 0, and the float is widened to double.
        double locAccuracy = Math.max(0, (double) triggeringLocation.getAccuracy());

        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("lat", triggeringLocation.getLatitude());
        eventParams.put("lng", triggeringLocation.getLongitude());
        eventParams.put("type", "geofence");
        eventParams.put("acc", locAccuracy);

        long locDate = triggeringLocation.getTime();
        // The "date" key is added only for a positive timestamp, stored as a double; a time of 0
        // leaves it out.
        if (locDate > 0) {
            eventParams.put("date", (double) locDate);
        }

        return eventParams;
    }
}
