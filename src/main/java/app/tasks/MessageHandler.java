/*
 * Handles an incoming message according to the type code fixed at construction. Some codes reply
 * directly: a success flag, a CRC32 or SHA-1 of a string, or a batch of UUIDs. Others hand work
 * off: an echo or device-info `DeviceInfoTask`, a scheduled `SignalTask`, or an alert
 * `DispatchTask`. Type 2 finds the schema mapping for an event's request type and stores the
 * payload in that mapping's table. Any code outside 0 to 8, negatives included, runs the
 * device-info task on the shared executor.
 */
package app.tasks;

import android.content.ContentValues;

import json.JsonUtils;
import signals.SignalTask;
import ad.dispatch.DispatchTask;
import analytics.firebase.UuidList;
import logging.Log2;
import services.ServiceLocator;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;

public final class MessageHandler implements Action {
    public final int type;
    public MessageHandler(int type) {
        this.type = type;
    }

    @Override
    public void handle(AdMessage msg) { switch (this.type) {
        case 0: {
            JsonData jsonObj = new JsonData();
            JsonUtils.putBoolean(jsonObj, "success", true);
            msg.createReply(jsonObj).send();
            return;
        }

        case 1: {
            CommonUtils.post(new DeviceInfoTask(msg, 0));
            return;
        }

        case 2: {
            EventRecorder recorder = EventRecorder.getInstance();
            // Returns without a reply when no schema is loaded yet or the message carries no data.
            if (recorder.schema == null || msg.data == null) return;

            JsonData mJSONObj = msg.data.getObject("payload");
            if (mJSONObj != null) {
                String eventType = mJSONObj.getString("request_type");

                EventSchema eventSchema = recorder.schema;
                EventMapping mapping = null;
                // An empty request type skips the lookup, so `mapping` stays null and nothing is
                // stored.
                if (!eventType.isEmpty()) {
                    // First mapping whose primary or alternative request types contain the event type
                    for (EventMapping evnt : eventSchema.mappings) {
                        boolean matched = false;
                        for (String evntType : evnt.requestTypes) {
                            if (eventType.equals(evntType)) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            // Mappings are tried in schema order. If mapping A lists the type only
                            // as an alternative and a later mapping B lists it as primary, A still
                            // wins.
                            for (String str : evnt.altRequestTypes) {
                                if (eventType.equals(str)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }

                        if (matched) {
                            mapping = evnt;
                            break;
                        }
                    }
                }
                if (mapping != null) {
                    try {
                        ContentValues values = EventRecorder.toContentValues(mJSONObj, mapping);
                        // The row is inserted first and then passed to `handleInsert` with the
                        // same values. `dirty` is cleared only when both calls complete.
                        EventStore.getInstance().insert(mapping.tableName, values);
                        EventStore.getInstance().handleInsert(mapping, values);
                        recorder.dirty = false;
                    } catch (NumberFormatException | NullPointerException ex) {
                        ex.printStackTrace();
                        String sb = "Error parsing event:" + eventType + " " +
                                mJSONObj.toString() +
                                "Schema version: " + recorder.schema.version + " " +
                                " e: " + ex.toString();
                        Log2.log(sb, 0, 1, true);
                    }
                }
            }
            return;
        }

        case 3: {
            // The level is written to a static field and takes effect for all later logging, with
            // no range check.
            LogSettings.level = msg.data.getInt("level");
            return;
        }

        case 4: {
            JsonData jsonObj2 = new JsonData();
            String data = msg.data.getString("data");
            ThreadPoolExecutor executor = CommonUtils.executor;
            CRC32 crc = new CRC32();
            int length = data.length();
            // `CRC32.update(int)` uses only the low eight bits of each char. 'A' (0x41) and U+0141
            // therefore feed the same byte.
            for (int i = 0; i < length; i++) {
                crc.update(data.charAt(i));
            }
            // `getValue` returns an unsigned 32-bit value. The int cast keeps the bits, so a
            // checksum of 0xFFFFFFFF is sent as -1.
            JsonUtils.putInt((int) crc.getValue(), jsonObj2, "crc32");
            msg.createReply(jsonObj2).send();
            return;
        }

        case 5: {
            JsonData jsonObj3 = new JsonData();
            JsonUtils.putString(jsonObj3, "sha1", CommonUtils.sha1(msg.data.getString("data")));
            msg.createReply(jsonObj3).send();
            return;
        }

        case 6: {
            int i = 0;
            int num = msg.data.getInt("number");
            JsonData jsonObj4 = new JsonData();
            ThreadPoolExecutor executor = CommonUtils.executor;
            UuidList uuids = new UuidList(3);
            // Adds one fresh UUID per iteration. A `number` of zero or less yields an empty array.
            while (i < num) {
                uuids.add(CommonUtils.newUuid());
                i++;
            }
            JsonUtils.putArray(jsonObj4, "uuids", uuids);
            msg.createReply(jsonObj4).send();
            return;
        }

        case 7: {
            EventRecorder.getInstance().schedule(new SignalTask(2), -1L);
            return;
        }

        case 8: {
            JsonData jsonObject11 = msg.data;
            String alert_type = jsonObject11.getString("type");
            String alert_text = jsonObject11.getString("message");
            CommonUtils.post(new DispatchTask(15, alert_type, alert_text));
            return;
        }

        default: {
            // If the task cannot be submitted, the failure is logged and `Teardown.shutdown` is
            // called, and no reply is sent.
            if (!CommonUtils.submit(new DeviceInfoTask(msg, 1), CommonUtils.executor)) {
                ServiceLocator.get().getLogger().log("Error retrieving device info, disabling AdColony.", 0, 0, true);
                Teardown.shutdown();
                break;
            }
            break;
        }
    } }
}
