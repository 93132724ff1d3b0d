/*
 * Collects a username and password, then, in a BackgroundTask, puts them into the shared forum
 * data store and asks that store to load a user session for the module. On success the pair is
 * saved in the credential store under that module and the screen finishes with RESULT_OK, which
 * the caller treats as its cue to reload. Any failure, including a thrown exception, clears the
 * store's credentials and shows either the forum's message or the generic text.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.xbox.codes.des21.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

/**
 * Signs in to the module given as ARG_MODULE_ID. On success the credentials are kept and the
 * result is RESULT_OK; a refusal shows the forum's message and the screen stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext application;
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        application = (ApplicationContext) getApplication();
        // A missing extra gives 0, and unless some module has that id, AppConfig.getForum throws
        // inside the load, which the catch below turns into the generic failure.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(((EditText) findViewById(R.id.username)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString());
            }
        });
    }

    private void signIn(final String username, final String password) {
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
                // The button stays disabled until the result arrives, so a second tap can't queue
                // another sign-in behind this one on the shared worker.
                findViewById(R.id.sign_in).setEnabled(false);
            }

            @Override
            protected Object doInBackground() {
                // This has to come before the load, because loadUserSession reads the credentials
                // from the store rather than taking them as arguments.
                application.forumDataStore.setCredentials(username, password);
                try {
                    return application.forumDataStore.loadUserSession(moduleId);
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                findViewById(R.id.sign_in).setEnabled(true);
                ForumDataStore.Result signIn = (ForumDataStore.Result) result;
                if (signIn != null && signIn.success) {
                    // The credential store keys the pair by this session's module id.
                    ForumSession session = application.forumDataStore.getSession(moduleId);
                    application.credentialStore.setUsername(session, username);
                    application.credentialStore.setPassword(session, password);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // refused credentials are not tried again by the next load
                    application.forumDataStore.setCredentials(null, null);
                    ((TextView) findViewById(R.id.message)).setText(signIn != null && signIn.message != null
                            ? signIn.message : getString(R.string.sign_in_failed));
                }
            }

            @Override
            protected void onCancelled() {
            }
        }.execute();
    }
}
