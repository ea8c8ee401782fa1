/* Stand-in for the maker's device model: the status of an M controller's subcontrollers. */
package art.library.model.devices.colors.controller.M;

import java.util.ArrayList;
import java.util.List;

public class M_ControllerStatus {

    public List<Object> lsubcontroller = new ArrayList<>();
    public List<Object> lsubcontrollerUpdate = new ArrayList<>();
}
