/*
 * Configures the base server model to use the "controllers" collection, with M_Controller as its
 * device class and M_ControllerInformation as its information class.
 */
package art.servers.colorsserver;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerInformation;
import art.servers.configuration.Configuration;

public class Model extends art.servers.Model {
    
    public Model(Configuration configuration) throws Exception {
        super(configuration, "controllers", M_Controller.class.getName(), M_ControllerInformation.class.getName());
    }
    
}
