/*
 * Speaks FTP over MIDP socket connections. One control connection carries commands and replies,
 * and a separate data connection is opened for each listing, upload or download. Every command
 * goes through sendCommandWithArg, which writes the line and then calls checkReply. checkReply
 * reads the whole reply, keeps its final line in lastReply, and throws unless the reply's first
 * digit is allowed for that command by the FtpCommands table. connect must succeed first, because
 * while controlOut is null most public methods return without doing anything.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

public final class FtpClient {

    /**
     * Logs in with an empty account string, which is only sent if the server asks for ACCT after
     * PASS.
     */
    public final void login(String host, String user, String password) throws IOException, FtpProtocolException {
        connect(host, user, password, "");
    }

    /**
     * Соединение с FTP-сервером и авторизация.
     */
    public final void connect(String host, String user, String password, String account) throws IOException, FtpProtocolException {
        String url = new StringBuffer().append("socket://").append(host).append(":").append(port).toString();
        try {
            controlConnection = (SocketConnection) Connector.open(url);
            reader = new ReplyReader(controlConnection.openInputStream());
            controlOut = controlConnection.openOutputStream();
            // The server's greeting is read and checked before any command is sent.
            checkReply("FTP_INIT");
            sendLogin(user, password, account);
        } catch (Throwable exception) {
            // a refused greeting or login leaves no connection open
            if (controlOut != null) {
                disconnect();
            }
            throw exception;
        }
    }

    /**
     * Завершение сеанса связи с сервером
     */
    public final void quit() throws IOException, FtpProtocolException {
        try {
            sendCommand("QUIT");
            disconnect();
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Удаление файла пользователя
     */
    public final void deleteFile(String fileName) throws IOException, FtpProtocolException {
        // When there is no control connection the call returns without error.
        if (controlOut == null) {
            return;
        }
        try {
            sendCommandWithArg("DELE ", fileName);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Переименование файлов
     */
    public final void renameFile(String fileName, String renameTo) throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return;
        }
        try {
            // RNFR must come first so the server knows which file RNTO renames; if RNFR's reply is
            // rejected, checkReply throws and RNTO is never sent.
            sendCommandWithArg("RNFR ", fileName);
            sendCommandWithArg("RNTO ", renameTo);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Возвращает полное имя текущей директории, хранящееся на сервере
     *
     * @return текущая директория или null
     */
    public final String getWorkingDirectory() throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return null;
        }
        try {
            sendCommand("PWD");
        } catch (Throwable throwable) {
            throw throwable;
        }
        // Takes the text between the first and last double quote of the PWD reply. For 257
        // "/home/u" is current, firstIndex is 4, the loop ends on the quote after u, and /home/u
        // is returned.
        int firstIndex = lastReply.indexOf("\"");
        int endIndex = lastReply.indexOf("\"");
        for (int i = endIndex; i > -1; i = lastReply.indexOf("\"", endIndex + 1)) {
            endIndex = i;
        }
        return lastReply.substring(firstIndex + 1, endIndex);
    }

    /**
     * Сменяем директорию на сервере
     */
    public final void changeDirectory(String directory) throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return;
        }
        try {
            sendCommandWithArg("CWD ", directory);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Возвращаем разобранный список текущей директории
     */
    public final FtpListParser getParsedListing() throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return null;
        }
        String text = listing();
        FtpListParser parser = new FtpListParser();
        // Passes the cached SYST text so the parser can choose the listing format; on the first
        // call this sends SYST on the control connection.
        parser.parse(text, getSystemType());
        return parser;
    }

    /**
     * Вывод списка файлов на сервере
     */
    public final String listing() throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        SocketConnection dataConn = null;
        try {
            // A restart position of 0 means no REST command is sent before LIST.
            dataConn = openDataConnection("LIST", 0);
            ReplyReader dataReader = new ReplyReader(dataConn.openInputStream(), true, dataConn);

            String line = dataReader.readLine();
            while (line != null) {
                buffer.append(line).append("\n");
                line = dataReader.readLine();
            }
            // The data connection is closed before reading LIST's final reply, because the server
            // sends that reply after the listing data has ended.
            dataReader.close();
            dataConn.close();
            checkReply("LIST");
        } catch (Throwable th) {
            throw th;
        }
        return buffer.toString();
    }

    /**
     * Создать каталог
     */
    public final void makeDirectory(String fileName) throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return;
        }
        try {
            sendCommandWithArg("MKD ", fileName);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Удалить каталог
     */
    public final void removeDirectory(String fileName) throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return;
        }
        try {
            sendCommandWithArg("RMD ", fileName);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Получение информации о сервере
     */
    public final String getSystemType() throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return null;
        }
        // SYST is only sent once per instance. substring(4) drops the three-digit code and the
        // space, so 215 UNIX Type: L8 becomes UNIX Type: L8.
        if (systemType == null) {
            sendCommand("SYST");
            systemType = lastReply.substring(4);
        }
        return systemType;
    }

    /**
     * Закрытие соединения
     */
    private void disconnect() throws IOException {
        reader.close();
        controlOut.close();
        controlConnection.close();
        // Nulling the fields makes the controlOut null checks in the public methods act as not
        // connected.
        reader = null;
        controlOut = null;
        controlConnection = null;
    }

    /**
     * Класс ответа сервера (первая цифра кода) или "0"
     */
    private String replyCode(String reply) {
        // Returns the first character when it is 1 to 5, otherwise "0". For example, 550 No such
        // file gives "5", while null, an empty string or abc give "0".
        if (reply == null || reply.length() <= 0) {
            return "0";
        }
        String replyClass = reply.substring(0, 1);
        if (replyClass.equals("1") || replyClass.equals("2") || replyClass.equals("3") || replyClass.equals("4") || replyClass.equals("5")) {
            return replyClass;
        } else {
            return "0";
        }
    }

    /**
     * Проверка ответа сервера.
     * Возбуждает исключение, если не совпали коды.
     */
    private void checkReply(String command) throws IOException, FtpProtocolException {
        String[] codes = null;
        String reply = "";
        while (true) {
            // Lines are read until one starts with three digits and a space. A null line counts as
            // a continuation, so it reaches the null check below and throws instead of ending the
            // loop.
            String line = reader.readLine();
            if (!isContinuation(line)) {
                lastReply = line;
                break;
            }
            if (line == null) {
                throw new FtpProtocolException(IOE_BAD_SERVER_REPLY);
            }
            reply = reply.concat(line).concat("\n");
        }
        String theCode = replyCode(lastReply);
        codes = null;
        // The table is looked up with the exact command string passed in, trailing space included,
        // such as "USER " or "STOR ".
        codes = replyTable.getReplyClasses(command);
        if (codes == null) {
            throw new FtpProtocolException((new StringBuffer()).append("Valid reply for command '").append(command).append(
                    "' not found in reply resource bundle").toString());
        }
        boolean matched = false;
        for (int i = 0; i < codes.length; i++) {
            if (theCode.equals(codes[i])) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            throw new FtpProtocolException(lastReply);
        } else {
            return;
        }
    }

    /**
     * Посылаем логин и пароль серверу
     */
    private void sendLogin(String user, String password, String account) throws IOException, FtpProtocolException {
        // Each step stops on a 2xx reply. If USER gets 331, PASS is sent; if PASS then gets 332,
        // ACCT follows. Each reply must also pass checkReply's table for that command, or an
        // exception ends the login.
        sendCommandWithArg("USER ", user);
        if (replyCode(lastReply).equals("2")) {
            return;
        }
        sendCommandWithArg("PASS ", password);
        if (replyCode(lastReply).equals("2")) {
            return;
        } else {
            sendCommandWithArg("ACCT ", account);
            return;
        }
    }

    /**
     * Посылаем на сервер коммандлайн
     */
    private void sendCommand(String command) throws IOException, FtpProtocolException {
        sendCommandWithArg(command, "");
    }

    /**
     * Посылаем на сервер коммандлайн с аргументами
     */
    private void sendCommandWithArg(String command, String arg) throws IOException, FtpProtocolException {
        if (controlOut == null) {
            return;
        }
        // Every command line ends with CR LF, and getBytes uses the platform's default encoding.
        String commandLine = (new StringBuffer()).append(command).append(arg).append("\r\n").toString();
        controlOut.write(commandLine.getBytes());
        controlOut.flush();
        checkReply(command);
    }

    /**
     * Stream file to server.
     */
    public final OutputStream openStore(String remoteFile, boolean ascii) throws IOException, FtpProtocolException {
        // The transfer type is set before the data connection is opened. A restart position of -1
        // means no REST command.
        setTransferType(ascii);
        storeConnection = null;
        storeConnection = openDataConnection("STOR ", remoteFile, -1);
        return storeConnection.openOutputStream();
    }

    /**
     * outputStream comes from openStore; the data connection itself stays in storeConnection until
     * completeStore closes it.
     */
    public final void writeBlock(byte[] bytes, int offset, int length, OutputStream outputStream) throws IOException {
        outputStream.write(bytes, offset, length);
    }

    public final void completeStore(OutputStream outputStream) throws IOException, FtpProtocolException {
        // The stream and connection are closed first, because the server only sends its final STOR
        // reply after the data connection ends.
        outputStream.flush();
        outputStream.close();
        if (storeConnection != null) {
            storeConnection.close();
            storeConnection = null;
        }
        checkReply("STOR ");
    }

    /**
     * Stream file from server.
     *
     * @param remoteFile name of file on FTP server that will be retrieved
     * @param ascii      if true, file is opened use ASCII xfer rather than binary
     * @param subDir     name of directory in which to retrieve file, assumed to exist
     * @return stream that is used to read remote file.
     */
    public final InputStream openRetrieve(String remoteFile, boolean ascii, String subDir) throws IOException, FtpProtocolException {
        StringBuffer fileName = new StringBuffer();
        // A non-null subDir is joined with a slash, so docs and a.txt become docs/a.txt.
        if (subDir != null) {
            fileName.append(subDir);
            fileName.append("/");
        }
        fileName.append(remoteFile);
        setTransferType(ascii);
        retrieveConnection = null;
        retrieveConnection = openDataConnection("RETR ", fileName.toString(), -1L);
        return retrieveConnection.openInputStream();
    }

    /**
     * Close the stream and retrieve completion status from server.
     */
    public final void closeRetrieve(InputStream in, boolean cancel) throws IOException, FtpProtocolException {
        if (in != null) {
            in.close();
        }
        if (retrieveConnection != null) {
            retrieveConnection.close();
            retrieveConnection = null;
        }

        // After the table check, the reply must also be exactly 226; any other accepted code still
        // throws.
        checkReply("RETR ");
        String code = lastReply.substring(0, 3);
        if (!code.equals("226")) {
            throw new FtpProtocolException(lastReply);
        }
    }

    /**
     * Open a data connection to the server.
     */
    private SocketConnection openDataConnection(String command, long restartAt) throws IOException, FtpProtocolException {
        return openDataConnection(command, "", restartAt);
    }

    /**
     * Open a data connection to the server.
     * Connection returned could be either client socket or server socket.
     */
    private SocketConnection openDataConnection(String command, String arg, long restartAt) throws IOException, FtpProtocolException {
        // In passive mode the client connects before the command is sent. In active mode a
        // listening socket is opened and announced with PORT, and the server's connection is
        // accepted only after the command.
        SocketConnection dataSocket = null;
        ServerSocketConnection serverSocket = null;

        if (passive) {
            dataSocket = openPassiveConnection();
        } else {
            serverSocket = openActiveConnection();
        }

        try {
            // REST is sent only for a positive position, and it must come before the transfer command.
            if (restartAt > 0) {
                sendCommandWithArg("REST ", Long.toString(restartAt));
            }

            sendCommandWithArg(command, arg);
        } catch (Throwable th) {
            // a refused command leaves no data connection open
            (passive ? (Connection) dataSocket : (Connection) serverSocket).close();
            throw th;
        }

        if (!passive) {
            // acceptAndOpen waits for the server to connect, and the listener is closed after that
            // single connection.
            dataSocket = (SocketConnection) serverSocket.acceptAndOpen();
            serverSocket.close();
        }
        return dataSocket;
    }

    /**
     * Open a passive data connection to the server.
     */
    private SocketConnection openPassiveConnection() throws IOException, FtpProtocolException {
        sendCommand("PASV");

        String hostPort[] = new String[6];
        lastReply = lastReply.substring(lastReply.indexOf('(') + 1, lastReply.indexOf(')'));
        TokenEnumeration tokenizer = new TokenEnumeration(lastReply, ",");
        for (int i = 0; i < hostPort.length; i++) {
            hostPort[i] = tokenizer.nextToken();
        }

        String connectHost = (new StringBuffer()).append(hostPort[0]).append('.').append(hostPort[1]).append('.').append(hostPort[2]).append('.').append(hostPort[3]).toString();

        int connectPort = (Integer.parseInt(hostPort[4]) << 8) + Integer.parseInt(hostPort[5]);
        String url = (new StringBuffer()).append("socket://").append(connectHost).append(":").append(connectPort).toString();
        return (SocketConnection) Connector.open(url);
    }

    /**
     * Open an active data connection to the server.
     */
    private ServerSocketConnection openActiveConnection() throws IOException, FtpProtocolException {
        ServerSocketConnection serverSocket = null;
        int hostPort[] = new int[6];

        // The control connection's local address is parsed as four dot-separated numbers.
        String localIP = controlConnection.getLocalAddress();

        TokenEnumeration tokenizer = new TokenEnumeration(localIP, ".");
        for (int i = 0; i < 4; i++) {
            hostPort[i] = Integer.parseInt(tokenizer.nextToken());
        }

        // open a server socket on a free local port
        serverSocket = (ServerSocketConnection) Connector.open("socket://");
        // The system picked a free port for the listening socket, and it is split into two bytes.
        // For port 1025, hostPort[4] is 4 and hostPort[5] is 1.
        int portInt = serverSocket.getLocalPort();
        hostPort[4] = (portInt & 0xFF00) >> 8;
        hostPort[5] = (portInt & 0xFF);

        // Builds the PORT argument as six comma-separated numbers, for example 10,0,0,7,4,1.
        String portArgument = "";
        for (int i = 0; i < hostPort.length; i++) {
            portArgument = portArgument.concat(String.valueOf(hostPort[i]));
            if (i < hostPort.length - 1) {
                portArgument = portArgument.concat(",");
            }
        }
        sendCommandWithArg("PORT ", portArgument);
        return serverSocket;
    }

    /**
     * Set the transfer type of the data connection.
     *
     * @param ascii if true, connection set to ASCII type, otherwise set to Binary.
     */
    private void setTransferType(boolean ascii) throws IOException, FtpProtocolException {
        if (ascii) {
            sendCommandWithArg("TYPE ", "A");
        } else {
            sendCommandWithArg("TYPE ", "I");
        }
    }

    /**
     * @return true, if line does not begin with a 3 digit code followed by a blank.
     */
    private boolean isContinuation(String line) {
        // 220 Ready gives false. 220-Welcome, a line of three characters or fewer, and null all
        // give true.
        if (line == null) {
            return true;
        }
        if (line.length() > 3) {
            if (line.charAt(3) == ' ' && Character.isDigit(line.charAt(0)) && Character.isDigit(line.charAt(1)) && Character.isDigit(line.charAt(2))) {
                return false;
            }
        }
        return true;
    }

    // Private member data
    private final static String IOE_BAD_SERVER_REPLY = "Server returned null reply";
    /**
     * Maps each command string to the reply classes that checkReply accepts.
     */
    private final FtpCommands replyTable = new FtpCommands();
    /**
     * Final line of the most recent reply; checkReply sets it and the PWD, SYST, PASV and RETR
     * handling read it.
     */
    private String lastReply = "";
    private ReplyReader reader;
    private OutputStream controlOut;
    private SocketConnection controlConnection;
    public int port = 21;
    // passive mode by default
    public boolean passive = true;
    /**
     * Cached after the first SYST and not cleared by disconnect.
     */
    private String systemType = null;
    /**
     * Holds the open download connection between openRetrieve and closeRetrieve.
     */
    private SocketConnection retrieveConnection = null;
    /**
     * Holds the open upload connection between openStore and completeStore.
     */
    private SocketConnection storeConnection = null;
}
