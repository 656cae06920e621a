// Stand-in for the handheld's UHF RFID reader SDK (a device that is not here). Only the members
// the app calls. A run puts tags into the reader's field with putTag and takes them out with
// clearField; setModuleAttached(false) makes the reader's init fail as a missing module would.
package com.rscja.deviceapi;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHF {
    private static RFIDWithUHF instance;
    private static final List<String[]> field = new ArrayList<>();
    private static volatile boolean moduleAttached = true;

    private boolean initialised;
    private boolean inventory;
    private int next;
    private int power = 30;

    private RFIDWithUHF() {
    }

    public static synchronized RFIDWithUHF getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHF();
        }
        return instance;
    }

    /** Puts a tag into the field: its EPC, TID and user data, each in hex. */
    public static void putTag(String epc, String tid, String userData) {
        synchronized (field) {
            field.add(new String[]{epc, tid, userData});
        }
    }

    public static void clearField() {
        synchronized (field) {
            field.clear();
        }
    }

    public static void setModuleAttached(boolean attached) {
        moduleAttached = attached;
    }

    public synchronized boolean init() {
        initialised = moduleAttached;
        return initialised;
    }

    public synchronized boolean free() {
        boolean wasInitialised = initialised;
        initialised = false;
        inventory = false;
        return wasInitialised;
    }

    public synchronized int getPower() {
        return power;
    }

    public synchronized boolean setPower(int power) {
        if (!initialised || power < 1 || power > 30) {
            return false;
        }
        this.power = power;
        return true;
    }

    public synchronized boolean setEPCTIDUserMode(boolean userMode, int userAddress, int userLength) {
        return initialised;
    }

    /** One tag of the field as {EPC, TID, user data}, or null when no tag answers. */
    public synchronized String[] inventorySingleTagEPC_TID_USER() {
        synchronized (field) {
            if (!initialised || inventory || field.isEmpty()) {
                return null;
            }
            return field.get(0).clone();
        }
    }

    public synchronized boolean startInventoryTag(int flagAnti, int initQ) {
        if (!initialised) {
            return false;
        }
        inventory = true;
        next = 0;
        return true;
    }

    public synchronized boolean stopInventory() {
        boolean wasRunning = inventory;
        inventory = false;
        return wasRunning;
    }

    /** The next read of a running inventory as {TID, UII, RSSI}, or null when none is buffered. */
    public String[] readTagFromBuffer() {
        try {
            Thread.sleep(5); // the reader's inventory rate
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            synchronized (field) {
                if (!inventory || field.isEmpty()) {
                    return null;
                }
                String[] tag = field.get(next++ % field.size());
                String epc = tag[0];
                // The PC word: the EPC's length in 16-bit words in its top five bits.
                String pc = String.format("%04X", (epc.length() / 4) << 11);
                return new String[]{tag[1], pc + epc, "-60"};
            }
        }
    }

    /** Drops the PC word in front of the EPC. */
    public String convertUiiToEPC(String uii) {
        return uii == null || uii.length() <= 4 ? "" : uii.substring(4);
    }
}
