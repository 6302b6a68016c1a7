package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * 替身: appcompat (android.support.v7) 在此无从获取, 仓库只提供 support-v4 r7。
 * ActionBarActivity 在此只是 support-v4 FragmentActivity 的空子类。
 */
public class ActionBarActivity extends FragmentActivity {
}
