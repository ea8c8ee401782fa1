/*
 * Holds process-wide state for the colors server. It keeps a typed view of the shared model and a
 * registry of controller connections filled at startup by address and port. It also builds failure
 * responses for controller command requests. responseError turns one command body into one failed
 * DeviceAction per requested command, so each requested operation is reported separately with the
 * same error text.
 */
package art.servers.colorsserver;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerCommands;
import art.servers.colorsserver.controller.ControllerConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shared extends art.servers.Shared {
         
    /**
     * Casts the base class's model. This works because main stores a colorsserver Model there
     * before any controller starts.
     */
    public static Model getModel() {
        return (Model)model;
    }
    
    
    /**
     * Keyed by "address:port" as built in ColorsServer.main. The key has no other normalisation,
     * so a lookup must use the same format.
     */
    private static HashMap<String, ControllerConnection> hcontrollerConnection = new HashMap<String, ControllerConnection>();
    
    public static ControllerConnection getControllerConnection(String key) {
        // Returns null when no connection was registered under the key.
        return hcontrollerConnection.get(key);
    }
    
    public static void addControllerConnection(String key, ControllerConnection controllerConnection) {
        // putIfAbsent keeps the first connection registered for a key, and a later one for the
        // same key is ignored.
        hcontrollerConnection.putIfAbsent(key, controllerConnection);
    }
    
    /**
     * Reads the request language and the serialized M_ControllerCommands in "body-content". For
     * each requested command it builds a DeviceAction carrying a fresh command with only that one
     * field copied, a localized action name and a result with code 2 and the exception's message.
     * The actions are returned in a fixed field order. For example, a body with operationMode 2
     * and colorsMode 1 yields two actions, "Actuated" and then "Colors flashing yellow". A body
     * that requests nothing yields an empty array.
     */
    public static DeviceAction[] responseError(M_Controller device, InteropParameters parameters, Exception exception) throws SerializationException{
        List<DeviceAction> result = new ArrayList<>();
        DeviceAction action;
        M_ControllerCommands command;
        DeviceActionResult actionResult;
        String language = (String)parameters.getParameterValue("language");
        // A body that fails to deserialize throws SerializationException to the caller instead of
        // producing any action.
        M_ControllerCommands m_controllerCommands = (M_ControllerCommands)Serialization.deserialize(M_ControllerCommands.class, (String)parameters.getParameterValue("body-content"));
        // A value of -1 means the field was not requested. Code 1 is "Semiactuated" and code 2 is
        // "Actuated". Any other value still produces an action, but this method sets no actionName
        // for it.
        if(m_controllerCommands.operationMode != -1) {
            command = new M_ControllerCommands();
            command.operationMode = m_controllerCommands.operationMode;
            action = new DeviceAction(device, parameters, command);

            if(command.operationMode == 0) {
                action.actionName = getMessage(language, "Fixed times");
            } else if(command.operationMode == 2) {
                action.actionName = getMessage(language, "Actuated");
            } else if(command.operationMode == 1) {
                action.actionName = getMessage(language, "Semiactuated");
            }

            // Every action in the array gets the same result code and text, because they all come
            // from the single exception passed in.
            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.userControlManual != -1) {
            
            command = new M_ControllerCommands();
            command.userControlManual = m_controllerCommands.userControlManual;
            action = new DeviceAction(device, parameters, command);

            if(command.userControlManual == 1) {
                action.actionName = getMessage(language, "User manual control (on)");
            } else if(command.userControlManual == 0) {
                action.actionName = getMessage(language, "User manual control (off)");
            }

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.shiftPhase != -1) {
            
            command = new M_ControllerCommands();
            command.shiftPhase = m_controllerCommands.shiftPhase;
            action = new DeviceAction(device, parameters, command);

            action.actionName = getMessage(language, "Shift phase");

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.userControlPlan != -1) {
            
            command = new M_ControllerCommands();
            command.userControlPlan = m_controllerCommands.userControlPlan;
            action = new DeviceAction(device, parameters, command);

            if(command.userControlPlan == 1) {
                action.actionName = getMessage(language, "User forced plan (on)");
            } else if(command.userControlPlan == 0) {
                action.actionName = getMessage(language, "User forced plan (off)");
            }

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        // recordablePlan is an object, so "not requested" is null here rather than -1.
        if(m_controllerCommands.recordablePlan != null) {
            
            command = new M_ControllerCommands();
            command.recordablePlan = m_controllerCommands.recordablePlan;
            action = new DeviceAction(device, parameters, command);

            action.actionName = getMessage(language, "Custom plan");

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.localPlan != -1) {
                
            command = new M_ControllerCommands();
            command.localPlan = m_controllerCommands.localPlan;
            action = new DeviceAction(device, parameters, command);

            action.actionName = getMessage(language, "Local plan");

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        // clearAlarms is reported only when it equals 1. Unlike the other numeric fields, a value
        // of 0 produces no action.
        if(m_controllerCommands.clearAlarms == 1) {
            
            command = new M_ControllerCommands();
            command.clearAlarms = m_controllerCommands.clearAlarms;
            action = new DeviceAction(device, parameters, command);

            action.actionName = getMessage(language, "Clear alarms");

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.colorsMode != -1) {
           
            command = new M_ControllerCommands();
            command.colorsMode = m_controllerCommands.colorsMode;
            action = new DeviceAction(device, parameters, command);

            // Colors code 2 means on, 1 means flashing yellow and 0 means off.
            if(command.colorsMode == 2) {
                action.actionName = getMessage(language, "Colors on");
            } else if(command.colorsMode == 1) {
                action.actionName = getMessage(language, "Colors flashing yellow");
            } else if(command.colorsMode == 0) {
                action.actionName = getMessage(language, "Colors off");
            }

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.updateTime != -1) {
            
            command = new M_ControllerCommands();
            command.updateTime = m_controllerCommands.updateTime;
            action = new DeviceAction(device, parameters, command);

            action.actionName = getMessage(language, "Update time");

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.realtime != -1) {
            
            command = new M_ControllerCommands();
            command.realtime = m_controllerCommands.realtime;
            action = new DeviceAction(device, parameters, command);

            if(command.realtime == 1) {
                action.actionName = getMessage(language, "Realtime (on)");
            } else if(command.realtime == 0) {
                action.actionName = getMessage(language, "Realtime (off)");
            }

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        if(m_controllerCommands.emergency != -1) {
            
            command = new M_ControllerCommands();
            command.emergency = m_controllerCommands.emergency;
            action = new DeviceAction(device, parameters, command);

            if(command.emergency == 1) {
                action.actionName = getMessage(language, "Emergency (on)");
            } else if(command.emergency == 0) {
                action.actionName = getMessage(language, "Emergency (off)");
            }

            actionResult = new DeviceActionResult((byte) 2, exception.getMessage());
            action.setResult(actionResult);

            result.add(action);
        }
        
        // The array length equals the number of requested commands, from 0 up to one per checked
        // field.
        return result.toArray(new DeviceAction[result.size()]);
    }
}
