/*
 * Connects panel 1 to an embedded FTP server that FtpServerFixture starts for the user "alice". It
 * checks a refused login, the server listing, an upload from the phone and a download compared
 * byte for byte, then a disconnect. Passive mode is forced at setup because the saved settings may
 * hold any value. The fixture's log of request lines shows which command the MIDlet sent last.
 */
package elnenor;

import static elnenor.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;

import unnamed.FileManagerModel;
import unnamed.FtpServerFixture;
import unnamed.TabbedPanel;

/** The server panel's jobs through ElneNor's menu handler, against an embedded FTP server. */
public class ServerIT {
	/**
	 * This is the fixture's synchronized list of every FTP command line the server received, in
	 * arrival order.
	 */
	private static final List<String> requests = FtpServerFixture.requests;
	private static ElneNor m;
	private static File home;
	private static int port;

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		FtpServerFixture.start("alice");
		home = FtpServerFixture.home;
		port = FtpServerFixture.port;
		m = start();
		// passive mode ("Пассив. режим"), whatever an earlier run saved
		((FileManagerModel) get(m, "ftpController")).settings.passiveMode = true;
	}

	@AfterClass
	public static void stopServer() {
		FtpServerFixture.stop();
	}

	private static void select(int panel) {
		((TabbedPanel) get(m, "panelSet")).selected = panel;
	}

	/** Подключить → Сервер on panel 1: fills the connect form and answers OK. */
	private static void connect(String password) {
		select(1);
		menu(m.connectMenuId, 1);
		screen("connectForm");
		m.addressField.setString("127.0.0.1");
		// Unchecking index 0 turns off anonymous login, so the user and password fields are used.
		m.anonymousLoginChoice.setSelectedIndex(0, false);
		m.userField.setString("alice");
		m.passwordField.setString(password);
		m.portField.setString(String.valueOf(port));
		ok("connectForm");
	}

	/**
	 * A fixed seed makes the content the same on every run.
	 */
	private static byte[] random(int length, long seed) {
		byte[] bytes = new byte[length];
		new Random(seed).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void connectListCopyBothWaysAndDisconnect() throws Exception {
		byte[] down = random(150000, 1);
		byte[] up = random(90000, 2);
		Files.write(new File(home, "srv.bin").toPath(), down);
		new File(home, "dir").mkdir();
		File phone = open(0, "srvphone", "up.bin");
		Files.write(new File(phone, "up.bin").toPath(), up);

		connect("wrong");
		// 530 is the FTP reply for a failed login. The panel stays unlisted, with entries still
		// null.
		assertTrue(error().startsWith("530"));
		assertNull(panel(1).entries);

		connect("secret");
		// Type 2 is a file and a directory entry reports isDirectory, matching the 2 and 1 types
		// in FtpListParserTest.
		assertEquals(2, entry(1, "srv.bin", true).type);
		assertTrue(entry(1, "dir", true).isDirectory());
		// The header entry at index 0 holds the server's path, "/" at the login home.
		assertEquals("/", panel(1).entries[0].name);

		// phone → server: Правка → Закачка
		select(0);
		point(0, "up.bin", false);
		menu(m.editMenuId, 2);
		entry(1, "up.bin", true);
		// The listing can show up.bin before the upload finishes, so the test waits for the job to
		// end before reading the bytes.
		idle();
		assertArrayEquals(up, Files.readAllBytes(new File(home, "up.bin").toPath()));

		// server → phone: Копировать on the server panel, Вставить on the phone panel
		select(1);
		point(1, "srv.bin", false);
		menu(m.editMenuId, 0);
		select(0);
		menu(m.editMenuId, 1);
		entry(0, "srv.bin", true);
		idle();
		assertFalse(current() == m.errorAlert);
		assertArrayEquals(down, Files.readAllBytes(new File(phone, "srv.bin").toPath()));

		select(1);
		menu(m.connectMenuId, 2);
		waitUntil(() -> panel(1).entries == null);
		// Disconnecting with connect item 2 clears the panel, and QUIT is the last command the
		// server logged.
		assertEquals("QUIT", requests.get(requests.size() - 1));
	}
}
