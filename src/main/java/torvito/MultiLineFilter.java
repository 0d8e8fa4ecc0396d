package torvito;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses any input that would leave the text with more lines than nMaxLine.
 */
public class MultiLineFilter implements InputFilter {

	int nMaxLine;

	public MultiLineFilter(int nMaxLine)
	{
		this.nMaxLine = nMaxLine;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String strNew = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		int nLines = strNew.split("\n", -1).length;
		// null keeps the input as typed; the replaced part of dest refuses it and keeps what was there.
		return nLines > nMaxLine ? dest.subSequence(dstart, dend) : null;
	}
}
