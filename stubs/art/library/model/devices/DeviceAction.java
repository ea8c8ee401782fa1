/* Stand-in for the maker's device model: one command given to a device and its result. */
package art.library.model.devices;

import art.library.interop.InteropParameters;

public class DeviceAction {

    public String identifier;
    public long timestamp;
    public Object command;
    public String actionName;
    public DeviceActionResult result;

    public DeviceAction(Device device, InteropParameters parameters, Object command) {
        this.identifier = device.getIdentifier();
        this.timestamp = System.currentTimeMillis();
        this.command = command;
    }

    public void setResult(DeviceActionResult result) {
        this.result = result;
    }
}
