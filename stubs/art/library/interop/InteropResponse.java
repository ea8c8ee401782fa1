/* Stand-in for the maker's interop library: the value one request answers, with its mime type for raw bytes. */
package art.library.interop;

public class InteropResponse {

    public String mime;
    private Object value;

    public InteropResponse(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
