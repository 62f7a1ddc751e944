package com.selmetec.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void projectLayoutInflatesThroughR() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.achivement_dialog_layout, null);
        TextView title = root.findViewById(R.id.title);
        assertEquals("Title", title.getText().toString());
        assertTrue(root.findViewById(R.id.okbtn) != null);
    }
}
