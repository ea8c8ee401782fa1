/* Stand-in for the maker's server framework: an error of the server's own. */
package art.servers;

public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
