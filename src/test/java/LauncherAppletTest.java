/*
 * Drives LauncherApplet through LauncherHost without a Frame; start only calls init. Each command
 * built by touch creates a file named after the server in a temporary folder. ran polls for that
 * file, so a launch counts as seen once the file appears.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherAppletTest {
	static final String TOOL = "stubs/freekvm-tool";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	LauncherApplet launch(String tools, String program, String servers) {
		return start(new String[] { "tools=" + tools, "program=" + program,
				"portnum=5900", "porttitle=vnc", "cmip=kvm-cm", "destport=5900", "runproto=tcp",
				"urlconnect=", "urllogs=", "serverip=" + servers });
	}

	LauncherApplet start(String[] params) {
		LauncherApplet applet = new LauncherApplet();
		applet.setStub(new LauncherHost(params));
		applet.init();
		return applet;
	}

	String touch() {
		return "touch " + tmp.getRoot() + "/$IP$";
	}

	boolean ran(String server) throws InterruptedException {
		File file = new File(tmp.getRoot(), server);
		// Waits at most 100 polls of 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(100);
		return file.exists();
	}

	@Test
	public void listsAndLogsServers() {
		LauncherApplet applet = launch(TOOL, "true", "kvm-a;kvm-b");
		assertArrayEquals(new String[] { "kvm-a", "kvm-b" }, applet.serverList.getItems());
		assertTrue(applet.logArea.getText().contains(
				"The number of freeKVM server is 2\r\n     kvm-a\r\n     kvm-b\r\n"));
		assertEquals("127.0.0.1", launch(TOOL, "true", "").serverList.getItem(0));
		assertEquals("127.0.0.1", start(new String[] { "tools=" + TOOL, "program=true" }).serverList.getItem(0));
	}

	@Test
	public void singleServerRunsToolAtOnceWithNonWindowsCommand() throws Exception {
		// One server runs the tool during init, with no click. The touch file shows that the
		// second ';'-separated command was used.
		LauncherApplet applet = launch(TOOL, "wintouch $IP$;" + touch(), "kvm-a");
		assertTrue(ran("kvm-a"));
		assertTrue(applet.logArea.getText().contains("Succeeded in running the freeKVM tool"));
	}

	@Test
	public void severalServersConnectOnceOnDoubleClick() throws Exception {
		LauncherApplet applet = launch(TOOL, touch(), "kvm-a;kvm-b");
		assertFalse(applet.logArea.getText().contains("running"));
		// Double-clicks index 1 and then index 0 (click count 2). Only kvm-b is expected to run,
		// and "running" is logged just once.
		for (int i = 1; i >= 0; i--) {
			applet.serverList.select(i);
			applet.serverList.getMouseListeners()[0].mouseClicked(
					new MouseEvent(applet.serverList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		}
		assertTrue(ran("kvm-b"));
		String log = applet.logArea.getText();
		assertEquals(log.indexOf("running"), log.lastIndexOf("running"));
	}

	@Test
	public void fallsBackToClientProgramThenToPathHint() throws Exception {
		LauncherApplet applet = launch("no-such-tool", touch(), "kvm-a");
		assertTrue(ran("kvm-a"));
		assertTrue(applet.logArea.getText().contains(
				"Failed in running the freeKVM tool\r\nSucceeded in running the client program"));
		// The expected log shows $IP$ replaced by kvm-a, \$IP$ kept as written, and \& turned into
		// $.
		applet = launch("no-such-tool", "no-such-client $IP$ \\$IP$ \\&", "kvm-a");
		assertTrue(applet.logArea.getText().endsWith("[no-such-client kvm-a \\$IP$ $]\r\n\r\n"
				+ "Make sure no-such-client is in your path.\r\n"));
	}
}
