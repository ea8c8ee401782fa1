/* Stand-in for the maker's device model: where an M controller is reached (timeout in ms) and its type. */
package art.library.model.devices.colors.controller.M;

public class M_ControllerInformation {

    public String address;
    public int portM;
    public int timeout;
    public int type;
    public int subcontroller;
}
