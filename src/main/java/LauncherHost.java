/*
 * Runs LauncherApplet as a desktop program. main builds the applet, attaches a LauncherHost stub
 * parsed from the command-line arguments, then calls init and start before showing the Frame.
 * Closing the window calls stop, destroy and System.exit, in that order. Only the parameter map
 * carries data; the URL and context getters return null.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

// Does the browser plug-in's part: hands LauncherApplet the name=value
// arguments as its <param> values and shows it in a Frame.
public class LauncherHost implements AppletStub {
	Hashtable params = new Hashtable();

	public LauncherHost(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Splits at the first '=', so "a=b=c" gives name "a" and value "b=c". An argument with
			// no '=' makes pos -1, and substring then throws. A repeated name keeps its last
			// value.
			int pos = args[i].indexOf('=');
			params.put(args[i].substring(0, pos), args[i].substring(pos + 1));
		}
	}

	public String getParameter(String name) {
		// Gives null for a name that was never passed.
		return (String) params.get(name);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public static void main(String[] args) {
		final LauncherApplet applet = new LauncherApplet();
		// The stub must be set before init, because Applet.getParameter forwards to the stub.
		applet.setStub(new LauncherHost(args));
		Frame frame = new Frame("VM launcher");
		frame.add(applet);
		frame.setSize(440, 330);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
