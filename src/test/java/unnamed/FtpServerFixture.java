/*
 * Runs an Apache FtpServer on the loopback address for the tests. start makes a fresh temporary
 * home and saves each named user with that home and write permission. It binds to port 0 and reads
 * the port the listener actually got. A logging ftplet appends every request line to requests
 * before the server handles it. stop assumes start has already run.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An FTP server on 127.0.0.1 at a free port; its users (password "secret") may write in one home. */
public final class FtpServerFixture {
    public static File home;
    public static int port;
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static FtpServer server;

    public static void start(String... names) throws Exception {
        // Each start makes a new temporary folder, shared as home by every user made in this call.
        home = Files.createTempDirectory("ftp").toFile();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String name : names) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword("secret");
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            users.save(user);
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port. The chosen port is read back only after the
        // server has started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        // the plug-in map must be mutable: stop() clears it
        factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("log", new DefaultFtplet() {
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
                requests.add(request.getRequestLine());
                // DEFAULT lets the server go on handling the command as usual after it is logged.
                return FtpletResult.DEFAULT;
            }
        })));
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    public static void stop() {
        server.stop();
    }
}
