/* Stand-in for the maker's server framework: data/<application name>/configuration.json. */
package art.servers.configuration;

import com.google.gson.JsonArray;

import java.util.Map;

public class Configuration {

    public int port;
    public Map<String, JsonArray> devices;
}
