/*
 * The dialog button callback. CallService passes null, or the typed text to onOK.
 */
package torvito;

public interface CallBackMayaDLG {
	public void onOK(Object result);
	public void onCancel(Object result);
}
