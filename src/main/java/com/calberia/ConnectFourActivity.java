/*
 * Declares an empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.calberia;

import androidx.fragment.app.FragmentActivity;

public class ConnectFourActivity extends FragmentActivity {

}
