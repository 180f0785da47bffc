/*
 * Tells whether an entry's name ends with CryptTransform's extension, case-sensitively.
 */
package unnamed;

/**
 * Распознаёт файлы, зашифрованные CryptTransform.
 */
public final class FileClassifier {

    public static boolean matches(FileEntry entry) {
        return entry.name.endsWith(CryptTransform.EXTENSION);
    }
}
