/*
 * Inflates the edit-lesson layout on creation and has no other behaviour: it loads no data and
 * registers no listeners.
 */
package com.evnoren.android.app.mhqc.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.evnoren.android.app.mhqc.R;

public class TeachBookEditLessonActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_book_edit_lesson);
    }
}
