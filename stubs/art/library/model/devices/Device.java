/* Stand-in for the maker's device model: a device known by its identifier. */
package art.library.model.devices;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Device {

    protected String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public static String getDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
    }
}
