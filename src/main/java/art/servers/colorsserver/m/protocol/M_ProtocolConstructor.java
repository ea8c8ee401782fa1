/*
 * Builds outgoing request frames for the controller, one static method per request kind, each
 * using a fresh M_ProtocolWriter. Most frames follow one order: STX, the subcontroller address, a
 * directive code from M_ProtocolWriter, any arguments, then ETX, which first appends a checksum
 * byte when hasCRC is true. The table-transfer and recording methods return the bare bytes. The
 * query and command methods wrap the bytes through createMessage into an M_Message tagged with the
 * subcontroller. HTR and getCurrentCountingDetectors skip the framing and send a single raw byte,
 * and no state is kept between calls.
 */
package art.servers.colorsserver.m.protocol;

import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;

import java.util.Calendar;
import java.util.List;

public class M_ProtocolConstructor {

    /**
     * Returns the bare frame rather than an M_Message. For subcontroller 1, table 5 and hasCRC
     * true it is 02 81 A0 85 A4 03. write sets the high bit on each argument, and A4 carries 0x01
     * XOR 0x20 XOR 0x05 with that bit set.
     */
    public static byte[] readTableMessage(int subcontroller, int table, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_READ_TABLE_FULL);
        writer.write(table);
        writer.ETX(hasCRC);

        return writer.toByteArray();
    }

    /**
     * Same frame as readTableMessage, but with the partial-read directive and the block number
     * after the table.
     */
    public static byte[] readTableMessagePartial(int subcontroller, int table, boolean hasCRC, int blocknumber) {
        // The block number goes through write like any argument, so only its low 7 bits reach the
        // frame.
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_READ_TABLE_PARTIAL);
        writer.write(table);
        writer.write(blocknumber);
        writer.ETX(hasCRC);

        return writer.toByteArray();
    }

    /**
     * Copies prepared table content into a full-table write frame. lTableContent needs at least
     * two elements, or get(1) throws IndexOutOfBoundsException.
     */
    public static byte[] writeTableMessage(int subcontroller, List<Byte> lTableContent, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        // Element 0 is never copied; only element 1 goes out before the directive.
        int pointer = 1;
        for (; pointer < 2; pointer++) {
            writer.write(lTableContent.get(pointer).byteValue());
        }

        // The directive goes here, between element 1 and the rest of the content.
        writer.write(M_ProtocolWriter.M_WRITE_TABLE_FULL);

        // Stops before the last element, so that element is dropped like element 0; only elements
        // 2 up to size-2 are copied.
        for (; pointer < lTableContent.size() - 1; pointer++) {
            // byteValue is signed, so bytes from 0x80 up arrive negative and take the write
            // branch, which re-adds the high bit to their low 7 bits and yields the same byte.
            // Values 0 to 127 go out through writeEOB with the high bit clear. Either way each
            // byte keeps its value: 0x85 stays 0x85 and 0x0A stays 0x0A.
            int data = lTableContent.get(pointer).byteValue();
            if (data >= 128 || data < 0) {
                writer.write(data);
            } else {
                writer.writeEOB(data);
            }
        }
        writer.ETX(hasCRC);
        return writer.toByteArray();
    }

    /**
     * Pads the password to 12 characters and the alias to 6 only when they are shorter; longer
     * strings are written whole, not cut. Each character goes through write, so it is sent as its
     * low 7 bits with the high bit set.
     */
    public static byte[] startRecordingTablesMessage(int controller, String password, String alias, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(controller);
        writer.write(M_ProtocolWriter.M_START_RECORDING);

        // Left-pad the password with '0' up to 12 characters
        if (password.length() < 12) {
            // For password "1234" this writes eight '0' characters, giving "000000001234".
            for (int i = 0; i < 12 - password.length(); i++) {
                writer.write('0');
            }
        }

        for (int i = 0; i < password.length(); i++) {
            writer.write(password.charAt(i));
        }

        // Left-pad the controller number with '0' up to 6 characters
        if (alias.length() < 6) {
            // For alias "42" this writes four '0' characters, giving "000042".
            for (int i = 0; i < 6 - alias.length(); i++) {
                writer.write('0');
            }
        }

        for (int i = 0; i < alias.length(); i++) {
            writer.write(alias.charAt(i));
        }

        writer.ETX(hasCRC);

        return writer.toByteArray();
    }

    public static byte[] endRecordingTablesMessage(int controller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(controller);
        writer.write(M_ProtocolWriter.M_END_RECORDING);
        writer.ETX(hasCRC);

        return writer.toByteArray();
    }

    // Informacion de los archivos
    public static M_Message getCurrentPlan(int subcontroller, boolean hasCRC) {
        // Argument-free query: STX, address, directive, optional checksum, ETX. For subcontroller
        // 1 and hasCRC true the frame is 02 81 91 90 03, where the checksum byte 90 holds 0x01 XOR
        // 0x11 with the high bit set.
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_PLAN_QUERY);
        writer.ETX(hasCRC);

        // createMessage stores subcontroller as the message's controller, tying the returned
        // message to the address just written.
        return writer.createMessage(subcontroller);
    }

    public static M_Message getAlarms(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_ALARMS_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getBlownLampsAlarms(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_BLOWN_LAMPS_ALARMS_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getDamagedGroupAlarms(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_DAMAGED_GROUP_ALARMS_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getIncompatibilityAlarms(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_INCOMPATIBILITY_ALARMS_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    // Informacion del controlador
    public static M_Message getCurrentTime(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_TIME_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getCurrentStatusGroups(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_STATUS_GROUPS_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    // Informacion del subcontrolador
    public static M_Message getCurrentState(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_SUBCONTROLLER_STATE_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getCurrentPresenceDetectors(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_PRESENCE_DETECTORS);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    /**
     * Sends only the raw DET byte, with no STX, address, ETX or checksum, so there is no hasCRC
     * parameter. subcontroller is used only to tag the returned M_Message.
     */
    public static M_Message getCurrentCountingDetectors(int subcontroller) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.DET();
        return writer.createMessage(subcontroller);
    }

    public static M_Message getCurrentCountingDetectorsDatetime(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_CURRENT_COUNTING_DETECTORS_DATETIME);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    /**
     * After the directive come the plan structure, the current cycle, the current offset, the plan
     * offset in two bytes, the control mode, then one maximum time per phase.
     */
    public static M_Message setRecordablePlan(ALUVISA_Plan plan, int subcontroller, int currentCycle, int currentOffset, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_SAVE_RECORDABLE_PLAN);
        writer.write(plan.structure);
        // Cycle and current offset take a single byte each, so only their low 7 bits are sent.
        writer.write(currentCycle);
        writer.write(currentOffset);
        // The plan offset is split into 7-bit groups, high group first, because each byte carries
        // only 7 data bits. For example, 300 becomes 2 and 44, since 2 × 128 + 44 = 300. Values up
        // to 16383 fit.
        writer.write((plan.offset >> 7) & 0x7F);
        writer.write(plan.offset & 0x7F);
        writer.write(plan.controlMode);
        // Writes one byte per phase in list order, so the frame length follows the number of
        // phases.
        for (ALUVISA_Phase phase : plan.lPhase) {
            writer.write(phase.maximumTime);
        }
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message getRecordablePlan(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_RECORDABLE_PLAN_QUERY);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    // Funciones directas a localidades de memoria del M
    public static M_Message setPlan(int table, long time, int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        // Calendar.getInstance uses the default time zone, so hour, minute and second are local
        // time; the date part of time is not sent.
        Calendar RIGHT_NOW = Calendar.getInstance();
        RIGHT_NOW.setTimeInMillis(time);

        int RIGHT_HOUR = RIGHT_NOW.get(Calendar.HOUR_OF_DAY);
        int RIGHT_MINUTES = RIGHT_NOW.get(Calendar.MINUTE);
        int RIGHT_SECONDS = RIGHT_NOW.get(Calendar.SECOND);

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_SELECT_PLAN);
        writer.write(table);
        writer.write(RIGHT_HOUR);
        writer.write(RIGHT_MINUTES);
        writer.write(RIGHT_SECONDS);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    /**
     * Packs the mode options into the three bytes d0, d1 and d2. Each single-bit flag counts only
     * when its value is exactly 1, and each multi-value option counts only for the values listed.
     */
    public static M_Message setState(int subcontroller, int masterStartup, int planSelection, int adaptiveFirstPlan, int adaptivePedestrians, int coordination, int sendLocalPlanToMaster, int disconnectMaster, int controlOutputsDirectly, int amberflash, int emergency, boolean hasCRC) {

        M_ProtocolWriter writer = new M_ProtocolWriter();

        int d0 = 0;
        int d1 = 0;
        int d2 = 0;
        // planSelection 0 to 3 maps to 0, 1, 2 and 4, so each nonzero choice gets its own bit;
        // other values add nothing.
        if (planSelection == 0) {
            d0 += 0;
        } else if (planSelection == 1) {
            d0 += 1;
        } else if (planSelection == 2) {
            d0 += 2;
        } else if (planSelection == 3) {
            d0 += 4;
        }
        // With planSelection 3 and adaptivePedestrians 1, d0 is 4 + 16 = 20. The largest possible
        // sum, 31, still fits in the 7 bits that write keeps.
        if (adaptiveFirstPlan == 1) {
            d0 += 8;
        }
        if (adaptivePedestrians == 1) {
            d0 += 16;
        }
        // coordination, like amberflash below, adds its value only for 1 or 2; anything else
        // leaves the two low bits clear.
        if (coordination == 0) {
            d1 += 0;
        } else if (coordination == 1) {
            d1 += 1;
        } else if (coordination == 2) {
            d1 += 2;
        }
        if (sendLocalPlanToMaster == 1) {
            d1 += 4;
        }
        if (disconnectMaster == 1) {
            d1 += 8;
        }
        if (controlOutputsDirectly == 1) {
            d1 += 16;
        }
        if (amberflash == 0) {
            d2 += 0;
        } else if (amberflash == 1) {
            d2 += 1;
        } else if (amberflash == 2) {
            d2 += 2;
        }
        if (emergency == 1) {
            d2 += 4;
        }

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_SET_STATE);
        // masterStartup is not packed, so only its low 7 bits reach the frame.
        writer.write(masterStartup);
        writer.write(d0);
        writer.write(d1);
        writer.write(d2);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message setDateTime(int subcontroller, long time, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        // Uses the default time zone, so the fields sent are the local wall-clock reading of the
        // given instant.
        Calendar currTime = Calendar.getInstance();
        currTime.setTimeInMillis(time);

        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so this yields Sunday 0 up to Saturday 6.
        // Sunday is then sent as 7: Monday 1 to Sunday 7.
        int wk = currTime.get(Calendar.DAY_OF_WEEK) - 1;
        if (wk == 0) {
            wk = 7;
        }
        int hr = currTime.get(Calendar.HOUR_OF_DAY);
        int mn = currTime.get(Calendar.MINUTE);
        int sc = currTime.get(Calendar.SECOND);

        int dy = currTime.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so January is sent as 1.
        int mm = currTime.get(Calendar.MONTH) + 1;
        // The year goes out as its offset from 2000. Because write keeps only 7 bits, only years
        // 2000 to 2127 pass unchanged.
        int yr = currTime.get(Calendar.YEAR) - 2000;

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_SET_TIME);
        writer.write(wk);
        writer.write(hr);
        writer.write(mn);
        writer.write(sc);
        writer.write(dy);
        writer.write(mm);
        writer.write(yr);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    /**
     * Sends the single raw byte 0x33 with no framing, address or checksum, and tags the message
     * with controller 0.
     */
    public static M_Message HTR() {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.writeRaw(M_ProtocolWriter.HTR);

        return writer.createMessage(0);
    }

    public static M_Message setRealtimeDetectors(int subcontroller, List<Integer> ldetectors, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_SET_REALTIME_DETECTORS);
        // pos ends equal to the list size and is the start index for the padding loop below.
        int pos = 0;
        for (Integer detector : ldetectors) {
            writer.write(detector);
            pos++;
        }

        // Fill up to four detectors by repeating the first one
        if (ldetectors.size() > 0) {
            // A list [5, 9] is sent as 5, 9, 5, 5. A list of four or more is written whole, and an
            // empty list leaves no detector bytes at all.
            for (int i = pos; i < 4; i++) {
                writer.write(ldetectors.get(0));
            }
        }

        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message clearAlarms(int subcontroller, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_ERASE_ALARMS);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message phaseChanging(int subcontroller, int old_phase, int new_phase, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        writer.write(M_ProtocolWriter.M_PHASE_CHANGING);
        writer.write(old_phase);
        writer.write(new_phase);
        // A fixed zero argument, sent as 0x80 because write sets the high bit.
        writer.write(0);
        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

    public static M_Message setGroupsRealtime(int subcontroller, int mode, boolean hasCRC) {
        M_ProtocolWriter writer = new M_ProtocolWriter();

        writer.STX();
        writer.write(subcontroller);
        // Only mode 1 enables; any other value, not just 0, sends the disable directive.
        if (mode == 1) {
            writer.write(M_ProtocolWriter.M_GROUPS_REALTIME_ENABLE);
        } else {
            writer.write(M_ProtocolWriter.M_GROUPS_REALTIME_DISABLE);
        }

        writer.ETX(hasCRC);

        return writer.createMessage(subcontroller);
    }

}
