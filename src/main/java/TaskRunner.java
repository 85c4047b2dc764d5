/**
 * Runs the assigned Transmission on each run call; does nothing when unset.
 */
public final class TaskRunner implements Task {

	/**
	 * Work executed when the runner runs.
	 */
	public interface Transmission {
		void transmit() throws Exception;
	}

	public Transmission task;
	
	public final void run() {
		if (task!=null) {
			try {
				task.transmit();
			} catch (Throwable t) {
				// failures of the transmission are ignored
			}
		}
	}
}
