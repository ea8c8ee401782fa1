/*
 * Checks Shared.responseError, which reads the command JSON from "body-content" and gives one
 * failed DeviceAction for each command set, carrying the exception's message. An empty body gives
 * none. updateTime with operationMode gives "Actuated" before "Update time", which is not their
 * order in the JSON.
 */
package art.servers.colorsserver;

import art.library.interop.InteropParameters;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.M.M_Controller;
import org.junit.Test;

import static org.junit.Assert.*;

public class SharedTest {

    static DeviceAction[] responseError(String body) throws Exception {
        InteropParameters parameters = new InteropParameters();
        parameters.addParameter("body-content", body);
        return Shared.responseError(new M_Controller(), parameters, new Exception("Timeout"));
    }

    @Test
    public void responseError() throws Exception {
        assertEquals(0, responseError("{}").length);
        DeviceAction[] actions = responseError("{\"updateTime\":1,\"operationMode\":2}");
        assertEquals(2, actions.length);
        assertEquals("Actuated", actions[0].actionName);
        assertEquals("Update time", actions[1].actionName);
        assertEquals(2, actions[1].result.type);
        assertEquals("Timeout", actions[1].result.message);
    }
}
