// Stand-in for the app's backend server: an answer sent as an HTML page (the WebView pages).
package com.evnoren.android.app.mhqc.stub;

public record Html(String text) {
}
