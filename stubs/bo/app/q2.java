// Stand-in for the Braze SDK's internal q2 (its obfuscated name): an event of a type v with its JSON data.
package bo.app;

import org.json.JSONObject;

public final class q2 implements e2 {
    public final v type;
    public final JSONObject data;
    public String sessionId;

    public q2(v type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public void a(String sessionId) {
        this.sessionId = sessionId;
    }
}
