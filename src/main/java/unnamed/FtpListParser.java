/*
 * Parses the text of a LIST reply into entries. UNIX servers send `ls -l` lines, Windows servers
 * (SYST names Windows) send DOS lines. hasNext moves to the next entry, and the getters read the
 * entry it moved to.
 */
package unnamed;

import java.util.Vector;

public final class FtpListParser {
	// fields of an entry, in the order kept in entries
	private static final int NAME = 0;
	private static final int DATE = 1;
	private static final int OWNER = 2;
	private static final int GROUP = 3;
	private static final int PERMISSIONS = 4;

	private Vector entries = new Vector();
	private Vector types = new Vector();
	private Vector sizes = new Vector();
	private int current = -1;

	/**
	 * Разобрать листинг каталога
	 *
	 * @param listing строки ответа LIST, разделённые LF
	 * @param systemType текст ответа SYST
	 */
	public final void parse(String listing, String systemType) {
		boolean windows = systemType != null && systemType.toUpperCase().indexOf("WINDOWS") != -1;
		int start = 0;
		while (start < listing.length()) {
			int end = listing.indexOf('\n', start);
			if (end == -1) {
				end = listing.length();
			}
			String line = listing.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (windows && line.length() > 0 && Character.isDigit(line.charAt(0))) {
				parseDos(line);
			} else {
				parseUnix(line);
			}
			start = end + 1;
		}
	}

	// -rw-r--r--   1 owner group   1234 Mar 18 10:12 name
	private void parseUnix(String line) {
		String[] fields = split(line, 8);
		// the name starts after the one space that follows the time or year
		if (fields == null || fields[8].length() < 2) {
			return;
		}
		String name = fields[8].substring(1);
		byte type = 2;
		if (fields[0].charAt(0) == 'd') {
			type = 1;
		} else if (fields[0].charAt(0) == 'l') {
			int arrow = name.indexOf(" -> ");
			if (arrow != -1) {
				name = name.substring(0, arrow);
			}
		}
		String date = fields[5] + " " + fields[6] + " " + fields[7];
		add(name, type, fields[4], date, fields[2], fields[3], fields[0]);
	}

	// 03-18-24  10:12AM       <DIR>          name
	private void parseDos(String line) {
		String[] fields = split(line, 3);
		if (fields == null) {
			return;
		}
		int start = skip(fields[3], 0, true);
		if (start == fields[3].length()) {
			return;
		}
		String name = fields[3].substring(start);
		if (fields[2].equals("<DIR>")) {
			add(name, (byte) 1, "0", fields[0] + " " + fields[1], "", "", "");
		} else {
			add(name, (byte) 2, fields[2], fields[0] + " " + fields[1], "", "", "");
		}
	}

	private void add(String name, byte type, String size, String date, String owner, String group,
					 String permissions) {
		if (name.equals(".") || name.equals("..")) {
			return;
		}
		long length;
		try {
			length = Long.parseLong(size);
		} catch (NumberFormatException ex) {
			return;
		}
		this.entries.addElement(new String[] { name, date, owner, group, permissions });
		this.types.addElement(new Byte(type));
		this.sizes.addElement(new Long(length));
	}

	/**
	 * Первые count полей строки, разделённых пробелами, и за ними остаток строки; null, если полей меньше
	 */
	private static String[] split(String line, int count) {
		String[] fields = new String[count + 1];
		int end = 0;
		for (int i = 0; i < count; i++) {
			int start = skip(line, end, true);
			end = skip(line, start, false);
			if (start == end) {
				return null;
			}
			fields[i] = line.substring(start, end);
		}
		fields[count] = line.substring(end);
		return fields;
	}

	/**
	 * Позиция первого символа после пробелов (spaces) или после непробелов (!spaces)
	 */
	private static int skip(String line, int index, boolean spaces) {
		while (index < line.length() && (line.charAt(index) == ' ') == spaces) {
			index++;
		}
		return index;
	}

	public final int count() {
		return this.entries.size();
	}

	/**
	 * Перейти к следующей записи
	 *
	 * @return false, если записей больше нет
	 */
	public final boolean hasNext() {
		if (this.current + 1 < this.entries.size()) {
			this.current++;
			return true;
		}
		return false;
	}

	private String field(int index) {
		return ((String[]) this.entries.elementAt(this.current))[index];
	}

	public final String getName() {
		return field(NAME);
	}

	public final byte getType() {
		return ((Byte) this.types.elementAt(this.current)).byteValue();
	}

	public final long getSize() {
		return ((Long) this.sizes.elementAt(this.current)).longValue();
	}

	/**
	 * @return дата и время (или год) изменения
	 */
	public final String getModified() {
		return field(DATE);
	}

	/**
	 * @return владелец
	 */
	public final String getOwner() {
		return field(OWNER);
	}

	/**
	 * @return группа
	 */
	public final String getGroup() {
		return field(GROUP);
	}

	/**
	 * @return строка прав доступа, например -rw-r--r--
	 */
	public final String getPermissionString() {
		return field(PERMISSIONS);
	}
}
