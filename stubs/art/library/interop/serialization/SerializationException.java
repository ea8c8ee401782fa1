/* Stand-in for the maker's serialization library: the error a request answers with. */
package art.library.interop.serialization;

public class SerializationException extends Exception {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SerializationException(String language, String message) {
        super(message);
    }
}
