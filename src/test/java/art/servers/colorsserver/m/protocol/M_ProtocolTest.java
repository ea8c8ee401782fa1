/*
 * Fixes the byte layout of frames from M_ProtocolConstructor and the reads of M_Message. Between
 * STX 02 and ETX 03 every byte has bit 7 set, so subcontroller 3 is 83 and directive 32 is B2.
 * With CRC, a checksum byte comes before ETX.
 */
package art.servers.colorsserver.m.protocol;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;

public class M_ProtocolTest {

    /**
     * Spaced hex digits from M_Message.toString, with the ends trimmed.
     */
    static String hex(byte[] data) {
        return new M_Message() {{ setData(data); }}.toString().trim();
    }

    @Test
    public void frames() {
        assertEquals("02 83 B2 03", hex(M_ProtocolConstructor.getCurrentCountingDetectorsDatetime(3, false).toByteArray()));
        // planSelection 2 sets bit 1 of d0; disconnectMaster sets bit 3 of d1.
        assertEquals("02 81 D4 80 82 88 80 03", hex(M_ProtocolConstructor.setState(1, 0, 2, 0, 0, 0, 0, 1, 0, 0, 0, false).toByteArray()));
        Calendar sunday = Calendar.getInstance();
        sunday.set(2026, Calendar.DECEMBER, 20, 13, 45, 30);
        assertEquals("02 81 D2 87 8D AD 9E 94 8C 9A 03", hex(M_ProtocolConstructor.setDateTime(1, sunday.getTimeInMillis(), false).toByteArray()));
        // The checksum is the XOR of the bytes after STX: 0x01 ^ 0x5D.
        assertEquals("02 81 DD DC 03", hex(M_ProtocolConstructor.clearAlarms(1, true).toByteArray()));
        assertEquals("02 81 D9 B0 B0 B0 B0 B0 B0 B0 B0 B1 B2 B3 B4 B0 B0 B0 B0 B4 B2 03", hex(M_ProtocolConstructor.startRecordingTablesMessage(1, "1234", "42", false)));
        assertEquals("02 81 A1 85 82 03", hex(M_ProtocolConstructor.readTableMessagePartial(1, 5, false, 2)));
        assertEquals("02 81 D3 85 86 85 85 03", hex(M_ProtocolConstructor.setRealtimeDetectors(1, Arrays.asList(5, 6), false).toByteArray()));
    }

    @Test
    public void messageReads() throws Exception {
        M_Message message = new M_Message();
        // 81 gives controller 1, A0 gives directive 0x20 and 85 gives table 5.
        message.setData(new byte[] {0x02, (byte) 0x81, (byte) 0xA0, (byte) 0x85, (byte) 0xB4, 0x12, 0x03});
        message.fillInformation();
        assertEquals(1, message.controller);
        assertEquals(0x20, message.directive);
        assertEquals(5, message.table);
        // Skips STX, address, directive and table.
        message.readIntArray(4);
        // Low byte first, and bit 7 is kept here: B4 then 12 gives 0x12B4.
        assertEquals(0x12B4, message.readShort());
        assertTrue(message.eof());
        // A frame without STX leaves the fields as they were.
        message.setData(new int[] {0x06});
        message.fillInformation();
        assertEquals(0x20, message.directive);
    }
}
