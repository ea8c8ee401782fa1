/*
 * Runs one M controller device as a thread. It may first switch realtime on at each configured
 * subcontroller, then polls each subcontroller's counting detectors once a second for as long as
 * Shared.lcontroller holds it. Every exchange goes through the ControllerConnection shared by all
 * devices at the same address and port, so polls and sendCommands calls from request threads queue
 * behind one another. Polled rows are kept in a list under its own lock, pruned to 24 hours and
 * read back by the traffic-data getters. sendCommands remembers the state flags, so each setState
 * frame carries the whole state.
 */
package art.servers.colorsserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.M_ControllerCommands;
import art.library.model.devices.colors.controller.M.M_ControllerInformation;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeCountingDetector;
import art.servers.ColorsServer;
import art.servers.ServerException;
import art.servers.colorsserver.Shared;
import art.servers.colorsserver.m.protocol.M_Message;
import art.servers.colorsserver.m.protocol.M_ProtocolConstructor;
import art.servers.controller.ControllerDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one M controller over the connection of its address: polls the counting detectors of
 * every subcontroller each second, keeping the rows for 24 hours, and sends the commands.
 */
public abstract class ControllerController extends ControllerDevice {

	/**
	 * 24 hours in milliseconds, 86,400,000.
	 */
	private static final long KEEP = 24 * 60 * 60 * 1000L;

	/**
	 * Builds every outgoing frame. When the connection already existed, the flag it was created
	 * with decides how replies are checked.
	 */
	protected boolean hasCRC;
	protected ControllerConnection controllerConnection;
	/**
	 * One array per successful poll, with every element stamped with the same time. The arrays are
	 * appended, so the oldest is first. Locked on itself because poll runs here and the getters
	 * run on request threads.
	 */
	private List<M_ControllerRealtimeCountingDetector[]> lcountingDetector = new ArrayList<M_ControllerRealtimeCountingDetector[]>();

	// The state flags last sent, as setState sends them all together.
	private int operationMode = -1;
	/**
	 * -1 means never set; setState then sends 0 for that flag.
	 */
	private int userControlManual = -1;
	private int userControlPlan = -1;
	private int colorsMode = -1;
	private int emergency = -1;
	/**
	 * The from-phase of the first phaseChanging frame.
	 */
	private int shiftPhase = 0;

	public ControllerController(M_Controller controller, boolean hasCRC) {
		super(controller);
		this.hasCRC = hasCRC;
		M_ControllerInformation information = controller.getDeviceInformation();
		// Devices with the same address:port key share one connection and its queue.
		String key = information.address + ":" + information.portM;
		controllerConnection = Shared.getControllerConnection(key);
		if (controllerConnection == null) {
			// A controller added later has no connection opened at startup.
			controllerConnection = new ControllerConnection(information.address, information.portM, information.timeout, hasCRC);
			Shared.addControllerConnection(key, controllerConnection);
			// Starts the thread that drains the queue; without it, every send would time out.
			controllerConnection.start();
		}
	}

	@Override
	public void run() {
		// Read once, so later changes to the configuration are not polled.
		List<Integer> lsubcontroller = ((M_Controller) getDevice()).getDeviceConfiguration().lsubcontroller;
		if (ColorsServer.ACTIVATE_REALTIME) {
			for (int subcontroller : lsubcontroller) {
				try {
					// A refused or timed-out switch is only logged; polling starts anyway.
					send(M_ProtocolConstructor.setGroupsRealtime(subcontroller, 1, hasCRC));
				} catch (Exception e) {
					log("REALTIME.EX: " + subcontroller + " - " + e.toString());
				}
			}
		}
		// A controller replaced through FactoryController is no longer registered and stops.
		while (Shared.lcontroller.contains(this)) {
			for (int subcontroller : lsubcontroller) {
				try {
					// A failure at one subcontroller is logged, and the others are still polled in
					// the same round.
					poll(subcontroller);
				} catch (Exception e) {
					log("POLL.EX: " + subcontroller + " - " + e.toString());
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void poll(int subcontroller) throws Exception {
		M_Message response = send(M_ProtocolConstructor.getCurrentCountingDetectorsDatetime(subcontroller, hasCRC));
		// An ACK or NACK here means no data frame came back, including a frame whose CRC failed.
		if (response.isAck || response.isNack) throw new ServerException("Refused");
		long timestamp = System.currentTimeMillis();
		// STX, address and directive come before the number of detectors.
		response.reset();
		// Skips three values to reach the detector count.
		response.readIntArray(3);
		// Every byte on the line has bit 7 set, so 0x84 gives 4 detectors.
		M_ControllerRealtimeCountingDetector[] row = new M_ControllerRealtimeCountingDetector[response.readByte() & 0x7F];
		for (int i = 0; i < row.length; i++) {
			row[i] = new M_ControllerRealtimeCountingDetector();
			row[i].timestamp = timestamp;
			row[i].subcontroller = subcontroller;
			row[i].detector = i + 1;
			// Each count is one byte, 0 to 127 after masking.
			row[i].counting = response.readByte() & 0x7F;
		}
		// Empty rows are not kept, because pruning and the getters read row[0].
		if (row.length == 0) return;
		synchronized (lcountingDetector) {
			lcountingDetector.add(row);
			while (lcountingDetector.get(0)[0].timestamp < timestamp - KEEP) lcountingDetector.remove(0);
		}
	}

	/**
	 * Sends one frame for each group of fields set, in a fixed order. True when every reply was
	 * ACK, false when one was refused.
	 */
	public Boolean sendCommands(int subcontroller, InteropParameters parameters) throws Exception {
		try {
			M_ControllerCommands commands = (M_ControllerCommands) Serialization.deserialize(M_ControllerCommands.class, (String) parameters.getParameterValue("body-content"));
			long now = System.currentTimeMillis();
			List<M_Message> lmessage = new ArrayList<M_Message>();
			// Any state field that is set sends one setState frame with all the remembered flags.
			if (commands.operationMode != -1 || commands.userControlManual != -1 || commands.userControlPlan != -1 || commands.colorsMode != -1 || commands.emergency != -1) {
				if (commands.operationMode != -1) operationMode = commands.operationMode;
				if (commands.userControlManual != -1) userControlManual = commands.userControlManual;
				if (commands.userControlPlan != -1) userControlPlan = commands.userControlPlan;
				if (commands.colorsMode != -1) colorsMode = commands.colorsMode;
				if (commands.emergency != -1) emergency = commands.emergency;
				// operationMode 2 and 1 go to separate flags, and colorsMode 1 maps to 1 and 0 to
				// 2. For colorsMode 1 alone the frame is setState(sub, 0, 0, 0, 0, 0, 0, 0, 0, 1,
				// 0), which the test sees as arguments 80 80 80 81.
				lmessage.add(M_ProtocolConstructor.setState(subcontroller, 0, userControlPlan == 1 ? 1 : 0, operationMode == 2 ? 1 : 0, operationMode == 1 ? 1 : 0, 0, 0, 0, userControlManual == 1 ? 1 : 0, colorsMode == 1 ? 1 : (colorsMode == 0 ? 2 : 0), emergency == 1 ? 1 : 0, hasCRC));
			}
			if (commands.shiftPhase != -1) {
				lmessage.add(M_ProtocolConstructor.phaseChanging(subcontroller, shiftPhase, commands.shiftPhase, hasCRC));
				// Remembered after the frame is built, so the next shift starts from this phase.
				shiftPhase = commands.shiftPhase;
			}
			if (commands.recordablePlan != null) lmessage.add(M_ProtocolConstructor.setRecordablePlan(commands.recordablePlan, subcontroller, 0, 0, hasCRC));
			if (commands.localPlan != -1) lmessage.add(M_ProtocolConstructor.setPlan(commands.localPlan, now, subcontroller, hasCRC));
			if (commands.clearAlarms == 1) lmessage.add(M_ProtocolConstructor.clearAlarms(subcontroller, hasCRC));
			if (commands.updateTime != -1) lmessage.add(M_ProtocolConstructor.setDateTime(subcontroller, now, hasCRC));
			if (commands.realtime != -1) lmessage.add(M_ProtocolConstructor.setGroupsRealtime(subcontroller, commands.realtime, hasCRC));
			boolean result = true;
			for (M_Message message : lmessage) {
				// Frames go in list order. A refusal makes the result false, but later frames
				// still go. A timeout throws and leaves the rest unsent.
				result &= send(message).isAck;
			}
			return result;
		} catch (Exception e) {
			// Turns the body into failed actions carrying the exception's message, logs each one
			// and rethrows the original exception.
			for (DeviceAction action : Shared.responseError((M_Controller) getDevice(), parameters, e)) {
				log("ACTION.FAILED: " + action.actionName + " - " + action.result.message);
			}
			throw e;
		}
	}

	/**
	 * The kept rows with t1 <= timestamp <= t2, oldest first.
	 */
	public M_ControllerRealtimeCountingDetector[][] getTrafficDataPeriod(long t1, long t2) {
		List<M_ControllerRealtimeCountingDetector[]> result = new ArrayList<M_ControllerRealtimeCountingDetector[]>();
		synchronized (lcountingDetector) {
			for (M_ControllerRealtimeCountingDetector[] row : lcountingDetector) {
				if (row[0].timestamp >= t1 && row[0].timestamp <= t2) result.add(row);
			}
		}
		// The list is new, but it holds the same row arrays that are kept.
		return result.toArray(new M_ControllerRealtimeCountingDetector[result.size()][]);
	}

	public M_ControllerRealtimeCountingDetector[][] getRealtimeTrafficData(long timestamp) {
		// The +1 leaves out rows stamped exactly at timestamp, so a caller can pass the last time
		// it has already seen.
		return getTrafficDataPeriod(timestamp + 1, Long.MAX_VALUE);
	}

	private M_Message send(M_Message message) throws ServerException {
		M_Message response = controllerConnection.send(this, message);
		// This message is what a caller of sendCommands receives after a timeout.
		if (response == null) throw new ServerException("Timeout");
		return response;
	}

	private void log(String text) {
		System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + getDevice().getIdentifier() + " " + text);
	}
}
