package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Интерфейс потоковой трансформации содержимого при передаче файла.
 *
 */
public interface StreamTransform {
	
    /**
	 * Завершено ли преобразование
	 *
	 * @return true, если преобразование завершено
	 */
	boolean isFinished();

    /**
	 * Задать конец сжатия
	 *
	 * @exception FileAccessException при ошибке завершения преобразования
	 */
	void finish() throws FileAccessException;

    /**
	 * Обработать запись файла
	 *
	 * @param fileEntry файл для записи
	 * @return файл с преобразованными данными
	 * @exception FileAccessException при ошибке преобразования
	 */
	FileEntry process(FileEntry fileEntry) throws FileAccessException;
	
    /**
	 * Определить число байтов, доступное для преобразования
	 *
	 * @return число байтов, доступное для преобразования
	 */
	int available();

    /**
	 * Сбросить данные из буфера
	 */
	void flush() throws IOException;

    /**
     * Перезапустить преобразование
     */
    void reset();

    /**
     * Преобразовать данные
     */
    void write(byte buffer[], int offset, int length) throws IOException;

    /**
     * Закрыть буфер данных для преобразования
     */
    void close() throws java.io.IOException;

    /**
     * Задать выходной поток для преобразованных данных
     */
    void setOutput(OutputStream outputstream) throws java.io.IOException;

    /**
     * Читать преобразованные данные
     * @param buffer байтовый приемный буфер
     * @param offset начальное смещение в байтах данных в buffer
     * @param length длина данных для чтения в байтах
     * @return число байтов данных, записанных в буфер
     */
    int read(byte buffer[], int offset, int length) throws IOException;
	
    /**
	 * Задать входной поток для преобразования
     * @param inputstream поток данных для преобразования
     */
    void setInput(InputStream inputstream) throws java.io.IOException;
}
