/**
 * Adds nothing to Runnable; TaskRunner implements it, and LogWine runs it on a new thread.
 */
public interface Task extends java.lang.Runnable {

}
