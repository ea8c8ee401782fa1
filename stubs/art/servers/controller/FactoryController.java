/* Stand-in for the maker's server framework: makes the controller of a device. */
package art.servers.controller;

import art.library.model.devices.Device;

public abstract class FactoryController {

    public abstract ControllerDevice addController(Device device);

    public abstract void removeController(ControllerDevice controllerDevice);
}
