/* Stand-in for the maker's server framework: the HTTP operations a server answers. */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ListenerImplementation {

    public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    public InteropResponse getTrafficDataPeriod(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    public InteropResponse listMaps(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    public InteropResponse getMap(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    public InteropResponse addMap(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    public InteropResponse deleteMap(InteropParameters parameters) throws SerializationException {
        throw new SerializationException("Not supported");
    }

    protected long getTimestamp(String value) throws ParseException {
        if (value.matches("[0-9]+")) {
            return Long.parseLong(value);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
    }
}
