/* Stand-in for the maker's server framework: the devices of one configuration group. */
package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.servers.configuration.Configuration;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class Model {

    public List<Device> ldevice = new ArrayList<>();

    public Model(Configuration configuration, String group, String deviceClassName, String informationClassName) throws Exception {
        Class<?> deviceClass = Class.forName(deviceClassName);
        for (JsonElement element : configuration.devices.get(group)) {
            ldevice.add((Device) Serialization.deserialize(deviceClass, element.toString()));
        }
    }
}
