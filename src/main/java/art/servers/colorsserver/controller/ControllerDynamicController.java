package art.servers.colorsserver.controller;

import art.library.model.devices.colors.controller.M.M_Controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic controllers (type 0). When several devices share an address, it drives the merged
 * device and keeps the devices merged into it.
 */
public class ControllerDynamicController extends ControllerController {

	public List<M_Controller> lcontroller = new ArrayList<M_Controller>();

	public ControllerDynamicController(M_Controller controller, boolean hasCRC) {
		super(controller, hasCRC);
	}

	public ControllerDynamicController(M_Controller controller, List<M_Controller> lcontroller, boolean hasCRC) {
		super(controller, hasCRC);
		this.lcontroller = lcontroller;
	}
}
