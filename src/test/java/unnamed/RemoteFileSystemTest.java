/*
 * Tests RemoteFileSystem and FtpClient against an FTP server fixture that is started once per
 * class with the logins "alice" and "anonymous". Its home directory and port are shared through
 * static fields. Before each test the home directory is emptied and the fixture's request log
 * cleared, so assertions see only that test's files and commands. After each test any connection
 * still held in fs is disconnected. The last test replaces the fixture with a scripted socket to
 * check how replies are parsed and how refusals are handled.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;

public class RemoteFileSystemTest {
    static File home;
    static int port;
    /**
     * The fixture's own list, so clearing it here also clears what the fixture records; entries
     * are whole command lines such as "USER anonymous".
     */
    static final List<String> requests = FtpServerFixture.requests;
    RemoteFileSystem fs;

    @BeforeClass
    public static void startServer() throws Exception {
        FtpServerFixture.start("alice", "anonymous");
        home = FtpServerFixture.home;
        port = FtpServerFixture.port;
    }

    @AfterClass
    public static void stopServer() {
        FtpServerFixture.stop();
        // home must be empty before home.delete() can remove it, so its entries go first.
        for (File file : home.listFiles()) {
            file.delete();
        }
        home.delete();
    }

    @Before
    public void emptyHome() {
        for (File file : home.listFiles()) {
            file.delete();
        }
        // Without this, containsAll and the check on the last request could match commands left
        // over from an earlier test.
        requests.clear();
    }

    @After
    public void disconnect() {
        if (fs != null) {
            fs.disconnect();
        }
    }

    /**
     * Every connection logs in as alice on the fixture port in passive mode. The cache int is
     * narrowed to a byte, and "guest@" is the password sent on anonymous login, as the request log
     * later shows.
     */
    static RemoteFileSystem connect(String host, String password, boolean anonymous, String path, int cache)
            throws FileIOException {
        ListSettings settings = new ListSettings();
        settings.host = host;
        settings.port = port;
        settings.user = "alice";
        settings.password = password;
        settings.anonymous = anonymous;
        settings.path = path;
        settings.passiveMode = true;
        return new RemoteFileSystem(settings, 0, "guest@", (byte) cache);
    }

    /**
     * Keeps the downloaded bytes in memory. When cancelOnWrite is set, that listener is cancelled
     * after each write, so a transfer stops after its first chunk. close does nothing, so
     * toByteArray still works after the transfer closes the sink.
     */
    static class RecordingSink extends ByteArrayOutputStream implements ByteSink {
        ProgressListener cancelOnWrite;

        public void write(byte[] bytes, int offset, int length) {
            super.write(bytes, offset, length);
            if (cancelOnWrite != null) {
                cancelOnWrite.cancel();
            }
        }

        public void close() {
        }

        public int getBufferSize() {
            return 1024;
        }
    }

    /**
     * Returns null when no entry has exactly that name, so assertNotNull checks that a file is
     * present.
     */
    static FileEntry find(FileEntry[] entries, String name) {
        for (FileEntry entry : entries) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void connectsWithPasswordOrAnonymouslyAndRefusesBadLogins() throws Exception {
        new File(home, "start").mkdir();
        fs = connect("127.0.0.1", "secret", false, "start", 0);
        assertEquals("/start", fs.getCurrentPath());
        fs.disconnect();
        // The anonymous login must send "anonymous" and "guest@", not alice and the empty
        // password.
        fs = connect("127.0.0.1", "", true, "", 0);
        assertEquals("/", fs.getCurrentPath());
        assertTrue(requests.containsAll(Arrays.asList("USER anonymous", "PASS guest@")));
        fs.disconnect();
        fs = null;
        // A wrong password and a host that cannot be resolved must both come out of connect as
        // FileIOException.
        for (String[] bad : new String[][] {{"127.0.0.1", "wrong"}, {"no-such-host.invalid", "secret"}}) {
            try {
                connect(bad[0], bad[1], false, "", 0);
                fail(bad[0] + " " + bad[1]);
            } catch (FileIOException expected) {
            }
        }
        // a refused login leaves the client unconnected
        FtpClient client = new FtpClient();
        client.port = port;
        try {
            // At the FtpClient level the same refusal comes out as FtpProtocolException.
            client.login("127.0.0.1", "alice", "wrong");
            fail();
        } catch (FtpProtocolException expected) {
        }
        assertNull(client.getWorkingDirectory());
    }

    @Test
    public void listsOpensGoesUpReloadsAndCachesListings() throws Exception {
        new File(home, "sub dir").mkdir();
        Files.write(new File(home, "a.txt").toPath(), new byte[3]);
        fs = connect("127.0.0.1", "secret", false, "", 1);
        FileEntry[] root = fs.listFiles(false, false);
        // Three entries: a first entry named after the current path, then "sub dir" and "a.txt";
        // the directory reports type 1.
        assertEquals(3, root.length);
        assertEquals("/", root[0].name);
        assertEquals(1, find(root, "sub dir").type);
        assertEquals(3, find(root, "a.txt").size);
        fs.openDirectory("sub dir", false);
        assertEquals("/sub dir", fs.listFiles(false, false)[0].name);
        fs.openDirectory("..", false);
        // With a cache size of 1, going back up returns the very same array instead of a fresh
        // listing.
        assertSame(root, fs.listFiles(false, false));
        new File(home, "b.txt").createNewFile();
        // Passing true forces a reload, so a file created after caching still shows up.
        assertNotNull(find(fs.listFiles(true, false), "b.txt"));
        fs.setCacheSize((byte) 3);
        assertNotNull(find(fs.listFiles(true, false), "b.txt"));
        fs.disconnect();

        fs = connect("127.0.0.1", "secret", false, "", 0);
        root = fs.listFiles(false, false);
        fs.openDirectory("sub dir", false);
        fs.listFiles(false, false);
        fs.openDirectory("..", false);
        // With a cache size of 0 the listing is built again, so a different array comes back.
        assertNotSame(root, fs.listFiles(false, false));
    }

    @Test
    public void makesRenamesAndDeletes() throws Exception {
        new File(home, "old.txt").createNewFile();
        fs = connect("127.0.0.1", "secret", false, "", 0);
        FileEntry file = find(fs.listFiles(false, false), "old.txt");
        fs.makeDirectory("made");
        assertTrue(new File(home, "made").isDirectory());
        fs.renameFile(file, "new name.txt");
        assertTrue(new File(home, "new name.txt").exists());
        // The entry is deleted after the rename, yet home ends up empty, so the rename must leave
        // the entry pointing at the new name.
        fs.deleteFile(file);
        fs.deleteFile(find(fs.listFiles(false, false), "made"));
        assertEquals(0, home.list().length);
        // Only the entry for the current path remains.
        assertEquals(1, fs.listFiles(false, false).length);
    }

    @Test
    public void uploadsAndDownloadsByteForByteAndCancels() throws Exception {
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            // Bare CR bytes at multiples of 7 and LF bytes at other multiples of 5 are mixed with
            // other bytes; for example i=0 gives '\r', i=5 gives '\n' and i=1 gives 31. Any
            // line-ending conversion would break the byte-for-byte comparisons.
            data[i] = (byte) (i % 7 == 0 ? '\r' : i % 5 == 0 ? '\n' : i * 31);
        }
        fs = connect("127.0.0.1", "", true, "", 0);
        FileEntry entry = new FileEntry("up.bin", (byte) 2);
        ByteSink out = fs.openOutput(entry, false, null);
        for (int i = 0; i < data.length; i += 1000) {
            out.write(data, i, 1000);
        }
        out.close();
        assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));

        RecordingSink sink = new RecordingSink();
        ProgressListener progress = new ProgressListener(null, null, null);
        fs.transfer(entry, sink, progress, null, null);
        assertArrayEquals(data, sink.toByteArray());

        sink.reset();
        // The sink now cancels progress on its first write, so the second download must throw
        // InterruptedException after only part of the data.
        sink.cancelOnWrite = progress;
        try {
            fs.transfer(entry, sink, progress, null, null);
            fail();
        } catch (InterruptedException expected) {
        }
        assertTrue(sink.size() < data.length);
        // After the cancelled download the connection must still answer a forced reload.
        assertNotNull(find(fs.listFiles(true, false), "up.bin"));
    }

    @Test
    public void listsOwnerGroupAndPermissions() throws Exception {
        File file = new File(home, "f.txt");
        file.createNewFile();
        file.setLastModified(new GregorianCalendar(2001, Calendar.FEBRUARY, 3, 12, 0).getTimeInMillis());
        fs = connect("127.0.0.1", "secret", false, "", 0);
        // Each listing column goes into its own FileEntry field, and the modification time stays a
        // formatted string.
        FileEntry entry = find(fs.listFiles(false, false), "f.txt");
        assertEquals("Feb 3 2001", entry.modified);
        assertEquals("user", entry.owner);
        assertEquals("group", entry.group);
        assertEquals("-rw-------", entry.permissionString);
    }

    @Test
    public void disconnectSendsQuit() throws Exception {
        fs = connect("127.0.0.1", "secret", false, "", 0);
        fs.disconnect();
        fs = null;
        // Disconnecting ends with QUIT as the last command the server sees.
        assertEquals("QUIT", requests.get(requests.size() - 1));
    }

    @Test
    public void readsMultiLineRepliesAndThrowsOnRefusal() throws Exception {
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // One reply per client command, in order. The greeting and the 257 reply are multi-line,
        // and the 257 reply ends with a bare LF. The 227 reply splits the data port into a high
        // and a low byte; for example, 50000 gives 195 and 80, because 195*256+80 = 50000.
        final String[] replies = {"220-Welcome\r\n220-to the test\r\n220 Ready\r\n", "331 Password\r\n", "230 In\r\n",
            "257-Folder:\r\n257 \"/папка\" is current\n", "550 No such file\r\n", "200 Binary\r\n",
            "227 Passive (127,0,0,1," + (data.getLocalPort() >> 8) + "," + (data.getLocalPort() & 255) + ")\r\n",
            "550 No such file\r\n"};
        new Thread() {
            public void run() {
                // Reading one line before each reply after the greeting keeps the script in step
                // with the client. The socket closes after the last reply, and I/O errors are
                // ignored.
                try (Socket socket = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (int i = 0; i < replies.length; i++) {
                        if (i > 0) {
                            in.readLine();
                        }
                        socket.getOutputStream().write(replies[i].getBytes("UTF-8"));
                    }
                } catch (IOException ignored) {
                }
            }
        }.start();
        FtpClient client = new FtpClient();
        client.port = listener.getLocalPort();
        client.login("127.0.0.1", "u", "p");
        // The quoted path must be pulled out of the multi-line reply and decoded as UTF-8.
        assertEquals("/папка", client.getWorkingDirectory());
        try {
            client.deleteFile("x");
            fail();
        } catch (FtpProtocolException expected) {
            // The exception message is the reply line without its line ending.
            assertEquals("550 No such file", expected.getMessage());
        }
        try {
            client.openRetrieve("gone.txt", false, null);
            fail();
        } catch (FtpProtocolException expected) {
        }
        // the refused download's data connection is closed again
        try (Socket accepted = data.accept()) {
            // A timeout makes a connection that is never closed fail the test instead of hanging
            // it.
            accepted.setSoTimeout(5000);
            // A read of -1 means the client has closed its end of the data connection.
            assertEquals(-1, accepted.getInputStream().read());
        }
        data.close();
        listener.close();
    }
}
