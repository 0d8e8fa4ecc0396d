/*
 * Receives CallService request outcomes: the response text, an error message or "timeout".
 */
package torvito;

public interface CallBackService {
	public void onSuccess(Object result);
	public void onError(String error);
	public void onServerError(Object result);
}
