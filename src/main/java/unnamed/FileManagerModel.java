package unnamed;

import elnenor.ElneNor;

// SKELETON: being written; signatures are final
public final class FileManagerModel {
	public Settings settings = new Settings();

	public FileManagerModel(ElneNor midlet) {}
	public final void close() {}
	public final void reconnectPanel(int panel) {}
	public final void openSessionAsync(ListSettings params, int panel) {}
	public final void closePanelAsync(int panel) {}
	public final void changeDirectory(int panel, String name, boolean reload) {}
	public final void goUp(int panel) {}
	public final void reloadPanel(int panel) {}
	public final void deleteFilesAsync(FileEntry[] files, int panel) {}
	public final void renameFile(FileEntry entry, int panel) {}
	public final void makeDirectory(int panel) {}
	public final void setClipboard(FileEntry[] files, int panel) {}
	public final void pasteFiles(int panel) {}
	public final void transferToOther(int panel, FileEntry[] files) {}
	public final void setHomeFolder(int panel) {}
	public final FileEntry resolveFile(FileEntry entry, int panel) { return entry; }
	public final long getFreeSpace(int panel) { return -1; }
	public final void copyRemoteFile(FileEntry entry, int panel) {}
	public final void setSettings(Settings settings) {}
	public final void runCompress(boolean compress, FileEntry[] files, int panel) {}
	public final void cryptFiles(boolean encrypt, FileEntry[] files, int panel) {}
	public final void openFolder(FileEntry entry, int panel) {}
	public final void editNewFile(String name, int panel) {}
	public final void viewFile(int from, int to) {}
	public final void saveFile(int panel, boolean saveAs, boolean encrypted) {}
	public final void setEditorMode(boolean mode) {}
	public final String[] getEncodings() { return new String[0]; }
	public final void setEncoding(String name, int maxSizeKb) {}
	public final void setProgressView(ProgressView view) {}
	public final void showHelp() {}
	public final void showAbout() {}
	public final void registerProduct() {}
	public final void checkRegistration() {}
}
