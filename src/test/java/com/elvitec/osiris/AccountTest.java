/*
 * Drives the login screen and the API-user setup screen through Robolectric against the local
 * cloud server that AppTestCase starts. Each test types into fields, clicks, and then checks the
 * screen started next and the rows the server now holds. Tests that need a session call signIn
 * first. After a click that sends a request, waitFor or afterJob runs the main looper until the
 * reply has been handled, because replies arrive on other threads. Each test builds a new server
 * from the seed, so accounts made in one test are absent in the next.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset a password, log out and the cloud API user, from their screens. */
public class AccountTest extends AppTestCase {

    @Test
    public void logInSavesTheAccountAndLandsOnStatus() throws Exception {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.login_email, DEMO);
        type(login, R.id.login_password, DEMO_PASSWORD);
        // No waitFor follows this click, so the checks below see the screen while the login
        // request is still pending.
        click(login, R.id.action_button);
        // while the server answers the spinner shows and the forms can't be switched
        assertTrue(login.findViewById(R.id.login_progress).isShown());
        // The register button is clicked during the request; the check after it shows the login
        // form was kept.
        click(login, R.id.register_menu_button);
        assertTrue(login.findViewById(R.id.login_form).isShown());
        // afterJob returns only once a screen has been started, so the email is read from
        // "OsirisPref" after the reply was handled.
        assertEquals(StatusActivity.class, afterJob(login).getClass());
        assertEquals(DEMO, app.getSharedPreferences("OsirisPref", Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void aWrongPasswordMarksBothFields() {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.login_email, DEMO);
        type(login, R.id.login_password, "wrongpass1");
        click(login, R.id.action_button);
        EditText email = login.findViewById(R.id.login_email);
        // Both errors are set when the server's refusal comes back, not by the click, so the test
        // must wait for them.
        waitFor(() -> email.getError() != null);
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        // No screen was started: the user stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void registerMakesTheAccountAndItsContact() throws Exception {
        Activity login = launch(LoginActivity.class);
        assertFalse(login.findViewById(R.id.register_form).isShown());
        // The register form starts hidden, but its menu button is laid out with a real width, so
        // it can be clicked.
        assertTrue(login.findViewById(R.id.register_menu_button).getWidth() > 0);
        click(login, R.id.register_menu_button);
        type(login, R.id.register_first_name, "Bo");
        type(login, R.id.register_last_name, "Berg");
        type(login, R.id.register_email, "bo@example.com");
        type(login, R.id.register_password, "short");
        click(login, R.id.action_button);
        // The short password is marked without any wait, and no user with that email exists on the
        // server.
        assertNotNull(((EditText) login.findViewById(R.id.register_password)).getError());
        assertNull(cloud.user("bo@example.com"));

        type(login, R.id.register_password, "bopass123");
        click(login, R.id.action_button);
        assertEquals(StatusActivity.class, afterJob(login).getClass());
        // The server stores the typed password with the suffix appended, the same form that
        // saveAccount writes.
        assertEquals("bopass123YOUR_PASSWORD_SUFFIX", cloud.user("bo@example.com").getString("password"));
        // Registering also writes a contact_info row that holds the typed last name.
        assertEquals("Berg", cloud.rows("contact_info", "(email='bo@example.com')").get(0).getString("last_name"));
    }

    @Test
    public void aResetCodeSetsANewPassword() throws Exception {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.login_email, DEMO);
        // Asks the server to mail a reset code; the wait ends once one mail has arrived.
        click(login, R.id.email_password);
        waitFor(() -> !cloud.mail().isEmpty());
        // The greedy pattern removes everything up to the last space, keeping only the last word;
        // for example, "your code is 4711" becomes "4711".
        String code = cloud.mail().get(0).replaceAll(".* ", "");

        click(login, R.id.reset_password);
        type(login, R.id.password_email, DEMO);
        type(login, R.id.password_password, "newpass123");
        type(login, R.id.password_code, "wrongcode123");
        click(login, R.id.action_button);
        // The wrong-code attempt is over once all downloads are done and the reset job is no
        // longer needed; only then can the unchanged form be checked.
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone() && !app.osirisDreamAPI().needJob[OsirisDreamFactoryAPI.Job.RESET_PASSWORD.val()]);
        assertTrue(login.findViewById(R.id.password_form).isShown());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The mailed code, in the same form, is then accepted and the new password is stored with
        // the suffix.
        type(login, R.id.password_code, code);
        click(login, R.id.action_button);
        assertEquals(StatusActivity.class, afterJob(login).getClass());
        assertEquals("newpass123YOUR_PASSWORD_SUFFIX", cloud.user(DEMO).getString("password"));
    }

    @Test
    public void logOutEndsTheSessionAndProtectedScreensGoToLogin() throws Exception {
        signIn();
        Activity settings = launch(SettingsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // No log line may contain the plain password; since the stored one is this text plus a
        // suffix, this also catches the stored form.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg, line.msg.contains(DEMO_PASSWORD));
        click(settings, R.id.logout_row);
        assertEquals(LoginActivity.class, next(settings).getClass());
        // Logging out drops the session token, so the status screen launched next sends the user
        // back to login.
        assertNull(app.osirisDreamAPI().sessionToken);
        Activity status = launch(StatusActivity.class);
        assertEquals(LoginActivity.class, next(status).getClass());
    }

    @Test
    public void cloudApiUserIsMadeAndLinked() throws Exception {
        signIn();
        // Starts a second download without waiting, so the first save below is made while it is
        // still pending.
        app.osirisDreamAPI().getUsersAndUnits();
        ActivityController<SetupUserServerActivity> screen = Robolectric.buildActivity(SetupUserServerActivity.class).setup();
        Activity setup = screen.get();
        type(setup, R.id.prompt_email, "api@example.com");
        type(setup, R.id.prompt_password, "apipass123");
        click(setup, R.id.save_btn);
        // That save is refused with the job-failed toast; after the wait below, the same click
        // goes through.
        assertEquals(setup.getString(R.string.dream_job_failed), ShadowToast.getTextOfLatestToast());

        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        click(setup, R.id.save_btn);
        assertEquals(SettingsActivity.class, afterJob(setup).getClass());
        assertNotNull(cloud.user("api@example.com"));
        // The only api_users row links the demo account to the new API user, and the user's own
        // contact info gets the API email.
        JSONObject link = cloud.rows("api_users").get(0);
        assertEquals(DEMO, link.getString("email"));
        assertEquals("api@example.com", app.getMyContactInfo().getString("api_email"));
        assertFalse(cloud.rows("api_users", "(email='" + DEMO + "')").isEmpty());

        // leaving the screen logs out; a second API user then gets one link of its own, under the spinner
        screen.pause().stop();
        Activity again = launch(SetupUserServerActivity.class);
        type(again, R.id.prompt_email, "api2@example.com");
        type(again, R.id.prompt_password, "apipass123");
        click(again, R.id.save_btn);
        // When the create job has succeeded, the spinner is still shown and the save button
        // hidden, because the screen has not yet moved on.
        waitFor(() -> app.osirisDreamAPI().isCreateApiUserSuccessful());
        assertTrue(again.findViewById(R.id.save_progress).isShown());
        assertFalse(again.findViewById(R.id.save_btn).isShown());
        assertEquals(SettingsActivity.class, afterJob(again).getClass());
        // Each API email has exactly one link row, so the second save did not repeat or replace
        // the first link.
        assertEquals(1, cloud.rows("api_users", "(api_email='api@example.com')").size());
        assertEquals(1, cloud.rows("api_users", "(api_email='api2@example.com')").size());
    }
}
