/*
 * Shows a small AWT panel listing server addresses taken from the semicolon-separated "serverip"
 * parameter, and launches a local client program for the chosen one. init reads page parameters
 * into a fixed nine-slot command array, then fills the list and log. With a single address it
 * connects at once; otherwise it waits for a double-click. connectToServer picks a platform
 * variant of the command, puts the selected address in place of $IP$ placeholders, runs the whole
 * array, and on failure runs the command string alone, logging each result.
 */
import java.applet.Applet;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class LauncherApplet extends Applet {
	Label serverLabel = null;
	List serverList = null;
	TextArea logArea = null;
	String cmIp;
	String[] cmdParams;
	String serverIp;
	String[] serverIps; 
	/**
	 * Set to 1 only when more than one address is listed; the mouse handler clears it before
	 * launching, so double-clicks launch at most once.
	 */
	int canConnect = 0;

	public void destroy() {
		super.destroy();
	}

	public void init() {

		try {
			super.init();
			this.setName("VM launcher");
			this.setLayout(null);
			this.setSize(300, 100);
			addComponent();

		} catch (Throwable e) {

		}

		// Slot 0 ends up as the program that exec runs, and later slots become its arguments, so
		// the slot order matters.
		cmdParams = new String[9];
		// run the tool
		cmdParams[0] = getParameter("tools");
		cmdParams[1] = getParameter("program");
		cmdParams[2] = getParameter("portnum");
		cmdParams[3] = getParameter("porttitle");
		cmIp = getParameter("cmip");
		if (cmIp == null || cmIp.length() < 1)
			cmIp = "127.0.0.1";
		cmdParams[4] = cmIp;
		cmdParams[5] = getParameter("destport");
		cmdParams[6] = getParameter("runproto");
		cmdParams[7] = getParameter("urlconnect");
		cmdParams[8] = getParameter("urllogs");

		serverIp = getParameter("serverip");
		if (serverIp == null || serverIp.length() < 1)
			serverIp = "127.0.0.1";
		serverIps = serverIp.split(";");

		int index = 0;
		if (serverIps.length > 1) {
			canConnect = 1;
			logArea.append("Please, double-click the freeKVM server to connect to !");
			// Marks the end of the prompt so select(0, index) can highlight it; with one server
			// index stays 0 and nothing is highlighted.
			index = logArea.getText().length();
			logArea.append("\r\n\r\n");
		}

		logArea.append("The number of freeKVM server is " + serverIps.length + "\r\n");
		for (int i = 0; i < serverIps.length; i++) {
			serverList.add(serverIps[i]);
			logArea.append("     " + serverIps[i] + "\r\n");
		}
		logArea.append("\r\n");

		logArea.select(0, index);
		serverList.select(0);
		if (serverIps.length == 1)
			connectToServer();

	}


	public void addComponent() {
		serverLabel = new Label("freeKVM server");
		serverLabel.setBounds(10, 10, 400, 20);
		add(serverLabel);

		serverList = new List(2, false);
		serverList.setBounds(10, 30, 400, 40);
		serverList.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent event) {
			}

			public void mouseReleased(MouseEvent event) {
			}

			public void mouseEntered(MouseEvent event) {
			}

			public void mouseExited(MouseEvent event) {
			}

			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() > 1 && canConnect == 1) {
					canConnect = 0;
					connectToServer();

				}

			}

		});
		add(serverList);

		logArea = new TextArea();
		logArea.setBounds(10, 80, 400, 200);
		add(logArea);
	}

	public void connectToServer() {

		serverIp = serverList.getSelectedItem();
		// Nothing is selected yet, so the first entry is used.
		if (serverIp == null)
			serverIp = serverList.getItem(0);

		int cnt = 0;
		int[] index = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

		// "program" may hold a Windows and a non-Windows command separated by ';'
		String[] cmds = cmdParams[1].split(";");
		if (cmds.length > 1) {
			String OS = System.getProperty("os.name").trim().toLowerCase();
			// "program" is split as Windows;other, so cmds[0] is used on Windows and cmds[1]
			// elsewhere.
			if (OS.indexOf("win") > -1)
				cmdParams[1] = cmds[0];
			else
				cmdParams[1] = cmds[1];
		}

		// executable part of the command, used in the error hint
		String clientPath = cmdParams[1];
		if (clientPath.length() > 0) {
			int pathEnd = 0;
			if (clientPath.startsWith("\""))
				pathEnd = clientPath.indexOf("\"", 1);
			else {
				// For "vnc -h", the space is at 3, pathEnd becomes 2 and substring(0, 3) keeps
				// "vnc"; with no space, pathEnd is -2 and the whole string is kept.
				pathEnd = clientPath.indexOf(" ", 1);
				pathEnd--;
			}
			if (pathEnd > 0)
				clientPath = clientPath.substring(0, pathEnd + 1);
		}

		// replace unescaped $IP$ placeholders with the selected server
		StringBuffer cmd = new StringBuffer(cmdParams[1]);
		for (int i = 0; i < cmd.length() - 3; i++) {
			// Testing i <= 0 first avoids reading index -1, and a backslash before '$' leaves that
			// placeholder untouched.
			if (cmd.charAt(i) == '$' && (i <= 0 || cmd.charAt(i - 1) != '\\')
					&& (cmd.charAt(i + 1) == 'i' || cmd.charAt(i + 1) == 'I')
					&& (cmd.charAt(i + 2) == 'p' || cmd.charAt(i + 2) == 'P')
					&& cmd.charAt(i + 3) == '$') {
				index[cnt++] = i;
			}
		}
		// Replacing from last to first keeps the earlier recorded positions valid while the
		// address changes the buffer length.
		for (int j = cnt - 1; j >= 0; j--) {
			if (index[j] != -1)
				cmd.replace(index[j], index[j] + 4, serverIp);
		}
		// turn escaped "\&" sequences into '$'
		int i = 0;
		index[0] = 0;
		// Runs after substitution, so the '$' characters it produces are never taken as
		// placeholders.
		while ((index[0] = cmd.indexOf("\\&", i)) != -1) {
			cmd.replace(index[0], index[0] + 2, "$");
			i++;
		}
		cmdParams[1] = cmd.toString();

		try {
			Runtime.getRuntime().exec(cmdParams);
			logArea.append("Succeeded in running the freeKVM tool\r\n");

		} catch (Exception e) {

			try {
				logArea.append("Failed in running the freeKVM tool\r\n");
				// exec(String) splits this single string on whitespace, unlike the array call,
				// which passes the arguments as given.
				Runtime.getRuntime().exec(cmdParams[1]);

				logArea.append("Succeeded in running the client program\r\n");
				logArea.append("[" + cmdParams[1] + "]" + "\r\n");
			} catch (Exception e1) {
				e1.printStackTrace();
				logArea.append("Failed in running the client program" + "\r\n");
				logArea.append("[" + cmdParams[1] + "]" + "\r\n\r\n");
				String hint = "Make sure " + clientPath + " is in your path.";
				logArea.append(hint);

				int hintEnd = logArea.getText().length();
				// The hint was just appended, so its start is the text end minus its length.
				int hintStart = hintEnd - hint.length();
				logArea.append("\r\n");
				if (serverIps.length > 1)
					logArea.select(hintStart - 8 - serverIps.length,
							hintEnd - 8 - serverIps.length);
				else
					logArea.select(hintStart - 7, hintEnd - 7);
			}
		}
	}

}
