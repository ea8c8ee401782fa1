/*
 * Starts the colors server: it sets the application identity, builds the model between the pre-
 * and post-initialisation steps and installs the controller listener. It then makes two passes
 * over the model's devices. The first pass groups the devices by address and opens and starts one
 * ControllerConnection for the first device seen at each address. The second pass starts one
 * ControllerDevice per address, chosen by the device type. Setup failures outside the per-device
 * catch show an error dialog and end the process.
 */
package art.servers;

import art.library.gui.flat.FlatDialog;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.servers.colorsserver.controller.ControllerConnection;
import art.servers.colorsserver.controller.ControllerDynamicController;
import art.servers.colorsserver.controller.ControllerRtacController;
import art.servers.colorsserver.controller.ControllerTelventController;
import art.servers.colorsserver.controller.ListenerImplementation;
import art.servers.controller.ControllerDevice;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ColorsServer extends Server {
    
    /**
     * Set from the "-activaterealtime" command-line flag before any initialisation runs, so every
     * later step reads the final value.
     */
    public static boolean ACTIVATE_REALTIME = false;
    
    public static void main(String args[]) {
        try {
           
            String user = "7dLkfR5ZjYTOYvVrVeeihQ==";
            String UserBD = "A/zYtigVU7uJN/pJjR1y0A==";
            String PasswordBD = "cTXN+LswPTyVD1r28T+s8p==";
            String Readuser = "jH+/Wk+A8cwsEHQOxaugAX==";
            String Readpassword = "jH+/Wk+A8cwsEHQOxaugAX==";
            
            ACTIVATE_REALTIME = existParameter(args, "-activaterealtime");
            
            art.servers.colorsserver.Shared.setApplicationCode("FsEhD8Bp4LqdRHtbrg5ykzmqwmtDQP3m");
            art.servers.colorsserver.Shared.setApplicationName("art.servers.colorsserver");
            // The model is built between preinitialise and postinitialise from
            // Shared.configuration as it stands at that point, and is stored in Shared.model
            // before postinitialise runs.
            preinitialise(args);
            art.servers.colorsserver.Shared.model = new art.servers.colorsserver.Model(art.servers.colorsserver.Shared.configuration);
            postinitialise(args);
            
            // The listener implementation is installed before any connection or controller thread
            // is started below.
            art.servers.colorsserver.Shared.controllerListener.setListenerImplementation(new ListenerImplementation());
            
            // Maps a device address to every M_Controller at that address, in model order. The key
            // is the address alone, without the port.
            HashMap<String, List<M_Controller>> hcontrollers = new HashMap<>();
            System.out.println("MODEL.LDEVICE: " + art.servers.colorsserver.Shared.model.ldevice.size());
            M_Controller m_controller;
            for(Device device : art.servers.colorsserver.Shared.model.ldevice) {
                try {
                    System.out.println("DEVICE: " + device.getIdentifier());

                    // A device that is not an M_Controller throws here. The exception is caught
                    // per device, so it is logged and the loop goes on with the next device.
                    m_controller = (M_Controller) device;
                    List<M_Controller> lcontrollers = hcontrollers.get(m_controller.getDeviceInformation().address);
                    // Only the first device at an address opens a connection, so that device's
                    // portM and timeout are used for the whole group. Later devices at the same
                    // address are just appended to its list.
                    if(lcontrollers == null) {
                        boolean hasCRC = false;
                        // Types 2 and 4 open their connection with hasCRC true. These are the same
                        // types whose ControllerDevice is built with true below.
                        if(m_controller.getDeviceInformation().type == 2 || m_controller.getDeviceInformation().type == 4) {
                            hasCRC = true;
                        }
                        ControllerConnection controllerConnection = new ControllerConnection(m_controller.getDeviceInformation().address, m_controller.getDeviceInformation().portM, m_controller.getDeviceInformation().timeout, hasCRC);
                        // The connection is registered under "address:portM" before it is started.
                        // Shared keeps the first connection added for a key.
                        art.servers.colorsserver.Shared.addControllerConnection(m_controller.getDeviceInformation().address + ":" + m_controller.getDeviceInformation().portM, controllerConnection);
                        controllerConnection.start();
                        
                        lcontrollers = new ArrayList<>();
                        hcontrollers.put(m_controller.getDeviceInformation().address, lcontrollers);
                    }
                    lcontrollers.add(m_controller);
                } catch(Exception e) {
                    e.printStackTrace();
                    System.out.println("DEVICE.EX: " + device.getIdentifier() + " - " + e.toString());
                }
            }
            
            // Each address group becomes exactly one ControllerDevice. The group's size decides
            // whether its device is used as is or is merged first.
            Collection<List<M_Controller>> lvalues = hcontrollers.values();
            for(Iterator<List<M_Controller>> iterator = lvalues.iterator(); iterator.hasNext();) {
                List<M_Controller> lcontroller = iterator.next();
                if(lcontroller.size() == 1) {
                    m_controller = lcontroller.get(0);
                    System.out.println("CONTROLLER 1: " + m_controller.getIdentifier());
                    // Type 0 maps to a dynamic controller, 1 to Telvent (false), 2 to RTAC (true)
                    // and 4 to Telvent (true). Any other type starts no ControllerDevice for that
                    // address.
                    if(m_controller.getDeviceInformation().type == 0) {
                        ControllerDevice controller = new ControllerDynamicController(m_controller, false);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 1) {
                        ControllerDevice controller = new ControllerTelventController(m_controller, false);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 2) {
                        ControllerDevice controller = new ControllerRtacController(m_controller, true);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 4) {
                        ControllerDevice controller = new ControllerTelventController(m_controller, true);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    }
                } else {
                    System.out.println("CONTROLLER > 1: " + lcontroller.size());
                    // Merges the group into a serialized copy of its first device, so the devices
                    // in the model are not changed. Each later device's configuration
                    // subcontrollers, status subcontrollers and pending subcontroller updates are
                    // appended in turn. For example, two devices with 2 subcontrollers each give a
                    // copy with 4.
                    m_controller = null;
                    for(M_Controller m_controllerSub : lcontroller) {
                        if(m_controller == null) {
                            m_controller = (M_Controller)Serialization.clone(m_controllerSub);
                        } else {
                            m_controller.getDeviceConfiguration().lsubcontroller.addAll(m_controllerSub.getDeviceConfiguration().lsubcontroller);
                            m_controller.getDeviceStatus().lsubcontroller.addAll(m_controllerSub.getDeviceStatus().lsubcontroller);
                            m_controller.getDeviceStatus().lsubcontrollerUpdate.addAll(m_controllerSub.getDeviceStatus().lsubcontrollerUpdate);
                        }
                        
                    }
                    
                    // The type comes from the first device in the group. Only type 0 also receives
                    // the original device list next to the merged copy.
                    if(m_controller.getDeviceInformation().type == 0) {
                        ControllerDevice controller = new ControllerDynamicController(m_controller, lcontroller, false);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 1) {
                        ControllerDevice controller = new ControllerTelventController(m_controller, false);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 2) {
                        ControllerDevice controller = new ControllerRtacController(m_controller, true);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    } else if(m_controller.getDeviceInformation().type == 4) {
                        ControllerDevice controller = new ControllerTelventController(m_controller, true);
                        art.servers.colorsserver.Shared.lcontroller.add(controller);
                        controller.start();
                    }
                }
            }
            
            
        } catch(Exception e) {
            // Any exception reaching here, including one from Serialization.clone in the second
            // pass, stops the remaining startup. The message and full stack trace are shown in a
            // dialog, and the process then exits with status 0.
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            FlatDialog.showDialog(null, art.servers.colorsserver.Shared.getMessage("Error"), e.getMessage() + "\n\n" + sw.toString(), true, (byte) 0);
            System.exit(0);
        }
    }
}
