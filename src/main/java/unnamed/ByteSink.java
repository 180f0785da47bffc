/*
 * Receives written bytes for one destination and counts them until it is closed.
 */
package unnamed;

/**
 * getBufferSize gives the block size that suits its writes. write can fail with FileIOException, and close can
 * also fail with FileAccessException.
 */
public interface ByteSink {

    /**
     * Закрыть буфер
     *
     * @exception FileIOException  ошибка при неудачном закрытии потока
     * @exception FileAccessException нет доступа к файлу
     */
    void close() throws FileIOException, FileAccessException;

    /**
     * Записать поток данных
     *
     * @param bytes запись байтов
     * @param offset смещение в массиве для записи
     * @param length  число байтов для записи
     */
    void write(byte[] bytes, int offset, int length) throws FileIOException;

    /**
     * Размер блока, которым удобно писать в буфер
     *
     * @return размер блока в байтах
     */
    int getBufferSize();

}
