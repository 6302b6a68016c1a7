// Stand-in for the app's backend server: the handler of one or more paths; returns the envelope's data.
package com.evnoren.android.app.mhqc.stub;

public interface Route {
	Object answer(Req q) throws Fail;
}
