package unnamed;

import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Gives javax.microedition.rms.RecordStore what it needs outside a running MIDlet: an emulator
 * whose record stores are MicroEmulator's in-memory ones.
 */
final class Rms {

    private static boolean ready;

    static synchronized void init() {
        if (ready) {
            return;
        }
        final RecordStoreManager manager = new MemoryRecordStoreManager();
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(Rms.class.getClassLoader(),
                new Class[] {MicroEmulator.class},
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? manager : null);
        manager.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        ready = true;
    }
}
