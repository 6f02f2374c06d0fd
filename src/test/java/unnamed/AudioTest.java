package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

/**
 * The audio test from the first run's Welcome page, answered No before the tone is ready
 * (the instructions show, the late tone is stopped), and from Help → No Audio (reached through the
 * popup menu), where the tone plays and Yes goes back to Help.
 */
public class AudioTest {

    @Test
    public void noShowsInstructionsAndFromHelpToneThenYesGoesBack() throws Exception {
        MidiSystem.getSequence(AudioTest.class.getResourceAsStream("/tone.mid"));
        Emulator.start();
        final BaseScreen terms = Emulator.waitForShown(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> "Welcome!".equals(terms.getTitle()), 5000);
        Emulator.press(Emulator.FIRE);
        final ListView audio = (ListView) Emulator.waitForShown(AudioTestScreen.class);
        assertEquals("Audio Test", audio.getTitle());
        assertEquals("Yes", audio.getSubtitle());
        assertEquals("No", audio.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> player(audio).getState() == Player.CLOSED
                && ((TextLabel) audio.getItem(0)).getText().contains("SILENT MODE"), 10000);
        assertEquals("Audio not working", audio.getTitle());
        assertEquals("Ok", audio.getFooter());
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitForLog("REQUEST GET /config");

        Emulator.waitForShown(HomeScreen.class);
        Emulator.menu("Help");
        final BaseScreen help = Emulator.waitForShown(HelpScreen.class);
        Emulator.choose("No Audio");
        final BaseScreen audio2 = Emulator.waitForShown(AudioTestScreen.class);
        Emulator.waitFor(() -> player(audio2).getState() == Player.STARTED, 10000);
        final Player tone2 = player(audio2);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> tone2.getState() == Player.CLOSED, 5000);
        assertEquals(help, UIManager.getCurrentScreen());
    }

    /** The screen's player of /tone.mid. */
    private static Player player(BaseScreen audio) {
        try {
            Field field = AudioTestScreen.class.getDeclaredField("player");
            field.setAccessible(true);
            return (Player) field.get(audio);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
