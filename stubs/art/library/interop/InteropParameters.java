/* Stand-in for the maker's interop library: the named parameters of one request. */
package art.library.interop;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteropParameters {

    private Map<String, Object> hparameter = new LinkedHashMap<>();

    public void addParameter(String name, Object value) {
        hparameter.put(name, value);
    }

    public Object getParameterValue(String name) {
        return hparameter.get(name);
    }

    public boolean hasParameter(String name) {
        return hparameter.containsKey(name);
    }
}
