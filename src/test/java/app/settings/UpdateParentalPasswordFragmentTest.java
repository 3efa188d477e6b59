/*
 * Tests the parental-password update form reached from the profile menu's Parental control entry.
 * The stored password is set to 1234, the intent started by the menu click is replayed into a
 * ParentalControlActivity, and the form's three fields are filled and submitted. One test checks
 * that a valid change is saved and confirmed by a toast. The other walks through each invalid
 * input and checks that only the faulty field shows an error and gets focus, while the stored
 * password stays the same.
 */
package app.settings;

import static com.xtreamplay.legend.AppDriver.clickMenu;
import static com.xtreamplay.legend.AppDriver.context;
import static com.xtreamplay.legend.AppDriver.startDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xtreamplay.legend.AppDriver;
import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;

import iptv.player.app.database.ParentalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateParentalPasswordFragmentTest {

    /**
     * Builds the activity from the intent the menu click produced, so it receives whatever extras
     * the profile passes.
     */
    private static ParentalControlActivity openFromProfile() {
        new ParentalPrefs(context()).savePassword("1234");
        Intent intent = clickMenu(startDashboard(), "Parental control");
        return Robolectric.buildActivity(ParentalControlActivity.class, intent).setup().get();
    }

    private static void type(ParentalControlActivity activity, String oldPassword, String newPassword,
                             String confirmation) {
        ((EditText) activity.findViewById(R.id.etOldPassword)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(confirmation);
        ((EditText) activity.findViewById(R.id.etOldPassword)).setError(null);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setError(null);
        activity.findViewById(R.id.btn_positive).performClick();
        AppDriver.idle();
    }

    private static CharSequence error(ParentalControlActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void updatesThePasswordFromTheProfileMenu() {
        ParentalControlActivity activity = openFromProfile();
        // Opened this way, the form's positive button reads Update and the negative button is
        // GONE.
        assertEquals("Update", ((Button) activity.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_negative).getVisibility());
        type(activity, "1234", "5678", "5678");
        assertEquals("Password updated", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", new ParentalPrefs(context()).getPassword(""));
    }

    @Test
    public void eachFaultMarksItsFieldAndKeepsThePassword() {
        ParentalControlActivity activity = openFromProfile();
        Object[][] cases = {
                {"", "5678", "5678", R.id.etOldPassword, "Required"},
                {"1234", "", "5678", R.id.etNewPassword, "Required"},
                {"1234", "5678", "", R.id.etConfirmPassword, "Required"},
                {"1234", "5678", "8765", R.id.etConfirmPassword, "Passwords do not match"},
                {"0000", "5678", "5678", R.id.etOldPassword, "Invalid password"},
        };
        for (Object[] c : cases) {
            type(activity, (String) c[0], (String) c[1], (String) c[2]);
            int field = (Integer) c[3];
            // The field that must have no error is the other of the old and confirm fields, so a
            // fault marks only one of them.
            int other = field == R.id.etOldPassword ? R.id.etConfirmPassword : R.id.etOldPassword;
            assertEquals(c[4], String.valueOf(error(activity, field)));
            assertNull(error(activity, other));
            assertTrue(activity.findViewById(field).isFocused());
            // No failing case may change the stored password.
            assertEquals("1234", new ParentalPrefs(context()).getPassword(""));
        }
        // None of the failing cases may show a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
