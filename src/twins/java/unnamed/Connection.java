package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.StreamConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

public final class Connection {
	private boolean started = false;
	private boolean connected;

	private Object lock = new Object(); // Объект блокировки для
	// синхронизации

	private DataInputStream input;
	private DataOutputStream output;
	private StreamConnection streamConnection;

	private static boolean utf8;
	private static String encoding;
	private static int streamKind;

	private String pendingOutput;
	private int bytesSent;

	private final int bufferSize;

	private byte[] buffer;

	private int bufferLength;
	private int lineStart;

	private int bytesReceived;

	private boolean needMore = true; // Флаг, показывающий, что нужно
	// больше данных для чтения

	private int readCount = 0;

	private boolean aborted; // Флаг прерывания операции ввода

	static { CalraRel.classLoaded("x"); }

	/**
	 * The encoding and the UTF-8 flag are static, so every new Connection overwrites them for all
	 * instances, and encode() reads them.
	 */
	public Connection(String encoding, int bufferSize) {
		Connection.encoding= encoding;
		Connection.utf8 = false;
		// After construction utf8 is true only for a UTF-8 encoding, so outgoing text is encoded
		// the same way incoming lines are decoded.
		Connection.utf8 = "UTF-8".equals(encoding);
		this.bytesSent = 0;
		this.connected = false;
		this.bufferSize = bufferSize; // Размер буфера для чтения данных

		// Инициализируем буфер
		buffer = new byte[this.bufferSize];
	}

	public final void abort() {
		aborted = true;
	}

	
	// Подключается к серверу по указанному хосту и порту
	public final String connect(String host, String port) {
		// Строка для хранения сообщения об ошибке
		String errorMessage;

		try {
			// Returns null on success, or an error text on failure with connected left false.
			String url = "socket://" + host + ":" + port;

			// Создаем соединение
			StreamConnection connection = (StreamConnection)
					FakeConnector.open(url, 3);

			// Открываем потоки ввода-вывода
			DataInputStream in = connection.openDataInputStream();
			try {
				output = connection.openDataOutputStream();
			} catch (Exception e) {
				in.close();
				connection.close();
				throw e;
			}
			input = in;
			streamConnection = connection;

			// Сбрасываем отложенную отправку
			pendingOutput = null;

			// Устанавливаем флаг успешного подключения
			connected = true;

			// Обрабатываем первое подключение
			if (!started) {
				started = true;
			}
			return null; // Возвращаем null, если все прошло успешно
		} catch (Exception e) {
			// Формируем сообщение об ошибке
			errorMessage = "Error trying to connect to server, aborting...<br>";
			errorMessage += "Exception: " + e.toString();

			// Убеждаемся, что connected сброшен в false
			connected = false;

			return errorMessage; // Возвращаем сообщение об ошибке
		}
	}
	
	// Разрывает соединение
	public final void disconnect() {
		// Проверяем, находимся ли мы в состоянии подключения
		if (connected) {
			// Close errors are ignored, and connected is cleared either way.
			try {
				// Закрываем потоки ввода-вывода
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (Exception e) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
			try {
				if (streamConnection != null) {
					streamConnection.close();
				}
			} catch (Exception e) {
			}

			// Устанавливаем флаг отключения
			connected = false;
		}
	}

	// Отправляет отложенные данные на сервер
	private synchronized String flushPending() {
		// Строка для хранения сообщения об ошибке
		String errorMessage;

		// While disconnected, queued text stays in pendingOutput and goes out with the next
		// successful flush.
		if (connected) {
			// Берем отложенные данные
			byte[] data = null;
			// The text is encoded and cleared under the lock, so a concurrent sendText starts a
			// new string instead of appending to one already taken. The write runs outside that
			// lock, but flushPending is synchronized, so chunks go out in the order they were taken.
			synchronized (lock) {
				if (pendingOutput != null) {
					data = encodeString(pendingOutput, encoding, utf8);
					pendingOutput = null;
				}
			}

			// Отправляем данные
			try {
				if (data != null) {
					output.write(data);
					output.flush();
					bytesSent += data.length;
				}
			} catch (Exception e) {
				// Формируем сообщение об ошибке
				errorMessage = galaxy.Texts.get(galaxy.Texts.sendError) + ". ";
				errorMessage += "Exception: " + e.toString();

				// Сбрасываем флаг подключения
				connected = false;

				return errorMessage; // Возвращаем сообщение об ошибке
			}
		}

		// Если все прошло успешно, возвращаем null
		return null;
	}

	// Читает строку из входного потока
	public final String readLine() {
		// Если буфер пуст, пытаемся прочитать больше данных
		try {
			// Only bytes that available() reports are read, so this never blocks waiting for a
			// line. Without a complete CRLF line it returns null and the partial bytes stay
			// buffered.
			if (lineStart == bufferLength || needMore) {
				int availableBytes = input.available();

				while (availableBytes > 0) {
					int bytesToRead = availableBytes;
					// The read is clamped to the free tail of the buffer, so bufferLength never
					// exceeds bufferSize.
					if (bytesToRead > this.bufferSize - bufferLength) {
						bytesToRead = this.bufferSize - bufferLength;
					}

					int bytesRead = input.read(buffer, bufferLength,
							bytesToRead);

					this.bytesReceived += bytesRead;
					bufferLength += bytesRead;

					String line = extractLine();
					if (line != null) {
						return line;
					}

					// The buffer is full with no CRLF even after compaction, so nothing more can
					// be read this call.
					if (bufferLength == this.bufferSize) {
						break;
					}

					// A read of zero bytes while available() was positive is treated as a dead
					// connection.
					if (bytesRead == 0) {
						// Сбрасываем соединение
						disconnect();
						return null;
					}

					availableBytes = input.available();
				}

				if (lineStart == bufferLength) {
					return null;
				}

				needMore = false;
			}
			// This returns any complete line already buffered without touching the stream.
			return extractLine(); // Если все данные прочитаны, вызываем
			// extractLine()
		} catch (Exception e) {
			return null; // В случае ошибки возвращаем null
		}
	}

	// Извлекает строку из буфера
	private String extractLine() {
		// Ищем конец строки, обозначенный байтами '\r\n'
		for (int i = this.lineStart; i < bufferLength - 1; i++) {
			if (buffer[i] == '\r' && buffer[i + 1] == '\n') {
				// Нашли конец строки. Конвертируем в строку
				int length = i - this.lineStart;
				// The line excludes the CRLF. For example, with "AB\r\nC" and lineStart 0, this
				// returns "AB" and lineStart becomes 4.
				String line = decodeString(buffer, encoding, lineStart, length);

				// Переходим к началу следующей строки
				lineStart = i + 2;
				if (lineStart == bufferLength) {
					// Это был последний символ в буфере...так что буфер
					// пуст
					lineStart = 0;
					bufferLength = 0;
				}

				needMore = false; // Больше ввода не нужно
				return line; // Возвращаем прочитанную строку
			}
		}

		// Байты '\r\n' не найдены...перемещаем текущие данные в начало
		// буфера
		// Сдвигаем данные от lineStart до bufferLength к началу буфера
		for (int i = this.lineStart; i < bufferLength; i++) {
			buffer[i - this.lineStart] = buffer[i];
		}
		bufferLength -= this.lineStart;
		this.lineStart = 0;

		needMore = true; // Требуется больше ввода
		return null;
	}

	// Отправляет текст на сервер (или добавляет к отложенным данным)
	public final String sendText(String text) {
		synchronized (lock) {
			// Добавляем текст к отложенным данным (или создаем новое)
			pendingOutput = (pendingOutput == null) ? text
					: pendingOutput + text;
		}

		// Пытаемся отправить отложенные данные
		return flushPending();
	}

	// Отправляет массив байтов на сервер
	public final String sendBytes(byte[] data) {
		// Строка для хранения сообщения об ошибке
		String errorMessage;

		// Если подключены, отправляем байты
		if (connected) {
			try {
				// Отправляем байты через выходной поток
				output.write(data);
				output.flush();

				// Обновляем счетчик отправленных байтов
				bytesSent += data.length;
			} catch (Exception e) {
				// Формируем сообщение об ошибке
				errorMessage = galaxy.Texts.get(galaxy.Texts.sendError) + ". ";
				errorMessage += "Exception: " + e.toString();

				// Сбрасываем флаг подключения
				connected = false;

				return errorMessage; // Возвращаем сообщение об ошибке
			}
		}

		// Если все прошло успешно, возвращаем null
		return null;
	}

	// Проверяет, есть ли данные для чтения в потоке
	public final boolean hasData() {
		readCount++;

		// Сначала проверяем, есть ли данные в нашем буфере (обработчик)
		if (lineStart != bufferLength) {
			// Мы заполнили наш внутренний буфер данными...возвращаем true
			return true;
		}

		try {
			int availableBytes = input.available(); // Получаем количество доступных байт
			// On the first call only, this records whether available() reported exactly 10240. The
			// result is static, shared by all instances, and cleared by
			// staticSuperCleaningRoutine.
			if (streamKind == 0) {
				if (availableBytes == 10240) {
					streamKind = 1;
				} else {
					streamKind = -1;
				}
			} 

			// Возвращаем true, если есть доступные байты
			return availableBytes > 0;
		} catch (Exception e) {
			// Строка для хранения сообщения об ошибке
			String errorMessage;

			// Произошла ошибка
			errorMessage = "Exception: " + e.toString();
			connected = false;

			return connected;
		}
		
	}

	// Возвращает, подключены ли мы
	public final boolean isConnected() {
		return connected;
	}

	// Получает количество отправленных байтов
	public final int getBytesSent() {
		return bytesSent;
	}

	// Преобразует массив байтов в строку с параметрами
	private static String decodeString(byte[] data, String encoding,
			int offset, int length) {
		// Строка, в которую будет конвертирован byte[]
		String result;

		// Конвертируем с использованием указанной кодировки или кодировки по
		// умолчанию
		if (encoding.equals("UTF-8")) {
			try {
				result = decodeUtf8(data, offset, length, true);
			} catch (UTFDataFormatException e) {
				result = new String(data);
			}
		} else {
			try {
				result = new String(data, offset, length, encoding);
			} catch (UnsupportedEncodingException e) {
				result = new String(data, offset, length);
			}
		}

		return result;
	}

	// Преобразует строку в массив байт
	public static byte[] encodeUtf8(String text) {
		return encodeString(text, "UTF-8", false);
	}

	public static byte[] encode(String text) {
		return encodeString(text, encoding, utf8);
	}


	// Преобразует строку в массив байтов с заданной кодировкой
	private static byte[] encodeString(String text, String encoding,
			boolean isUtf8) {
		// Если указана UTF-8, используем её
		if (isUtf8) {
			encoding = "UTF-8";
		}

		// Конвертируем строку в массив байтов
		byte[] bytes;

		if (encoding.equals("UTF-8")) {
			String text1 = text;
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			for (int i = 0; i < text1.length(); i++) {
				char c;
				// Character 0 does not take the one-byte path and falls through to the two-byte
				// form, written as 0xC0 0x80.
				if ((c = text1.charAt(i)) != 0 && c < 128) {
					output.write((int) c);
				} else if (c != 0 && (c < 128 || c >= 2048)) {
					output.write((byte) (224 | 15 & c >> 12));
					output.write((byte) (128 | 63 & c >> 6));
					output.write((byte) (128 | 63 & c));
				} else {
					// Characters 128 to 2047 become two bytes. For example, U+00E9 becomes C3 A9.
					output.write((byte) (192 | 31 & c >> 6));
					output.write((byte) (128 | 63 & c));
				}
			}
			bytes = output.toByteArray();
		} else {
			try {
				bytes = text.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				bytes = text.getBytes();
			}
		}

		return bytes;
	}

	// Декодирует UTF-8 массив байтов в строку
	private static String decodeUtf8(byte[] data, int offset, int length,
			boolean failOnInvalidChar) throws UTFDataFormatException {
		StringBuffer result = new StringBuffer();
		try {
			for (int i = offset; i < offset + length; i++) {
				byte b1 = data[i];
				if ((b1 & 0x80) == 0) {
					result.append((char) b1);
				} else if ((b1 & 0xe0) == 0xc0) {
					byte b2 = data[++i];
					if ((b2 & 0xc0) == 0x80) {
						char c = (char) (((b1 & 0x1f) << 6) | (b2 & 0x3f));
						result.append(c);
					} else {
						result.append("?");
						i--;
					}
				} else if ((b1 & 0xf0) == 0xe0) {
					byte b2 = data[++i];
					byte b3 = data[++i];
					if ((b2 & 0xc0) == 0x80 && (b3 & 0xc0) == 0x80) {
						char c = (char) (((b1 & 0xf) << 12) | ((b2 & 0x3f) << 6)
								| (b3 & 0x3f));
						result.append(c);
					} else {
						result.append("?");
						i -= 2;
					}
				} else if ((b1 & 0xf0) == 0xf0 || (b1 & 0xc0) == 0x80) {
					result.append("?");
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			result.append("?");
		}
		return result.toString();
	}

	// Читает все доступные данные, продолжая читать, пока не достигнет конца
	// или не будет прервано.
	public final byte[] readAll() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] result;

		// Читаем, пока не будет прервано или не достигнет конца
		boolean headerDone = false;
		int headerSize = 0;
		aborted = false;
		buffer = new byte[bufferSize];
		try {
			while (!aborted) {
				// Читаем следующий блок данных
				int bytesRead = input.read(buffer, headerSize, bufferSize - headerSize);

				// Данные закончились
				if (bytesRead <= 0) {
					break;
				}
				
				// Проверяем, было ли обработано обнаружение заголовка
				if (!headerDone) {
					// Пытаемся обнаружить заголовок
					int bodyStart = findHeaderEnd(buffer, headerSize);
					// findHeaderEnd gets the previous fill level, so it starts scanning from just
					// before the newly read bytes.
					headerSize += bytesRead;

					// Нашли конец заголовка?
					if (bodyStart != -1) {
						// Отбрасываем заголовок...записываем остальное, что у нас есть
						// в буфер
						headerDone = true;
						// Only the bytes after the blank line are kept. The header itself is
						// discarded.
						output.write(buffer, bodyStart, headerSize - bodyStart);
						headerSize = 0;
					}
				} else {
					// Копируем данные, которые мы только что прочитали, в
					// выходной буфер
					output.write(buffer, headerSize, bytesRead);
					headerSize = 0;
				}
			}

			// Конвертируем выходной буфер в массив байтов
			result = output.toByteArray();
		} catch (Exception ignored) {
			result = null;
		}

		// При прерывании результат не возвращается
		if (aborted) {
			result = null;
		}
		aborted = false;

		return result;
	}

	/**
	 * Находит конец заголовка в массиве байтов.
	 */
	private static int findHeaderEnd(byte[] data, int offset) {
		// Мы ищем пустую строку ("\r\n\r\n")...она отмечает конец
		// заголовка
		int startPos = offset - 4;
		if (startPos < 0) {
			startPos = 0;
		}

		for (int i = startPos; i < data.length - 4; i++) {
			// Проверяем на начало шаблона ("\r\n\r\n")
			if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r'
					&& data[i + 3] == '\n') {
				// Обнаружена пустая строка
				return i + 4;
			}
		}

		// Нет завершающей строки возврата каретки...
		return -1;
	}


	public static void staticClinitSuperClone() { CalraRel.classLoaded("x"); }

	public static void staticSuperCleaningRoutine() {
		encoding = null;
		utf8 = false;
		streamKind = 0;
	}
}
