/*
 * Shows the about_us layout as a screen, with no behaviour of its own.
 */
package lordenor.ganesha;

import android.app.Activity;
import android.os.Bundle;

public class AboutUs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}
}
