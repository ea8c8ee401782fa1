/* Stand-in for the maker's device model: the subcontroller numbers an M controller polls. */
package art.library.model.devices.colors.controller.M;

import java.util.ArrayList;
import java.util.List;

public class M_ControllerConfiguration {

    public List<Integer> lsubcontroller = new ArrayList<>();
}
