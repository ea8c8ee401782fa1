/* Stand-in for the maker's server framework: the thread that drives one device. */
package art.servers.controller;

import art.library.model.devices.Device;

public abstract class ControllerDevice extends Thread {

    private Device device;

    public ControllerDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
