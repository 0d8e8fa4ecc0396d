package torvito;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.model.GraphUser;

/**
 * Does one Facebook job for its caller and finishes: "type" 1 signs in and keeps the user in
 * profile; 3 posts byteArrayImage with the message "desc_post", signing in first when nobody is.
 * RESULT_OK on success, 58900 when sign-in or the post fails.
 */
public class utilFacebookActivity extends Activity {

	public static GraphUser profile;
	public static byte[] byteArrayImage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int nType = getIntent().getIntExtra("type", 0);
		Session session = nType == 1 ? null : Session.getActiveSession();
		if (session == null)
			session = Session.openActiveSession(this);
		boolean bOK = session != null;
		if (bOK && nType == 1)
			profile = session.getUser();
		else if (bOK && nType == 3)
			bOK = session.postPhoto(byteArrayImage, getIntent().getStringExtra("desc_post"));
		setResult(bOK ? RESULT_OK : 58900);
		finish();
	}
}
