/*
 * Drives the MIDlet through MidletHarness, which is started once for the class. Each test opens
 * the text editor and sends raw key codes to the current DisplayHost. The private fields
 * editorController and ftpController are read by reflection to check the editor's selection and
 * the changed settings. All tests share one MIDlet, so settings changed in one test stay changed
 * for later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import elnenor.ElneNor;
import elnenor.MidletHarness;

public class ScreensIT {
	private static ElneNor midlet;

	@BeforeClass
	public static void start() {
		midlet = MidletHarness.start();
	}

	private static DisplayHost openEditor(String text) throws Exception {
		midlet.showTextEditor(new StringBuffer(text), "a.txt", false);
		// The cast relies on the text editor's screen becoming the current display.
		return (DisplayHost) MidletHarness.current();
	}

	private static TextEditor editor() throws Exception {
		Field f = ElneNor.class.getDeclaredField("editorController");
		f.setAccessible(true);
		return (TextEditor) f.get(midlet);
	}

	@Test
	public void menuKeysReachTheSubmenuItem() throws Exception {
		DisplayHost host = openEditor("text");
		host.keyPressed(-6);
		// a press moves one row, a repeat one more: to Установки (5)
		for (int i = 0; i < 4; ++i) {
			host.keyPressed(-2);
		}
		host.keyRepeated(-2);
		host.keyPressed(-4); // into it, on Цвет фона (0)
		host.keyPressed(-4); // into the colours
		host.keyPressed(-2); // Белый (1)
		host.keyPressed(-5);
		Field f = ElneNor.class.getDeclaredField("ftpController");
		f.setAccessible(true);
		Settings settings = ((FileManagerModel) f.get(midlet)).settings;
		// Choosing that colour sets the background to 0xffffff and the text to 0, and closes the
		// menu.
		assertEquals(0xffffff, settings.backgroundColor);
		assertEquals(0, settings.textColor);
		assertFalse(host.rootMenu.isVisible());
	}

	@Test
	public void selectionIsTheTextOnScreen() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 100; ++i) {
			text.append(i).append('\n');
		}
		DisplayHost host = openEditor(text.toString());
		TextEditor editor = editor();
		for (int i = 0; i < 3; ++i) {
			host.keyPressed(-2);
		}
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		// After three presses the selection starts past "0\n1\n2\n", at offset 6.
		assertEquals("0\n1\n2\n".length(), start);
		// The end is inclusive and falls on a newline, so the selection covers whole lines.
		assertTrue(text.toString().substring(start, end + 1).startsWith("3\n4\n"));
		assertEquals('\n', text.charAt(end));
		host.keyPressed(-4); // a page on
		// One page on, the selection starts just past the old end.
		assertEquals(end + 1, editor.getSelectionStart());
	}

	@Test
	public void longLinesWrap() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 40; ++i) {
			text.append("word").append(i).append(' ');
		}
		for (int i = 0; i < 300; ++i) {
			text.append('x');
		}
		for (int i = 0; i < 30; ++i) {
			text.append('\n');
		}
		String s = text.toString();
		DisplayHost host = openEditor(s);
		TextEditor editor = editor();
		int width = host.getWidth();
		int[] starts = new int[100];
		int lines = 0;
		// Records the selection start after each press and stops once a press no longer moves it;
		// the array holds at most 100 starts.
		while (lines == 0 || starts[lines - 1] != editor.getSelectionStart()) {
			starts[lines++] = editor.getSelectionStart();
			host.keyPressed(-2);
		}
		assertTrue(lines > 2);
		// the words break after a space, the long word where the line is full
		assertEquals(' ', s.charAt(starts[1] - 1));
		// The first line, without its trailing space, fits the screen width in that font.
		assertTrue(javax.microedition.lcdui.Font.getFont(0, 0, 8).stringWidth(s.substring(0, starts[1] - 1)) <= width);
		int word = s.indexOf('x');
		int i = 1;
		// Finds the first line that starts inside the run of x characters; the character before it
		// is also x, so the run was split mid-word.
		while (starts[i] <= word) {
			++i;
		}
		assertEquals('x', s.charAt(starts[i] - 1));
	}
}
