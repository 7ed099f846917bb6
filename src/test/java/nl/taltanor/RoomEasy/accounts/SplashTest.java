/*
 * Checks the splash screen's language switch and its terms links. chooseLanguage picks a language
 * in the dialog, confirms the restart, and returns the new splash, so callers must keep using the
 * returned activity. showsPdf taps one link in the terms text and checks the view intent for a PDF
 * through the app's provider. It also checks that the file behind that intent is a byte-for-byte
 * copy of the bundled asset.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantWalkthroughActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class SplashTest extends AccountsTest {

    @Test
    public void aLanguageButtonStoresItsKeyAndBringsTheScreensBackInIt() {
        SplashActivity splash = splash();
        // The label shows the current language key, English by default.
        assertEquals("en", language(splash));
        splash = chooseLanguage(splash, R.id.btn_dutch_language);
        assertEquals("nl", RoomieApp.getInstance().getAppLanguageKey());
        assertEquals("nl", language(splash));
        assertEquals("Ik zoek een kamer", ((TextView) splash.findViewById(R.id.rent_btn)).getText().toString());
        splash.findViewById(R.id.rent_btn).performClick();
        ViewPager pages = next(splash, TenantWalkthroughActivity.class).findViewById(R.id.viewpager);
        // The pager's fragments are attached on the main looper, so it must run before page 0's
        // view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the fragment for page 0, and its view holds the page title.
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView();
        assertEquals("Vind je kamer", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void eachTermsLinkShowsItsPdfInDutchOrEnglish() throws Exception {
        SplashActivity splash = splash();
        // In English, each of the three links opens the English copy of its document.
        showsPdf(splash, R.string.tenant_link, "Gebruiksvoorwaarden_tenant_en.pdf");
        showsPdf(splash, R.string.landlord_link, "Gebruiksvoorwaarden_landlord_en.pdf");
        showsPdf(splash, R.string.policy_link, "Privacy_policy_RoomEasy_BV_en.pdf");
        splash = chooseLanguage(splash, R.id.btn_dutch_language);
        showsPdf(splash, R.string.landlord_link, "Gebruiksvoorwaarden_landlord_nl.pdf");
        splash = chooseLanguage(splash, R.id.btn_german_language);
        // German has no policy copy of its own and falls back to the English file.
        showsPdf(splash, R.string.policy_link, "Privacy_policy_RoomEasy_BV_en.pdf");
    }

    private static String language(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.tvChangeLanguage_SplashActivity)).getText().toString();
    }

    /** Picks the language in Splash's dialog, confirms, and returns the Splash that comes back. */
    private SplashActivity chooseLanguage(SplashActivity splash, int button) {
        // The language label opens the dialog; the button ID picks the language inside it.
        splash.findViewById(R.id.tvChangeLanguage_SplashActivity).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        Dialog confirm = sweetDialog();
        assertEquals(app.getString(R.string.change_language_title), text(confirm, android.R.id.title));
        confirm.findViewById(android.R.id.button1).performClick();
        // Confirming finishes this splash, and a fresh splash is started in the new language.
        assertTrue(splash.isFinishing());
        return next(splash, SplashActivity.class);
    }

    /** Taps the link inside the terms text; a viewer is asked for the asset's copy through the provider. */
    private void showsPdf(SplashActivity splash, int link, String pdf) throws Exception {
        TextView terms = splash.findViewById(R.id.tnc);
        Spanned text = (Spanned) terms.getText();
        // The link's own string is found in the terms text, and the span on its first character is
        // the one clicked.
        int start = text.toString().indexOf(splash.getString(link));
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(terms);
        Intent view = waitForStarted(splash);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://nl.taltanor.RoomEasy.provider/files/" + pdf), view.getData());
        // The viewer must be granted read access to the content Uri, or it could not open the
        // file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the provider's "files" path is the app's files directory (res/xml/provider_paths.xml)
        try (InputStream asset = app.getAssets().open(pdf)) {
            // The app must have copied the asset into its files directory before starting the
            // viewer.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), pdf).toPath()));
        }
    }
}
