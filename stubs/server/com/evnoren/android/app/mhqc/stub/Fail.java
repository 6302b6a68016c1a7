// Stand-in for the app's backend server: a refused request, answered {"code":"0001","msg":msg}.
package com.evnoren.android.app.mhqc.stub;

public class Fail extends Exception {
	public Fail(String msg) {
		super(msg);
	}
}
