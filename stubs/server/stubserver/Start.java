// The start command's entry (README, "Start"): starts the stand-in backend server, launches the app's
// launcher activity under Robolectric with the configured client, and prints what the first screen shows.
// Run it with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(IOTalkConstants.SERVER_PORT);
		try {
			Activity screen = Robolectric.buildActivity(SplashAlroVioActivity.class).setup().get();
			Intent next;
			while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, next).setup().get();
			}
			System.out.println("== The app shows " + screen.getClass().getSimpleName() + ":");
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (!v.isShown()) return;
		if (v instanceof EditText) {
			System.out.println("  [" + ((EditText) v).getHint() + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
