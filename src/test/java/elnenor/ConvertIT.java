/*
 * Runs the packer and crypto actions on marked files in a started midlet and checks the files they
 * leave. Each test works through the harness calls in order: it marks files with point, picks a
 * menu item, answers dialogs and expects list entries, then calls idle before reading files from
 * disk. Results are checked against the JDK's gzip classes and against the original bytes.
 */
package elnenor;

import static elnenor.MidletHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Упаковщик and Криптография on marked phone files, through ElneNor's menu handler. */
public class ConvertIT {
	private static ElneNor m;

	@BeforeClass
	public static void startMidlet() {
		m = start();
	}

	private static byte[] sample(int seed) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Random random = new Random(seed);
		// Text lines compress well and the random bytes do not, so the sample mixes both kinds of
		// data; the fixed seed makes it repeatable.
		for (int i = 0; i < 3000; ++i) {
			byte[] line = ("строка " + i * i + " line\n").getBytes();
			out.write(line, 0, line.length);
			out.write(random.nextInt(256));
		}
		byte[] noise = new byte[40000];
		random.nextBytes(noise);
		out.write(noise, 0, noise.length);
		return out.toByteArray();
	}

	private static byte[] write(File dir, String name, byte[] bytes) throws Exception {
		Files.write(new File(dir, name).toPath(), bytes);
		return bytes;
	}

	private static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private static byte[] gunzip(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
			byte[] buffer = new byte[8192];
			// GZIPInputStream also checks the CRC and length trailer, so a wrong archive can fail
			// here, not only in the comparison.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void gzipTwoFilesGunzipBestCompressionAndRefuseNonGzip() throws Exception {
		File dir = open(0, "pack", "a.txt", "b.bin");
		byte[] text = read(dir, "a.txt");
		byte[] bin = write(dir, "b.bin", sample(1));
		point(0, "a.txt", true);
		point(0, "b.bin", true);
		menu(m.packerMenuId, 0);
		// The packed entries are expected in the list right after the menu action; their contents
		// are read only after idle.
		assertTrue(entry(0, "a.txt.gz", true).hasFlag((byte) 4));
		assertTrue(entry(0, "b.bin.gz", true).hasFlag((byte) 4));
		idle();
		assertArrayEquals(text, gunzip(new File(dir, "a.txt.gz")));
		assertArrayEquals(bin, gunzip(new File(dir, "b.bin.gz")));

		byte[] packed = sample(2);
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "c.dat.gz"))) {
			{
				def.setLevel(Deflater.BEST_COMPRESSION);
			}
		}) {
			out.write(packed);
		}
		write(dir, "fake.gz", "not gzip at all".getBytes());
		menu(m.fileActionMenuId, 4);
		point(0, "c.dat.gz", true);
		menu(m.packerMenuId, 1);
		entry(0, "c.dat", true);
		idle();
		// The midlet's inflater must reproduce data packed by a compressor other than its own.
		assertArrayEquals(packed, read(dir, "c.dat"));

		point(0, "fake.gz", true);
		menu(m.packerMenuId, 1);
		// This is the message the gzip header check throws, and no output file may be left behind.
		assertEquals("Не GZip файл", error());
		idle();
		assertFalse(new File(dir, "fake").exists());
	}

	@Test
	public void encryptTwoDecryptThemAndRefusedPasswordsWriteNothing() throws Exception {
		File dir = open(0, "crypt", "a.txt", "b.bin");
		byte[] text = read(dir, "a.txt");
		byte[] bin = write(dir, "b.bin", sample(3));
		point(0, "a.txt", true);
		point(0, "b.bin", true);
		menu(m.cryptoMenuId, 0);
		password("пароль 1", "пароль 1");
		entry(0, "a.txt.enc", true);
		entry(0, "b.bin.enc", true);
		idle();
		for (String name : new String[] {"a.txt", "b.bin"}) {
			byte[] plain = read(dir, name);
			byte[] enc = read(dir, name + ".enc");
			// a 16-byte salt, then as many bytes as the original, none of them left as they were
			assertEquals(plain.length + 16, enc.length);
			assertFalse(Arrays.equals(plain, Arrays.copyOfRange(enc, 16, enc.length)));
			new File(dir, name).delete();
		}

		menu(m.fileActionMenuId, 4);
		entry(0, "a.txt", false);
		point(0, "a.txt.enc", true);
		point(0, "b.bin.enc", true);
		menu(m.cryptoMenuId, 1);
		password("пароль 1", null);
		entry(0, "a.txt", true);
		entry(0, "b.bin", true);
		idle();
		assertArrayEquals(text, read(dir, "a.txt"));
		assertArrayEquals(bin, read(dir, "b.bin"));

		new File(dir, "a.txt.enc").delete();
		new File(dir, "b.bin.enc").delete();
		menu(m.fileActionMenuId, 4);
		entry(0, "a.txt.enc", false);
		point(0, "a.txt", true);
		menu(m.cryptoMenuId, 0);
		// Two different entries are refused before anything is written; the later cancel writes
		// nothing either, which the final listing checks.
		password("один", "два");
		assertEquals("Пароли не совпадают", error());
		menu(m.cryptoMenuId, 0);
		cancel("passwordForm");
		idle();
		screen("mainMenu");
		assertEquals(Arrays.asList("a.txt", "b.bin"), sortedList(dir));
	}

	private static java.util.List<String> sortedList(File dir) {
		String[] names = dir.list();
		// File.list returns names in no defined order, so they are sorted before comparing.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
