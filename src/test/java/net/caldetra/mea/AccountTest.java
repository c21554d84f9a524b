/*
 * Drives the app's account flows end to end under Robolectric: login and its errors, session
 * recovery, profile editing with photo and tags, registration, password reset, the support mail
 * and the QR code. Each test launches the app through MeaTestBase helpers, taps views by id or
 * visible text and waits with await until the screen or the recorded requests reach the expected
 * state before asserting. Requests are read back from cms.requests() as JSON nodes with a path and
 * a body, which last and logins search; lastProfilePost takes the bodies from posted. The profile
 * is a modal found through ViewController.getActiveFragmentInstance.
 */
package net.caldetra.mea;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.wasabeef.richeditor.RichEditor;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.view.activities.CustomSchemeHandler;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.ForgotPasswordFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.ProfileControllerFragment;
import net.caldetra.mea.view.fragments.RegistrationFragment;
import net.caldetra.mea.view.fragments.ResetPasswordFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity, controller and cms fields and the launch, wait, click and text helpers used here
 * come from MeaTestBase.
 */
public class AccountTest extends MeaTestBase {

    /** login with e-mail and password logs in; the profile shows the user */
    @Test
    public void loginWithAccountShowsProfile() {
        loginAs("anna.berger@example.com", "secret123");
        // A successful login lands on the convention list before the profile is opened.
        await(() -> current() instanceof ConventionFragment);
        assertTrue(SessionController.getInstance().isLoggedIn());
        // The left title-bar area opens the profile modal, whose texts must then hold both the
        // first and the last name.
        current().getView().findViewById(R.id.leftMultiPurposeLayout).performClick();
        await(() -> profile() != null && texts(profile().getView()).contains("Anna"));
        assertTrue(texts(profile().getView()).contains("Berger"));
    }

    /** a wrong password shows the error; an empty field is refused before anything is sent */
    @Test
    public void wrongPasswordShowsErrorAndEmptyFieldIsRefused() {
        // With an empty password the message appears without any request, so logins() is still 0.
        loginAs("anna.berger@example.com", "");
        await(() -> screenTexts().contains("No password provided"));
        assertEquals(0, logins());
        // login instead of loginAs keeps the open login screen; the wrong password causes exactly
        // one request and the app stays logged out on the login screen.
        login("anna.berger@example.com", "wrong");
        await(() -> screenTexts().contains("E-mail address or password is wrong."));
        assertEquals(1, logins());
        assertTrue(current() instanceof LoginFragment && !SessionController.getInstance().isLoggedIn());
    }

    /** after the CMS ended the session (401) the app logs in again with the stored login */
    @Test
    public void expiredSessionIsRecoveredWithStoredLogin() {
        loginAs("anna.berger@example.com", "secret123");
        await(() -> current() instanceof ConventionFragment && screenTexts().contains("Caldetra Tech Summit"));
        // After cms.expireSessions, opening the event has to log in again: the first login plus
        // the recovery makes logins() reach 2.
        cms.expireSessions();
        clickText("Caldetra Tech Summit");
        await(() -> current() instanceof DashboardFragment && logins() == 2);
        assertTrue(SessionController.getInstance().isLoggedIn());
    }

    /** a changed description and city are saved to the CMS; logout ends the session and leads back to the start */
    @Test
    public void profileChangeIsSavedAndLogoutEndsSession() {
        loginAs("anna.berger@example.com", "secret123");
        await(() -> current() instanceof ConventionFragment);
        current().getView().findViewById(R.id.leftMultiPurposeLayout).performClick();
        await(() -> profile() != null && texts(profile().getView()).contains("Anna"));
        // Tapping the about-me value opens the rich editor, and setHtml enters the description
        // directly.
        profile().getView().findViewById(R.id.aboutMeValue).performClick();
        await(() -> profile().getView().findViewById(R.id.richDescription) != null);
        ((RichEditor) profile().getView().findViewById(R.id.richDescription)).setHtml("Organises the <b>coffee</b> breaks.");
        // Back closes the editor and returns to the form; the city field is waited for until it is
        // shown before it is filled.
        activity.onBackPressed();
        await(() -> profile().getView().findViewById(R.id.cityValue) != null && profile().getView().findViewById(R.id.cityValue).isShown());
        ((EditText) profile().getView().findViewById(R.id.cityValue)).setText("Hamburg");
        profile().getView().findViewById(R.id.saveButton).performClick();
        await(() -> !lastProfilePost().isEmpty());
        // The body is form-encoded: spaces become +, < becomes %3C, / becomes %2F and > becomes
        // %3E; the title is sent empty.
        assertTrue(lastProfilePost().contains("person_city=Hamburg&person_title=&person_desc=Organises+the+%3Cb%3Ecoffee%3C%2Fb%3E+breaks."));

        // Logout is reached through the profile again; afterwards the session must be gone and the
        // start screen's text back.
        current().getView().findViewById(R.id.leftMultiPurposeLayout).performClick();
        await(() -> profile() != null && profile().getView().findViewById(R.id.logoutButtonLayout).isShown());
        profile().getView().findViewById(R.id.logoutButtonLayout).performClick();
        await(() -> !SessionController.getInstance().isLoggedIn() && screenTexts().contains("Start now"));
    }

    /** from the menu's "My profile", a photo taken with the camera and cropped, and three tags of each kind, are saved with the event profile */
    @Test
    public void photoAndTagsAreSavedWithEventProfile() throws Exception {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        skipBeaconPopup();
        openMenu();
        clickTextIn(activity.findViewById(R.id.mainMenuItemContainer), "My profile");
        await(() -> profile() != null && profile().getView().findViewById(R.id.editImage) != null && profile().getView().findViewById(R.id.editImage).isShown());
        // Permissions are granted and the media store provider registered before the tap, so the
        // app goes straight to its chooser without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        profile().getView().findViewById(R.id.editImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A 64x64 PNG is written under the camera photo file name, so an image exists when the
        // chooser returns OK with no data.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "mea_temporay_camera_person_photo.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Accepting the chooser makes the app start a second activity for result, the crop, which
        // is answered with an empty OK intent.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The save button is tapped only once it is drawn fully opaque.
        await(() -> profile().getView().findViewById(R.id.saveButton).getAlpha() == 1f);
        profile().getView().findViewById(R.id.saveButton).performClick();
        await(() -> lastProfilePost().contains("person_photo="));

        // The profile deep link reopens the profile; its matchmaking section then shows the two
        // checkbox groups.
        ViewController.deepLinkNavigation("profile");
        await(() -> profile() != null && profile().getView().findViewById(R.id.matchmakingLayout) != null && profile().getView().findViewById(R.id.matchmakingLayout).isShown());
        profile().getView().findViewById(R.id.matchmakingLayout).performClick();
        await(() -> profile().getView().findViewById(R.id.checkBoxesHasTags) != null);
        for (int tags : new int[] {R.id.checkBoxesHasTags, R.id.checkBoxesSearchTags}) {
            // Anna has two own tags and one searched: she ticks the first free ones up to three each
            ViewGroup boxes = (ViewGroup) profile().getView().findViewById(tags);
            int ticked = 0;
            for (int i = 0; i < boxes.getChildCount(); i++) {
                ticked += ((CheckBox) boxes.getChildAt(i)).isChecked() ? 1 : 0;
            }
            // Walks the boxes from the first, clicking only unticked ones, until three are ticked
            // in the group.
            for (int i = 0; ticked < 3; i++) {
                CheckBox box = (CheckBox) boxes.getChildAt(i);
                if (!box.isChecked()) {
                    box.performClick();
                    ticked++;
                }
            }
        }
        // The right title-bar area saves the tags.
        profile().getView().findViewById(R.id.rightMultiPurposeLayout).performClick();
        // Both groups must be sent as the ids 501, 502 and 503, with %2C as the encoded comma.
        await(() -> lastProfilePost().contains("has_tags=501%2C502%2C503&search_tags=501%2C502%2C503"));
    }

    /** the device's media store as far as Android needs it to hand the camera its output file: it files the path under a content uri */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining methods only satisfy ContentProvider: creation succeeds, query and getType
         * give null, and nothing is inserted, deleted or updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** registration sends the e-mail address and shows the answer; the setup link of the mail leads to the profile setup */
    @Test
    public void registrationAndSetupLinkLeadToProfileSetup() {
        launch();
        await(() -> screenTexts().contains("Start now"));
        // Tapping the start screen's root view moves on to the screen offering account creation.
        current().getView().performClick();
        await(() -> screenTexts().contains("Create account"));
        clickText("Create account");
        await(() -> current() instanceof RegistrationFragment);
        ((EditText) activity.findViewById(R.id.registerMailInput)).setText("new.user@example.com");
        activity.findViewById(R.id.registerButton).performClick();
        await(() -> screenTexts().contains("Thank you! We have sent you an e-mail with a link to finish your registration."));
        // The address is sent form-encoded, with @ as %40.
        assertEquals("person_email=new.user%40example.com", last("/me/register").path("body").asText());

        // The setup link carries the token cms issued for the new address; the profile must then
        // show that address, and a request whose path ends in /token must have been made.
        openLink("net.caldetra.mea.evsw://setup/" + cms.tokenFor("new.user@example.com"));
        await(() -> profile() != null && texts(profile().getView()).contains("new.user@example.com"));
        assertTrue(last("/token") != null);
    }

    /** forgot password sends the e-mail address and confirms; an unknown address is told */
    @Test
    public void forgotPasswordSendsMailAndConfirms() {
        // loginAs with an empty password only brings up the login screen; requestReset then opens
        // the forgot password screen once and reuses it for the second address.
        loginAs("nobody@example.com", "");
        requestReset("nobody@example.com");
        await(() -> screenTexts().contains("This e-mail address is unknown."));
        requestReset("anna.berger@example.com");
        await(() -> screenTexts().contains("We have sent you an e-mail with a link to reset your password."));
        assertEquals("person_email=anna.berger%40example.com", last("/me/password").path("body").asText());
    }

    /** the reset link of the mail sets a new password, and login works with it */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetLinkSetsNewPasswordForLogin() {
        loginAs("anna.berger@example.com", "");
        requestReset("anna.berger@example.com");
        // The reset request must have produced a token before a link is built from it.
        await(() -> cms.tokenFor("anna.berger@example.com") != null);
        openLink("net.caldetra.mea.evsw://reset-password/" + cms.tokenFor("anna.berger@example.com"));
        await(() -> current() instanceof ResetPasswordFragment && screenTexts().contains("Send"));
        // its white label reads on the button as drawn: opaque, with at least 3:1 contrast
        TextView send = (TextView) activity.findViewById(R.id.resetPasswordButton);
        await(() -> send.getWidth() > 0);
        // Sampled 4 px inside the right edge at half height, to read the drawn button background.
        int drawn = drawnPixel(send, send.getWidth() - 4, send.getHeight() / 2);
        assertEquals(255, Color.alpha(drawn));
        // Contrast ratio (L1 + 0.05) / (L2 + 0.05): for text of luminance 1 the background may
        // reach at most 0.3, since 1.05 / 0.35 = 3.
        assertTrue((Color.luminance(send.getCurrentTextColor()) + 0.05f) / (Color.luminance(drawn) + 0.05f) >= 3);
        // the title bar's close button shows its icon, a stand-in shape, and its word
        assertEquals(255, Color.alpha(drawnPixel(activity.findViewById(R.id.leftMultiPurposeIcon), 12, 12)));
        assertTrue(screenTexts().contains("Close"));
        // a moment covered by another window before sending
        controller.pause().resume();
        ((EditText) activity.findViewById(R.id.resetPasswordInput)).setText("newsecret7");
        ((EditText) activity.findViewById(R.id.resetConfirmPasswordInput)).setText("newsecret7");
        // Both fields carry the same new password, so the form is accepted and leads back to the
        // login screen.
        send.performClick();
        await(() -> current() instanceof LoginFragment && screenTexts().contains("Login"));
        login("anna.berger@example.com", "newsecret7");
        await(() -> current() instanceof ConventionFragment);
        assertTrue(SessionController.getInstance().isLoggedIn());
        // The reset link is opened once more after the new login, before restoreAfterSystemEnded
        // runs on the reset screen.
        openLink("net.caldetra.mea.evsw://reset-password/" + cms.tokenFor("anna.berger@example.com"));
        await(() -> current() instanceof ResetPasswordFragment);
        restoreAfterSystemEnded();
    }

    /** my QR code from the profile shows the chart image made for the user's member id */
    @Test
    public void myQrCodeShowsImageForMemberId() {
        loginAs("anna.berger@example.com", "secret123");
        await(() -> current() instanceof ConventionFragment);
        current().getView().findViewById(R.id.leftMultiPurposeLayout).performClick();
        await(() -> profile() != null && profile().getView().findViewById(R.id.showQRCode) != null
                && profile().getView().findViewById(R.id.showQRCode).isShown());
        profile().getView().findViewById(R.id.showQRCode).performClick();
        await(() -> profile().getView().findViewById(R.id.qrImage) != null
                && ((ImageView) profile().getView().findViewById(R.id.qrImage)).getDrawable() != null);
        // The picture is read from the app's cache file for member p1, and its decoded text must
        // be that member id itself.
        assertEquals("p1", decodeQr(new File(AppSettings.rootDir + "/CashedPictures//qrcode_p1")));
    }

    /** reads the QR code of an image file the way a scanner does */
    private static String decodeQr(File image) {
        // Any read or decode failure, no QR code found included, becomes an AssertionError
        // carrying the cause.
        try {
            BufferedImage img = ImageIO.read(image);
            // Packed ARGB ints of the whole image with a row stride equal to its width, the layout
            // RGBLuminanceSource reads.
            int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the support button starts a mail with the app and device information */
    @Test
    public void supportButtonStartsMailWithDeviceAndAppInfo() {
        loginAs("anna.berger@example.com", "");
        // On the login screen the right title-bar icon starts a chooser; the mail itself is the
        // chooser's EXTRA_INTENT.
        current().getView().findViewById(R.id.rightMultiPurposeIcon).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@caldetra.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("MEA app support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The text is also the assertion message, so a failure shows what the mail contained.
        assertTrue(text, text.contains("Identifier: net.caldetra.mea") && text.contains("View: LoginFragment") && text.contains("API: 35"));
    }

    /** from the login screen: forgot password, enter the address, send */
    private void requestReset(String mail) {
        // Opens the forgot password screen only when it is not current, so a second call just
        // replaces the address and sends again.
        if (!(current() instanceof ForgotPasswordFragment)) {
            clickText("Forgot password");
            await(() -> current() instanceof ForgotPasswordFragment && screenTexts().contains("Send"));
        }
        ((EditText) activity.findViewById(R.id.forgotPasswordInput)).setText(mail);
        clickText("Send");
    }

    /** taps a link of the app's scheme (as in a mail): the scheme handler hands it to the running app */
    /** the body of the last profile the app posted, or "" */
    private String lastProfilePost() {
        // The last element of the posted bodies for the profile path is taken as the latest post.
        List<String> posts = posted("/conference/api/me/profile/");
        return posts.isEmpty() ? "" : posts.get(posts.size() - 1);
    }

    private JsonNode last(String pathEnd) {
        // Overwritten on each match, so the latest matching request wins; null when none matches.
        JsonNode found = null;
        for (JsonNode r : cms.requests()) {
            if (r.path("path").asText().endsWith(pathEnd)) {
                found = r;
            }
        }
        return found;
    }

    /** waits as waitFor does; on a time-out it tells what the screen shows */
    private void await(Callable<Boolean> condition) {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            // The new message adds the current fragment, the screen texts and every recorded
            // request, with the time-out error kept as cause.
            throw new AssertionError("on " + current() + ": " + screenTexts() + " requests " + cms.requests(), e);
        }
    }

    /** the profile, shown as a modal over the screen */
    private ProfileControllerFragment profile() {
        return modal(ProfileControllerFragment.class);
    }

    private <T extends MeaFragment> T modal(Class<T> type) {
        // getActiveFragmentInstance may give null, which Class.cast passes through, so callers
        // check profile() != null before using it.
        return type.cast(ViewController.getActiveFragmentInstance(type));
    }

    private long logins() {
        long n = 0;
        for (JsonNode r : cms.requests()) {
            if (r.path("path").asText().endsWith("/me/login")) {
                n++;
            }
        }
        return n;
    }

    private void loginAs(String mail, String password) {
        // Starts the app afresh, then goes from the start screen through the login choice to the
        // login form before entering the data.
        launch();
        await(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        await(() -> screenTexts().contains("To login"));
        clickText("To login");
        await(() -> current() instanceof LoginFragment && screenTexts().contains("Login"));
        login(mail, password);
    }

    private void login(String mail, String password) {
        ((EditText) activity.findViewById(R.id.loginMailInput)).setText(mail);
        ((EditText) activity.findViewById(R.id.loginPasswordInput)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        step();
    }
}
