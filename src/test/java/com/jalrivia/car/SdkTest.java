package com.jalrivia.car;

import static org.junit.Assert.assertTrue;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;

import java.util.HashMap;

import org.junit.Test;

/** The SDK's connection: held sends and the reconnect after a dropped connection. */
public class SdkTest extends AppTest {

    private void dropAndWaitForTheLoss() {
        AppDriver.server().dropConnections();
        assertTrue(app.waitFor(() -> APIConnection.websocket == null, 5000));
    }

    @Test
    public void aSendMadeBeforeTheSocketIsUpReachesTheServerOnceConnected() {
        // The socket must be up first so the drop loses a live connection; the result of this wait
        // is not asserted.
        app.waitFor(() -> APIConnection.websocket != null, 3000);
        dropAndWaitForTheLoss();
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "homepage");
        APIConnection.send(new JSONObject(params));
        assertTrue(app.waitFor(() -> app.replies("homepage") == 1, 8000));
    }

    @Test
    public void afterTheServerDropsTheConnectionOneReconnectLogsTheSessionInAgain() {
        String phone = AppDriver.newPhone();
        app.startLoggedIn(phone, "abc123");
        int logins = app.replies("login");
        dropAndWaitForTheLoss();
        assertTrue(app.waitFor(() -> APIConnection.is_logged_in() && APIConnection.websocket != null, 8000));
        // Exactly one more login reply than before the drop, so the reconnect neither skips the
        // login nor repeats it.
        assertTrue(app.replies("login") == logins + 1);
    }
}
