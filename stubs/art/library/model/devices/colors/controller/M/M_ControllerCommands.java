/* Stand-in for the maker's device model: the commands for an M controller; -1 (or null) is unset. */
package art.library.model.devices.colors.controller.M;

import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

public class M_ControllerCommands {

    public int operationMode = -1;
    public int userControlManual = -1;
    public int shiftPhase = -1;
    public int userControlPlan = -1;
    public int localPlan = -1;
    public int clearAlarms = -1;
    public int colorsMode = -1;
    public int updateTime = -1;
    public int realtime = -1;
    public int emergency = -1;
    public ALUVISA_Plan recordablePlan = null;
}
