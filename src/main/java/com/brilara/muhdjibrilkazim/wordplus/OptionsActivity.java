package com.brilara.muhdjibrilkazim.wordplus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public class OptionsActivity extends Activity {

    EditText txtUsername;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get rid of the title bar and the status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.BackgroundImage);
        setContentView(R.layout.activity_options);

        // Showing the already saved username
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtUsername.setText(prefs.getString("username", ""));
    }

    // This method saves the entered username when the save button is clicked
    public void onButtonSaveClick(View v) {
        prefs.edit().putString("username", txtUsername.getText().toString()).apply();
        finish();
    }
}
