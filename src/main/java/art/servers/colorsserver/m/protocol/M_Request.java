/*
 * Pairs a sent M_Message with the response that comes back for it, using a Mutex as the hand-off.
 * send takes the write lock, receive stores the response and releases the lock, and waitResponse
 * takes the lock again with a timeout. waitResponse sets finishedByTimeout when the wait lasted at
 * least that long. Exceptions raised inside these three methods are caught and dropped.
 */
package art.servers.colorsserver.m.protocol;

import art.library.model.devices.Device;
import art.library.utils.synchro.Mutex;
import art.servers.colorsserver.controller.ControllerController;

public class M_Request {

    public ControllerController controller;
    public M_Message request;
    public M_Message response;
    public Mutex mutex;
    public boolean finishedByTimeout;
    public long waitTimestamp;

    public M_Request() {
        controller = null;
        request = null;
        response = null;
        this.mutex = new Mutex();
        finishedByTimeout = false;
        waitTimestamp = 0;
    }

    public void send(int timeout) {
        try {
            mutex.lockWrite(timeout);
        } catch (Exception exception) {
        }
    }

    /**
     * response is assigned before the release, so it is already in place when the lock is freed.
     */
    public void receive(M_Message message) {
        try {
            response = message;
            mutex.releaseWrite();
        } catch (Exception exception) {
        }
    }

    /**
     * Whether the wait timed out is judged from elapsed wall-clock time, not from what lockWrite
     * returns. The log line reads controller.getDevice(), so controller must be set before
     * waiting.
     */
    public void waitResponse(int timeout) {
        try {
            waitTimestamp = System.currentTimeMillis();
            mutex.lockWrite(timeout);
            if (System.currentTimeMillis() - waitTimestamp >= timeout) {
                System.out.println(Device.getDate(System.currentTimeMillis()) + " - " + controller.getDevice().getIdentifier() + " 2.WAIT " + request + " - Timeout: " + timeout + " - BY TIMEOUT: " + Device.getDate(waitTimestamp));
                finishedByTimeout = true;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Two requests match only with the same waitTimestamp and the same controller, directive and
     * table in their request. A null argument, a non-M_Request or a null request ends in the catch
     * and returns false.
     */
    @Override
    public boolean equals(Object object) {
        try {
            M_Request REQUEST = (M_Request) object;
            if (REQUEST.waitTimestamp != waitTimestamp) {
                return false;
            }
            if (REQUEST.request.controller != request.controller) {
                return false;
            }
            if (REQUEST.request.directive != request.directive) {
                return false;
            }
            if (REQUEST.request.table != request.table) {
                return false;
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Falls back to Object.toString when request is null and the fields cannot be read.
     */
    @Override
    public String toString() {
        try {
            return Device.getDate(waitTimestamp) + " - Controller: " + request.controller + " - Directive: " + request.directive + " - Table: " + request.table;
        } catch (Exception exception) {
            return super.toString();
        }
    }
}
