/*
 * Stand-in for an M traffic controller (the device), for trying the server without one. It answers
 * counting-detector queries (0x32) with the vehicles counted since that subcontroller's last query,
 * prints the command frames 0x50 to 0x5D and acknowledges them, and refuses anything else.
 * Usage: MControllerStandIn address port detectors [crc], then lines "subcontroller detector [vehicles]".
 */
import art.servers.colorsserver.controller.ControllerConnection;
import art.servers.colorsserver.m.protocol.M_ProtocolWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

public class MControllerStandIn extends Thread {

    private ServerSocket serverSocket;
    private int detectors;
    private boolean hasCRC;
    private HashMap<Integer, int[]> hcounting = new HashMap<>();

    public MControllerStandIn(String address, int port, int detectors, boolean hasCRC) throws Exception {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName(address));
        this.detectors = detectors;
        this.hasCRC = hasCRC;
    }

    public synchronized void count(int subcontroller, int detector, int vehicles) {
        hcounting.computeIfAbsent(subcontroller, k -> new int[detectors])[detector - 1] += vehicles;
    }

    private synchronized int[] takeCounting(int subcontroller) {
        int[] counting = hcounting.remove(subcontroller);
        return counting != null ? counting : new int[detectors];
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (Exception e) {
            System.out.println("STANDIN.EX: " + e);
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream is = socket.getInputStream();
            OutputStream os = socket.getOutputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (int data; (data = is.read()) >= 0; ) {
                if (data == M_ProtocolWriter.STX) frame.reset();
                frame.write(data);
                if (data == M_ProtocolWriter.ETX) os.write(answer(frame.toByteArray()));
            }
        } catch (Exception e) {
        }
    }

    private byte[] answer(byte[] frame) {
        if (frame[0] != M_ProtocolWriter.STX || frame.length < (hasCRC ? 5 : 4)) return new byte[] {ControllerConnection.NACK};
        if (hasCRC) {
            M_ProtocolWriter check = new M_ProtocolWriter();
            for (int i = 0; i < frame.length - 2; i++) check.writeRaw(frame[i]);
            check.ETX(true);
            if (!Arrays.equals(check.toByteArray(), frame)) return new byte[] {ControllerConnection.NACK};
        }
        int subcontroller = frame[1] & 0x7F;
        int directive = frame[2] & 0x7F;
        if (directive == M_ProtocolWriter.M_CURRENT_COUNTING_DETECTORS_DATETIME) {
            M_ProtocolWriter writer = new M_ProtocolWriter();
            writer.STX();
            writer.write(subcontroller);
            writer.write(directive);
            writer.write(detectors);
            writer.write(takeCounting(subcontroller));
            writer.ETX(hasCRC);
            return writer.toByteArray();
        }
        if (directive >= M_ProtocolWriter.M_SAVE_RECORDABLE_PLAN && directive <= M_ProtocolWriter.M_ERASE_ALARMS) {
            StringBuilder line = new StringBuilder("FRAME: subcontroller " + subcontroller + " directive " + String.format("%02X", directive) + " arguments");
            for (int i = 3; i < frame.length - (hasCRC ? 2 : 1); i++) line.append(String.format(" %02X", frame[i] & 0xFF));
            System.out.println(line);
            return new byte[] {ControllerConnection.ACK};
        }
        return new byte[] {ControllerConnection.NACK};
    }

    public static void main(String[] args) throws Exception {
        MControllerStandIn standIn = new MControllerStandIn(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), args.length > 3 && args[3].equals("crc"));
        standIn.start();
        System.out.println("LISTENING: " + args[0] + ":" + args[1]);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = reader.readLine()) != null; ) {
            try {
                String[] fields = line.trim().split("\\s+");
                standIn.count(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), fields.length > 2 ? Integer.parseInt(fields[2]) : 1);
            } catch (Exception e) {
                System.out.println("INPUT.EX: " + e);
            }
        }
    }
}
