import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that leads the user through activation, date/place/occasion, wine details, grapes and a
 * summary, then posts the record over HTTP. Each screen and item is created lazily by its getter
 * and reused, so answers typed earlier survive Back navigation.
 */
public class LogWine extends MIDlet implements CommandListener {

	private boolean paused = false;
	/**
	 * Grape names, built once by getUvas.
	 */
	private String[] _uvas = null;
	
	private String[] getUvas() {
		if (_uvas==null) {
			// This order is the order shown in cgUvas and in the comma-joined grapes text.
			_uvas =	new String[] { "Bonanrda", "Cabernet Sauvignon", "Cabernet Franc", "Carmenére", "Nebiollo", "Malbec", "Merlot", "Pinot Noir", "Sirah", "Tanat", "Tempranillo" };
		}
		return _uvas;
	}
	
	/**
	 * Copies the current answers into the summary items. getFormResumo must have run first,
	 * because the summary StringItems exist only after it. The input items exist because every
	 * earlier form was passed to get here.
	 */
	private void fillSummary() {
		Date data = dataDLO.getDate();
		// The summary shows Date.toString, while sendLog sends the raw milliseconds.
		summaryDate.setText(data.toString());
		summaryLocal.setText(selectedText(cgLocal));
		summaryOccasion.setText(selectedText(cgOcasiao));
		summaryWineName.setText(tfNomeVinho.getString());
		summaryType.setText(selectedText(cgTipoVinho));
		summaryProducer.setText(tfNomeProdutor.getString());
		summaryCountry.setText(selectedText(cgPaisProdutor));
		summaryGrapes.setText(selectedTexts(cgUvas));
	}
	
	/**
	 * Used only on EXCLUSIVE groups, which always have one selected element once they hold items.
	 * On a group with nothing selected, getSelectedIndex gives -1 and getString throws.
	 */
	private static String selectedText(ChoiceGroup choiceGroup) {
		return choiceGroup.getString(choiceGroup.getSelectedIndex());
	}
	
	/**
	 * Joins the selected labels with commas and leaves no trailing comma. Returns an empty string
	 * when nothing is selected. Example: flags {true,false,true} on labels A,B,C give n=2 and
	 * "A,C".
	 */
	private static String selectedTexts(ChoiceGroup choiceGroup) {
		StringBuffer buffer = new StringBuffer();
		// The array must be at least size() long or getSelectedFlags throws.
		boolean[] flags = new boolean[choiceGroup.size()];
		int n = choiceGroup.getSelectedFlags(flags);
		for (int i=0; i<flags.length; i++) {
			if (flags[i]) {
				buffer.append(choiceGroup.getString(i));
				// n counts the selections still to be written, so a comma goes only between items.
				n--;
				if (n>0) buffer.append(",");
			}
		}
		return buffer.toString();
	}

	/**
	 * Posts one record as a fixed binary layout: an 8-byte date in milliseconds, then seven
	 * writeUTF strings. The receiver reads fields by position, so the order and types here must
	 * stay in step with it.
	 */
	private void sendLog() throws IOException {
		String url = "http://" + HOST + ":" + PORT + PATH;
		HttpConnection connection = (HttpConnection)Connector.open(url);
		try {
			OutputStream so = connection.openOutputStream();
			try {
				DataOutputStream dos = new DataOutputStream(so);
				// Milliseconds since the epoch for the chosen day.
				dos.writeLong(dataDLO.getDate().getTime());	// data
				// writeUTF prefixes each string with a 2-byte length, so each string is limited to
				// 65535 encoded bytes. The text fields cap input at 32 and 64 characters.
				dos.writeUTF(selectedText(cgLocal)); 		// local
				dos.writeUTF(selectedText(cgOcasiao)); 		// ocasiao
				dos.writeUTF(tfNomeVinho.getString()); 		// nome_vinho
				dos.writeUTF(selectedText(cgTipoVinho)); 	// tipo_vinho
				dos.writeUTF(tfNomeProdutor.getString()); 	// nome_produtor
				dos.writeUTF(selectedText(cgPaisProdutor));	// pais_produtor
				dos.writeUTF(selectedTexts(cgUvas));		// uvas
				dos.flush();
				// Closing dos also closes so. The finally below still closes so when a write
				// throws partway.
				dos.close();
			} finally {
				so.close();
			}
			// Asking for the response code makes the request go out and the reply be read. The
			// status is not checked, so any reply counts as success.
			connection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception reaches the transmission in getTask, which shows the error screen for
			// an IOException.
			throw e;
		} finally {
			// Runs on every path, so the connection is released even after a failed write.
			connection.close();
		}
	}
	
	/**
	 * The activation screen comes first, and the log forms are reached only through testeAtivacao.
	 */
	public void startMIDlet() {
		switchDisplayable(null, getForm0());
	}
	
	public void resumeMIDlet() {
	}
	
	/**
	 * A null alert just switches screens. Otherwise the alert is shown first and then
	 * nextDisplayable.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}
	
	/**
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
	 * @param command the <code>Command</code> that was invoked
	 * @param displayable the <code>Displayable</code> where the command was invoked
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Dispatch is by identity. Each screen owns its own Command objects, so the same "Ok"
		// label on two screens still maps to separate branches.
		if (displayable == carac2Form) {
			if (command == backCommand2) {
				switchDisplayable(null, getFormCarac1());
				return;
			} else if (command == okCommand2) {
				switchDisplayable(null, getFormCarac3());
				return;
			}
		} else if (displayable == carac1Form) {
			if (command == backCommand1) {
				switchDisplayable(null, getFormDLO());
				return;
			} else if (command == okCommand1) {
				switchDisplayable(null, getFormCarac2());
				return;
			}
		} else if (displayable == carac3Form) {
			if (command == backCommand3) {
				switchDisplayable(null, getFormCarac2());
				return;
			} else if (command == okCommand3) {
				// Creates the summary items before fillSummary writes into them. Swapping these
				// calls gives a NullPointerException on the first visit.
				getFormResumo();
				fillSummary();
				switchDisplayable(null, getFormResumo());
				return;
			}
		} else if (displayable == summaryForm) {
			if (command == backCommand4) {
				switchDisplayable(null, getFormCarac3());
				return;
			} else if (command == cancelCommand) {
				switchDisplayable(null, getFormDLO());
				return;
			} else if (command == gravarEnviarCommand) {
				// The sync screen is shown first. The transfer runs on its own thread, which keeps
				// the blocking network call off the thread that delivered commandAction.
				switchDisplayable(null, getFormSincro());
				// getTask returns the same runner each time, so each press starts one more send of
				// the current answers.
				new Thread(getTask()).start();
				return;
			}
		} else if (displayable == syncForm) {
			if (command == okCommand4) {
				// Ok here exits whether or not the transfer has finished.
				exitMIDlet();
				return;
			}
		} else if (displayable == dloForm) {
			if (command == okCommandDLO) {
				switchDisplayable(null, getFormCarac1());
				return;
			}
		} else if (displayable == errorBox) {
			if (command == okCommand5) {
				exitMIDlet();
				return;
			}
		} else if (displayable == activationForm) {
			if (command == okCommand6) {
				testeAtivacao();
				return;
			}
		}
	}
	
	/**
	 * Returns a initialized instance of dloForm component.
	 * @return the initialized component instance
	 */
	public Form getFormDLO() {
		if (dloForm == null) {
			// The order of the item array is the display order.
			dloForm = new Form("Data, Local e Ocasião", new Item[] { getDfData(), getChoiceLocal(), getChoiceOcasiao() });
			dloForm.addCommand(getOkCommandDLO());
			dloForm.setCommandListener(this);
		}
		return dloForm;
	}
	
	/**
	 * Returns a initialized instance of cgLocal component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoiceLocal() {
		if (cgLocal == null) {
			cgLocal = new ChoiceGroup("Local:", Choice.EXCLUSIVE);
			cgLocal.append("(a definir)", null);
			cgLocal.append("em casa", null);
			cgLocal.append("na casa de amigos", null);
			cgLocal.append("restaurante ou bar", null);
			cgLocal.append("serviço de bordo - avião,barco,...", null);
			// With no true flag, an EXCLUSIVE group selects its first entry, so "(a definir)"
			// starts selected. The array length matches the five entries; a shorter array throws.
			cgLocal.setSelectedFlags(new boolean[] { false, false, false, false, false });
		}
		return cgLocal;
	}
	
	/**
	 * Returns a initialized instance of cgOcasiao component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoiceOcasiao() {
		if (cgOcasiao == null) {
			cgOcasiao = new ChoiceGroup("Ocasião:", Choice.EXCLUSIVE);
			cgOcasiao.append("(a definir)", null);
			cgOcasiao.append("à toa", null);
			cgOcasiao.append("almoço", null);
			cgOcasiao.append("jantar", null);
			cgOcasiao.append("happy hour", null);
			cgOcasiao.append("comemoração / celebração", null);
			cgOcasiao.append("confraria", null);
			cgOcasiao.append("almoço de negócios", null);
			cgOcasiao.append("jantar de negócios", null);
			// Nine flags for nine entries; all false leaves "(a definir)" selected.
			cgOcasiao.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false, false });
		}
		return cgOcasiao;
	}
	
	/**
	 * Returns a initialized instance of dfData component.
	 * @return the initialized component instance
	 */
	public DateField getDfData() {
		if (dataDLO == null) {
			dataDLO = new DateField("Data:", DateField.DATE);
			// Defaults to the current day.
			dataDLO.setDate(new Date(System.currentTimeMillis()));
		}
		return dataDLO;
	}
	
	/**
	 * Returns a initialized instance of screenCommand component.
	 * @return the initialized component instance
	 */
	public Command getScreenCommand() {
		if (nextCommand == null) {
			nextCommand = new Command("Avançar", Command.SCREEN, 0);
		}
		return nextCommand;
	}
	
	/**
	 * Returns a initialized instance of carac2Form component.
	 * @return the initialized component instance
	 */
	public Form getFormCarac2() {
		if (carac2Form == null) {
			carac2Form = new Form("Características 2/4", new Item[] { getTfNomeProdutor(), getChoicePaisProdutor() });
			carac2Form.addCommand(getBackCommand2());
			carac2Form.addCommand(getOkCommand2());
			carac2Form.setCommandListener(this);
		}
		return carac2Form;
	}
	
	/**
	 * Returns a initialized instance of cgPaisProdutor component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoicePaisProdutor() {
		if (cgPaisProdutor == null) {
			cgPaisProdutor = new ChoiceGroup("País Produtor", Choice.EXCLUSIVE);
			cgPaisProdutor.append("(a definir)", null);
			cgPaisProdutor.append("África do Sul", null);
			cgPaisProdutor.append("Alemanha", null);
			cgPaisProdutor.append("Austrália", null);
			cgPaisProdutor.append("Argentina", null);
			cgPaisProdutor.append("Brasil", null);
			cgPaisProdutor.append("Chile", null);
			cgPaisProdutor.append("Espanha", null);
			cgPaisProdutor.append("França", null);
			cgPaisProdutor.append("Grécia", null);
			cgPaisProdutor.append("Itália", null);
			cgPaisProdutor.append("Portugal", null);
			cgPaisProdutor.append("Uruguai", null);
			// Thirteen flags for the thirteen countries; all false selects "(a definir)".
			cgPaisProdutor.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false, false, false, false, false, false, false });
		}
		return cgPaisProdutor;
	}
	
	/**
	 * Returns a initialized instance of tfNomeProdutor component.
	 * @return the initialized component instance
	 */
	public TextField getTfNomeProdutor() {
		if (tfNomeProdutor == null) {
			// Input is capped at 64 characters.
			tfNomeProdutor = new TextField("Nome do Produtor:", null, 64, TextField.ANY);
		}
		return tfNomeProdutor;
	}
	
	/**
	 * Returns a initialized instance of carac1Form component.
	 * @return the initialized component instance
	 */
	public Form getFormCarac1() {
		if (carac1Form == null) {
			carac1Form = new Form("Características 1/4", new Item[] { getTfNomeVinho(), getChoiceTipoVinho() });
			carac1Form.addCommand(getBackCommand1());
			carac1Form.addCommand(getOkCommand1());
			carac1Form.setCommandListener(this);
		}
		return carac1Form;
	}
	
	/**
	 * Returns a initialized instance of okCommand component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("Ok", Command.OK, 0);
		}
		return okCommand;
	}
	
	/**
	 * Returns a initialized instance of backCommand component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("Back", Command.BACK, 0);
		}
		return backCommand;
	}
	
	/**
	 * Returns a initialized instance of backCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand1() {
		if (backCommand1 == null) {
			backCommand1 = new Command("Back", Command.BACK, 0);
		}
		return backCommand1;
	}
	
	/**
	 * Returns a initialized instance of okCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand1() {
		if (okCommand1 == null) {
			okCommand1 = new Command("Ok", Command.OK, 0);
		}
		return okCommand1;
	}
	
	/**
	 * Returns a initialized instance of backCommand2 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand2() {
		if (backCommand2 == null) {
			backCommand2 = new Command("Back", Command.BACK, 0);
		}
		return backCommand2;
	}
	
	/**
	 * Returns a initialized instance of okCommand2 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand2() {
		if (okCommand2 == null) {
			okCommand2 = new Command("Ok", Command.OK, 0);
		}
		return okCommand2;
	}
	
	/**
	 * Returns a initialized instance of tfNomeVinho component.
	 * @return the initialized component instance
	 */
	public TextField getTfNomeVinho() {
		if (tfNomeVinho == null) {
			// Input is capped at 32 characters.
			tfNomeVinho = new TextField("Nome do Vinho", null, 32, TextField.ANY);
		}
		return tfNomeVinho;
	}
	
	/**
	 * Returns a initialized instance of cgTipoVinho component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoiceTipoVinho() {
		if (cgTipoVinho == null) {
			cgTipoVinho = new ChoiceGroup("Tipo do Vinho", Choice.EXCLUSIVE);
			cgTipoVinho.append("Tinto", null);
			cgTipoVinho.append("Branco", null);
			cgTipoVinho.append("Rosé", null);
			cgTipoVinho.append("Champagne", null);
			cgTipoVinho.append("Espumante", null);
			// This group has no "(a definir)" entry, so all-false flags make "Tinto" the default.
			cgTipoVinho.setSelectedFlags(new boolean[] { false, false, false, false, false });
		}
		return cgTipoVinho;
	}
	
	/**
	 * Returns a initialized instance of carac3Form component.
	 * @return the initialized component instance
	 */
	public Form getFormCarac3() {
		if (carac3Form == null) {
			carac3Form = new Form("Características 3/4", new Item[] { getChoiceUvas() });
			carac3Form.addCommand(getBackCommand3());
			carac3Form.addCommand(getOkCommand3());
			carac3Form.setCommandListener(this);
		}
		return carac3Form;
	}
	
	/**
	 * Returns a initialized instance of cgUvas component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getChoiceUvas() {
		if (cgUvas == null) {
			// MULTIPLE: any number of grapes may be selected, including none.
			cgUvas = new ChoiceGroup("Uvas", Choice.MULTIPLE);
			// Runs while the group is still empty, so a zero-length array is accepted. Placed
			// after the appends, the array would be shorter than size() and throw
			// IllegalArgumentException.
			cgUvas.setSelectedFlags(new boolean[0]);
			String[] uvas = getUvas();
			for (int i=0; i<uvas.length; i++) {
				cgUvas.append(uvas[i], null);
			}
		}
		return cgUvas;
	}
	
	/**
	 * Returns a initialized instance of okCommandDLO component.
	 * @return the initialized component instance
	 */
	public Command getOkCommandDLO() {
		if (okCommandDLO == null) {
			okCommandDLO = new Command("Ok", Command.OK, 0);
		}
		return okCommandDLO;
	}
	
	/**
	 * Returns a initialized instance of backCommand3 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand3() {
		if (backCommand3 == null) {
			backCommand3 = new Command("Back", Command.BACK, 0);
		}
		return backCommand3;
	}
	
	/**
	 * Returns a initialized instance of exitCommand component.
	 * @return the initialized component instance
	 */
	public Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 0);
		}
		return exitCommand;
	}
	
	/**
	 * Returns a initialized instance of resumoForm component.
	 * @return the initialized component instance
	 */
	public Form getFormResumo() {
		if (summaryForm == null) {
			// Shown as date, place, occasion, spacer, wine, type, spacer, producer, country,
			// spacer, grapes. An Item may belong to only one Form at a time, hence three separate
			// spacers.
			summaryForm = new Form("Resumo", new Item[] { getSiResumoData(), getSiResumoLocal(), getSiResumoOcasiao(), getSpacer(), getSiResumoNomeVinho(), getSiResumoTipo(), getSpacer1(), getSiResumoProdutor(), getSiResumoPais(), getSpacer2(), getSiResumoUvas() });
			summaryForm.addCommand(getBackCommand4());
			summaryForm.addCommand(getCmdGravarEnviar());
			summaryForm.addCommand(getCancelCommand());
			summaryForm.setCommandListener(this);
		}
		return summaryForm;
	}
	
	/**
	 * Returns a initialized instance of siResumoData component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoData() {
		if (summaryDate == null) {
			summaryDate = new StringItem("Data:", null);
		}
		return summaryDate;
	}
	
	/**
	 * Returns a initialized instance of backCommand4 component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand4() {
		if (backCommand4 == null) {
			backCommand4 = new Command("Back", Command.BACK, 0);
		}
		return backCommand4;
	}
	
	/**
	 * Returns a initialized instance of CmdGravarEnviar component.
	 * @return the initialized component instance
	 */
	public Command getCmdGravarEnviar() {
		if (gravarEnviarCommand == null) {
			gravarEnviarCommand = new Command("Gravar e Enviar", Command.OK, 0);
		}
		return gravarEnviarCommand;
	}
	
	/**
	 * Returns a initialized instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	public Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		}
		return cancelCommand;
	}
	
	/**
	 * Returns a initialized instance of siResumoLocal component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoLocal() {
		if (summaryLocal == null) {
			summaryLocal = new StringItem("Local:", null);
		}
		return summaryLocal;
	}
	
	/**
	 * Returns a initialized instance of siResumoOcasiao component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoOcasiao() {
		if (summaryOccasion == null) {
			summaryOccasion = new StringItem("Ocasião:", null);
		}
		return summaryOccasion;
	}
	
	/**
	 * Returns a initialized instance of spacer component.
	 * @return the initialized component instance
	 */
	public Spacer getSpacer() {
		if (summarySpacer1 == null) {
			// At least 16 pixels wide and 1 pixel high, used as a visual gap.
			summarySpacer1 = new Spacer(16, 1);
		}
		return summarySpacer1;
	}
	
	/**
	 * Returns a initialized instance of siResumoNomeVinho component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoNomeVinho() {
		if (summaryWineName == null) {
			summaryWineName = new StringItem("Nome do Vinho:", null);
		}
		return summaryWineName;
	}
	
	/**
	 * Returns a initialized instance of siResumoTipo component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoTipo() {
		if (summaryType == null) {
			summaryType = new StringItem("Tipo:", null);
		}
		return summaryType;
	}
	
	/**
	 * Returns a initialized instance of siResumoPais component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoPais() {
		if (summaryCountry == null) {
			summaryCountry = new StringItem("País Produtor:", null);
		}
		return summaryCountry;
	}
	
	/**
	 * Returns a initialized instance of siResumoProdutor component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoProdutor() {
		if (summaryProducer == null) {
			summaryProducer = new StringItem("Produtor:", null);
		}
		return summaryProducer;
	}
	
	/**
	 * Returns a initialized instance of spacer1 component.
	 * @return the initialized component instance
	 */
	public Spacer getSpacer1() {
		if (summarySpacer2 == null) {
			summarySpacer2 = new Spacer(16, 1);
		}
		return summarySpacer2;
	}
	
	/**
	 * Returns a initialized instance of siResumoUvas component.
	 * @return the initialized component instance
	 */
	public StringItem getSiResumoUvas() {
		if (summaryGrapes == null) {
			summaryGrapes = new StringItem("Uvas:", null);
		}
		return summaryGrapes;
	}
	
	/**
	 * Returns a initialized instance of spacer2 component.
	 * @return the initialized component instance
	 */
	public Spacer getSpacer2() {
		if (summarySpacer3 == null) {
			summarySpacer3 = new Spacer(16, 1);
		}
		return summarySpacer3;
	}
	
	/**
	 * Returns a initialized instance of screenCommand1 component.
	 * @return the initialized component instance
	 */
	public Command getScreenCommand1() {
		if (screenCommand1 == null) {
			screenCommand1 = new Command("Screen", Command.SCREEN, 0);
		}
		return screenCommand1;
	}
	
	/**
	 * Returns a initialized instance of okCommand3 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand3() {
		if (okCommand3 == null) {
			okCommand3 = new Command("Ok", Command.OK, 0);
		}
		return okCommand3;
	}
	
	private static final String HOST = "localhost";
	private static final String PORT = "8080";
	private static final String PATH = "/WebCollector1/WineLogCollector";

	private TaskRunner task;
	
	/**
	 * Returns an initiliazed instance of task component.
	 * @return the initialized component instance
	 */
	public TaskRunner getTask() {
		// Created once; later calls return the same runner and transmission.
		if (task == null) {
			task = new TaskRunner();
			task.task = new TaskRunner.Transmission() {
				// Runs on the worker thread started from commandAction.
				public final void transmit() throws Exception {
					System.out.println("iniciando transmissao");	
					try {
						sendLog();
					} catch (IOException e) {
						// Only an IOException leads to the error screen. Other exceptions go
						// straight to TaskRunner, which drops them and leaves the sync screen up.
						switchDisplayable(null, getTextBox());
						throw e;
					}
					System.out.println("transmissao concluida");	
				}
			};
		}
		return task;
	}
	
	private TextBox errorBox;
	
	/**
	 * Returns an initiliazed instance of textBox component.
	 * @return the initialized component instance
	 */
	public TextBox getTextBox() {
		if (errorBox == null) {
			// The message is exactly 163 characters (47 + 1 + 56 + 1 + 58), equal to maxSize. A
			// longer text or a smaller maximum makes the constructor throw
			// IllegalArgumentException.
			errorBox = new TextBox("textBox", "Ocorreu um erro durante a transmissão de dados.\nContudo, seus dados foram preservados neste dispositivo.\nTente novamente mais tarde através do menu de transmissão.", 163, TextField.ANY);
			errorBox.addCommand(getOkCommand5());
			errorBox.setCommandListener(this);
		}
		return errorBox;
	}
	
	private Command okCommand5;
	
	/**
	 * Returns a initialized instance of okCommand5 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand5() {
		if (okCommand5 == null) {
			okCommand5 = new Command("Ok", Command.OK, 0);
		}
		return okCommand5;
	}
	
	/**
	 * Returns an initiliazed instance of form6 component.
	 * @return the initialized component instance
	 */
	public Form getFormSincro() {
		if (syncForm == null) {
			// The status lines are fixed labels; nothing updates them during the transfer.
			syncForm = new Form("Sincronização", new Item[] { getGaugeSincro(), getSiEnvioConectando(), getSiEnvioTransmitindo(), getSiEnvioBuscaAtualiz() });
			syncForm.addCommand(getOkCommand4());
			syncForm.setCommandListener(this);
		}
		return syncForm;
	}
	
	/**
	 * Returns an initiliazed instance of gaugeSincro component.
	 * @return the initialized component instance
	 */
	public Gauge getGaugeSincro() {
		if (syncGauge == null) {
			// Non-interactive with an INDEFINITE range, so it animates on its own without progress
			// values.
			syncGauge = new Gauge("sincronizando com servidor", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		}
		return syncGauge;
	}
	
	/**
	 * Returns an initiliazed instance of siEnvioConectando component.
	 * @return the initialized component instance
	 */
	public StringItem getSiEnvioConectando() {
		if (connectingItem == null) {
			connectingItem = new StringItem("conenctando com servidor...", null);
		}
		return connectingItem;
	}
	
	/**
	 * Returns an initiliazed instance of siEnvioTransmitindo component.
	 * @return the initialized component instance
	 */
	public StringItem getSiEnvioTransmitindo() {
		if (sendingItem == null) {
			sendingItem = new StringItem("transmitindo dados...", null);
		}
		return sendingItem;
	}
	
	/**
	 * Returns an initiliazed instance of siEnvioBuscaAtualiz component.
	 * @return the initialized component instance
	 */
	public StringItem getSiEnvioBuscaAtualiz() {
		if (searchingItem == null) {
			searchingItem = new StringItem("buscando atualizações...", null);
		}
		return searchingItem;
	}
	
	private Command okCommand4;
	
	/**
	 * Returns a initialized instance of okCommand4 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand4() {
		if (okCommand4 == null) {
			okCommand4 = new Command("Ok", Command.OK, 0);
		}
		return okCommand4;
	}
	
	/**
	 * Both the text as typed and its upper-cased form must hash to the stored values. Any mismatch
	 * exits the MIDlet instead of opening the log forms.
	 */
	public void testeAtivacao() {
		String texto = activationField.getString(); 
		// the activation code is checked only through the hash codes of its text
		boolean rightHash = texto.hashCode() == -597128463;
		boolean rightUpperHash = texto.toUpperCase().hashCode() == 120854225;
		if (rightHash && rightUpperHash) {
			switchDisplayable(null, getFormDLO());
		} else {
			exitMIDlet();
		}
	}
	
	/**
	 * Returns an initiliazed instance of form0 component.
	 * @return the initialized component instance
	 */
	public Form getForm0() {
		if (activationForm == null) {
			activationForm = new Form("form0", new Item[] { getTfAtivacao() });
			activationForm.addCommand(getOkCommand6());
			activationForm.setCommandListener(this);
		}
		return activationForm;
	}
	
	/**
	 * Returns an initiliazed instance of tfAtivacao component.
	 * @return the initialized component instance
	 */
	public TextField getTfAtivacao() {
		if (activationField == null) {
			activationField = new TextField("código de ativação", null, 32, TextField.ANY);
		}
		return activationField;
	}
	
	/**
	 * Returns a initialized instance of okCommand6 component.
	 * @return the initialized component instance
	 */
	public Command getOkCommand6() {
		if (okCommand6 == null) {
			okCommand6 = new Command("Ok", Command.OK, 0);
		}
		return okCommand6;
	}
	
	
	
	
	private Form dloForm;
	private ChoiceGroup cgLocal;
	private ChoiceGroup cgOcasiao;
	private DateField dataDLO;

	private Command nextCommand;
	private Command okCommandDLO;
	private Command exitCommand;

	
	private Form carac2Form;
	private ChoiceGroup cgPaisProdutor;
	private TextField tfNomeProdutor;

	private Command backCommand2;
	private Command okCommand2;
	private Form carac1Form;
	private TextField tfNomeVinho;
	private ChoiceGroup cgTipoVinho;

	private Command backCommand1;
	private Command okCommand1;

	private Form carac3Form;
	private ChoiceGroup cgUvas;

	private Command backCommand3;

	private Form summaryForm;
	private StringItem summaryWineName;
	private StringItem summaryType;
	private StringItem summaryOccasion;
	private Spacer summarySpacer1;
	private StringItem summaryLocal;
	private StringItem summaryDate;
	private Spacer summarySpacer3;
	private StringItem summaryGrapes;
	private Spacer summarySpacer2;
	private StringItem summaryProducer;
	private StringItem summaryCountry;

	private Command backCommand4;
	private Command gravarEnviarCommand;
	private Command cancelCommand;

	
	private Form syncForm;
	private Gauge syncGauge;

	private StringItem searchingItem;
	private StringItem connectingItem;
	private StringItem sendingItem;

	private Form activationForm;
	private TextField activationField;


	private Command screenCommand1;
	private Command okCommand;
	private Command backCommand;
	private Command okCommand3;
	private Command okCommand6;

	/**
	 * Returns an initialized instance of display component.
	 * @return the initialized component instance
	 */
	public Display getDisplay() {
		// Returns the single Display tied to this MIDlet.
		return Display.getDisplay(this);
	}
	
	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// notifyDestroyed does not call destroyApp, so destroyApp is called here first.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}
	
	/**
	 * Called when MIDlet is started.
	 * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// startApp also runs after every pause. The flag limits startMIDlet to the first start, so
		// a resume keeps the current screen and answers.
		if (paused) {
			resumeMIDlet();
		} else {
			startMIDlet();
		}
		paused = false;
	}
	
	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		// Read by the next startApp to tell a resume from a first start.
		paused = true;
	}
	
	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released
	 */
	public void destroyApp(boolean unconditional) {
	}

}
