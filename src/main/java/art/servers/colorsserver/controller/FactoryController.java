/*
 * Builds, registers and starts the device controller for an M_Controller device, choosing the
 * implementation from the numeric type in its device information. Any controller already
 * registered under the same identifier is removed from Shared.lcontroller first. The new
 * controller is then added to that list and started. A failure before a controller is built
 * returns null; one example is a device that is not an M_Controller.
 */
package art.servers.colorsserver.controller;

import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.servers.Shared;
import art.servers.controller.ControllerDevice;

public class FactoryController extends art.servers.controller.FactoryController {

	public ControllerDevice addController(Device device) {

		ControllerDevice controllerDevice = null;

		try {

			M_Controller controller = (M_Controller) device;
			// RemoveCurrent
			try {
				// The lookup has its own try so that a failed lookup or cast does not stop the new
				// controller from being built. For example, the cast fails when the registered
				// controller is not a ControllerController.
				ControllerController controllerController = (ControllerController) Shared
						.getDeviceController(device.getIdentifier());
				if (controllerController != null) {
					System.out.println(controller.getIdentifier() + " - REMOVE CURRENT CONTROLLER");
					Shared.lcontroller.remove(controllerController);
				}
			} catch (Exception e) {
			}

			// Only types 0, 1, 2 and 4 build a controller; any other value, such as 3, leaves the
			// result null. Types 1 and 4 both use ControllerTelventController and differ only in
			// the boolean flag and the logged label.
			if (controller.getDeviceInformation().type == 0) {

				// controller - dynamic
				controllerDevice = new ControllerDynamicController(controller, false);
				Shared.lcontroller.add(controllerDevice);
				controllerDevice.start();
				System.out.println("ADD: " + controller.getIdentifier() + " - DYNAMIC");

			} else if (controller.getDeviceInformation().type == 1) {

				// controller - telvent
				controllerDevice = new ControllerTelventController(controller, false);
				Shared.lcontroller.add(controllerDevice);
				controllerDevice.start();
				System.out.println("ADD: " + controller.getIdentifier() + " - RMY");

			} else if (controller.getDeviceInformation().type == 2) {

				// controller - rtac
				controllerDevice = new ControllerRtacController(controller, true);
				Shared.lcontroller.add(controllerDevice);
				controllerDevice.start();
				System.out.println("ADD: " + controller.getIdentifier() + " - RTAC");

			} else if (controller.getDeviceInformation().type == 4) {

				// controller - telvent
				controllerDevice = new ControllerTelventController(controller, true);
				Shared.lcontroller.add(controllerDevice);
				controllerDevice.start();
				System.out.println("ADD: " + controller.getIdentifier() + " - CMY");

			}

		} catch (Exception e) {
		}
		return controllerDevice;
	}

	public void removeController(ControllerDevice controllerDevice) {
	}
}
