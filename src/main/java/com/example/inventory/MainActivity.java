/*
 * Records typed or scanned barcodes with quantities in the app-private file barcodes.txt, shows
 * them newest first, and uploads the file over FTPS using settings kept in the activity's
 * preferences. One OutputStreamWriter in Output is shared by all methods: writeInput appends
 * through it, while readFile, the send button and the new-list dialog close it and reopen it, in
 * append mode or, to empty the file, in MODE_PRIVATE. Sending closes the writer, uploads the whole
 * file under a timestamped name, reopens the writer and then asks whether to start a new list.
 * Connection, login and transfer failures surface through a modal error dialog.
 */
package com.example.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.ui.AppBarConfiguration;

import com.example.inventory.databinding.ActivityMainBinding;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Serves as click listener for both buttons; onClick tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{


    private AppBarConfiguration appBarConfiguration;
    private ActivityMainBinding binding;
    /**
     * Writer on barcodes.txt shared by every method; each path that closes it reopens it right
     * after, so writeInput can assume it is set. It is null if openFile could not open the file.
     */
    private OutputStreamWriter Output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding's root becomes the content view; the widgets below are still looked up with
        // findViewById on that same tree.
        binding = ActivityMainBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        Button scanButton = findViewById(R.id.buttonScan);
        scanButton.setOnClickListener(this);
        Button sendButton = findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(this);

        //Einbinden des Output stream zum datei schreiben
        Output = openFile(MODE_APPEND);

        //Permit network connections in Main
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // onClick runs upload() and its FTP calls on the UI thread, which this policy allows
        // instead of stopping them with a network-on-main-thread error.
        StrictMode.setThreadPolicy(policy);

        //Schriftzug
        Toolbar myToolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);

        //Soft-Keyboard verbergen
        TextView tv = findViewById(R.id.viewInput);
        tv.setFocusableInTouchMode(false);
        tv.setFocusable(false);

        scanButton.setFocusableInTouchMode(false);
        scanButton.setFocusable(false);
        sendButton.setFocusableInTouchMode(false);
        sendButton.setFocusable(false);

        //Einlesen der vorhandenen Daten
        readFile();

        //Anzahl auf 1 setzen
        EditText quantity = findViewById(R.id.inputQuantity);
        quantity.setText("1");

        //Input Eventlister für Softkeyboard enter und Scanner Enter
        final EditText resultInput = findViewById(R.id.inputText);
        resultInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    writeInput();
                    Log.i("softkey","");
                    return true;
                }
                return false;
            }
        });
        resultInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Done or Search action as well as a raw Enter key-down
                // from a scanner acting as a keyboard; matching only ACTION_DOWN keeps one Enter
                // from writing twice, once more on key-up. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    Log.i("scanner","");
                    writeInput();
                    return true;
                }

                return false;
            }
        });


    }

    //Einlesen der vergangenen Eingaben
    public void readFile(){
        try {
            // readFile relies on Output already being set, which onCreate does before calling it;
            // the writer is closed here and reopened in append mode at the end. A failed close is
            // rethrown unchecked.
            Output.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            FileInputStream fis = openFileInput("barcodes.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;

            List<String> list = new ArrayList<>();
            while ((line = bufferedReader.readLine()) != null) {
                // Each line keeps a trailing newline, so the joined text shows one entry per line.
                list.add(line + "\n");
            }
            bufferedReader.close();

            // Reversed so the newest entry, which is last in the file, is shown first.
            Collections.reverse(list);
            String ausgabe ="";
            for (int i = 0; i < list.size(); i++){
                String[] items = list.get(i).split(";");
                // Example: file lines "A;2" and "B;1" become "B Anzahl: 1\nA Anzahl: 2\n". A line
                // without ";" is shown as the bare code.
                ausgabe += items[0] + (items.length > 1 ? " Anzahl: " + items[1] : "");
            }

            TextView tv = findViewById(R.id.viewInput);
            tv.setText(ausgabe);

        }catch (Exception e){
            e.printStackTrace();
        }

        //Schreiben in Datei vorbereitet
        Output = openFile(MODE_APPEND);
    }

    //Erstellen des Menus
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                showSettingsDialog();
                break;
            case R.id.action_new:
                showNewDialog();
                break;
        }
        // Every item is reported as handled, unknown ids included.
        return true;
    }

    @Override
    public void onDestroy(){

        try {
            Log.i("Beenden","beenden");
            // Closing pushes any buffered text into barcodes.txt before the activity goes away.
            Output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //Funktion zum schreiben in Datei
    private void writeInput() {

            EditText input = findViewById(R.id.inputText);
            String inputString = input.getText().toString();
            EditText quantity = findViewById(R.id.inputQuantity);
            String quantityString = quantity.getText().toString();
            // An empty quantity falls back to "1" rather than being written as an empty field.
            if (TextUtils.isEmpty(quantity.getText().toString())) {
                quantityString = "1";
            }
            Log.i("Eingabe", quantityString);
            Log.i("Eingabe", inputString);
            // An empty code returns before anything is written, so no blank records reach the
            // file; the logging above still runs.
            if (TextUtils.isEmpty(input.getText().toString())) {
                return;
            }

            TextView tv = findViewById(R.id.viewInput);
            //In Datei reinschreiben
            CharSequence vorher = tv.getText();
            try {
                // Record format is "code;quantity" plus newline, the same one readFile splits on
                // ";".
                Output.write(inputString + ";" + quantityString + "\n");
                // Flushed at once, so readFile or an upload sees the record without waiting for
                // close.
                Output.flush();
                Log.i("Datei", "schreiben");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: code "123" and quantity "3" put "123 Anzahl: 3\r\n" above the previous
            // text; if the code already carries a CR or LF from the scanner, no extra line break
            // is added.
            tv.setText(inputString + " Anzahl: " + quantityString + (inputString.contains("\r") || inputString.contains("\n") ? "" : "\r\n") + vorher);
            input.setText("");
            // Fields reset for the next scan, with quantity back at its default of 1.
            quantity.setText("1");
        }



    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.buttonScan){
            writeInput();
        }

        if(v.getId() == R.id.buttonSend){
            try {
                // Closing first writes out any buffered text, so the upload reads the complete
                // file.
                Output.close();
                // upload throws on any failure, which jumps to the catch and skips showNewDialog,
                // keeping the list.
                upload();
                //Initialisieren
                Output = openFile(MODE_APPEND);
                // Only after a successful upload is the user offered to empty the list.
                showNewDialog();
            } catch (Exception e) {
                e.printStackTrace();
                // Reopened in append mode so later scans keep adding to the same file.
                Output = openFile(MODE_APPEND);
            }
        }


    }

    /**
     * MODE_APPEND continues the existing barcodes.txt, MODE_PRIVATE replaces its contents. When
     * the file cannot be opened the error is only logged and null is returned.
     */
    private OutputStreamWriter openFile(int mode){
        OutputStreamWriter fos = null;
        try {
            fos = new OutputStreamWriter(openFileOutput(
                    "barcodes.txt", mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fos;
    }

    /**
     * The constructor connects, logs in and prepares the session; uploadFile then transfers one
     * file and disconnect ends the session.
     */
    public class FTPSUploader {

        FTPSClient ftp = null;

        public FTPSUploader(String host, String user, String pwd) throws Exception {

            // false selects explicit TLS, negotiated on the normal control connection after
            // connecting.
            ftp = new FTPSClient(false);

            // Every FTP command and reply is printed to standard output.
            ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
            int reply;

            ftp.connect(host);
            reply = ftp.getReplyCode();
            // A connect reply outside the positive-completion range disconnects, shows the error
            // dialog and aborts the constructor.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                showErrorDialog();
                throw new Exception("Exception in connecting to FTP Server");
            }

            // A failed login throws without a dialog here; upload's catch shows one.
            if (!ftp.login(user, pwd)) {
                ftp.disconnect();
                throw new Exception("Login to FTP Server failed");
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // PBSZ 0 followed by PROT P asks the server to encrypt the data channel as well;
            // binary type keeps the file's bytes unchanged.
            ftp.execPBSZ(0);
            ftp.execPROT("P");
            ftp.setKeepAlive(true);
            // Passive mode makes the client open the data connections to the server.
            ftp.enterLocalPassiveMode();


        }

        /**
         * Returns true only when storeFile reports success; any failure shows the error dialog and
         * returns false.
         */
        public boolean uploadFile(String localFileName, String fileName, String uploadPath){
            Context context = getApplicationContext();
            InputStream input = null;
            try {
                input = context.openFileInput(localFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showErrorDialog();
            }

            // try-with-resources closes the local stream after the transfer; a null resource is
            // simply not closed.
            try(InputStream localFileStream = input) {
                // Remote path is uploadPath joined directly to fileName, e.g. "/" and
                // "barcodes<millis>.txt" give "/barcodes<millis>.txt".
                if (ftp.storeFile(uploadPath + fileName, localFileStream)) {
                    return true;
                }
                showErrorDialog();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showErrorDialog();
            } catch (IOException e) {
                e.printStackTrace();
                showErrorDialog();
            }
            return false;
        }

        public void disconnect(){
            // Logs out and disconnects only when connected; an IOException is ignored, so
            // disconnect never throws.
            if (this.ftp.isConnected()) {
                try {
                    this.ftp.logout();
                    this.ftp.disconnect();
                } catch (IOException f) {
                    // ignored
                }
            }
        }
    }

    /**
     * Same connect, login and upload sequence as FTPSUploader over plain FTP, without the PBSZ and
     * PROT steps.
     */
    public class FTPUploader {

        FTPClient ftp = null;

        public FTPUploader(String host, String user, String pwd) throws Exception {

            ftp = new FTPClient();

            ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
            int reply;

            ftp.connect(host);
            reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                showErrorDialog();
                throw new Exception("Exception in connecting to FTP Server");
            }

            if (!ftp.login(user, pwd)) {
                ftp.disconnect();
                throw new Exception("Login to FTP Server failed");
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
        }

        public boolean uploadFile(String localFileName, String fileName, String uploadPath){
            Context context = getApplicationContext();
            InputStream input = null;
            try {
                input = context.openFileInput(localFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showErrorDialog();
            }

            try(InputStream localFileStream = input) {
                if (ftp.storeFile(uploadPath + fileName, localFileStream)) {
                    return true;
                }
                showErrorDialog();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showErrorDialog();
            } catch (IOException e) {
                e.printStackTrace();
                showErrorDialog();
            }
            return false;
        }

        public void disconnect(){
            if (this.ftp.isConnected()) {
                try {
                    this.ftp.logout();
                    this.ftp.disconnect();
                } catch (IOException f) {
                    // ignored
                }
            }
        }
    }

    /**
     * Uploads barcodes.txt with the saved settings and throws a RuntimeException on connection,
     * login or transfer failure, which onClick relies on to keep the list.
     */
    public void upload(){

        Log.i("upload","upload");
        //aus Preferences laden
        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        // Empty strings are used when the settings dialog has never been saved.
        String Server = pref.getString("server", "");
        String User = pref.getString("user", "");
        String Password = pref.getString("password", "");
        Log.i("ftp",Server + " " + User);

        MainActivity.FTPSUploader up = null;
        try {
            // A failed connect or login shows the error dialog and is rethrown unchecked for the
            // caller's catch.
            up = new MainActivity.FTPSUploader(Server, User, Password);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
            throw new RuntimeException(e);
        }

        // The millisecond timestamp gives each upload its own remote name, so later uploads do not
        // overwrite earlier ones.
        String filename = "barcodes" + System.currentTimeMillis() + ".txt";

        //Dateinamen oben in die Anzeige einfügen
        TextView tv = findViewById(R.id.viewInput);
        // The name is added to the display before the transfer, so it stays visible even if the
        // upload fails.
        tv.setText(filename + "\r\n" +  tv.getText());

        boolean sent = up.uploadFile("barcodes.txt", filename, "/");

        // Disconnecting before the result check releases the connection on success and failure
        // alike.
        up.disconnect();
        if (!sent) {
            throw new RuntimeException("Upload to FTP Server failed");
        }

        // The confirmation toast appears only after a successful transfer.
        Toast.makeText(MainActivity.this, R.string.sendok,Toast.LENGTH_SHORT).show();

    }

    /**
     * Edits the same preference keys that upload reads, on this activity's private preferences.
     */
    public void showSettingsDialog(){
        //Dialog inizialisieren und bekannt geben
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.input_dialog,null);
        builder.setView(view);

        //Grundeinstellungen aus preferences vornehmen
        final EditText server = view.findViewById(R.id.server);
        final EditText user = view.findViewById(R.id.user);
        final EditText password = view.findViewById(R.id.password);

        //aus Preferences laden
        SharedPreferences pref = getPreferences(MODE_PRIVATE);

        String Server = pref.getString("server", "");
        String User = pref.getString("user", "");
        String Password = pref.getString("password", "");


        // Fields start with the stored values, so saving without changes keeps them.
        server.setText(Server);
        user.setText(User);
        password.setText(Password);

        //Dialog wird aufgebaut

        //Standart Einstellungen
        builder.setTitle(R.string.settingstitle);
        builder.setMessage(R.string.settingsmessage);
        builder.setPositiveButton(R.string.settingsave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String server_str = server.getText().toString();
                String user_str = user.getText().toString();
                String password_str = password.getText().toString();

                //Werte in Preferences speichern
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putString("server", server_str);               // Saving string
                editor.putString("user", user_str);               // Saving string
                editor.putString("password", password_str);            // Saving string
                // commit writes synchronously, so the next upload already reads the new values.
                editor.commit();
            }
        });
        builder.setNegativeButton(R.string.settingscancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //abbrechen - nichts tun
            }
        });

        builder.create().show();
    }

    /**
     * Asks before emptying the list; the dialog cannot be dismissed by tapping outside, only by a
     * button.
     */
    private void showNewDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.are_you_sure);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok,(dialog, which) -> {
            try {
                Output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // MODE_PRIVATE truncates barcodes.txt; later writes through this writer start from an
            // empty file.
            Output = openFile(MODE_PRIVATE);
            TextView tv = findViewById(R.id.viewInput);
            tv.setText("");
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.cancel,(dialog,which) ->{
            dialog.dismiss();
        });
        builder.show();


    }

    /**
     * One shared error dialog with a fixed message, used for every connection, login and transfer
     * failure.
     */
    private void showErrorDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.error_message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.ok,(dialog, which) ->{
            dialog.dismiss();
        });
        builder.show();

    }



}
