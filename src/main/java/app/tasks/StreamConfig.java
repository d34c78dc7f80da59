/*
 * Parses the version and one StreamDefinition per element of the streams array, in array order;
 * any JSONException from the lookups reaches the caller.
 */
package app.tasks;

import java.util.ArrayList;

import org.json.JSONException;

public final class StreamConfig {
    public final int version;
    public final ArrayList streams = new ArrayList();

    public StreamConfig(JsonData data) throws JSONException {
        this.version = data.getInt("version");
        for (JsonData stream : data.getArray("streams").toObjectList()) {
            this.streams.add(new StreamDefinition(stream));
        }
    }
}
