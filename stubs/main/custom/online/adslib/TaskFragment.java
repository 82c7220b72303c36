// Stand-in for the ads library's request (the library is not served here): it makes no request.
package custom.online.adslib;

import android.support.v4.app.FragmentActivity;

public class TaskFragment {
	public static void StartAddRequest(FragmentActivity activity) {
	}
}
