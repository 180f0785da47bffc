/*
 * Presents the phone's storage, reached through the FileConnection API, as a browsable file
 * system. A null connection means the list of roots is shown; otherwise connection is the open
 * current directory, and currentPath mirrors it. Operations on single entries open a short-lived
 * connection through openConnection, built from the current directory's URL or from an explicit
 * base path, and close it when done. Static helpers keep one data record in an RMS record store;
 * createRecordOutput and writeRecordStore share a static buffer and must be called in that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.rms.RecordStore;

public final class MobileFileSystem extends AbstractFileSystem {
   /**
    * Shared by createRecordOutput and writeRecordStore; null when no output is pending.
    */
   private static ByteArrayOutputStream outputBuffer;
   /**
    * Open current directory, or null while the list of roots is shown.
    */
   private FileConnection connection;
   private String currentPath;
   /**
    * Free space of the volume last inspected by resolve; 0 until a resolve succeeds.
    */
   private long availableSpace;

   public MobileFileSystem() {
      this.connection = null;
      this.currentPath = "";
      this.availableSpace = 0L;
   }

   public MobileFileSystem(String rootPath) {
      this.connection = null;
      this.currentPath = "";
      this.availableSpace = 0L;

      try {
         if (rootPath.length() == 0) {
            this.connection = null;
         } else {
            this.connection = (FileConnection)Connector.open(new StringBuffer().append("file://").append(rootPath).toString(), Connector.READ);
            if (!this.connection.isDirectory()) {
               this.connection.close();
               this.connection = null;
            } else {
               this.currentPath = rootPath;
            }
         }
      } catch (IOException e) {
         this.connection = null;
      }

   }

   public final void openDirectory(String name, boolean createIfNotExists) throws FileAccessException, FileIOException {
      try {
         if (this.connection == null) {
            // There is nothing above the list of roots, so ".." is ignored here.
            if (name.equals("..")) {
               return;
            }

            StringBuffer url;
            (url = new StringBuffer("file://")).append('/');
            url.append(name);
            this.connection = (FileConnection)Connector.open(url.toString(), Connector.READ);
            // getPath gives the leading part and getName the last segment, so together they form
            // the full path of the opened directory.
            this.currentPath = new StringBuffer().append(this.connection.getPath()).append(this.connection.getName()).toString();
         } else if (!name.equals("..") || !this.connection.getName().equals("")) {
            // MicroEmulator leaves setFileConnection undone: the folder is opened anew
            FileConnection folder = (FileConnection)Connector.open(name.equals("..")
               ? new StringBuffer("file://").append(this.connection.getPath()).toString()
               : new StringBuffer(this.connection.getURL()).append(name).toString(), Connector.READ);
            // The old connection is closed only after its replacement has opened, so a failing
            // open leaves the current directory usable.
            this.connection.close();
            this.connection = folder;
            this.currentPath = new StringBuffer().append(this.connection.getPath()).append(this.connection.getName()).toString();
         } else {
            // leaving a root goes back to the list of roots
            this.connection.close();
            this.connection = null;
            this.currentPath = "";
         }
      } catch (IOException e) {
         throw new FileIOException(e.getMessage());
      }

   }

   public final void setMode(byte type) {
   }

   public final String getCurrentPath() {
      return this.currentPath;
   }

   /**
    * Element 0 is always the current directory itself, with type 1. The roots or the directory's
    * children follow it, so the array is never empty. Names ending in / become type-1 entries;
    * other names become type-2 entries, with flags 3 and 4 taken from FileClassifier.matches and
    * FileInspector.matches.
    */
   public final FileEntry[] listFiles(boolean forceRefresh, boolean includeHidden) throws FileAccessException, FileIOException {
      try {
         Vector entries;
         (entries = new Vector(0)).addElement(new FileEntry(this.currentPath, (byte)1));
         Enumeration names;
         if (this.connection == null) {
            names = FileSystemRegistry.listRoots();
         } else {
            // includeHidden is passed to FileConnection.list, which leaves hidden entries out when
            // it is false.
            names = this.connection.list("*", includeHidden);
         }

         while(true) {
            FileEntry entry;
            if (!names.hasMoreElements()) {
               FileEntry[] result = new FileEntry[entries.size()];
               entries.copyInto(result);
               return result;
            }

            String name = (String)names.nextElement();
            // listRoots and list mark directories with a trailing slash.
            if (name.charAt(name.length() - 1) == '/') {
               entry = new FileEntry(name, (byte)1);
            } else {
               (entry = new FileEntry(name, (byte)2)).setFlag((byte)3, FileClassifier.matches(entry));
               entry.setFlag((byte)4, FileInspector.matches(entry));
            }

            entries.addElement(entry);
         }
      } catch (IOException e) {
         throw new FileIOException(e.getMessage());
      }
   }

   /**
    * Fills in size, modification time and the writable and hidden flags for an entry, or the total
    * size for a root, and records the volume's free space for getFreeSpace. An IOException is
    * swallowed, so the entry is returned with whatever fields were set before the failure.
    */
   public final FileEntry resolve(FileEntry entry, String basePath) {
      try {
         if (basePath != null || this.connection != null) {
            FileConnection fileConnection = this.openConnection(entry.name, Connector.READ, basePath);
            if (entry.isDirectory()) {
               // directorySize(true) also counts the contents of subdirectories.
               entry.size = fileConnection.directorySize(true);
            } else {
               entry.size = fileConnection.fileSize();
            }

            // Stored as Date.toString text, not as a number.
            entry.modified = (new Date(fileConnection.lastModified())).toString();
            this.availableSpace = fileConnection.availableSize();
            // Flag 1 follows canWrite and flag 2 follows isHidden; these are the flags that
            // setAttributes reads.
            entry.setFlag((byte)1, fileConnection.canWrite());
            entry.setFlag((byte)2, fileConnection.isHidden());
            fileConnection.close();
         } else if (this.connection == null) {
            // the entry is a file system root
            StringBuffer url;
            (url = new StringBuffer("file://")).append('/');
            url.append(entry.name);
            FileConnection rootConnection = (FileConnection)Connector.open(url.toString(), Connector.READ);
            entry.size = rootConnection.totalSize();
            this.availableSpace = rootConnection.availableSize();
            rootConnection.close();
         }
      } catch (IOException e) {
      }

      return entry;
   }

   public final long getFreeSpace() {
      return this.availableSpace;
   }

   /**
    * Applies the entry's hidden flag (2) and writable flag (1) to the file, then reads them back,
    * so a file system that silently ignores the request is reported with a FileAccessException.
    * Only turning hidden on or turning writable off is checked this way.
    */
   public final void setAttributes(FileEntry entry) throws FileAccessException, FileIOException {
      FileConnection fileConnection = null;

      try {
         fileConnection = this.openConnection(entry.name, Connector.READ_WRITE, null);
         boolean hidden = entry.hasFlag((byte)2);
         boolean writable = entry.hasFlag((byte)1);
         fileConnection.setHidden(hidden);
         fileConnection.setWritable(writable);
         if (hidden && fileConnection.isHidden() != hidden) {
            throw new FileAccessException("Нельзя установить 'Скрытый'.\nFS не подерживает данный атрибут");
         } else if (!writable && fileConnection.canWrite() != writable) {
            throw new FileAccessException("Нельзя установить 'Только чтение'.\nFS не подерживает данный атрибут");
         }
      } catch (IOException e) {
         throw new FileIOException("Ошибка при выполнении");
      } catch (SecurityException e) {
         // A SecurityException from the connection is reported as read-only access.
         throw new FileAccessException("Файл/Папка только для чтения");
      } finally {
         // Errors on close are ignored so they cannot replace the exception already being thrown.
         try {
            if (fileConnection != null) {
               fileConnection.close();
            }
         } catch (IOException e) {
         }

      }
   }

   /**
    * Any IOException, including one for an unreachable path, counts as not existing.
    */
   public final boolean exists(FileEntry entry) {
      try {
         FileConnection fileConnection = this.openConnection(entry.name, Connector.READ, null);
         boolean exists = fileConnection.exists();
         fileConnection.close();
         return exists;
      } catch (IOException e) {
         return false;
      }
   }

   public final ByteSink openOutput(FileEntry entry, boolean append, StreamTransform transform) throws FileIOException, FileAccessException {
      try {
         // The read-write connection is not closed here; it is handed to FileSink together with
         // the transform.
         return new FileSink(this.openConnection(entry.name, Connector.READ_WRITE, null), transform);
      } catch (IOException e) {
         throw new FileIOException(e.getMessage());
      }
   }

   /**
    * Copies one file into sink in chunks of the sink's buffer size, reading through transform when
    * one is given. After each chunk it reports the running byte count; for example, a 10000-byte
    * file read in full 4096-byte chunks reports 4096, 8192 and then 10000. A non-null basePath
    * selects a directory other than the current one.
    */
   public final void transfer(FileEntry entry, ByteSink sink, ProgressListener listener, String basePath, StreamTransform transform) throws FileAccessException, FileIOException, InterruptedException {
      InputStream input = null;
      FileConnection fileConnection = null;

      try {
         // Directories and missing files are rejected before any stream is opened.
         if ((fileConnection = this.openConnection(entry.name, Connector.READ, basePath)).isDirectory()) {
            throw new FileAccessException(new StringBuffer().append("Нельзя копировать папку").append(entry.name).toString());
         }

         if (!fileConnection.exists()) {
            throw new FileAccessException(new StringBuffer().append("Файл не найден").append(entry.name).toString());
         }

         input = fileConnection.openInputStream();
         if (transform != null) {
            // The transform receives the raw stream and is read in its place in the loop below.
            transform.setInput(input);
         }

         long total = 0L;
         int bufferSize = sink.getBufferSize();
         byte[] buffer = new byte[bufferSize];
         int read;
         if (transform == null) {
            while((read = input.read(buffer)) != -1) {
               sink.write(buffer, 0, read);
               total += read;
               listener.reportBytes(total);
            }
            return;
         }

         while((read = transform.read(buffer, 0, bufferSize)) != -1) {
            sink.write(buffer, 0, read);
            total += read;
            listener.reportBytes(total);
         }
      } catch (IOException e) {
         throw new FileIOException(e.getMessage());
      } finally {
         try {
            // When a transform is used, only the transform is closed here; the raw input is closed
            // directly only when no transform was given.
            if (transform != null) {
               transform.close();
            } else if (input != null) {
               input.close();
            }

            if (fileConnection != null) {
               fileConnection.close();
            }
         } catch (IOException e) {
         }

      }

   }

   public final void disconnect() {
      try {
         if (this.connection != null) {
            this.connection.close();
         }
      } catch (IOException e) {
      }

   }

   private FileConnection openConnection(String name, int mode, String basePath) throws IOException {
      FileConnection result = null;
      if (basePath != null || this.connection != null) {
         StringBuffer url = new StringBuffer();
         if (basePath == null) {
            url.append(this.connection.getURL());
         } else {
            url.append("file://");
            url.append(basePath);
         }

         url.append(name);
         result = (FileConnection)Connector.open(url.toString(), mode);
      }

      return result;
   }

   /**
    * Deletes the named entry in the current directory; at the list of roots openConnection yields
    * null and nothing is deleted. IOException and SecurityException are turned into the program's
    * own exceptions, with messages for the user.
    */
   public final void deleteFile(FileEntry entry) throws FileAccessException, FileIOException {
      FileConnection fileConnection = null;

      try {
         if ((fileConnection = this.openConnection(entry.name, Connector.WRITE, null)) != null) {
            fileConnection.delete();
         }
      } catch (IOException e) {
         throw new FileIOException("Ошибка. Возможно файл только для чтения.");
      } catch (SecurityException e) {
         throw new FileAccessException("Файл/Папка только для чтения");
      } finally {
         try {
            if (fileConnection != null) {
               fileConnection.close();
            }
         } catch (IOException e) {
         }

      }

   }

   public final void removeDirectory(FileEntry entry) throws FileAccessException, FileIOException {
      // Directories go through the same delete call as files.
      this.deleteFile(entry);
   }

   public final String getName() {
      return "FS телефона";
   }

   public final void renameFile(FileEntry entry, String newName) throws FileAccessException, FileIOException {
      Connection opened = null;

      try {
         FileConnection fileConnection = this.openConnection(entry.name, Connector.WRITE, null);
         // Held in a separate variable so the finally block can close the connection even when
         // rename throws.
         opened = fileConnection;
         fileConnection.rename(newName);
      } catch (IOException e) {
         throw new FileIOException("Ошибка. Возможно файл только для чтения.");
      } catch (IllegalArgumentException e) {
         // rename throws IllegalArgumentException for a name it does not accept, and this is
         // reported as a bad file name.
         throw new FileAccessException("Неверное имя файла");
      } catch (SecurityException e) {
         throw new FileAccessException("Файл/Папка только для чтения");
      } finally {
         try {
            if (opened != null) {
               opened.close();
            }
         } catch (IOException e) {
         }

      }

   }

   /**
    * Appends / so the URL names a directory, the form that mkdir is called on.
    */
   public final void makeDirectory(String name) throws FileAccessException, FileIOException {
      FileConnection fileConnection = null;

      try {
         (fileConnection = this.openConnection(new StringBuffer().append(name).append('/').toString(), Connector.WRITE, null)).mkdir();
      } catch (IOException e) {
         throw new FileIOException("Нельзя создать папку");
      } catch (SecurityException e) {
         throw new FileAccessException("Файл/Папка только для чтения");
      } finally {
         try {
            if (fileConnection != null) {
               fileConnection.close();
            }
         } catch (IOException e) {
         }

      }
   }

   /**
    * Returns a stream over record 1 of the named store, which must already exist. A missing store,
    * an empty store or any other failure is reported as FileIOException. The store can be closed
    * before returning because the record bytes are already held in memory.
    */
   public static final DataInput readRecordStore(String storeName) throws FileIOException {
      try {
         RecordStore store;
         if ((store = RecordStore.openRecordStore(storeName, false)).getNumRecords() <= 0) {
            store.closeRecordStore();
            throw new FileIOException();
         }

         byte[] record = store.getRecord(1);
         store.closeRecordStore();
         return new DataInputStream(new ByteArrayInputStream(record));
      } catch (Exception e) {
         throw new FileIOException();
      }
   }

   public static final DataOutput createRecordOutput(String storeName) throws FileIOException {
      outputBuffer = new ByteArrayOutputStream();
      return new DataOutputStream(outputBuffer);
   }

   /**
    * Saves everything written to the output from createRecordOutput as record 1, creating the
    * store when needed. output must be the stream that createRecordOutput returned, because the
    * bytes are taken from the static buffer, not from output itself.
    */
   public static final void writeRecordStore(DataOutput output, String storeName) throws FileIOException {
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         ((DataOutputStream)output).flush();
         // After the flush, outputBuffer holds every byte written. An existing record 1 is
         // overwritten; otherwise addRecord creates the first record, which in a new store
         // receives id 1.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, outputBuffer.toByteArray(), 0, outputBuffer.size());
         } else {
            store.addRecord(outputBuffer.toByteArray(), 0, outputBuffer.size());
         }

         store.closeRecordStore();
         ((DataOutputStream)output).close();
         // With the buffer cleared, a second call without a new createRecordOutput fails, and the
         // catch below reports that failure as FileIOException.
         outputBuffer = null;
      } catch (Exception e) {
         throw new FileIOException();
      }
   }

   /**
    * The input must come from readRecordStore, since it is cast to DataInputStream.
    */
   public static final void closeRecordInput(DataInput input, String storeName) throws FileIOException {
      try {
         ((DataInputStream)input).close();
      } catch (IOException e) {
         throw new FileIOException();
      }
   }

   static {
      outputBuffer = null;
   }
}
