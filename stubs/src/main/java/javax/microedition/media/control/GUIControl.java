/*
 * STAND-IN for the phone's JSR-135 (MMAPI) GUIControl interface, which MicroEmulator 2.0.4's
 * MIDP 2.0 media subset (microemu-midp) lacks. The standard API only; never in the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);
}
