/* Stand-in for the maker's server framework: the state every part of a server shares. */
package art.servers;

import art.servers.configuration.Configuration;
import art.servers.controller.ControllerDevice;
import art.servers.controller.ControllerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Shared {

    public static Configuration configuration;
    public static Model model;
    public static ControllerListener controllerListener = new ControllerListener();
    public static List<ControllerDevice> lcontroller = new CopyOnWriteArrayList<>();

    private static String applicationCode;
    private static String applicationName;

    public static void setApplicationCode(String code) {
        applicationCode = code;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static String getMessage(String text) {
        return text;
    }

    public static String getMessage(String language, String text) {
        return text;
    }

    public static ControllerDevice getDeviceController(String identifier) throws ServerException {
        for (ControllerDevice controller : lcontroller) {
            if (controller.getDevice().getIdentifier().equals(identifier)) {
                return controller;
            }
        }
        throw new ServerException("Device not found");
    }

    public static List<ControllerDevice> getDeviceControllers() {
        return lcontroller;
    }
}
