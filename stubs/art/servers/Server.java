/* Stand-in for the maker's server framework: reads the configuration and starts the HTTP listener. */
package art.servers;

import art.library.interop.serialization.Serialization;
import art.servers.configuration.Configuration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Server {

    public static boolean existParameter(String[] args, String name) {
        return Arrays.asList(args).contains(name);
    }

    public static void preinitialise(String[] args) throws Exception {
        byte[] data = Files.readAllBytes(Paths.get("data", Shared.getApplicationName(), "configuration.json"));
        Shared.configuration = (Configuration) Serialization.deserialize(Configuration.class, new String(data, StandardCharsets.UTF_8));
    }

    public static void postinitialise(String[] args) throws Exception {
        Shared.controllerListener.start(Shared.configuration.port);
    }
}
