/*
 * Shows the activity_policy layout under a toolbar titled with the policy_title string and does
 * nothing beyond that.
 */
package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;

import com.valrino.sloth_stickersapp.R;

/** Shows the privacy policy text. */
public class PolicyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setUpToolbar(getString(R.string.policy_title));
    }
}
