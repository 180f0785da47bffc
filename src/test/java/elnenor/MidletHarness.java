package elnenor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.FileEntry;
import unnamed.FileListPanel;
import unnamed.TabbedPanel;

/** Starts the MIDlet from the built JAD in MicroEmulator's headless device and answers its dialogs. */
public final class MidletHarness {
	public static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem");
	public static ElneNor midlet;

	public static synchronized ElneNor start() {
		if (midlet == null) {
			new File(ROOT, "c").mkdirs();
			new File(ROOT, "e").mkdirs();
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
				"--impl", "org.microemu.cldc.file.FileSystem", "elnenor.ElneNor",
				"--propertiesjad", System.getProperty("midlet.jad")});
			midlet = (ElneNor) MIDletBridge.getCurrentMIDlet();
			// unregistered: О программе comes first, its OK leads to the nag screen
			ok("infoForm");
			waitUntil(() -> "Unregistered".equals(current().getTitle()));
			waitUntil(() -> current() != midlet.infoForm);
		}
		return midlet;
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen: " + describe(current()) + " " + listing(0) + listing(1));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String listing(int i) {
		StringBuilder b = new StringBuilder("[");
		for (FileEntry e : panel(i).entries == null ? new FileEntry[0] : panel(i).entries) {
			b.append(e.name).append(',');
		}
		return b.append(']').toString();
	}

	private static String describe(Displayable d) {
		return d instanceof Alert ? "alert " + ((Alert) d).getString() : String.valueOf(d);
	}

	/** Waits for ElneNor's screen in the named field to be shown, and gives it. */
	public static Displayable screen(String field) {
		waitUntil(() -> current() != null && current() == field(field));
		return current();
	}

	private static Object field(String name) {
		return get(midlet, name);
	}

	public static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the controller runs no job. */
	public static void idle() {
		Object runner = get(field("ftpController"), "runner");
		waitUntil(() -> get(runner, "current") == null);
	}

	/** Runs a menu item of the panel that is selected. */
	public static void menu(int menuId, int item) {
		idle();
		midlet.menuCommandAction(item, menuId);
	}

	/** Selects the panel and shows its phone folder (c/name), made anew with the given files. */
	public static File open(int panel, String name, String... files) throws IOException {
		File dir = new File(ROOT, "c/" + name);
		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
		dir.mkdirs();
		for (String file : files) {
			Files.write(new File(dir, file).toPath(), (file + " content").getBytes());
		}
		((TabbedPanel) field("panelSet")).selected = panel;
		menu(midlet.connectMenuId, 0);
		idle();
		midlet.changeDir("c/", panel(panel));
		entry(panel, name + "/", true);
		idle();
		midlet.changeDir(name + "/", panel(panel));
		waitUntil(() -> panel(panel).entries[0].name.endsWith("/" + name + "/"));
		return dir;
	}

	/** Puts the panel's cursor on the entry, and marks it when select is true. */
	public static FileEntry point(int panel, String name, boolean select) {
		idle();
		FileEntry entry = entry(panel, name, true);
		FileEntry[] entries = panel(panel).entries;
		for (int i = 0; i < entries.length; ++i) {
			if (entries[i] == entry) {
				set(panel(panel), "cursor", i);
			}
		}
		entry.selected = select;
		return entry;
	}

	public static void ok(String screenField) {
		answer(screenField, midlet.okCommand);
	}

	public static void cancel(String screenField) {
		answer(screenField, midlet.cancelCommand);
	}

	private static void answer(String screenField, Command command) {
		Displayable screen = screen(screenField);
		if ("inputBox passwordForm confirmAlert".contains(screenField)) {
			// the asking thread must be waiting for the answer, as it is by the time a person answers
			waitUntil(() -> get(midlet, "waitingThread") != null
				&& ((Thread) get(midlet, "waitingThread")).getState() == Thread.State.WAITING);
		}
		midlet.commandAction(command, screen);
	}

	/** Types into the input box and answers OK. */
	public static void input(String text) {
		screen("inputBox");
		midlet.inputBox.setString(text);
		ok("inputBox");
	}

	/** Types the password (in both fields when the form asks twice) and answers OK. */
	public static void password(String first, String second) {
		Form form = (Form) screen("passwordForm");
		((TextField) form.get(0)).setString(first);
		if (form.size() > 1) {
			((TextField) form.get(1)).setString(second);
		}
		ok("passwordForm");
	}

	/** The error the MIDlet shows, once it shows one; answered with OK. */
	public static String error() {
		String text = ((Alert) screen("errorAlert")).getString();
		ok("errorAlert");
		return text;
	}

	public static FileListPanel panel(int i) {
		return ((FileListPanel[]) field("fileViews"))[i];
	}

	/** Waits until the panel lists an entry of that name (or none, when present is false). */
	public static FileEntry entry(int panel, String name, boolean present) {
		waitUntil(() -> (find(panel, name) != null) == present);
		return find(panel, name);
	}

	private static FileEntry find(int panel, String name) {
		FileEntry[] entries = panel(panel).entries;
		for (int i = 1; entries != null && i < entries.length; ++i) {
			if (entries[i].name.equals(name)) {
				return entries[i];
			}
		}
		return null;
	}
}
