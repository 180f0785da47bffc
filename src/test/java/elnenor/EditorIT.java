/*
 * Drives the text editor end to end through the MIDlet's menu handler inside MicroEmulator. The
 * first test writes a windows-1251 text file and an oversized file into a phone folder, then sets
 * the encoding and a size limit in the encoding form. It then edits, saves, saves under a new name
 * and saves encrypted, and decrypts that copy to compare it. The second test makes an HTML file
 * and checks that the cursor line and a flipped full-screen setting are kept. Both tests share one
 * started MIDlet, and every menu() call first waits for the controller's previous job to finish.
 */
package elnenor;

import static elnenor.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Settings;
import unnamed.TextEditor;

/** The text editor's jobs, through ElneNor's menu handler. */
public class EditorIT {
	private static ElneNor m;

	@BeforeClass
	public static void startMidlet() {
		m = start();
	}

	/**
	 * Decodes as windows-1251 because the first test picks that encoding in the encoding form, so
	 * the saved bytes are meant to be read in that charset.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "windows-1251");
	}

	/**
	 * Polls the MIDlet's private editorOpen flag until it equals the wanted state, then waits for
	 * the job runner to go idle so the next step sees a settled screen.
	 */
	private static void waitForEditor(boolean open) {
		waitUntil(() -> Boolean.valueOf(open).equals(get(m, "editorOpen")));
		idle();
	}

	@Test
	public void openEditAndSaveInTheChosenEncoding() throws Exception {
		File dir = open(0, "edit");
		Files.write(new File(dir, "cyr.txt").toPath(), "Привет, мир\nвторая строка".getBytes("windows-1251"));
		// The file holds 10 * 1024 + 1 = 10241 zero bytes, one byte over the 10 Kb limit set
		// below, so opening it must fail.
		Files.write(new File(dir, "big.txt").toPath(), new byte[10 * 1024 + 1]);
		menu(m.fileActionMenuId, 4);
		menu(m.textEditorMenuId, 2);
		screen("encodingForm");
		// Finds the windows-1251 item by its label, because only the labels are checked here and
		// not their order.
		for (int i = 0; i < m.encodingChoice.size(); ++i) {
			if (m.encodingChoice.getString(i).equals("windows-1251")) {
				m.encodingChoice.setSelectedIndex(i, true);
			}
		}
		assertEquals("windows-1251", m.encodingChoice.getString(m.encodingChoice.getSelectedIndex()));
		// The size field is in Kb. A value of "10" allows up to 10240 bytes, so big.txt is refused
		// with the "Файл больше 10 Кб" alert.
		m.maxSizeField.setString("10");
		ok("encodingForm");
		point(0, "big.txt", false);
		menu(m.textEditorMenuId, 0);
		assertEquals("Файл больше 10 Кб", error());

		point(0, "cyr.txt", false);
		menu(m.textEditorMenuId, 0);
		waitForEditor(true);
		menu(m.editorMainMenuId, 0);
		assertEquals("Привет, мир\nвторая строка", ((TextBox) screen("inputBox")).getString());
		input("Пока");
		idle();
		menu(m.editorMainMenuId, 1);
		// "Пока" is four letters at one byte each in windows-1251, so a length of 4 shows that the
		// save reached the file.
		waitUntil(() -> new File(dir, "cyr.txt").length() == 4);
		assertEquals("Пока", read(new File(dir, "cyr.txt")));
		menu(m.editorMainMenuId, 2);
		input("copy.txt");
		entry(0, "copy.txt", true);
		assertEquals("Пока", read(new File(dir, "copy.txt")));

		// Item 3 asks for a name and then for a password twice. The saved file appears under that
		// name with ".enc" appended.
		menu(m.editorMainMenuId, 3);
		input("secret.txt");
		password("pw", "pw");
		entry(0, "secret.txt.enc", true);
		menu(m.editorMainMenuId, 6);
		waitForEditor(false);
		// The .enc file is decrypted from the file list through cryptoMenuId item 1. The password
		// form has one field here, so the second value is null, and the output drops ".enc".
		point(0, "secret.txt.enc", true);
		menu(m.cryptoMenuId, 1);
		password("pw", null);
		entry(0, "secret.txt", true);
		assertEquals("Пока", read(new File(dir, "secret.txt")));
	}

	@Test
	public void aNewHtmlFileAndTheFullScreenModeKept() throws Exception {
		File dir = open(0, "html");
		menu(m.newFileMenuId, 1);
		// Item 1 of the new-file menu proposes "new_file.html" as the default name.
		assertEquals("new_file.html", ((TextBox) screen("inputBox")).getString());
		input("page.html");
		waitForEditor(true);
		// The setting is read before item 4 so the last assertion can expect its inverse after the
		// editor closes.
		boolean fullScreen = ((Settings) get(get(m, "ftpController"), "settings")).editorFullScreen;
		menu(m.editorMainMenuId, 4);
		menu(m.editorMainMenuId, 1);
		entry(0, "page.html", true);
		// Saving a new file that has no text leaves page.html at zero bytes.
		assertEquals(0, new File(dir, "page.html").length());
		menu(m.editorMainMenuId, 0);
		// Sixty lines make the text taller than one screen, so a key that moves the view has
		// somewhere to go.
		input(String.join("\n", Collections.nCopies(60, "строка")));
		idle();
		TextEditor editor = (TextEditor) get(m, "editorController");
		editor.handleKeyPressed(Canvas.KEY_NUM8);
		menu(m.editorMainMenuId, 0);
		cancel("inputBox");
		idle();
		// Each "строка\n" line is 7 characters, so a selection start of 7 is the first character
		// of line two. Reopening the input box and cancelling did not move it.
		assertEquals("the view stays on the second line", 7, editor.getSelectionStart());
		menu(m.editorMainMenuId, 6);
		waitForEditor(false);
		assertEquals(!fullScreen, ((Settings) get(get(m, "ftpController"), "settings")).editorFullScreen);
	}
}
