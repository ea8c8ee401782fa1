/* Stand-in for the maker's utility library: array conversions. */
package art.library.utils.common;

public class ArrayUtils {

    public static byte[] toByteArray(int[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) data[i];
        }
        return result;
    }
}
