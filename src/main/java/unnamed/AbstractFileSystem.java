/*
 * Declares the operations each file source or target must provide: opening and listing
 * directories, deleting, renaming, creating and removing entries, and moving file content.
 * listFiles works on the directory last opened with openDirectory, so that call has to come first,
 * and disconnect ends the session. Content moves through two linked calls. openOutput yields a
 * ByteSink for writing a file, and transfer reads a file into any ByteSink, so one system's
 * transfer can feed another system's sink. A StreamTransform can reshape the bytes on the way, and
 * a ProgressListener receives the count of bytes moved so far.
 */
package unnamed;

/**
 * Subclasses must implement every abstract method; getFreeSpace is the only member with a
 * default body. Failures are split into FileAccessException for refused access and FileIOException
 * for read or write errors. transfer can also end with InterruptedException when the copy is
 * stopped part way, so callers of transfer must handle all three.
 */
public abstract class AbstractFileSystem {

    /**
     * Дать имя файловой системы или соединения для отображения в интерфейсе
     * @return имя системы
     */
    public abstract String getName();

    /**
     * Открыть (или создать) каталог
     * @param directoryPath путь к каталогу, который нужно открыть
     * @param createIfNotExists создать ли каталог, если его нет
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     */
	public abstract void openDirectory(String directoryPath, boolean createIfNotExists) throws FileAccessException, FileIOException;

    /**
     * Вернуть список файлов, содержимое открытого каталога
     * @param forceRefresh прочитать список заново, а не из кэша (RemoteFileSystem)
     * @param includeHidden включить ли скрытые файлы (MobileFileSystem)
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     * @return массив объектов-дескрипторов класса FileEntry
     */
	public abstract FileEntry[] listFiles(boolean forceRefresh, boolean includeHidden) throws FileAccessException, FileIOException;

    /**
     * Удалить файл
     * @param fileEntry файл который нужно удалить
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     */
	public abstract void deleteFile(FileEntry fileEntry) throws FileAccessException, FileIOException;

    /**
     * Переименовать файл
     * @param fileEntry переименовываемый файл
     * @param newName новое имя файла
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     */
	public abstract void renameFile(FileEntry fileEntry, String newName) throws FileAccessException, FileIOException;

    /**
     * Создать каталог с заданным именем в файловой системе
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     */
	public abstract void makeDirectory(String directoryPath) throws FileAccessException, FileIOException;
	
    /**
     * Удалить каталог в файловой системе
     * @exception FileAccessException случай, если нет доступа к файлу
     * @exception FileIOException ошибка чтения
     */
	public abstract void removeDirectory(FileEntry fileEntry) throws FileAccessException, FileIOException;

	/**
	 * Выставить режим передачи файла
	 * @param type режим передачи
     */
    public abstract void setMode(byte type);

    /**
     * Заполнить сведения о файле (размер, дату, атрибуты), где система их знает
     * @param entry дескриптор файла
     * @param basePath каталог, в котором лежит файл (null — текущий)
     * @return тот же дескриптор
     */
    public abstract FileEntry resolve(FileEntry entry, String basePath);

    /**
     * Проверить, существует ли заданный файл
     * @param file файл (каталог) который проверяется на существование
     * @return существует ли такой файл
     */
    public abstract boolean exists(FileEntry file);

    /**
     * Открыть поток на запись файла в файловой системе
     * @param fileDescriptor дескриптор нужного файла
     * @param append открывать с возобновлением или от начала файла
     * @param streamTransform трансформатор данных
     * @return открытый буфер данных типа ByteSink
     * @throws FileIOException ошибка чтения
     * @throws FileAccessException случай, если нет доступа к файлу
     */
    public abstract ByteSink openOutput(FileEntry fileDescriptor, boolean append,
                                        StreamTransform streamTransform) throws FileIOException, FileAccessException;

    /**
     * Передать содержимое файла в указанный буфер
     * @param fileEntry выбранный файл
     * @param byteSink буфер, в который передаются данные
     * @param progressListener обработчик обновления информации о ходе передачи
     * @param basePath каталог, в котором лежит файл (null — текущий)
     * @param streamTransform трансформатор данных
     * @exception FileAccessException в случае невозможности открыть файл
     * @exception FileIOException ошибка чтения
     * @exception InterruptedException прерывание передачи
     */
    public abstract void transfer(FileEntry fileEntry, ByteSink byteSink, ProgressListener progressListener,
                                  String basePath, StreamTransform streamTransform) throws
                                                                                        FileAccessException,
                                                                                        FileIOException,
                                                                                        InterruptedException;
    /**
     * Отключиться (выполнить по окончании работы)
     */
    public abstract void disconnect();
    
    /**
     * Получить текущий путь к директории
     * @return путь к каталогу в файловой системе
     */
    public abstract String getCurrentPath();
    
    /**
     * Получить свободное место
     * @return размер или -1, если он неизвестен
     */
    public long getFreeSpace() {
    	// -1 means the system does not know its free space. A subclass that knows it returns that
    	// size instead, so callers must read -1 as unknown, never as a size.
    	return -1;
    }
}
