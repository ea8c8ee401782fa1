/* Stand-in for the maker's serialization library: JSON through Gson. */
package art.library.interop.serialization;

import com.google.gson.Gson;

public class Serialization {

    private static final Gson gson = new Gson();

    public static String serialize(Object object) {
        return gson.toJson(object);
    }

    public static Object deserialize(Class<?> type, String json) throws SerializationException {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public static Object clone(Object object) throws SerializationException {
        return deserialize(object.getClass(), serialize(object));
    }
}
