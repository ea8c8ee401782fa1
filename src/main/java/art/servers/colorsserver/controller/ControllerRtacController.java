/*
 * Adds nothing to ControllerController; it only passes its device and CRC flag on.
 */
package art.servers.colorsserver.controller;

import art.library.model.devices.colors.controller.M.M_Controller;

/**
 * Rtac controllers (type 2, with CRC framing).
 */
public class ControllerRtacController extends ControllerController {

	public ControllerRtacController(M_Controller controller, boolean hasCRC) {
		super(controller, hasCRC);
	}
}
