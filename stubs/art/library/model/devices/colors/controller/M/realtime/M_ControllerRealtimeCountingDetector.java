/* Stand-in for the maker's device model: the vehicles one detector counted. */
package art.library.model.devices.colors.controller.M.realtime;

public class M_ControllerRealtimeCountingDetector {

    public long timestamp;
    public int subcontroller;
    public int detector;
    public int counting;
}
