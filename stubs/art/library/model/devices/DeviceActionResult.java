/* Stand-in for the maker's device model: the result code and message of one action. */
package art.library.model.devices;

public class DeviceActionResult {

    public byte type;
    public String message;

    public DeviceActionResult(byte type, String message) {
        this.type = type;
        this.message = message;
    }
}
