/*
 * Answers interop requests for the colors server: sending commands to a controller, reading its
 * traffic counts for a period or in real time, and storing, listing, reading and deleting SVG map
 * files. Controller requests look up a ControllerController through Shared and delegate to it. Map
 * requests build paths under data/<application>/maps/<controller>/<subcontroller> and pass them
 * through getMapsFile, which rejects any path that resolves outside the maps folder. Failures are
 * rethrown as SerializationException, with the message usually passed through Shared.getMessage
 * together with the request's language parameter.
 */
package art.servers.colorsserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeCountingDetector;
import art.servers.ServerException;
import art.servers.colorsserver.Shared;
import art.servers.controller.ControllerDevice;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ListenerImplementation extends art.servers.controller.ListenerImplementation {

	/**
	 * Looks up the controller under device, falling back to identifier. It then passes the
	 * subcontroller value from that controller's own device information to sendCommands along with
	 * the full parameters, and the returned Boolean becomes the response.
	 */
	@Override
	public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		M_Controller deviceInformation = null;
		try {
			String controller = (String) parameters.getParameterValue("device");
			if (controller == null) controller = (String) parameters.getParameterValue("identifier");

			ControllerController controllerController = getControllerController(controller);
			deviceInformation = (M_Controller) controllerController.getDevice();
			Boolean result = controllerController.sendCommands(deviceInformation.getDeviceInformation().subcontroller, parameters);
			InteropResponse interopResponse = new InteropResponse(result);
			return interopResponse;
		} catch (ServerException e) {
			// ServerException messages are rethrown without the cause, while any other exception,
			// such as a ClassCastException from the lookup, is kept as the cause.
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	/**
	 * timestamp1 is required and must be a decimal number for Long.parseLong. timestamp2 goes
	 * through the inherited getTimestamp and defaults to System.currentTimeMillis() when absent.
	 */
	@Override
	public InteropResponse getTrafficDataPeriod(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			long timestamp1 = Long.parseLong((String) parameters.getParameterValue("timestamp1"));
			long timestamp2 = parameters.hasParameter("timestamp2") ? getTimestamp((String) parameters.getParameterValue("timestamp2")) : System.currentTimeMillis();
			// The single-controller branch needs a controller parameter to be present; identifier
			// and device are read only when its value is null. A request carrying only identifier
			// therefore gets data for every controller.
			if (parameters.hasParameter("controller")) {
				String controller = (String) parameters.getParameterValue("controller");
				if (controller == null) controller = (String) parameters.getParameterValue("identifier");
				if (controller == null) controller = (String) parameters.getParameterValue("device");
				ControllerController controllerController = getControllerController(controller);
				M_ControllerRealtimeCountingDetector[][] result = controllerController.getTrafficDataPeriod(timestamp1, timestamp2);
				InteropResponse interopResponse = new InteropResponse(result);
				return interopResponse;
			} else {
				List<ControllerController> lcontrollers = getControllers();
				// Holds one two-dimensional result per controller, in the order getControllers
				// returns them. For example, three controllers give an outer array of length 3,
				// and result[1] comes from the second controller.
				M_ControllerRealtimeCountingDetector[][][] result = new M_ControllerRealtimeCountingDetector[lcontrollers.size()][][];
				int current = 0;
				for (ControllerController controllerController : lcontrollers) {
					result[current++] = controllerController.getTrafficDataPeriod(timestamp1, timestamp2);
				}
				InteropResponse interopResponse = new InteropResponse(result);
				return interopResponse;
			}
		} catch (ServerException e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
		} catch (Exception e) {
			// Only this handler prints the stack trace before wrapping the exception.
			e.printStackTrace();
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	/**
	 * Only the identifier parameter is read here. timestamp is required, because a missing value
	 * makes Long.parseLong throw, and that is rethrown as a SerializationException.
	 */
	public InteropResponse getRealtimeTrafficData(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			String identifier = (String) parameters.getParameterValue("identifier");
			long timestamp = Long.parseLong((String) parameters.getParameterValue("timestamp"));
			ControllerController controllerController = getControllerController(identifier);
			InteropResponse interopResponse = new InteropResponse(controllerController.getRealtimeTrafficData(timestamp));
			return interopResponse;
		} catch (ServerException e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()));
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	@Override
	public InteropResponse listMaps(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			String identifier = (String) parameters.getParameterValue("controller");
			if (identifier == null) identifier = (String) parameters.getParameterValue("identifier");
			if (identifier == null) identifier = (String) parameters.getParameterValue("device");
			String subcontroller = (String) parameters.getParameterValue("subcontroller");
			List<String> lmapNames = new ArrayList<String>();
			File folder = getMapsFile(identifier + "/" + subcontroller);
			if (!folder.exists()) throw new SerializationException(language, Shared.getMessage("No maps"));
			// Every entry in the folder is listed. replace removes each ".svg" anywhere in the
			// name, so junction.svg becomes junction.
			for (File file : folder.listFiles()) {
				lmapNames.add(file.getName().replace(".svg", ""));
			}
			InteropResponse interopResponse = new InteropResponse(lmapNames.toArray(new String[lmapNames.size()]));
			return interopResponse;
		} catch (SerializationException e) {
			// Rethrown unchanged so the "No maps" message is not wrapped a second time by the
			// generic handler below.
			throw e;
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	@Override
	public InteropResponse getMap(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			String identifier = (String) parameters.getParameterValue("controller");
			if (identifier == null) identifier = (String) parameters.getParameterValue("identifier");
			if (identifier == null) identifier = (String) parameters.getParameterValue("device");
			String name = (String) parameters.getParameterValue("name");
			String subcontroller = (String) parameters.getParameterValue("subcontroller");
			File file = getMapsFile(identifier + "/" + subcontroller + "/" + name + ".svg");
			if (!file.exists()) throw new SerializationException(language, Shared.getMessage("Map does not exists"));
			byte[] data = Files.readAllBytes(file.toPath());
			InteropResponse interopResponse = new InteropResponse(data);
			// Marks the returned bytes as SVG image content.
			interopResponse.mime = "image/svg+xml";
			return interopResponse;
		} catch (SerializationException e) {
			throw e;
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	@Override
	public InteropResponse addMap(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			String identifier = (String) parameters.getParameterValue("controller");
			if (identifier == null) {
				identifier = (String) parameters.getParameterValue("identifier");
			}
			if (identifier == null) {
				identifier = (String) parameters.getParameterValue("device");
			}
			String subcontroller = (String) parameters.getParameterValue("subcontroller");
			String name = (String) parameters.getParameterValue("name");
			byte[] data = (byte[]) parameters.getParameterValue("body-content");
			File file = getMapsFile(identifier + "/" + subcontroller + "/" + name + ".svg");
			// mkdirs creates the controller and subcontroller folders on the first upload.
			// FileOutputStream then truncates and overwrites any existing map of the same name.
			file.getParentFile().mkdirs();
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
				bos.write(data);
			}
			InteropResponse interopResponse = new InteropResponse(new Boolean(true));
			return interopResponse;
		} catch (Exception e) {
			// With no separate SerializationException catch, every failure here is wrapped,
			// including the "Invalid map path" IOException.
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	@Override
	public InteropResponse deleteMap(InteropParameters parameters) throws SerializationException {
		String language = (String) parameters.getParameterValue("language");
		try {
			String identifier = (String) parameters.getParameterValue("controller");
			if (identifier == null) identifier = (String) parameters.getParameterValue("identifier");
			if (identifier == null) identifier = (String) parameters.getParameterValue("device");
			String subcontroller = (String) parameters.getParameterValue("subcontroller");
			String name = (String) parameters.getParameterValue("name");
			File file = getMapsFile(identifier + "/" + subcontroller + "/" + name + ".svg");
			if (!file.exists()) throw new SerializationException(Shared.getMessage(language, "Map does not exists"));
			// The response carries the result of File.delete, which is false when the file exists
			// but cannot be removed.
			InteropResponse interopResponse = new InteropResponse(new Boolean(file.delete()));
			return interopResponse;
		} catch (SerializationException e) {
			throw e;
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
	}

	/**
	 * Compares canonical forms, which removes ".." segments and follows symbolic links.
	 * Path.startsWith matches whole name elements, so a sibling folder such as maps2 is not
	 * accepted. With controller a and subcontroller b, the name ../x gives maps/a/x.svg and
	 * passes. The name ../../../cfg resolves to data/<application>/cfg.svg and throws. The
	 * returned File keeps the non-canonical path.
	 */
	private File getMapsFile(String path) throws IOException {
		File base = new File("data/" + Shared.getApplicationName() + "/maps").getCanonicalFile();
		File file = new File("data/" + Shared.getApplicationName() + "/maps/" + path);
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Invalid map path");
		}
		return file;
	}

	private ControllerController getControllerController(String controller) throws ServerException {
		ControllerController controllerController = (ControllerController) Shared.getDeviceController(controller);
		return controllerController;
	}

	/**
	 * Each registered ControllerDevice is cast, so a controller of another class raises
	 * ClassCastException, which callers rethrow as SerializationException.
	 */
	private List<ControllerController> getControllers() throws ServerException {
		List<ControllerController> result = new ArrayList<ControllerController>();
		List<ControllerDevice> controllers = Shared.getDeviceControllers();
		for (ControllerDevice controller : controllers) {
			ControllerController controllerController = (ControllerController) controller;
			result.add(controllerController);
		}
		return result;
	}

}
