/*
 * Stand-in for the maker's server framework: the HTTP listener. A request /<operation>?a=b calls the
 * public method <operation>(InteropParameters) of the listener implementation.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ControllerListener {

    private ListenerImplementation implementation;

    public void setListenerImplementation(ListenerImplementation implementation) {
        this.implementation = implementation;
    }

    public void start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String mime = "application/json";
        byte[] data;
        try {
            if (implementation == null) {
                throw new NoSuchMethodException();
            }
            Method method = implementation.getClass().getMethod(exchange.getRequestURI().getPath().substring(1), InteropParameters.class);
            InteropParameters parameters = new InteropParameters();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    parameters.addParameter(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                boolean binary = type != null && (type.startsWith("image/") || type.startsWith("application/octet-stream"));
                parameters.addParameter("body-content", binary ? body : new String(body, StandardCharsets.UTF_8));
            }
            try {
                InteropResponse response = (InteropResponse) method.invoke(implementation, parameters);
                if (response.getValue() instanceof byte[]) {
                    data = (byte[]) response.getValue();
                    mime = response.mime != null ? response.mime : "application/octet-stream";
                } else {
                    data = Serialization.serialize(response.getValue()).getBytes(StandardCharsets.UTF_8);
                }
            } catch (InvocationTargetException e) {
                status = 500;
                mime = "text/plain";
                data = String.valueOf(e.getCause().getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchMethodException e) {
            status = 404;
            mime = "text/plain";
            data = "Not found".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            mime = "text/plain";
            data = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", mime);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }
}
