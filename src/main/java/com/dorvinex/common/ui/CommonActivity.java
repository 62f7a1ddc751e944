/*
 * Base AppCompatActivity for screens in this package; onCreate only delegates, and
 * darkThemeEnabled is declared for subclasses.
 */
package com.dorvinex.common.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CommonActivity extends AppCompatActivity {
	protected boolean darkThemeEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
