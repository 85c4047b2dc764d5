import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs LogWine in MicroEmulator's headless host and drives it through its own commands.
 */
public class LogWineTest {

	private LogWine app;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "LogWine" });
		long end = System.currentTimeMillis() + 10000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof LogWine) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		app = (LogWine) MIDletBridge.getCurrentMIDlet();
		waitFor(app.getForm0());
	}

	/** Waits, with a time limit, for the display to show the screen, then asserts it. */
	private void waitFor(Displayable screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (app.getDisplay().getCurrent() != screen && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertSame(screen, app.getDisplay().getCurrent());
	}

	/** Begins behind the activation form, as the activation code would. */
	private void showFormDLO() throws InterruptedException {
		app.switchDisplayable(null, app.getFormDLO());
		waitFor(app.getFormDLO());
	}

	/** Goes from "Data, Local e Ocasião" to "Resumo" with each form's Ok. */
	private void okToSummary() throws InterruptedException {
		press(app.getOkCommandDLO(), app.getFormDLO(), app.getFormCarac1());
		press(app.getOkCommand1(), app.getFormCarac1(), app.getFormCarcac2());
		press(app.getOkCommand2(), app.getFormCarcac2(), app.getFormCarac3());
		press(app.getOkCommand3(), app.getFormCarac3(), app.getFormResumo());
	}

	/** Invokes the command on the screen and waits for the next screen. */
	private void press(Command command, Displayable screen, Displayable next) throws InterruptedException {
		app.commandAction(command, screen);
		waitFor(next);
	}

	private void waitForExit() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == app && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void startShowsActivationForm() {
		assertEquals("form0", app.getForm0().getTitle());
		assertSame(app.getTfAtivacao(), app.getForm0().get(0));
		assertEquals("código de ativação", app.getTfAtivacao().getLabel());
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
		press(app.getBackCommand3(), app.getFormCarac3(), app.getFormCarcac2());
		press(app.getBackCommand2(), app.getFormCarcac2(), app.getFormCarac1());
		press(app.getBackCommand1(), app.getFormCarac1(), app.getFormDLO());
	}

	@Test
	public void summaryShowsWhatWasChosen() throws Exception {
		showFormDLO();
		app.getChoiceLocal().setSelectedIndex(3, true);
		app.getChoiceOcasiao().setSelectedIndex(3, true);
		app.getTfNomeVinho().setString("Gran Reserva");
		app.getChoiceTipoVinho().setSelectedIndex(1, true);
		app.getTfNomeProdutor().setString("Bodega Norte");
		app.getChoicePaisProdutor().setSelectedIndex(4, true);
		app.getChoiceUvas().setSelectedIndex(1, true);
		app.getChoiceUvas().setSelectedIndex(5, true);
		okToSummary();
		assertEquals(app.getDfData().getDate().toString(), app.getSiResumoData().getText());
		assertEquals("restaurante ou bar", app.getSiResumoLocal().getText());
		assertEquals("jantar", app.getSiResumoOcasiao().getText());
		assertEquals("Gran Reserva", app.getSiResumoNomeVinho().getText());
		assertEquals("Branco", app.getSiResumoTipo().getText());
		assertEquals("Bodega Norte", app.getSiResumoProdutor().getText());
		assertEquals("Argentina", app.getSiResumoPais().getText());
		assertEquals("Cabernet Sauvignon,Malbec", app.getSiResumoUvas().getText());

		press(app.getBackCommand4(), app.getFormResumo(), app.getFormCarac3());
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
		Thread.sleep(500);
		assertSame(app.getFormDLO(), app.getDisplay().getCurrent());
	}
}
