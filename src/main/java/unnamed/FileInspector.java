package unnamed;

/**
 * Распознаёт файлы GZip по имени.
 */
public final class FileInspector {

    public static boolean matches(FileEntry entry) {
        return entry.name.toLowerCase().endsWith(".gz");
    }
}
