/*
 * Exercises the file manager through the MIDlet's menu handler on MicroEmulator's file system
 * under the user's home. It covers making, renaming, deleting and refreshing entries, copying,
 * pasting and transferring between the two panels, and cancelling a long copy. It also covers
 * read-only and home-folder properties, settings stored in the record store, and the help,
 * registration and about screens. All tests share one MIDlet, so each one works in its own folder
 * under c/, which open() empties and navigates to.
 */
package elnenor;

import static elnenor.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.DataInput;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MobileFileSystem;
import unnamed.Settings;

/** The controller's jobs on the phone's file system, each through ElneNor's menu handler. */
public class FileManagerIT {
	private static ElneNor m;

	@BeforeClass
	public static void startMidlet() {
		m = start();
	}

	@Test
	public void makeRenameDeleteNavigate() throws Exception {
		// open() leaves panel 0 inside c/actions, holding only a.txt.
		File dir = open(0, "actions", "a.txt");
		// Item 3 makes a folder, and the panel lists it with a trailing slash as "sub/".
		menu(m.fileActionMenuId, 3);
		input("sub");
		entry(0, "sub/", true);
		menu(m.fileActionMenuId, 3);
		cancel("inputBox");
		point(0, "a.txt", false);
		menu(m.fileActionMenuId, 2);
		// An empty name is answered here. The rename box opened next still proposes "a.txt", so
		// the file kept its name.
		input("");
		idle();
		menu(m.fileActionMenuId, 2);
		assertEquals("a.txt", ((javax.microedition.lcdui.TextBox) screen("inputBox")).getString());
		input("b.txt");
		entry(0, "b.txt", true);
		// Three entries means the header entry at index 0 (which find() skips) plus b.txt and
		// sub/.
		assertEquals(3, panel(0).entries.length);
		point(0, "b.txt", true);
		point(0, "sub/", true);
		// Item 1 deletes every marked entry once the confirm alert is answered with OK.
		menu(m.fileActionMenuId, 1);
		ok("confirmAlert");
		entry(0, "b.txt", false);
		entry(0, "sub/", false);
		assertEquals(0, dir.list().length);
		// This file is made outside the MIDlet, so it shows up only after the refresh done by item
		// 4.
		new File(dir, "late.txt").createNewFile();
		menu(m.fileActionMenuId, 4);
		entry(0, "late.txt", true);
		// Item 0 goes up one level, so the parent's listing shows "actions/".
		menu(m.fileActionMenuId, 0);
		entry(0, "actions/", true);
	}

	@Test
	public void copyPasteAndTransferReportAFolder() throws Exception {
		// Panel 1 is opened first so that the second open() leaves panel 0 selected on the source
		// folder.
		File to = open(1, "to");
		File from = open(0, "from", "x.bin", "y.txt");
		new File(from, "dir").mkdir();
		menu(m.fileActionMenuId, 4);
		point(0, "x.bin", true);
		point(0, "y.txt", true);
		// Edit item 0 copies the marked entries. Item 1 below pastes them into the panel that is
		// selected, which is panel 1 after the open() call.
		menu(m.editMenuId, 0);
		open(1, "to");
		menu(m.editMenuId, 1);
		entry(1, "x.bin", true);
		entry(1, "y.txt", true);
		assertEquals("y.txt content", new String(Files.readAllBytes(new File(to, "y.txt").toPath())));
		// x.bin is removed so that the transfer below has to write it again.
		new File(to, "x.bin").delete();
		((unnamed.TabbedPanel) get(m, "panelSet")).selected = 0;
		point(0, "dir/", true);
		// Edit item 2 sends the marked entries to the other panel. The marked folder is refused
		// with an alert, while x.bin is still written, as the array check shows.
		menu(m.editMenuId, 2);
		assertEquals("Нельзя копировать папку: dir/", error());
		assertArrayEquals(Files.readAllBytes(new File(from, "x.bin").toPath()),
			Files.readAllBytes(new File(to, "x.bin").toPath()));
		assertFalse(new File(to, "dir").exists());

		// Копировать, then the panel goes up to the roots before Вставить
		point(0, "dir/", false);
		menu(m.editMenuId, 0);
		new File(to, "x.bin").delete();
		idle();
		// Two steps up take panel 0 from c/from to c/ and then to the roots listing, where "e/"
		// appears.
		m.changeDir("..", panel(0));
		idle();
		m.changeDir("..", panel(0));
		entry(0, "e/", true);
		((unnamed.TabbedPanel) get(m, "panelSet")).selected = 1;
		menu(m.editMenuId, 1);
		idle();
		// x.bin is written again even though panel 0 now lists the roots rather than the source
		// folder.
		assertTrue(new File(to, "x.bin").exists());
	}

	@Test
	public void aKeyCancelsACopy() throws Exception {
		File to = open(1, "bigto");
		File from = open(0, "big");
		try (RandomAccessFile f = new RandomAccessFile(new File(from, "big.bin"), "rw")) {
			// Shifting 60 left by 20 gives a 60 MiB file, so the copy is still running when it is
			// cancelled.
			f.setLength(60 << 20);
		}
		menu(m.fileActionMenuId, 4);
		point(0, "big.bin", false);
		menu(m.editMenuId, 2);
		// Waits for the first bytes to land so that the cancel hits a copy that is in progress.
		waitUntil(() -> new File(to, "big.bin").length() > 0);
		m.progressBarCancel();
		assertEquals("Операция прервана", error());
		idle();
		assertFalse(new File(to, "big.bin").exists());
	}

	@Test
	public void propertiesSetReadOnlyAndHomeFolder() throws Exception {
		File dir = open(0, "props", "f.txt");
		point(0, "f.txt", false);
		// Item 6 of the main menu opens the properties form for the entry under the cursor.
		menu(m.mainMenuId, 6);
		Form form = (Form) screen("propertiesForm");
		String text = ((StringItem) form.get(0)).getText();
		assertTrue(text, text.startsWith("Имя: f.txt\nТип:Файл"));
		// open() writes name + " content", so "f.txt content" is 13 bytes.
		assertTrue(text, text.contains("Размер:13 Байт"));
		// Index 1 of the attributes choice is the read-only flag, judged by the permission check
		// that follows.
		m.attributesChoice.setSelectedIndex(1, true);
		ok("propertiesForm");
		// Polls the POSIX permissions until no 'w' remains, so the attribute change has reached
		// the disk.
		waitUntil(() -> !permissions(new File(dir, "f.txt")).contains("w"));
		idle();
		if (new File(dir, "f.txt").canWrite()) {
			// root may write anyway, so the file system seems to refuse 'Только чтение'
			assertTrue(error().startsWith("Нельзя установить 'Только чтение'"));
		}
		new File(dir, "f.txt").setWritable(true);

		// Edit item 3 sets the current folder as home, and connect item 0 goes back to it, where
		// f.txt is listed.
		menu(m.editMenuId, 3);
		menu(m.connectMenuId, 0);
		entry(0, "f.txt", true);
		// Two steps up from c/props reach the roots. Setting home there makes connect item 0 list
		// "e/".
		menu(m.fileActionMenuId, 0);
		menu(m.fileActionMenuId, 0);
		entry(0, "c/", true);
		menu(m.editMenuId, 3);
		menu(m.connectMenuId, 0);
		entry(0, "e/", true);
	}

	/**
	 * Wraps IOException in AssertionError so this can be called from the waitUntil lambda, which
	 * cannot throw checked exceptions.
	 */
	private static String permissions(File f) {
		try {
			return java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void settingsAreSavedAndReadBack() throws Exception {
		// Help item 0 opens the settings form.
		menu(m.helpMenuId, 0);
		screen("settingsForm");
		// The flags {true, false} are read back below as passiveMode true and showHidden false.
		m.settingsChoice.setSelectedFlags(new boolean[] {true, false});
		m.anonPasswordField.setString("me@example.org");
		m.cacheSizeField.setString("5");
		ok("settingsForm");
		idle();
		Settings read = new Settings();
		// Parses the "ElneNorSettings" record store with a fresh Settings object, so the check
		// covers what was stored and not just what is held in memory.
		DataInput input = MobileFileSystem.readRecordStore("ElneNorSettings");
		read.readSettings(input);
		assertEquals("me@example.org", read.anonymousPassword);
		assertEquals(5, read.cacheSize);
		assertTrue(read.passiveMode);
		assertFalse(read.showHidden);
		menu(m.helpMenuId, 0);
		// An empty cache size is refused with the "Not an allowed number" alert.
		m.cacheSizeField.setString("");
		ok("settingsForm");
		assertEquals("Not an allowed number", error());
	}

	@Test
	public void helpAboutAndARefusedRegistration() {
		// Help items used: 2 shows help, 1 asks for a registration code, and 3 shows the about
		// screen.
		menu(m.helpMenuId, 2);
		assertEquals("Помощь", screen("infoForm").getTitle());
		ok("infoForm");
		menu(m.helpMenuId, 1);
		input("1234-5678");
		assertEquals("Неверный код регистрации", error());
		menu(m.helpMenuId, 3);
		assertTrue(((StringItem) ((Form) screen("infoForm")).get(0)).getText().startsWith("ElneNor 1.0.0"));
		ok("infoForm");
		// As at startup, OK on the about screen leads to the "Unregistered" screen, which then
		// gives way to the next one.
		waitUntil(() -> "Unregistered".equals(current().getTitle()));
		waitUntil(() -> current() != m.infoForm);
	}
}
