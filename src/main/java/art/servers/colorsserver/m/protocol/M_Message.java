/*
 * Holds one protocol frame as an array of unsigned byte values with a read cursor. setData loads
 * the frame, and the read methods then consume it from the cursor: little-endian for readShort and
 * readInt, big-endian for the High variants. reset rewinds the cursor. fillInformation takes the
 * controller, directive and table from the header of frames that start with STX.
 */
package art.servers.colorsserver.m.protocol;

import art.library.utils.common.ArrayUtils;

public class M_Message {

	private int[] data;
	/**
	 * Index of the next value to read; only readByte and readIntArray advance it, and setData does
	 * not reset it.
	 */
	private int pointer = 0;

	public boolean isAck = false;
	public boolean isNack = false;

	public boolean isTrcam = false;

	public int directive = 0;

	public int controller = 0;
	public int table = 0;

	public void fillInformation() {
		// Fields are filled only for frames starting with STX, and keep their earlier values
		// otherwise. The 0x7F masks keep only the low 7 bits.
		if (data[0] == M_ProtocolWriter.STX) {
			this.controller = this.data[1] & 0x7F;
			this.directive = this.data[2] & 0x7F;
			if (this.directive == M_ProtocolWriter.M_READ_TABLE_FULL) {
				this.table = this.data[3] & 0x7F;
			}
		}
	}

	/**
	 * Bytes are stored unsigned, so 0x80 to 0xFF stay 128 to 255.
	 */
	public void setData(byte[] data) {
		this.data = new int[data.length];
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] = data[i] & 0xFF;
		}
	}

	/**
	 * Values are copied without the 0xFF mask, so anything outside 0 to 255 is kept as given.
	 */
	public void setData(int[] data) {
		this.data = new int[data.length];
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] = data[i];
		}
	}

	public void reset() {
		pointer = 0;
	}

	public int length() {
		return data.length;
	}

	/**
	 * Reading past the end throws ArrayIndexOutOfBoundsException after the cursor has already been
	 * incremented.
	 */
	public int readByte() throws Exception {
		return data[pointer++];
	}

	public int readShort() throws Exception {
		// Low byte first, read left to right: 0x34 then 0x12 gives 0x1234.
		return readByte() + (readByte() << 8);
	}

	public int readShortHigh() throws Exception {
		return (readByte() << 8) + readByte();
	}

	public int readInt() throws Exception {
		// A fourth byte of 0x80 or more reaches the sign bit, so FF FF FF FF gives -1.
		return readByte() + (readByte() << 8) + (readByte() << 16) + (readByte() << 24);
	}

	public int readIntHigh() throws Exception {
		return (readByte() << 24) + (readByte() << 16) + (readByte() << 8) + (readByte());
	}

	public int[] readFully() throws Exception {
		// Returns the remaining values without moving the cursor.
		int resultado[] = new int[data.length - pointer];
		System.arraycopy(data, pointer, resultado, 0, resultado.length);
		return resultado;
	}

	public int[] readIntArray(int length) throws Exception {
		int resultado[] = new int[length];
		System.arraycopy(data, pointer, resultado, 0, resultado.length);
		pointer += length;
		return resultado;
	}

	public boolean eof() {
		// True once the cursor reaches the last value, so a 5-value frame reports eof at pointer 4
		// while that value is still unread.
		return pointer >= data.length - 1;
	}

	public byte[] toByteArray() {
		return ArrayUtils.toByteArray(data);
	}

	public boolean isCountingDetectorQuery() {
		return data[0] == M_ProtocolWriter.DET;
	}

	@Override
	public String toString() {
		String result = "";
		try {
			for (int i = 0; i < data.length; i++) {
				// Prints two uppercase hex digits and a space per value. A message with no data
				// set ends in the catch and prints as an empty string.
				result += String.format("%02X", data[i] & 0xFF) + " ";
			}
		} catch (Exception e) {

		}
		return result;
	}
}
