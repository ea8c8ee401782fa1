/* Stand-in for the maker's device model: an M traffic controller device. */
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.Device;

public class M_Controller extends Device {

    public M_ControllerInformation information;
    public M_ControllerConfiguration configuration = new M_ControllerConfiguration();
    public M_ControllerStatus status = new M_ControllerStatus();

    public M_ControllerInformation getDeviceInformation() {
        return information;
    }

    public M_ControllerConfiguration getDeviceConfiguration() {
        return configuration;
    }

    public M_ControllerStatus getDeviceStatus() {
        return status;
    }
}
