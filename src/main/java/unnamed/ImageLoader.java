package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images and binary data from the jar. All numbers are big-endian (DataInputStream order).
 * Formats: a short array is raw shorts up to the end of the file; a short table is a short row
 * count, then per row a short length and that many shorts (length 0 gives a null row); a string
 * table is a short count, then that many DataInputStream.readUTF strings. Every loader returns
 * null when the resource is missing or unreadable.
 */
public final class ImageLoader {

	public static Image loadImage(String name) {
		try {
			// A missing resource makes createImage fail; every exception is caught and gives null.
			return Image.createImage(ImageLoader.class.getResourceAsStream(name));
		} catch (Exception e) {
			System.out.println("no image " + name);
			return null;
		}
	}

	public static short[] loadShorts(String name) {
		DataInputStream in = open(name);
		if (in == null) {
			return null;
		}
		try {
			short[] data = new short[16];
			int n = 0;
			// A -1 read at a short boundary ends the array; an odd byte count makes
			// readUnsignedByte throw EOFException and the loader returns null.
			for (int v; (v = in.read()) >= 0; n++) {
				if (n == data.length) {
					// Capacity doubles from 16, so 40 shorts grow it to 32 and then 64.
					short[] grown = new short[n * 2];
					System.arraycopy(data, 0, grown, 0, n);
					data = grown;
				}
				data[n] = (short) (v << 8 | in.readUnsignedByte());
			}
			// Trimmed to the count read, so an empty file gives a zero-length array, not null.
			short[] result = new short[n];
			System.arraycopy(data, 0, result, 0, n);
			return result;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static short[][] loadShortTable(String name) {
		DataInputStream in = open(name);
		if (in == null) {
			return null;
		}
		try {
			short[][] rows = new short[in.readShort()][];
			for (int r = 0; r < rows.length; r++) {
				int len = in.readShort();
				// A length of 0 or less leaves the row null.
				if (len > 0) {
					rows[r] = new short[len];
					for (int i = 0; i < len; i++) {
						rows[r][i] = in.readShort();
					}
				}
			}
			return rows;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static String[] loadStrings(String name) {
		DataInputStream in = open(name);
		if (in == null) {
			return null;
		}
		try {
			String[] strings = new String[in.readShort()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = in.readUTF();
			}
			return strings;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Reads a signed big-endian short. */
	public static int readShort(InputStream in) throws IOException {
		int hi = in.read();
		int lo = in.read();
		// Either read returning -1 makes the OR negative, so a lone trailing byte also ends in
		// EOF.
		if ((hi | lo) < 0) {
			throw new EOFException();
		}
		// The cast sign-extends: bytes 0xFF, 0xFE give -2.
		return (short) (hi << 8 | lo);
	}

	/** Reads until len bytes are in or the stream ends; returns the count read. */
	public static int readBytes(InputStream in, byte[] buf, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int r = in.read(buf, off + n, len - n);
			// The end of the stream gives a short count instead of an exception.
			if (r < 0) {
				break;
			}
			n += r;
		}
		return n;
	}

	private static DataInputStream open(String name) {
		InputStream in = ImageLoader.class.getResourceAsStream(name);
		return in == null ? null : new DataInputStream(in);
	}

	private static void close(InputStream in) {
		try {
			// A close failure is ignored because the data has already been read.
			in.close();
		} catch (IOException e) {
		}
	}
}
