/*
 * Funnels every request for one address and port through a single socket. Callers of send queue an
 * M_Request and wait on it, while run, on this thread, takes the requests one at a time, writes
 * each frame and hands back the one reply it reads. The socket is opened on the first request and
 * again after any failure, because any exception closes it and clears the field. With CRC on,
 * readMessage marks a frame whose checksum does not match as NACK.
 */
package art.servers.colorsserver.controller;

import art.library.model.devices.Device;
import art.servers.colorsserver.m.protocol.M_Message;
import art.servers.colorsserver.m.protocol.M_ProtocolWriter;
import art.servers.colorsserver.m.protocol.M_Request;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The one TCP connection to the controllers at an address. Requests are sent in the order they
 * are queued, each waiting for its reply: one ACK or NACK byte, or an STX..ETX frame.
 */
public class ControllerConnection extends Thread {

	/**
	 * readMessage ends a reply right after either of these bytes.
	 */
	public static final int ACK = 0x06;
	public static final int NACK = 0x15;

	private String address;
	private int port;
	private int timeout;
	private boolean hasCRC;
	/**
	 * Only the run thread uses it; null means the next request connects first.
	 */
	private Socket socket = null;
	/**
	 * Filled by send from caller threads and drained only by run, so frames on the socket never
	 * interleave.
	 */
	private LinkedBlockingQueue<M_Request> lrequest = new LinkedBlockingQueue<M_Request>();

	public ControllerConnection(String address, int port, int timeout, boolean hasCRC) {
		this.address = address;
		this.port = port;
		this.timeout = timeout;
		this.hasCRC = hasCRC;
	}

	/**
	 * Returns the reply, or null when none came within the timeout.
	 */
	public M_Message send(ControllerController controller, M_Message message) {
		M_Request request = new M_Request();
		request.controller = controller;
		request.request = message;
		request.send(timeout);
		lrequest.add(request);
		request.waitResponse(timeout);
		// ControllerController.send turns this null into a Timeout error.
		if (request.finishedByTimeout) return null;
		return request.response;
	}

	@Override
	public void run() {
		while (true) {
			M_Request request = null;
			try {
				request = lrequest.take();
				if (socket == null) {
					socket = new Socket();
					socket.connect(new InetSocketAddress(address, port), timeout);
					// The same timeout bounds the connect and every read, so a silent controller
					// makes the read throw, and the socket is then closed.
					socket.setSoTimeout(timeout);
				}
				socket.getOutputStream().write(request.request.toByteArray());
				request.receive(readMessage(socket.getInputStream()));
			} catch (Exception e) {
				// request is still null when take itself threw. A failed request gets no receive
				// call here, so its caller ends through its own timeout.
				System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + address + ":" + port + " CONNECTION.EX: " + request + " - " + e.toString());
				close();
			}
		}
	}

	private M_Message readMessage(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int first = -1;
		int data;
		do {
			data = is.read();
			if (data < 0) throw new EOFException("Connection closed");
			// Bytes before the first ACK, NACK or STX are dropped: 41 06 gives the one-byte reply
			// 06.
			if (first < 0 && (data == ACK || data == NACK || data == M_ProtocolWriter.STX)) first = data;
			if (first >= 0) bos.write(data);
		} while (first < 0 || (first == M_ProtocolWriter.STX && data != M_ProtocolWriter.ETX));
		byte[] reply = bos.toByteArray();
		M_Message message = new M_Message();
		message.setData(reply);
		message.fillInformation();
		message.isAck = reply[0] == ACK;
		message.isNack = reply[0] == NACK;
		if (hasCRC && reply[0] == M_ProtocolWriter.STX) {
			// The checksum is computed again over the bytes before it and must match.
			M_ProtocolWriter writer = new M_ProtocolWriter();
			// All bytes but the checksum and ETX are copied. For 02 81 DD DC 03, ETX(true) must
			// append DC 03 again.
			for (int i = 0; i < reply.length - 2; i++) writer.writeRaw(reply[i]);
			writer.ETX(true);
			message.isNack = !Arrays.equals(writer.toByteArray(), reply);
		}
		return message;
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
		}
		// Cleared even when close throws, so run reconnects for the next request.
		socket = null;
	}
}
