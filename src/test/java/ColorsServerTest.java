/*
 * Integration tests. They write a configuration with four controllers, start MControllerStandIn
 * servers on three loopback addresses, copy System.out into a buffer and boot ColorsServer, then
 * drive it over HTTP. Assertions check the HTTP answers and also the frames and errors printed to
 * that one growing buffer. M1 and M4 share an address and port and are served as one merged device
 * under M1. M2 uses CRC, and M3 is a type 0 device whose peer checks CRC. All tests share the
 * running server, and factoryReplacesController replaces M2.
 */
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.servers.ColorsServer;
import art.servers.Shared;
import art.servers.colorsserver.controller.FactoryController;
import art.servers.controller.ControllerDevice;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/**
 * Starts the server on a written configuration, with device stand-ins, and drives it over HTTP.
 */
public class ColorsServerTest {

    /**
     * port serves HTTP; port1 to port3 are the device ports.
     */
    static int port, port1, port2, port3;
    static MControllerStandIn standIn1;
    static ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Binds port 0 so the system picks a port, then closes it; the port is only likely to be free
     * when it is used.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The subcontroller number is both information.subcontroller and the only entry of
     * lsubcontroller. The timeout is 1000 ms.
     */
    static String device(String identifier, String address, int portM, int type, int subcontroller) {
        return "{identifier:'" + identifier + "',information:{address:'" + address + "',portM:" + portM + ",timeout:1000,type:" + type
                + ",subcontroller:" + subcontroller + "},configuration:{lsubcontroller:[" + subcontroller + "]}}";
    }

    @BeforeClass
    public static void start() throws Exception {
        port = freePort();
        port1 = freePort();
        port2 = freePort();
        port3 = freePort();
        Path file = Paths.get("data/art.servers.colorsserver/configuration.json");
        Files.createDirectories(file.getParent());
        // M1 and M4 are subcontrollers 1 and 3 at the same port, M2 is type 2, and M3 is type 0.
        Files.write(file, ("{port:" + port + ",devices:{controllers:[" + device("M1", "127.0.0.1", port1, 0, 1) + "," + device("M4", "127.0.0.1", port1, 0, 3) + ","
                + device("M2", "127.0.0.2", port2, 2, 1) + "," + device("M3", "127.0.0.3", port3, 0, 1) + "]}}").getBytes(StandardCharsets.UTF_8));
        // Kept so trafficData can add counts. Each server reports 4 detectors, and the last two
        // check CRC.
        standIn1 = new MControllerStandIn("127.0.0.1", port1, 4, false);
        standIn1.start();
        new MControllerStandIn("127.0.0.2", port2, 4, true).start();
        new MControllerStandIn("127.0.0.3", port3, 4, true).start();
        PrintStream out = System.out;
        // Every byte printed by the server and the device threads reaches both the console and
        // output.
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                out.write(b);
                output.write(b);
            }
        }, true));
        // The flag that makes each controller switch realtime on before polling, which trafficData
        // checks through directive 5B.
        ColorsServer.main(new String[] {"-activaterealtime"});
    }

    /** Answers status, content type and body. */
    static String[] call(String method, String path, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Error statuses read the error stream, so 500 bodies such as "Device not found" can still
        // be compared.
        InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = is.read()) >= 0; ) bos.write(b);
        return new String[] {"" + connection.getResponseCode(), connection.getContentType(), bos.toString("UTF-8")};
    }

    static String body(String path) throws Exception {
        return call("GET", path, null, null)[2];
    }

    static String sendCommands(String device, String commands) throws Exception {
        return call("POST", "sendCommands?device=" + device, "application/json", commands)[2];
    }

    @Test
    public void sendCommands() throws Exception {
        // colorsMode 1 gives the setState frame 54 with arguments 80 80 80 81, and clearAlarms
        // gives 5D.
        assertEquals("true", sendCommands("M1", "{\"colorsMode\":1,\"clearAlarms\":1}"));
        assertTrue(output.toString().contains("subcontroller 1 directive 54 arguments 80 80 80 81"));
        assertTrue(output.toString().contains("subcontroller 1 directive 5D"));
        assertEquals("true", sendCommands("M2", "{\"realtime\":0}"));
        // The type 0 device sends frames without a checksum to a controller that wants one.
        assertEquals("false", sendCommands("M3", "{\"colorsMode\":1}"));
        // M4 was merged into M1, so it is not a device of its own.
        assertArrayEquals(new String[] {"500", "text/plain", "Device not found"}, call("POST", "sendCommands?device=M4", "application/json", "{}"));
        // A device that does not answer.
        M_Controller silent = (M_Controller) Serialization.deserialize(M_Controller.class, device("M5", "127.0.0.4", freePort(), 1, 1));
        assertNotNull(new FactoryController().addController(silent));
        // The setState frame times out first, so the updateTime frame is never sent.
        assertEquals("Timeout", sendCommands("M5", "{\"colorsMode\":1,\"updateTime\":1}"));
        assertTrue(output.toString().contains("M5 ACTION.FAILED: Colors flashing yellow - Timeout"));
    }

    @Test
    public void trafficData() throws Exception {
        long start = System.currentTimeMillis();
        standIn1.count(1, 2, 5);
        standIn1.count(3, 1, 7);
        String row1 = "\"subcontroller\":1,\"detector\":2,\"counting\":5", row3 = "\"subcontroller\":3,\"detector\":1,\"counting\":7";
        // Waits up to 50 × 100 ms, about 5 s, for a poll of subcontroller 3 to carry its count.
        for (int i = 0; i < 50 && !body("getRealtimeTrafficData?identifier=M1&timestamp=" + start).contains(row3); i++) Thread.sleep(100);
        // Realtime was switched on at each subcontroller, the merged device's too, before polling.
        assertTrue(output.toString().contains("subcontroller 3 directive 5B"));
        String period = body("getTrafficDataPeriod?controller=M1&timestamp1=" + start);
        assertTrue(period.contains(row1) && period.contains(row3));
        assertTrue(body("getTrafficDataPeriod?timestamp1=" + start).contains(row1));
        // An upper bound before start leaves no rows.
        assertEquals("[]", body("getTrafficDataPeriod?controller=M1&timestamp1=0&timestamp2=" + (start - 1)));
        // Counts go back to zero once read.
        assertFalse(body("getRealtimeTrafficData?identifier=M1&timestamp=" + System.currentTimeMillis()).contains("counting\":5"));
    }

    @Test
    public void maps() throws Exception {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\"/>";
        String query = "controller=M1&subcontroller=1&name=junction";
        assertEquals("No maps", body("listMaps?controller=M1&subcontroller=9"));
        assertEquals("true", call("POST", "addMap?" + query, "image/svg+xml", svg)[2]);
        assertEquals("[\"junction\"]", body("listMaps?controller=M1&subcontroller=1"));
        assertArrayEquals(new String[] {"200", "image/svg+xml", svg}, call("GET", "getMap?" + query, null, null));
        assertEquals("true", body("deleteMap?" + query));
        assertEquals("Map does not exists", body("getMap?" + query));
        // A name that climbs out of the map folder is refused.
        assertEquals("Invalid map path", call("POST", "addMap?controller=M1&subcontroller=1&name=../../../../escape", "image/svg+xml", svg)[2]);
        assertEquals("404", call("GET", "noSuchOperation", null, null)[0]);
    }

    @Test
    public void factoryReplacesController() throws Exception {
        ControllerDevice current = Shared.getDeviceController("M2");
        M_Controller device = (M_Controller) Serialization.deserialize(M_Controller.class, device("M2", "127.0.0.2", port2, 2, 1));
        ControllerDevice added = new FactoryController().addController(device);
        assertSame(added, Shared.getDeviceController("M2"));
        // Allows time for the old thread to finish its one-second sleep, find itself unregistered
        // and end.
        current.join(3000);
        assertFalse(current.isAlive());
        device = (M_Controller) Serialization.deserialize(M_Controller.class, device("M6", "127.0.0.2", port2, 3, 1));
        // Type 3 makes addController give null.
        assertNull(new FactoryController().addController(device));
    }
}
