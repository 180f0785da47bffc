/*
 * The controller behind ElneNor's menus. It keeps the two panels' file systems and the Settings,
 * and runs every job that asks the user or touches a file system on TaskRunner's worker, because
 * ElneNor's dialogs block the thread that calls them until the user answers.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import elnenor.ElneNor;

/**
 * Most public actions wrap their work in an anonymous Task and pass it to submit, so dialogs and
 * file access run on the runner's worker and their failures come back as error messages; close,
 * setClipboard, setHomeFolder, resolveFile, getFreeSpace and the settings setters act at once on
 * the caller's thread.
 */
public final class FileManagerModel {
	/**
	 * Record store name that the constructor reads the settings from and saveSettings writes them
	 * to.
	 */
	private static final String SETTINGS_STORE = "ElneNorSettings";

	/**
	 * Replaced as a whole by setSettings; tasks read this field when they run, so they see the
	 * newest settings.
	 */
	public Settings settings = new Settings();
	private ElneNor midlet = null;
	private TaskRunner runner = new TaskRunner();
	/**
	 * Index 0 and 1 are the two panels, so 1 - panel is the other one; a null slot is a panel with
	 * no connection, which getPanel turns into an error.
	 */
	private AbstractFileSystem[] panels = new AbstractFileSystem[2];
	/**
	 * Still false when the constructor checks it, so the about screen shows on every start; only a
	 * valid code in registerProduct sets it, for the life of this object.
	 */
	private boolean registered = false;
	/**
	 * Makes close run its disconnect, save and dispose steps once even if it is called again.
	 */
	private boolean closed = false;

	// files of Копировать, and where they were
	private FileEntry[] clipboard = null;
	/**
	 * Compared by identity in setPanel and copyFiles, so it must be the same object that sits in
	 * panels.
	 */
	private AbstractFileSystem clipboardSource = null;
	/**
	 * Path of the source panel when the files were copied, so pasting reads from there even after
	 * that panel has moved to another folder.
	 */
	private String clipboardFolder = null;

	// the text editor's text and file name
	private StringBuffer text = null;
	/**
	 * Title of the dialog in editSelection and the default name in saveFile.
	 */
	private String fileName = null;

	public FileManagerModel(ElneNor midlet) {
		this.midlet = midlet;
		try {
			// A missing store or a bad record throws into the catch below, which keeps the
			// defaults from new Settings().
			DataInput input = MobileFileSystem.readRecordStore(SETTINGS_STORE);
			this.settings.readSettings(input);
			MobileFileSystem.closeRecordInput(input, SETTINGS_STORE);
		} catch (Exception e) {
			// first start: the defaults
		}
		// Runs before any settings are shown, on the thread that builds the model.
		if (!this.registered) {
			this.showAbout();
		}
	}

	/**
	 * A job's work; a failure is shown as ElneNor's error.
	 */
	private abstract class Task implements Job {
		/**
		 * Every Task failure ends here: RuntimeExceptions such as FtpProtocolException are caught
		 * by the second clause too, and an exception without a message is shown by its toString.
		 */
		public final void execute(ProgressListener handle) {
			try {
				this.run(handle);
			} catch (InterruptedException e) {
				// Reached when a blocking step is cut short, as cancelJob can do during a copy.
				FileManagerModel.this.midlet.showError("Операция прервана");
			} catch (Exception e) {
				FileManagerModel.this.midlet.showError(e.getMessage() == null ? e.toString() : e.getMessage());
			}
		}

		/**
		 * Gets the progress handle that submit's view was built for; jobs submitted without
		 * progress still receive one.
		 */
		abstract void run(ProgressListener handle) throws Exception;
	}

	/**
	 * When BusyException says the runner cannot take the job, it is dropped with a message, not
	 * queued, so the user must repeat the action later.
	 */
	private void submit(Job job, boolean showProgress) {
		try {
			// showProgress picks between the progress view and the quiet one, which ElneNor
			// supplies.
			this.runner.dispatch(this.runner.submit(job, this.midlet.getProgressView(showProgress)));
		} catch (BusyException e) {
			this.midlet.showError("Дождитесь окончания операции");
		}
	}

	/**
	 * Called first inside tasks, so an action on an unconnected panel fails with "Не подключено"
	 * before any dialog opens.
	 */
	private AbstractFileSystem getPanel(int panel) throws FileAccessException {
		if (this.panels[panel] == null) {
			throw new FileAccessException("Не подключено");
		}
		return this.panels[panel];
	}

	private void refresh(int panel, boolean reload) throws FileIOException {
		AbstractFileSystem fs = this.getPanel(panel);
		// reload asks the file system to read the folder again instead of reusing its last
		// listing; showHidden filters the entries.
		FileEntry[] files = fs.listFiles(reload, this.settings.showHidden);
		String path = fs.getCurrentPath();
		// An empty path, as at the list of roots, shows the file system's name as the title
		// instead.
		this.midlet.refreshFileSystem(panel, files, path.length() == 0 ? fs.getName() : path);
	}

	/**
	 * Runs on the worker because disconnecting and the first listing may block.
	 */
	private void setPanel(int panel, AbstractFileSystem fs) throws FileIOException {
		if (this.panels[panel] != null) {
			this.panels[panel].disconnect();
			// Without clearing, a later paste would read through the disconnected session;
			// clipboardSource itself is left, but pasteFiles stops on the null clipboard.
			if (this.clipboardSource == this.panels[panel]) {
				// the copied files' session is gone
				this.clipboard = null;
			}
		}
		this.panels[panel] = fs;
		if (fs == null) {
			// A null file system shows an empty panel.
			this.midlet.refreshFileSystem(panel, null, null);
		} else {
			this.refresh(panel, true);
		}
	}

	/**
	 * A failed save only shows a message; callers carry on with the new values kept in memory.
	 */
	private void saveSettings() {
		try {
			DataOutput output = MobileFileSystem.createRecordOutput(SETTINGS_STORE);
			this.settings.writeSettings(output);
			MobileFileSystem.writeRecordStore(output, SETTINGS_STORE);
		} catch (Exception e) {
			this.midlet.showError("Настройки не сохранены");
		}
	}

	public final void close() {
		if (this.closed) {
			return;
		}
		// Set before disconnecting, so a second call during shutdown returns at once.
		this.closed = true;
		for (int i = 0; i < this.panels.length; ++i) {
			if (this.panels[i] != null) {
				this.panels[i].disconnect();
			}
		}
		this.saveSettings();
		// Disposal comes last, after the settings are written.
		this.midlet.dispose();
	}

	public final void reconnectPanel(final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				// An empty home folder opens the phone's file system at the list of roots; any
				// other value opens it in that folder.
				String home = FileManagerModel.this.settings.history.homeFolders[panel];
				FileManagerModel.this.setPanel(panel,
					home.length() == 0 ? new MobileFileSystem() : new MobileFileSystem(home));
			}
		}, false);
	}

	public final void openSessionAsync(final ListSettings params, final int panel) {
		// Stored on the caller's thread before the job runs, so the last connection is remembered
		// even when connecting fails or the runner is busy.
		this.settings.lastConnection = params;
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				Settings settings = FileManagerModel.this.settings;
				// Passive mode comes from the settings at run time and overrides what the caller
				// put in params.
				params.passiveMode = settings.passiveMode;
				FileManagerModel.this.setPanel(panel,
					new RemoteFileSystem(params, 0, settings.anonymousPassword, settings.cacheSize));
			}
		}, false);
	}

	public final void closePanelAsync(final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				FileManagerModel.this.setPanel(panel, null);
			}
		}, false);
	}

	/**
	 * reload is passed on to refresh; goUp passes false, so a folder already listed may show from
	 * its last listing.
	 */
	public final void changeDirectory(final int panel, final String name, final boolean reload) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				FileManagerModel.this.getPanel(panel).openDirectory(name, false);
				FileManagerModel.this.refresh(panel, reload);
			}
		}, false);
	}

	public final void goUp(int panel) {
		this.changeDirectory(panel, "..", false);
	}

	public final void reloadPanel(final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				FileManagerModel.this.refresh(panel, true);
			}
		}, false);
	}

	public final void deleteFilesAsync(final FileEntry[] files, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem fs = FileManagerModel.this.getPanel(panel);
				// The confirm dialog runs on the worker, which is why the job is submitted before
				// asking.
				if (!FileManagerModel.this.midlet.confirm("Удалить файлов: " + files.length + "?")) {
					return;
				}
				// The first failing entry stops the loop; the finally refresh still shows what was
				// deleted before it.
				try {
					for (int i = 0; i < files.length; ++i) {
						if (files[i].isDirectory()) {
							fs.removeDirectory(files[i]);
						} else {
							fs.deleteFile(files[i]);
						}
					}
				} finally {
					FileManagerModel.this.refresh(panel, true);
				}
			}
		}, false);
	}

	// a folder of the phone's file system is named with a trailing slash
	private static String plainName(String name) {
		// Example: "Music/" becomes "Music"; a name without the slash is returned as it is.
		return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
	}

	public final void renameFile(final FileEntry entry, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem fs = FileManagerModel.this.getPanel(panel);
				String name = FileManagerModel.this.midlet.getInputText("Переименовать",
					plainName(entry.name), false);
				// Cancel (null) or an empty name leaves the file alone, and the panel is not
				// reloaded.
				if (name != null && name.length() != 0) {
					fs.renameFile(entry, name);
					FileManagerModel.this.refresh(panel, true);
				}
			}
		}, false);
	}

	public final void makeDirectory(final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem fs = FileManagerModel.this.getPanel(panel);
				String name = FileManagerModel.this.midlet.getInputText("Создать папку", "", false);
				if (name != null && name.length() != 0) {
					fs.makeDirectory(name);
					FileManagerModel.this.refresh(panel, true);
				}
			}
		}, false);
	}

	public final void setClipboard(FileEntry[] files, int panel) {
		// Keeps the array itself, not a copy, and ignores the call for an unconnected panel.
		if (this.panels[panel] != null) {
			this.clipboard = files;
			this.clipboardSource = this.panels[panel];
			this.clipboardFolder = this.clipboardSource.getCurrentPath();
		}
	}

	public final void pasteFiles(final int panel) {
		if (this.clipboard == null) {
			return;
		}
		// The clipboard is kept after pasting, so the same files can be pasted into several
		// folders.
		this.copyFiles(this.clipboardSource, this.clipboardFolder, this.clipboard, panel);
	}

	public final void transferToOther(int panel, FileEntry[] files) {
		if (this.panels[panel] != null) {
			// Example: from panel 0 the files go to the current folder of panel 1.
			this.copyFiles(this.panels[panel], this.panels[panel].getCurrentPath(), files, 1 - panel);
		}
	}

	private void copyFiles(final AbstractFileSystem source, final String folder, final FileEntry[] files,
		final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem target = FileManagerModel.this.getPanel(panel);
				// Copying into the very folder the files came from fails before anything is
				// written.
				if (source == target && folder.equals(target.getCurrentPath())) {
					throw new FileAccessException("Файлы уже в этой папке");
				}
				// Folders are skipped and named here, so the plain files in a mixed selection are
				// still copied; the error for the folders comes after the loop and the refresh.
				StringBuffer folders = new StringBuffer();
				handle.reportStart();
				try {
					for (int i = 0; i < files.length; ++i) {
						if (files[i].isDirectory()) {
							folders.append(' ').append(files[i].name);
						} else {
							// The total for the progress bar comes from resolving the entry in the
							// source folder before any byte is read.
							handle.reportProgress(0, source.resolve(files[i], folder).size, files[i].name);
							FileManagerModel.this.copy(handle, source, files[i], folder, null, target,
								new FileEntry(files[i].name, (byte) 2), null);
						}
					}
				} finally {
					handle.reportEnd();
					FileManagerModel.this.refresh(panel, true);
				}
				if (folders.length() != 0) {
					throw new FileAccessException("Нельзя копировать папку:" + folders.toString());
				}
			}
		}, true);
	}

	/**
	 * Copies one file, through a transform on the read side (reader) or the write side (writer).
	 */
	private void copy(ProgressListener handle, AbstractFileSystem source, FileEntry entry, String folder,
		StreamTransform reader, AbstractFileSystem target, FileEntry result, StreamTransform writer)
		throws FileIOException, InterruptedException {
		// When buffered, memory use equals the file size, and the output is opened only after the
		// whole file has been read.
		MemorySink buffer = null;
		if (source == target && source instanceof RemoteFileSystem) {
			// one FTP session moves one file at a time: read it whole first
			buffer = new MemorySink();
			source.transfer(entry, buffer, handle, folder, reader);
		}
		// Opened before the try, so a failure while opening leaves nothing to delete.
		ByteSink sink = target.openOutput(result, false, writer);
		boolean copied = false;
		try {
			if (buffer == null) {
				source.transfer(entry, sink, handle, folder, reader);
			} else {
				byte[] bytes = buffer.toByteArray();
				// Example: 10000 bytes with a buffer size of 4096 are written as 4096, 4096 and
				// 1808 bytes, and reportBytes gets 0, 4096 and 8192 in turn.
				for (int done = 0; done < bytes.length; done += sink.getBufferSize()) {
					sink.write(bytes, done, Math.min(sink.getBufferSize(), bytes.length - done));
					handle.reportBytes(done);
				}
			}
			// Set only after the last byte is written, so the finally below tells a full copy from
			// a broken one.
			copied = true;
		} finally {
			// The sink is closed before the cleanup, so the file being deleted is no longer open.
			sink.close();
			if (!copied) {
				// a failed or cancelled copy leaves no empty or cut-short file behind
				target.deleteFile(result);
			}
		}
	}

	public final void setHomeFolder(int panel) {
		// Only the phone's file system has a home folder; for a remote panel nothing happens.
		if (this.panels[panel] instanceof MobileFileSystem) {
			this.settings.history.homeFolders[panel] = this.panels[panel].getCurrentPath();
			this.saveSettings();
		}
	}

	/**
	 * Runs on the caller's thread and reads panels directly, so the panel must be connected; the
	 * empty folder argument resolves against the current folder.
	 */
	public final FileEntry resolveFile(FileEntry entry, int panel) {
		return this.panels[panel].resolve(entry, null);
	}

	public final long getFreeSpace(int panel) {
		return this.panels[panel].getFreeSpace();
	}

	public final void applyAttributes(final FileEntry entry, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem fs = FileManagerModel.this.getPanel(panel);
				// Attributes are set only on the phone's file system; for a remote panel the job
				// does nothing, without a message.
				if (fs instanceof MobileFileSystem) {
					try {
						((MobileFileSystem) fs).setAttributes(entry);
					} finally {
						FileManagerModel.this.refresh(panel, true);
					}
				}
			}
		}, false);
	}

	public final void setSettings(Settings settings) {
		this.settings = settings;
		// The settings are saved first, so they stay saved even when the runner is busy and the
		// job below is dropped.
		this.saveSettings();
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				for (int i = 0; i < FileManagerModel.this.panels.length; ++i) {
					if (FileManagerModel.this.panels[i] != null) {
						// Passive mode is passed as 1, otherwise 0; each connected panel is also
						// reloaded so showHidden takes effect.
						FileManagerModel.this.panels[i].setMode((byte) (FileManagerModel.this.settings.passiveMode ? 1 : 0));
						FileManagerModel.this.refresh(i, true);
					}
				}
			}
		}, false);
	}

	public final void runCompress(final boolean compress, final FileEntry[] files, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				// A null password makes convertFiles use gzip instead of encryption.
				FileManagerModel.this.convertFiles(handle, files, panel, null, compress);
			}
		}, true);
	}

	public final void cryptFiles(final boolean encrypt, final FileEntry[] files, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				// The password is asked on the worker; it is asked twice only when encrypting.
				String password = FileManagerModel.this.askPassword(encrypt);
				if (password != null) {
					FileManagerModel.this.convertFiles(handle, files, panel, password, encrypt);
				}
			}
		}, true);
	}

	/**
	 * Asks the password, twice when encrypting; null when cancelled.
	 */
	private String askPassword(boolean twice) throws FileAccessException {
		String[] password = new String[2];
		// A true result from getPassword ends with null, and the callers then stop without an
		// error.
		if (this.midlet.getPassword("Пароль", password, twice)) {
			return null;
		}
		if (password[0].length() == 0) {
			throw new FileAccessException("Пустой пароль");
		}
		// Only when asked twice must the two entries match; decrypting checks one entry.
		if (twice && !password[0].equals(password[1])) {
			throw new FileAccessException("Пароли не совпадают");
		}
		return password[0];
	}

	/**
	 * Writes each file anew beside itself: gzip/gunzip, or with a password encrypted/decrypted.
	 */
	private void convertFiles(ProgressListener handle, FileEntry[] files, int panel, String password,
		boolean forward) throws FileIOException, InterruptedException {
		AbstractFileSystem fs = this.getPanel(panel);
		handle.reportStart();
		try {
			for (int i = 0; i < files.length; ++i) {
				// Folders in the selection are skipped without a message.
				if (files[i].isDirectory()) {
					continue;
				}
				// A fresh transform for each file; forward means compress or encrypt.
				StreamTransform transform = password == null
					? new GzipTransform(forward)
					: new CryptTransform(forward, password);
				// process gives the new name, e.g. "a.txt" to "a.txt.gz" when compressing and back
				// when decompressing; a file without ".gz" makes GzipTransform throw, which ends
				// the loop.
				FileEntry result = transform.process(files[i]);
				handle.reportProgress(0, fs.resolve(files[i], null).size, files[i].name);
				// Forward runs the transform on the write side, backward on the read side; source
				// and target are the same panel and folder, so the original file stays beside the
				// result.
				if (forward) {
					this.copy(handle, fs, files[i], null, null, fs, result, transform);
				} else {
					this.copy(handle, fs, files[i], null, transform, fs, result, null);
				}
			}
		} finally {
			handle.reportEnd();
			this.refresh(panel, true);
		}
	}

	public final void openFile(final FileEntry entry, final int panel) {
		if (entry.isDirectory()) {
			this.changeDirectory(panel, entry.name, false);
			return;
		}
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				AbstractFileSystem fs = FileManagerModel.this.getPanel(panel);
				int limit = FileManagerModel.this.settings.editorMaxSize;
				// The size is checked before reading and again on the bytes read, in case the
				// listed size was wrong; with editorMaxSize 65536 the message reads "Файл больше
				// 64 Кб".
				if (fs.resolve(entry, null).size > limit) {
					throw new FileAccessException("Файл больше " + (limit / 1024) + " Кб");
				}
				MemorySink buffer = new MemorySink();
				fs.transfer(entry, buffer, handle, null, null);
				byte[] bytes = buffer.toByteArray();
				if (bytes.length > limit) {
					throw new FileAccessException("Файл больше " + (limit / 1024) + " Кб");
				}
				String content;
				try {
					content = new String(bytes, FileManagerModel.this.settings.editorEncoding);
				} catch (UnsupportedEncodingException e) {
					// An encoding the platform does not support falls back to its default one.
					content = new String(bytes);
				}
				FileManagerModel.this.showText(new StringBuffer(content), entry.name);
			}
		}, false);
	}

	/**
	 * Keeps the text and name that editSelection and saveFile use later.
	 */
	private void showText(StringBuffer text, String fileName) throws FileAccessException {
		this.text = text;
		this.fileName = fileName;
		this.midlet.showTextEditor(text, fileName, false);
	}

	public final void editNewFile(final String name, final int panel) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				// Only checks that the panel is connected; the file system itself is not used
				// until saveFile.
				FileManagerModel.this.getPanel(panel);
				String fileName = FileManagerModel.this.midlet.getInputText("Имя файла",
					name == null ? "" : name, false);
				if (fileName != null && fileName.length() != 0) {
					FileManagerModel.this.showText(new StringBuffer(), fileName);
				}
			}
		}, false);
	}

	public final void editSelection(final int from, final int to) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				// The text must have been set by openFile or editNewFile first; from and to are
				// offsets into it, and a range outside it throws, which is shown as an error.
				StringBuffer text = FileManagerModel.this.text;
				String part = FileManagerModel.this.midlet.getInputText(FileManagerModel.this.fileName,
					text.toString().substring(from, to), false);
				// On cancel the text is unchanged, but the editor is shown again either way.
				if (part != null) {
					text.delete(from, to);
					text.insert(from, part);
				}
				FileManagerModel.this.midlet.showTextEditor(text, FileManagerModel.this.fileName, false);
			}
		}, false);
	}

	public final void saveFile(final int panel, final boolean saveAs, final boolean encrypted) {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				FileManagerModel model = FileManagerModel.this;
				AbstractFileSystem fs = model.getPanel(panel);
				String name = model.fileName;
				if (saveAs) {
					name = model.midlet.getInputText("Сохранить как", name, false);
					if (name == null || name.length() == 0) {
						return;
					}
				}
				FileEntry entry = new FileEntry(name, (byte) 2);
				StreamTransform transform = null;
				if (encrypted) {
					String password = model.askPassword(true);
					if (password == null) {
						return;
					}
					transform = new CryptTransform(true, password);
					// Encrypting renames the file with CryptTransform's extension before it is
					// opened.
					entry = transform.process(entry);
				}
				byte[] bytes;
				try {
					// The same encoding fallback as openFile, so a file is saved in the encoding
					// it was read in.
					bytes = model.text.toString().getBytes(model.settings.editorEncoding);
				} catch (UnsupportedEncodingException e) {
					bytes = model.text.toString().getBytes();
				}
				ByteSink sink = fs.openOutput(entry, false, transform);
				try {
					sink.write(bytes, 0, bytes.length);
				} finally {
					sink.close();
				}
				// Only an unencrypted save-as makes the new name the editor's file; an encrypted
				// copy leaves the editor on the old name.
				if (saveAs && !encrypted) {
					model.fileName = name;
					model.midlet.showTextEditor(model.text, name, true);
				}
				model.refresh(panel, true);
			}
		}, false);
	}

	public final void setEditorMode(boolean fullScreen) {
		// Kept in memory only; it is saved with the next saveSettings.
		this.settings.editorFullScreen = fullScreen;
		this.midlet.closeTextEditor();
	}

	public final String[] getEncodings() {
		String list = this.midlet.getEncodingProperty();
		if (list == null) {
			// Fallback when ElneNor gives no list: the platform's default encoding.
			list = System.getProperty("microedition.encoding");
		}
		Vector names = new Vector();
		// Example: "UTF-8, windows-1251" gives {"UTF-8", "windows-1251"}, with the spaces trimmed.
		for (TokenEnumeration tokens = new TokenEnumeration(list, ","); tokens.hasMoreTokens();) {
			names.addElement(tokens.nextToken().trim());
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	public final void setEncoding(String name, int maxSizeKb) {
		this.settings.editorEncoding = name;
		// The size is kept in bytes: 64 Kb becomes 65536.
		this.settings.editorMaxSize = maxSizeKb * 1024;
		this.saveSettings();
	}

	public final void cancelJob(ProgressView view) {
		this.runner.cancel(view);
	}

	public final void showHelp() {
		this.midlet.showInfo("Помощь", "Две панели: влево/вправо - другая панель, вверх/вниз - выбор, "
			+ "выбор - открыть папку или отметить файл (дважды - открыть в редакторе), "
			+ "1 или Назад - папка выше, левая софт-клавиша - меню.\n"
			+ "Подключить: FS телефона или FTP сервер. Действия: удалить, переименовать, создать папку. "
			+ "Правка: копировать и вставить, закачка в другую панель, домашняя папка. "
			+ "Криптография и Упаковщик: шифровать и сжимать отмеченные файлы. "
			+ "Во время копирования любая клавиша прерывает его.");
	}

	public final void showAbout() {
		// Name, version and vendor come from the MIDlet's application properties; the unregistered
		// line is added while registered is false.
		this.midlet.showAbout(this.midlet.getAppProperty("MIDlet-Name") + " "
			+ this.midlet.getAppProperty("MIDlet-Version") + "\n"
			+ this.midlet.getAppProperty("MIDlet-Vendor")
			+ (this.registered ? "" : "\nНе зарегистрировано"));
	}

	public final void registerProduct() {
		this.submit(new Task() {
			void run(ProgressListener handle) throws Exception {
				String code = FileManagerModel.this.midlet.getInputText("Код регистрации", "", false);
				// Cancel ends quietly; a wrong code is an error through Task.
				if (code == null) {
					return;
				}
				if (!RegistrationCheck.isValid(code)) {
					throw new FileAccessException("Неверный код регистрации");
				}
				FileManagerModel.this.registered = true;
			}
		}, false);
	}

	public final void checkRegistration() {
		if (!this.registered) {
			// the nag screen holds its thread for a while: not the event thread
			new Thread() {
				public final void run() {
					FileManagerModel.this.midlet.showNagScreen("Незарегистрированная версия.\n"
						+ "Регистрация: Помощь - Регистрация", 3000L);
				}
			}.start();
		}
	}
}
