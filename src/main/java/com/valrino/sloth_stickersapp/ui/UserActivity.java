package com.valrino.sloth_stickersapp.ui;

import android.os.Bundle;

import app.screens.UserFragment;

import com.valrino.sloth_stickersapp.R;

/**
 * Shows the packs of one user: extras "id", "name" and "image" from HomeActivity's my-profile
 * item. The toolbar carries the name and UserFragment lists the packs.
 */
public class UserActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setUpToolbar(getIntent().getStringExtra("name"));

        // This runs only on first creation. After recreation the fragment manager restores the
        // UserFragment already added, and adding again would stack a second one.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // Without an "id" extra the fragment is given -1.
            arguments.putInt("user", getIntent().getIntExtra("id", -1));
            UserFragment fragment = new UserFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
