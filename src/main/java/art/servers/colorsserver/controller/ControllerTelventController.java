package art.servers.colorsserver.controller;

import art.library.model.devices.colors.controller.M.M_Controller;

/**
 * Telvent controllers (types 1 and 4, with CRC framing for type 4).
 */
public class ControllerTelventController extends ControllerController {

	public ControllerTelventController(M_Controller controller, boolean hasCRC) {
		super(controller, hasCRC);
	}
}
