package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Stand-in for the platform's android.test.AndroidTestCase, which android-all lacks and whose
 * published jar holds only stubs: a JUnit 3 TestCase that holds the Context a runner hands it.
 */
public abstract class AndroidTestCase extends TestCase {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		// Null until setContext is called; nothing in this class sets it.
		return context;
	}
}
