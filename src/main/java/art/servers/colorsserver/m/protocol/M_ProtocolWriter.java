/*
 * Accumulates one outgoing frame in an in-memory byte buffer and turns it into bytes or an
 * M_Message. write stores the low 7 bits of a value with the high bit set, so data bytes never
 * clash with the control bytes below 0x80, such as STX, ETX, DET and the EOB values, which are
 * written unchanged. ETX must come last because its checksum reads everything buffered so far. The
 * buffer is never cleared, so each frame needs its own writer.
 */
package art.servers.colorsserver.m.protocol;

import java.io.ByteArrayOutputStream;

public class M_ProtocolWriter {

    public static final int STX = 0x02;
    public static final int ETX = 0x03;
    public static final int EOB12 = 10;
    public static final int EOB14 = 12;
    public static final int EOB15 = 13;

    public static final int HTR = 0x33;
    public static final int DET = 0x20;

    public static final int M_READ_TABLE_FULL = 0X20;
    public static final int M_WRITE_TABLE_FULL = 0X60;
    public static final int M_READ_TABLE_PARTIAL = 0X21;
    public static final int M_WRITE_TABLE_PARTIAL = 0X61;
    public static final int M_START_RECORDING = 0X59;
    public static final int M_START_RECORDING_RESPONSE = 0X19;
    public static final int M_END_RECORDING = 0X5A;
    public static final int M_END_RECORDING_RESPONSE = 0X1A;
    // Informacion de los archivos
    public static final int M_RECORDABLE_PLAN_QUERY = 0X10;
    public static final int M_CURRENT_PLAN_QUERY = 0X11;

    // Informacion de las alarmas
    public static final int M_ALARMS_QUERY = 0X34;
    public static final int M_BLOWN_LAMPS_ALARMS_QUERY = 0X35;
    public static final int M_DAMAGED_GROUP_ALARMS_QUERY = 0X36;
    public static final int M_INCOMPATIBILITY_ALARMS_QUERY = 0X37;
    // Informacion del controlador
    public static final int M_CURRENT_TIME_QUERY = 0X12;
    public static final int M_CURRENT_STATUS_GROUPS_QUERY = 0X39;
    // Informacion del subcontrolador
    public static final int M_CURRENT_SUBCONTROLLER_STATE_QUERY = 0X14;
    public static final int M_CURRENT_PRESENCE_DETECTORS = 0X30;
    public static final int M_CURRENT_COUNTING_DETECTORS_DATETIME = 0X32;
    public static final int M_CURRENT_COUNTING_DETECTORS = 0X33;
    // Funciones directas a localidades de memoria del M
    public static final int M_SAVE_RECORDABLE_PLAN = 0X50;
    public static final int M_SELECT_PLAN = 0X51;
    public static final int M_SET_TIME = 0X52;
    public static final int M_SET_REALTIME_DETECTORS = 0X53;
    public static final int M_SET_STATE = 0X54;
    public static final int M_PHASE_CHANGING = 0X55;
    public static final int M_DIRECT_GROUP_OUTPUT = 0X56;
    public static final int M_GROUPS_REALTIME_ENABLE = 0X5B;
    public static final int M_GROUPS_REALTIME_DISABLE = 0X5C;
    public static final int M_ERASE_ALARMS = 0X5D;

    private ByteArrayOutputStream bos;

    public M_ProtocolWriter() {
        bos = new ByteArrayOutputStream();
    }

    /**
     * Keeps bits 0 to 6 and adds 128. For example, 5 becomes 0x85, 300 becomes 0xAC because 300 &
     * 0x7F is 44, and -1 becomes 0xFF.
     */
    public void write(int data) {
        bos.write((data & 0x7F) + 128);
    }

    public void writeRaw(int data) {
        bos.write(data);
    }

    /**
     * Writes the low 7 bits with the high bit clear, the opposite marking to write.
     */
    public void writeEOB(int data) {
        bos.write(data & 0x7F);
    }

    public void write(int data[]) {
        for (int i = 0; i < data.length; i++) {
            write(data[i]);
        }
    }

    public void STX() {
        bos.write(STX);
    }

    public void DET() {
        bos.write(DET);
    }

    /**
     * The checksum is the XOR of the low 7 bits of every byte after index 0, sent with the high
     * bit set just before ETX. Subtracting 128 from a signed byte only flips bit 7, which & 0x7F
     * later removes, so raw bytes also count by their low 7 bits. For example, 81 and 91 give
     * 0x10, written as 0x90.
     */
    public void ETX(boolean waitCRC) {
        if (waitCRC) {
            // XOR of all bytes after STX, without the high bit
            byte[] DATA = toByteArray();
            byte CRC = 0;
            for (int i = 1; i < DATA.length; i++) {
                CRC ^= DATA[i] - 128;
            }
            bos.write((CRC & 0x7F) + 128);
        }
        bos.write(ETX);
    }

    public void EOB12() {
        bos.write(EOB12);
    }

    public void EOB14() {
        bos.write(EOB14);
    }

    public void EOB15() {
        bos.write(EOB15);
    }

    public byte[] toByteArray() {
        return bos.toByteArray();
    }

    /**
     * Java bytes are signed, so & 0xFF maps each one into 0 to 255; for example, 0x85 becomes 133
     * rather than -123.
     */
    public int[] toIntegerArray() {
        byte[] DATA = bos.toByteArray();
        int[] INTEGER_DATA = new int[DATA.length];
        for (int i = 0; i < DATA.length; i++) {
            INTEGER_DATA[i] = DATA[i] & 0xFF;
        }
        return INTEGER_DATA;
    }

    /**
     * setData runs before fillInformation, so the message already holds the finished frame when
     * fillInformation is called.
     */
    public M_Message createMessage(int subcontroller) {
        M_Message NEW_MESSAGE = new M_Message();
        NEW_MESSAGE.controller = subcontroller;
        NEW_MESSAGE.setData(toByteArray());
        NEW_MESSAGE.fillInformation();
        return NEW_MESSAGE;
    }
}
