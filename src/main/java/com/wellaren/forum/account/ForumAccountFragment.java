/*
 * Shows a forum module's account screen as two card views: one for account actions and one for
 * browsing the forum. Setup runs in order: onCreate stores the application, onCreateView inflates
 * a layout for the theme, and onActivityCreated reads the module id, takes the session from the
 * forum data store, hides both cards and starts LoadForumTask. That task fetches missing config
 * and user data off the main thread, then builds AccountCard and ForumBrowseCard from the shared
 * session, shows them and rebuilds the options menu. Each row click dispatches on its key string
 * to start an activity for the same module id. Confirmed sign-out clears the session user and
 * stored credentials, then runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.xbox.codes.des21.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from the "ARG_MODULE_ID" argument; every data-store call and every launched activity
     * receives it, so all screens opened here address the same forum module.
     */
    protected long moduleId;
    /**
     * Set in onCreate, before onCreateView, which needs its theme config to pick a layout.
     */
    protected ApplicationContext application;
    /**
     * Assigned while the menu is built; onQueryTextSubmit collapses it after starting a search, so
     * a submit before the menu exists would fail.
     */
    protected MenuItem searchMenuItem = null;

    /**
     * Holds the most recent load; the refresh item checks its status so that a refresh cannot
     * start a second load while one is running.
     */
    private LoadForumTask loadTask;
    /**
     * Session shared by the load task, both cards' row builders and the click handlers; sign-out
     * sets its user to null in place.
     */
    private ForumSession account;
    /**
     * Found in the activity's view hierarchy and kept hidden until the first load finishes, so no
     * half-built card is shown.
     */
    private CardViewNative accountCard;
    private CardViewNative browseCard;
    private SearchView searchView;

    /**
     * Enables the options menu, without which onCreateOptionsMenu and onOptionsItemSelected are
     * never called for this fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Get Application Instance
        application = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Any theme value other than "DARK" selects the light layout. Inflating with a null parent
     * means the container's layout params are not applied to the root view.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    /**
     * Runs after onCreateView, so the card views can be looked up through the activity. The
     * session must be fetched here, before the load task starts, because the task reads and fills
     * it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a fragment created without this
        // argument loads module 0 rather than failing.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = application.forumDataStore.getSession(moduleId);

        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        browseCard = getActivity().findViewById(R.id.card_forum);
        browseCard.setVisibility(View.GONE);

        // First load; its onPreExecute shows the progress bar that onPostExecute later fades out.
        loadTask = new LoadForumTask();
        loadTask.execute();
    }

    /**
     * Any exception in the body below is logged, leaving the inflated items with their default
     * visibility and icons.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Get the searchView and set the searchable configuration
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search is shown only when the session allows guest search or a user is signed in,
            // and only when the host is MainActivity. Example: a signed-out guest with guest
            // search disabled gets a hidden search item in any host.
            if (account.canSearchAsGuest() || account.isSignedIn()) {
                if (!(getActivity() instanceof MainActivity)) {
                    searchMenuItem.setVisible(false);
                } else {
                    searchMenuItem.setVisible(true);
                    searchView = (SearchView) searchMenuItem.getActionView();

                    try {
                        // Assumes current activity is the searchable activity
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));
                        // The searchable config is looked up for the host activity's component; if
                        // the service is unavailable the view keeps its hint and listeners but has
                        // no searchable info.
                        SearchManager searchManager = (SearchManager) application.getSystemService(Context.SEARCH_SERVICE);
                        if (searchManager != null) {
                            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                            searchView.setSearchableInfo(info);
                        }

                        // Listeners are attached only here, so query callbacks reach this fragment
                        // only in the MainActivity branch.
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }

                    // Icons are chosen by the text color computed for the action bar background:
                    // white text gets white icons and any other result gets black ones. An
                    // unparseable color string throws, which the outer catch logs. Icons are set
                    // only in this branch.
                    int actionbarTextcolor = ColorUtil.getTextColor(Color.parseColor(application.appConfig.theme.ActionBarBgColor));
                    if (actionbarTextcolor == Color.WHITE) {
                        // action bar text color is White
                        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                        // action bar text color is Black
                        refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is running is ignored; a new task is created only when none
                // exists or the last one is FINISHED.
                if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new LoadForumTask();
                    loadTask.execute();
                }
                break;
        }
        // The item is also passed to the superclass handler, and its result is returned even after
        // a refresh was started.
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // onActivityResult
    // ---------------------------------------------------------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request code 111, whatever the result code; the returned data is not
        // read.
        if (requestCode == 111) {
            loadTask = new LoadForumTask();
            loadTask.execute();
        }
    }

    /**
     * Hides the progress bar when its fade-out ends. A view animation changes only how the view is
     * drawn, so without setting GONE the bar would reappear at full opacity once the fade
     * finished.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class LoadForumTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // If the fragment has no view yet, the lookup throws; it is logged and the load
                // goes on without a visible progress bar.
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        /**
         * Fetches only what the session lacks: config when it is null, and the user session when
         * no user is set. Stored credentials are copied into the data store first, but only if it
         * has none. Example: with config and user both present nothing is fetched and true is
         * returned. Any exception returns false, which onPostExecute reports with a toast.
         */
        private Boolean loadAccount() {
            boolean result = false;
            try {
                if (account.config == null) {
                    application.forumDataStore.loadForumConfig(moduleId);
                }

                if (account.user == null) {
                    if (!application.forumDataStore.hasCredentials()) {
                        String username = application.credentialStore.getUsername(account);
                        String password = application.credentialStore.getPassword(account);
                        application.forumDataStore.setCredentials(username, password);
                    }
                    // Get User session
                    application.forumDataStore.loadUserSession(moduleId);
                }
                result = true;
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                result = false;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The task can finish after the fragment has been detached; then getActivity would be
            // null, so nothing is touched.
            if (isAdded()) {
                // A failed load still builds the cards from what the session holds, and says so.
                if (!Boolean.TRUE.equals(result)) {
                    Toast.makeText(getActivity(), R.string.forum_load_failed, Toast.LENGTH_LONG).show();
                }
                // User Card
                AccountCard newAccountCard = new AccountCard(application);
                newAccountCard.w();
                if (accountCard.getCard() == null) {
                    accountCard.setCard(newAccountCard);
                } else {
                    accountCard.a(newAccountCard);
                }
                accountCard.setVisibility(View.VISIBLE);

                ForumBrowseCard newBrowseCard = new ForumBrowseCard(application);
                newBrowseCard.w();
                if (browseCard.getCard() == null) {
                    browseCard.setCard(newBrowseCard);
                } else {
                    browseCard.a(newBrowseCard);
                }
                browseCard.setVisibility(View.VISIBLE);
                // The menu was built before the load; rebuild it now that sign-in state and config are known.
                getActivity().invalidateOptionsMenu();

                try {
                    // Checked because the view can be gone by the time the load ends, even while
                    // the fragment is still added.
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The listener sets the bar to GONE when the fade ends, so it stays hidden
                        // afterwards.
                        fadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBar));
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }
            }
        }
    }

    /**
     * Background sign-out started after the user confirms. It records the server result in
     * signedOut, then clears the data store's username and password fields whatever that result
     * was.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground() {
            signedOut = application.forumDataStore.signOut(moduleId);
            ForumDataStore dataStore = application.forumDataStore;
            dataStore.username = null;
            dataStore.password = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }
    }

    /**
     * Account card whose header and rows are built from the shared session each time the card is
     * created in onPostExecute.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * The header shows the username and avatar only when a user is signed in and the username
         * is not empty; otherwise it shows the "account" string with no image URL, so the header
         * falls back to the default avatar.
         */
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountCard.AccountCardHeader header = new AccountCard.AccountCardHeader(v);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.username)) {
                header.A = account.user.username;
                header.imageUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * Builds a new list on each call, in a fixed order: sign-in, sign-up, messages,
         * conversations, profile, sign-out. Example: signed out with signUpEnabled "1" gives
         * [SIGNIN, SIGNUP]; signed in with message support only gives [MESSAGE, PROFILE, SIGNOUT].
         */
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            if (!account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (!account.isSignedIn()) {
                // Sign up is offered only when the forum config enables it
                if (account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
                    AccountListItem item = new AccountListItem(this);
                    item.label = getString(R.string.sign_up);
                    item.key = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }

            if (account.isSignedIn() && account.supportsMessages()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (account.isSignedIn() && account.supportsConversations()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.profile);
                item.key = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            return items;
        }

        /**
         * Binds one row. The cast assumes every row on this card is an AccountListItem, which
         * holds for the rows c() builds. c() never sets value, so the value column shows empty
         * text. Icons get a blue tint with alpha 200 of 255.
         */
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
            TextView txtLabel = convertView.findViewById(R.id.row_label);
            TextView txtValue = convertView.findViewById(R.id.row_value);
            ImageView imgIcon = convertView.findViewById(R.id.icon);

            AccountListItem item = (AccountListItem) card;

            txtLabel.setText(item.label);
            txtValue.setText(item.value);
            imgIcon.setImageResource(item.iconRes);
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * Row layout follows the same "DARK" test as the screen, so rows match the inflated screen
         * layout.
         */
        public final int d() {
            if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Row model. Its constructor attaches a click handler that picks the activity to start by
         * comparing key with fixed strings; a key with no match does nothing.
         */
        public final class AccountListItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String key;

            public AccountListItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        AccountListItem item = (AccountListItem) card;
                        if (item.key.equals("MESSAGE")) {
                            Intent intent = new Intent(application, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (item.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(application, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (item.key.equals("SETTINGS")) {
                            Intent intent = new Intent(application, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(application, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (item.key.equals("PROFILE")) {
                            // Checked again at click time because sign-out sets account.user to
                            // null while this card may still show the row, and the extras below
                            // read that user.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(application, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.username);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                application.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            Intent intent = new Intent(application, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity, so the result goes to the
                            // activity's onActivityResult with request code 3 rather than to this
                            // fragment's handler.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            Intent intent = new Intent(application, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up follows the same pattern as sign-in, with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // Asks for confirmation first; the negative button has no listener, so
                            // "no" only dismisses the dialog.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sign-out order: the in-memory user is dropped and
                                            // the stored credentials are cleared at once. The
                                            // server sign-out then runs in the background, and the
                                            // host is told without waiting for it. Only a
                                            // MainActivity host is told; other hosts get no call.
                                            account.user = null;
                                            // Clears the stored credentials as well, so the next
                                            // load does not copy them back into the data store and
                                            // sign in again.
                                            application.credentialStore.setUsername(account, null);
                                            application.credentialStore.setPassword(account, null);
                                            SignOutTask signOutTask = new SignOutTask();
                                            signOutTask.execute();
                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).onSignedOut();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Header view for the account card, drawn from imageUrl and the title set in a().
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * With no URL the avatar is a bundled image chosen by theme; otherwise it is loaded
             * from the URL. Tap-to-retry is off, and the view's old controller is passed to the
             * new builder. Image errors are logged and the title is still set.
             */
            public final void a(View view) {
                if (view == null) {
                    return;
                }

                SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    try {
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false)
                                        .setOldController(imageView.getController()).build());
                            } else {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false)
                                        .setOldController(imageView.getController()).build());
                            }
                        } else {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
                                    .setOldController(imageView.getController()).build());
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                }

                TextView titleTxt = view.findViewById(R.id.card_header_title);
                if (titleTxt != null) {
                    titleTxt.setText(A);
                    // Set color
                    if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                        titleTxt.setTextColor(application.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleTxt.setTextColor(application.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Browse card with a fixed "forum" title and rows for people and statistics.
     */
    public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        protected final it.gmariotti.cardslib.library.a.i a() {
            ForumBrowseCard.BrowseCardHeader header = new ForumBrowseCard.BrowseCardHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * The statistics row is always present; people is added first when config is loaded, the
         * session is not restricted, and either guests may view people or a user is signed in.
         * Example: config with guestPeopleEnabled "0" and no user gives [STATISTICS]; a null
         * config gives the same.
         */
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            // People list needs the forum config, no restriction, and guest access or a signed-in user
            if (account.config != null && !account.isRestricted()
                    && ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumBrowseCard.BrowseListItem item = new ForumBrowseCard.BrowseListItem(this);
                item.label = getString(R.string.people);
                item.key = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumBrowseCard.BrowseListItem item = new ForumBrowseCard.BrowseListItem(this);
            item.label = getString(R.string.statistics);
            item.key = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        /**
         * Binds rows as the account card does; the cast assumes every row is a BrowseListItem,
         * which holds for c().
         */
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View convertView) {
            TextView txtLabel = convertView.findViewById(R.id.row_label);
            TextView txtValue = convertView.findViewById(R.id.row_value);
            ImageView imgIcon = convertView.findViewById(R.id.icon);

            ForumBrowseCard.BrowseListItem item = (ForumBrowseCard.BrowseListItem) card;

            txtLabel.setText(item.label);
            txtValue.setText(item.value);
            imgIcon.setImageResource(item.iconRes);
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        public final int d() {
            if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        public final class BrowseListItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String key;

            public BrowseListItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);

                // Click handler for browse rows; only the STATISTICS and PEOPLE keys start an
                // activity, each with the module id.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        ForumBrowseCard.BrowseListItem item = (ForumBrowseCard.BrowseListItem) card;
                        if (item.key.equals("STATISTICS")) {
                            Intent intent = new Intent(application, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(application,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            application.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header for the browse card. a() never sets imageUrl, so it stays empty and the icon view
         * is hidden rather than showing a default image.
         */
        public final class BrowseCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public BrowseCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public final void a(View view) {
                if (view == null) {
                    return;
                }

                SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    try {
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
                                    .setOldController(imageView.getController()).build());
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                }
                TextView titleTxt = view.findViewById(R.id.card_header_title);
                if (titleTxt != null) {
                    titleTxt.setText(A);
                    // Set color
                    if (application.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                        titleTxt.setTextColor(application.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleTxt.setTextColor(application.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // onClose
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView's default close handling in place.
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // onQueryTextSubmit
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onQueryTextSubmit(String query) {
        // start new activity for search
        Intent intent = new Intent(application, ForumSearchActivity.class);
        // The module id and query are the only inputs the search activity gets; it starts from the
        // application context rather than the host activity.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        application.startActivity(intent);

        // Collapses the search action view
        searchMenuItem.collapseActionView();

        // Returning true marks the submit as handled, so the SearchView takes no default action of
        // its own.
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // onQueryTextChange
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default behavior; nothing
        // happens here per keystroke.
        return false;
    }
}
