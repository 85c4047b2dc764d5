/*
 * Runs the LogWine MIDlet in MicroEmulator's headless host and drives its forms from the test
 * thread. Each test starts a new MIDlet and waits for its activation form. It then calls
 * commandAction directly and polls until the display shows the expected screen. Screens are
 * checked by identity against the app's own getters. The sending tests either run a
 * WineLogCollector HTTP server on localhost:8080, whose queue receives the decoded log, or leave
 * nothing listening so the send fails.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.http.Connection;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs LogWine in MicroEmulator's headless host and drives it through its own commands.
 */
public class LogWineTest {

	private LogWine app;

	@Before
	public void start() throws Exception {
		// Remembers the previous MIDlet, since one left over from an earlier test would otherwise
		// pass the check below at once.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "LogWine" });
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof LogWine, 10000);
		app = (LogWine) MIDletBridge.getCurrentMIDlet();
		waitFor(app.getForm0());
	}

	/** Waits until the condition holds or the time limit passes. */
	private static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// Polls every 20 ms and returns quietly when time runs out, so callers must assert
		// afterwards; a 5000 ms limit means about 250 checks at most.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Waits, with a time limit, for the display to show the screen, then asserts it. */
	private void waitFor(Displayable screen) throws InterruptedException {
		// The comparison uses ==, so a new Displayable with equal contents does not count.
		waitUntil(() -> app.getDisplay().getCurrent() == screen, 5000);
		assertSame(screen, app.getDisplay().getCurrent());
	}

	/** Begins behind the activation form, as the activation code would. */
	private void showFormDLO() throws InterruptedException {
		// Switches the display directly, so no activation code is entered or checked.
		app.switchDisplayable(null, app.getFormDLO());
		waitFor(app.getFormDLO());
	}

	/** Goes from "Data, Local e Ocasião" to "Resumo" with each form's Ok. */
	private void okToSummary() throws InterruptedException {
		press(app.getOkCommandDLO(), app.getFormDLO(), app.getFormCarac1());
		press(app.getOkCommand1(), app.getFormCarac1(), app.getFormCarac2());
		press(app.getOkCommand2(), app.getFormCarac2(), app.getFormCarac3());
		press(app.getOkCommand3(), app.getFormCarac3(), app.getFormResumo());
	}

	/** Chooses on each form, two grapes among them, and goes on to "Resumo". */
	private void chooseOnFormsToSummary() throws InterruptedException {
		showFormDLO();
		// These indices must produce the strings in chosen(): grape indices 1 and 5 give "Cabernet
		// Sauvignon,Malbec", joined by a comma with no space.
		app.getChoiceLocal().setSelectedIndex(3, true);
		app.getChoiceOcasiao().setSelectedIndex(3, true);
		app.getTfNomeVinho().setString("Gran Reserva");
		app.getChoiceTipoVinho().setSelectedIndex(1, true);
		app.getTfNomeProdutor().setString("Bodega Norte");
		app.getChoicePaisProdutor().setSelectedIndex(4, true);
		app.getChoiceUvas().setSelectedIndex(1, true);
		app.getChoiceUvas().setSelectedIndex(5, true);
		okToSummary();
	}

	/** The date, place, occasion, wine name, type, producer, country and grapes that chooseOnFormsToSummary() chose. */
	private String[] chosen() {
		// The date is read back from the form's date field, so the expected text matches whatever
		// date the field holds; the order follows the order in which the collector reads the log.
		return new String[] { app.getDfData().getDate().toString(), "restaurante ou bar", "jantar", "Gran Reserva", "Branco", "Bodega Norte", "Argentina", "Cabernet Sauvignon,Malbec" };
	}

	/** Invokes the command on the screen and waits for the next screen. */
	private void press(Command command, Displayable screen, Displayable next) throws InterruptedException {
		// Calling the listener directly skips key and soft-key handling.
		app.commandAction(command, screen);
		waitFor(next);
	}

	private void waitForExit() throws InterruptedException {
		// The app has exited once the bridge no longer reports this MIDlet as current.
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != app, 5000);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void startShowsActivationForm() {
		Form shown = (Form) app.getDisplay().getCurrent();
		assertEquals("form0", shown.getTitle());
		assertEquals("código de ativação", shown.get(0).getLabel());
	}

	@Test
	public void wrongActivationCodeExits() throws Exception {
		app.getTfAtivacao().setString("1234");
		app.commandAction(app.getOkCommand6(), app.getForm0());
		waitForExit();
	}

	@Test
	public void okAndBackMoveThroughTheForms() throws Exception {
		showFormDLO();
		okToSummary();
		press(app.getBackCommand4(), app.getFormResumo(), app.getFormCarac3());
		press(app.getBackCommand3(), app.getFormCarac3(), app.getFormCarac2());
		press(app.getBackCommand2(), app.getFormCarac2(), app.getFormCarac1());
		press(app.getBackCommand1(), app.getFormCarac1(), app.getFormDLO());
	}

	@Test
	public void summaryShowsWhatWasChosen() throws Exception {
		chooseOnFormsToSummary();
		assertArrayEquals(chosen(), new String[] { app.getSiResumoData().getText(), app.getSiResumoLocal().getText(), app.getSiResumoOcasiao().getText(),
				app.getSiResumoNomeVinho().getText(), app.getSiResumoTipo().getText(), app.getSiResumoProdutor().getText(), app.getSiResumoPais().getText(), app.getSiResumoUvas().getText() });

		press(app.getBackCommand4(), app.getFormResumo(), app.getFormCarac3());
		// An array that is all false and sized to the choice clears every grape, so the summary
		// line should become empty.
		app.getChoiceUvas().setSelectedFlags(new boolean[app.getChoiceUvas().size()]);
		press(app.getOkCommand3(), app.getFormCarac3(), app.getFormResumo());
		assertEquals("", app.getSiResumoUvas().getText());
	}

	@Test
	public void cancelOnSummaryGoesBackToFirstForm() throws Exception {
		showFormDLO();
		okToSummary();
		press(app.getCancelCommand(), app.getFormResumo(), app.getFormDLO());
	}

	@Test
	public void startAfterPauseResumesWhereItWas() throws Exception {
		showFormDLO();
		app.pauseApp();
		app.startApp();
		// A fixed sleep is used because there is no screen change to wait for; the test expects
		// startApp to keep the current form.
		Thread.sleep(500);
		assertSame(app.getFormDLO(), app.getDisplay().getCurrent());
	}

	@Test
	public void gravarEnviarSendsTheLog() throws Exception {
		WineLogCollector collector = new WineLogCollector();
		// The server is stopped in the finally block so that later tests can bind port 8080 again.
		HttpServer server = WineLogCollector.start(collector);
		try {
			chooseOnFormsToSummary();
			press(app.getCmdGravarEnviar(), app.getFormResumo(), app.getFormSincro());
			// poll returns null after 10 s if nothing arrives, which makes the array assertion
			// fail.
			assertArrayEquals(chosen(), collector.logs.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void okOnSyncFormExits() throws Exception {
		showFormDLO();
		okToSummary();
		press(app.getCmdGravarEnviar(), app.getFormResumo(), app.getFormSincro());
		// OkCommand4 on the sync form should end the MIDlet.
		app.commandAction(app.getOkCommand4(), app.getFormSincro());
		waitForExit();
	}

	@Test
	public void failedSendShowsErrorBox() throws Exception {
		showFormDLO();
		okToSummary();
		TextBox errorBox = app.getTextBox();	// made here, not raced for by the sending thread
		press(app.getCmdGravarEnviar(), app.getFormResumo(), errorBox);	// no collector is listening
		// The second send fails because the emulator forbids connections, not because the socket
		// is refused.
		Connection.setAllowNetworkConnection(false);
		try {
			// The error box is still showing, so the test returns to the summary before pressing
			// send again.
			app.switchDisplayable(null, app.getFormResumo());
			press(app.getCmdGravarEnviar(), app.getFormResumo(), errorBox);
			app.commandAction(app.getOkCommand5(), errorBox);
			waitForExit();
		} finally {
			// The setting is static, so it is restored here or later tests would lose network
			// access.
			Connection.setAllowNetworkConnection(true);
		}
	}
}
