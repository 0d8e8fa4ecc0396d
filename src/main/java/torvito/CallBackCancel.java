/*
 * A callback for a cancellation that carries no payload.
 */
package torvito;

public interface CallBackCancel {
	public void onCancel();
}
