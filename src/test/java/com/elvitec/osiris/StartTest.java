/*
 * Launches MainActivity and checks where it routes. With a saved demo account it waits for login
 * and lands on StatusActivity titled with its unit. With nothing saved it opens LoginActivity with
 * its form shown.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void savedAccountLandsOnStatusWithItsUnit() throws Exception {
        saveAccount(DEMO, DEMO_PASSWORD);
        Activity main = launch(MainActivity.class);
        waitFor(() -> app.osirisDreamAPI().loginDone());
        Activity status = next(main);
        assertEquals(StatusActivity.class, status.getClass());
        TextView title = status.findViewById(R.id.title);
        // The title fills in only once the unit's data arrives, so it is polled before its exact
        // text is checked.
        waitFor(() -> title.getText().toString().startsWith("Kitchen"));
        assertEquals("Kitchen (Osiris 1001)", title.getText().toString());
    }

    @Test
    public void withNothingSavedLandsOnLogin() throws Exception {
        Activity main = launch(MainActivity.class);
        Activity next = next(main);
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(next.findViewById(R.id.login_form).isShown());
    }
}
