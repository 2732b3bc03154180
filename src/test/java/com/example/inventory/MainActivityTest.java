/*
 * Drives MainActivity under Robolectric through its views, toolbar menu and dialogs, and checks
 * what it writes to barcodes.txt in the app's files directory, what it shows in viewInput and what
 * it stores in the activity's preferences. Helpers wrap the steps: start builds and resumes the
 * activity, scan fills code and quantity and presses the scan button, and send, menu and click act
 * and then drain the main looper before anything is asserted. The upload tests run a local Apache
 * FtpServer with explicit TLS and a freshly generated keystore, with one account that may write
 * and one that may not.
 */
package com.example.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the generated keystore and the FTP home folders, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        // setup() runs create, start, resume and makes the activity visible, so the menu and views
        // exist before any helper uses them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so dialogs, toasts and posted UI updates have
        // happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty string when the file is absent, so after a confirmed new list the check
     * passes whether the file was emptied or deleted.
     */
    private String file() throws Exception {
        File f = new File(activity.getFilesDir(), "barcodes.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private void scan(String code, String quantity) {
        ((EditText) activity.findViewById(R.id.inputText)).setText(code);
        ((EditText) activity.findViewById(R.id.inputQuantity)).setText(quantity);
        activity.findViewById(R.id.buttonScan).performClick();
    }

    private void send() {
        activity.findViewById(R.id.buttonSend).performClick();
        idle();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        // performIdentifierAction returns false when no handler took the item, so a missing or
        // unhandled menu entry fails here rather than at a later assertion.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static void click(int button) {
        // Always acts on the newest dialog, so calls must follow the menu action or send that
        // opened it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void startShowsScanScreenWithEarlierScansNewestFirst() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Written before start so that the activity finds it on creation; the application's files
        // directory is the one the activity uses.
        Files.write(new File(dir, "barcodes.txt").toPath(), "111;1\n333\n;2\n222;3\n".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("Inventur", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1", text(R.id.inputQuantity));
        // Expected rendering, newest line first: "222;3" becomes "222 Anzahl: 3", ";2" keeps an
        // empty code as " Anzahl: 2", and "333" without a separator is shown unchanged.
        assertEquals("222 Anzahl: 3\n Anzahl: 2\n333\n111 Anzahl: 1\n", text(R.id.viewInput));
    }

    @Test
    public void scanRecordsCodeAndQuantityAndIsListedAfterRestart() throws Exception {
        start();
        // An empty code must leave no line in the file, and an empty quantity must be recorded as
        // 1.
        scan("", "5");
        scan("4711", "3");
        scan("4712", "");
        assertEquals("4711;3\n4712;1\n", file());
        // Lines added during the session are expected with \r\n, while the list loaded after the
        // restart below uses \n.
        assertEquals("4712 Anzahl: 1\r\n4711 Anzahl: 3\r\n", text(R.id.viewInput));
        assertEquals("", text(R.id.inputText));
        assertEquals("1", text(R.id.inputQuantity));

        // Destroying and starting again makes a new activity, so the list can only come from the
        // file.
        controller.pause().stop().destroy();
        start();
        assertEquals("4712 Anzahl: 1\n4711 Anzahl: 3\n", text(R.id.viewInput));
    }

    @Test
    public void enterFromScannerRecords() throws Exception {
        start();
        EditText input = activity.findViewById(R.id.inputText);
        input.setText("1001");
        // Search and Done editor actions and a raw Enter key press must each record the code with
        // the default quantity 1.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("1002");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.setText("1003");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1001;1\n1002;1\n1003;1\n", file());
    }

    @Test
    public void settingsDialogSavesOrLeavesPreferences() {
        start();
        menu(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.server)).setText("ftp.example");
        ((EditText) dialog.findViewById(R.id.user)).setText("lager");
        ((EditText) dialog.findViewById(R.id.password)).setText("geheim");
        click(AlertDialog.BUTTON_POSITIVE);

        menu(R.id.action_settings);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("lager", ((EditText) dialog.findViewById(R.id.user)).getText().toString());
        ((EditText) dialog.findViewById(R.id.server)).setText("anders");
        // Cancelling must drop the edited server text, so the preferences still hold the values
        // saved with the first dialog.
        click(AlertDialog.BUTTON_NEGATIVE);

        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("ftp.example", pref.getString("server", null));
        assertEquals("lager", pref.getString("user", null));
        assertEquals("geheim", pref.getString("password", null));
    }

    @Test
    public void newListEmptiesOnlyWhenConfirmed() throws Exception {
        start();
        scan("4711", "2");
        menu(R.id.action_new);
        // Cancelling the confirmation must leave the earlier scan in the file.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("4711;2\n", file());

        menu(R.id.action_new);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", file());
        assertEquals("", text(R.id.viewInput));
        scan("4712", "1");
        // After the list was emptied, a new scan starts a fresh file instead of appending to the
        // old contents.
        assertEquals("4712;1\n", file());
    }

    @Test
    public void sendUploadsOverFtpsThenAsksForNewList() throws Exception {
        File home = temp.newFolder("home");
        FtpServer server = startFtpsServer(home);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        try {
            start();
            // commit writes synchronously, so the server and account are stored before the send
            // reads them.
            activity.getPreferences(Context.MODE_PRIVATE).edit().putString("server", "localhost")
                    .putString("user", "lager").putString("password", "geheim").commit();
            scan("4711", "2");
            scan("4712", "1");
            // Output is redirected only around the send, so the capture holds just the FTP
            // exchange; the finally block restores it and stops the server even when an assertion
            // or the send throws.
            System.setOut(new PrintStream(log, true));
            send();
        } finally {
            System.setOut(out);
            server.stop();
        }
        // The PASS command must appear in the captured log while the password text itself must
        // not.
        assertTrue(log.toString().contains("PASS"));
        assertFalse(log.toString().contains("geheim"));
        File[] sent = home.listFiles();
        assertEquals(1, sent.length);
        // The upload is expected under a name of "barcodes", one or more digits and ".txt", not
        // under the local file name.
        assertTrue(sent[0].getName().matches("barcodes\\d+\\.txt"));
        assertEquals("4711;2\n4712;1\n", new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8));
        // After a successful send, viewInput begins with the uploaded file name on its own line,
        // followed by the newest scan.
        assertTrue(text(R.id.viewInput).startsWith(sent[0].getName() + "\r\n4712 Anzahl: 1"));
        assertEquals("Senden erfolgreich", ShadowToast.getTextOfLatestToast());

        // The positive button of the dialog shown after sending confirms a new list, which empties
        // the local file.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", file());
    }

    @Test
    public void failedSendShowsErrorAndLaterScansAreStillRecorded() throws Exception {
        start();
        // Only a host is stored, with no account, and no server is running yet, so this send must
        // fail.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("server", "localhost").commit();
        scan("111", "1");
        send();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehler", shadowOf(dialog).getTitle().toString());
        // No toast means the success message was not shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("111 Anzahl: 1\r\n", text(R.id.viewInput));

        scan("222", "1");
        assertEquals("111;1\n222;1\n", file());

        File home = temp.newFolder("home");
        FtpServer server = startFtpsServer(home);
        try {
            // A wrong password and an account without write permission must each end in the error
            // dialog and leave the home folder empty.
            for (String[] account : new String[][] {{"lager", "falsch"}, {"gast", "geheim"}}) {
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("user", account[0]).putString("password", account[1]).commit();
                send();
                assertEquals("Fehler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        } finally {
            server.stop();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.listFiles().length);
    }

    private FtpServer startFtpsServer(File home) throws Exception {
        File keystore = new File(temp.getRoot(), "ftps.jks");
        // Generates an RSA key pair for CN=localhost in a new JKS keystore, valid for two days, by
        // running the keytool of the JVM that runs the test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "kennwort", "-keypass", "kennwort")
                .inheritIO().start();
        // A non-zero exit code means the keystore was not created, so the test stops before the
        // server would fail to load it.
        assertEquals(0, keytool.waitFor());

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("kennwort");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        // Fixed at 21, the standard FTP control port, because the preferences in these tests hold
        // only a host name.
        listener.setPort(21);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        // Explicit TLS: the listener accepts plain connections on port 21 and switches to TLS when
        // the client asks for it.
        listener.setImplicitSsl(false);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("lager");
        user.setPassword("geheim");
        user.setHomeDirectory(home.getPath());
        // Only this account gets WritePermission, so uploads succeed for it alone.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        BaseUser guest = new BaseUser();
        guest.setName("gast");
        guest.setPassword("geheim");
        guest.setHomeDirectory(home.getPath());
        // Saved without any authorities, so the server refuses its uploads into the shared home
        // folder.
        factory.getUserManager().save(guest);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
