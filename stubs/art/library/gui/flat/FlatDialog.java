/* Stand-in for the maker's dialog library: a plain error dialog, or stderr when there is no display. */
package art.library.gui.flat;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class FlatDialog {

    public static void showDialog(Component parent, String title, String message, boolean modal, byte type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
        } else {
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
