/*
 * Each test seeds rows through cloud, signs in, opens one screen and works its BoardView by
 * dragging items between columns or clicking column headers. It then waits for a named
 * OsirisDreamFactoryAPI job to succeed before reading the rows that job wrote. Columns are
 * addressed by index, so every assertion depends on which column holds what on each screen. A save
 * pressed before getAllDownloadsDone turns true is expected to show the failed-job toast.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.woxthebox.draglistview.BoardView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Blocking suggested contacts, my contacts, contacts' access to units and plumbers, from their screens. */
public class ContactsTest extends AppTestCase {

    /**
     * Puts Ann in DEMO's own contact list, unblocked. Callers run it before signIn, so the sign-in
     * downloads include her.
     */
    void annIsMyContact() throws Exception {
        cloud.insert("my_contacts", new JSONObject().put("owner_email", DEMO).put("email", "ann@example.com")
                .put("first_name", "Ann").put("last_name", "Lee").put("block_me", "N"));
    }

    static BoardView board(Activity screen) {
        return screen.findViewById(R.id.board_view);
    }

    @Test
    public void blockingASuggestedContact() throws Exception {
        signIn();
        app.osirisDreamAPI().getUsersAndUnits();
        Activity contacts = launch(ContactsActivity.class);
        // This first save comes before the user downloads started above have finished, so only the
        // failed-job toast may follow.
        click(contacts, R.id.save_btn);
        assertEquals(contacts.getString(R.string.dream_job_failed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // Moves column 1's first item to the top of column 0, which the save below stores as a
        // block.
        drag(board(contacts), 1, 0, 0, 0);
        click(contacts, R.id.save_btn);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_BLOCK_USERS));
        // The flag lands on the other person's row, with owner Ann and email DEMO. Blocking marks
        // DEMO in Ann's list rather than changing a row DEMO owns.
        assertEquals("Y", cloud.rows("my_contacts", "(owner_email='ann@example.com') and (email='" + DEMO + "')").get(0).getString("block_me"));
    }

    @Test
    public void myContactsAreCreatedDeletedAndSaved() throws Exception {
        annIsMyContact();
        signIn();
        Activity contacts = launch(ContactsActivity.class);
        // Switches the board to DEMO's own contacts before any drag.
        click(contacts, R.id.actual_contacts);
        // Ann, the only saved contact, goes from column 1 into column 2. The checks after saving
        // show that contacts in column 2 leave the list and hold no unit links.
        drag(board(contacts), 1, 0, 2, 0);
        // Clicking column 1's header opens the dialog for a new contact.
        board(contacts).getHeaderView(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.firstNameEdit)).setText("Bo");
        ((EditText) dialog.findViewById(R.id.lastNameEdit)).setText("Berg");
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText("bo.example.com");
        // "bo.example.com" has no at sign, so confirming must give the invalid-field toast.
        confirm();
        assertEquals(contacts.getString(R.string.error_invalid_dreamfactory_field), ShadowToast.getTextOfLatestToast());

        board(contacts).getHeaderView(1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.firstNameEdit)).setText("Bo");
        ((EditText) dialog.findViewById(R.id.lastNameEdit)).setText("Berg");
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText("bo@example.com");
        confirm();
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.CREATE_NEW_CONTACT));
        idle();
        // Column 1 now holds only Bo, since Ann left it by the earlier drag.
        assertEquals(1, board(contacts).getAdapter(1).getItemCount());

        click(contacts, R.id.save_btn);
        // The save is awaited through its unit-links job before the contact rows are read.
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_UNIT_USER_LINKS));
        List<JSONObject> mine = cloud.rows("my_contacts", "(owner_email='" + DEMO + "')");
        assertEquals(1, mine.size());
        assertEquals("bo@example.com", mine.get(0).getString("email"));
        // The removed Ann also has no unit_user_links row left.
        assertTrue(cloud.rows("unit_user_links", "(email='ann@example.com')").isEmpty());
    }

    @Test
    public void copyingASuggestedContactDropsDuplicatesFromBoardAndListAlike() throws Exception {
        for (String[] name : new String[][] {{"Cy", "Ash"}, {"Cy", "Ash"}, {"Cy", "Ash"}, {"Di", "Bay"}, {"Di", "Bay"}}) {
            cloud.insert("my_contacts", new JSONObject().put("owner_email", DEMO).put("email", name[0].toLowerCase() + "@example.com")
                    .put("first_name", name[0]).put("last_name", name[1]).put("block_me", "N"));
        }
        signIn();
        Activity contacts = launch(ContactsActivity.class);
        click(contacts, R.id.actual_contacts);
        // Copies column 0's first item into column 1, whose items are then read.
        drag(board(contacts), 0, 0, 1, 0);
        List<String> shown = new java.util.ArrayList<>();
        // Each item is a Pair whose second part is the shown text "First Last (email)". The
        // expected list names each email once, with Ann, who is not among the inserted rows, last.
        for (Object item : board(contacts).getAdapter(1).getItemList()) shown.add(((androidx.core.util.Pair<?, String>) item).second);
        assertEquals(java.util.Arrays.asList("Cy Ash (cy@example.com)", "Di Bay (di@example.com)", "Ann Lee (ann@example.com)"), shown);
    }

    @Test
    public void contactsAreGivenAccessToUnits() throws Exception {
        annIsMyContact();
        signIn();
        Activity access = launch(ContactsUnitsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        BoardView board = board(access);
        // columns: contacts, Kitchen 1001, Basement 2002, Main Valve 3003, unassign
        drag(board, 0, 0, 2, 0);
        // Dropping an item back on its own place opens the permission dialog, and choosing full
        // access is what stores "F".
        drag(board, 2, 0, 2, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.accessFull)).setChecked(true);
        confirm();
        // Kitchen's first item goes to Main Valve 3003. The checks below show it was Ann, that she
        // left 1001, and that a move made without the dialog stores "U".
        drag(board, 1, 0, 3, 0);
        click(access, R.id.save_btn);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_UNIT_USER_LINKS));
        assertEquals("F", cloud.rows("unit_user_links", "(unit_id=2002) and (email='ann@example.com')").get(0).getString("permission"));
        assertEquals("U", cloud.rows("unit_user_links", "(unit_id=3003) and (email='ann@example.com')").get(0).getString("permission"));
        assertTrue(cloud.rows("unit_user_links", "(unit_id=1001) and (email='ann@example.com')").isEmpty());
        // DEMO's own "C" link on 3003 is left as it was by these moves.
        assertEquals("C", cloud.rows("unit_user_links", "(unit_id=3003) and (email='" + DEMO + "')").get(0).getString("permission"));
    }

    @Test
    public void aPlumberIsCalledAndDoneGoesBack() throws Exception {
        signIn();
        Activity plumbers = launch(PlumbersActivity.class);
        // Dropping the first plumber on its own place asks for confirmation, and confirming starts
        // a dial intent.
        drag(board(plumbers), 0, 0, 0, 0);
        confirm();
        Intent dial = shadowOf(plumbers).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is compared without its URI scheme.
        assertEquals("+5550102", dial.getData().getSchemeSpecificPart());
        click(plumbers, R.id.done_btn);
        // Done returns to settings, checked by the class name of the next started activity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(plumbers).getNextStartedActivity().getComponent().getClassName());
    }
}
