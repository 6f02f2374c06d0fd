/*
 * Has the server refuse authorisation, then accepts the terms. It checks the error dialog's texts,
 * the logged authfailed event and the page that More hands to the phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A refused authorisation is reported as "authfailed"; its error dialog's More opens the help page. */
public class AuthRefusedTest {

    @Test
    public void refusedAuthorisationReportsAuthfailedAndItsErrorsMoreOpensHelp() throws Exception {
        Emulator.start();
        Emulator.watchPhone();
        // This is set before the terms are accepted.
        Emulator.server.setRefuseAuth(Boolean.TRUE);
        Emulator.waitForScreen(TermsScreen.class);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose(TextButton.class, 1);
        BaseScreen error = Emulator.waitForScreen(ConfirmScreen.class);
        assertEquals("Error! More/Exit", error.getTitle() + " " + error.getSubtitle() + "/" + error.getFooter());
        // The reason is the exception's class and message, URL-encoded: ":" becomes %3A and each
        // space %20.
        Emulator.waitForLog("EVENT authfailed /event/authfailed/reason/unnamed.ServiceException%3A%20authorisation%20refused");
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitForPhone("tips.xhtml");
    }
}
