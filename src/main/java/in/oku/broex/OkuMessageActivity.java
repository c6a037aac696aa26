/*
 * Runs a one-to-one chat screen for the contact held in chatEntity. Stored messages are paged from
 * ChatMessageStore into a list shared with ChatAdapter. Each outgoing text, image, listing or
 * rating message is saved to the store, summarised through ChatDao and announced as a ChatEvent on
 * the app event bus. Incoming messages, status changes and rating prompts arrive as MessageEvent
 * posts between the bus registration in onCreate and the unregistration in onDestroy. Over a
 * connected XMPP link the screen subscribes to the contact's presence and asks for last activity
 * to fill the toolbar status. The shared property context tags every outgoing message and adds a
 * card message when it changes.
 */
package in.oku.broex;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;
import in.oku.events.ChatEvent;
import in.oku.events.MessageEvent;
import in.oku.xmpp.OkuXmppService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.ChatAdapter;
import unnamed.ChatDao;
import unnamed.ChatMessageStore;
import unnamed.ChatRatingFragment;
import unnamed.AnimationHelper;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.ImageCacheManager;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LastSeenQuery;
import unnamed.LetterAvatarDrawable;
import unnamed.MessageExtension;
import unnamed.MessageFactory;
import unnamed.PrefDataHandler;
import unnamed.AppState;
import unnamed.SortListManager;
import com.squareup.otto.Subscribe;
import unnamed.TimeUtils;
import unnamed.TooltipBuilder;
import unnamed.TooltipPosition;
import unnamed.ViewCreatedListener;

public class OkuMessageActivity extends OkuAppCompatActivity implements ViewCreatedListener {

    /**
     * Static, so it outlives any one instance. onCreate and onResume reload it from the intent's
     * "entity" extra, and a listing result replaces it. onDestroy clears it only for screens
     * opened from a deep link.
     */
    public static ChatEntity chatEntity;
    /**
     * Set from outside through setChatView. The next text, image or rating send marks it selected
     * and drops the reference, so each view set here is selected at most once.
     */
    private static View chatView;
    private ListView messageList;
    /**
     * The same list instance backs messageAdapter, so every add or status change made here needs
     * notifyDataSetChanged before it shows on screen.
     */
    private ArrayList<MessageEntity> messages;
    private ChatAdapter messageAdapter;
    private EditText inputField;
    private TextView statusText;
    /**
     * The contact's last-seen time, as returned by TimeUtils.now and stored through
     * ChatDao.setLastSeen. Presence stanzas overwrite it, while a last-activity reply only moves
     * it later.
     */
    private long lastSeen;
    private ImageView sendButton;
    /**
     * Set by presence stanzas. While it is true, a last-activity reply still updates lastSeen but
     * does not replace the "Online" status text.
     */
    private boolean online;
    /**
     * True while the chat may not yet exist in ChatDao. The first text, image or listing send
     * clears it, and inserts the chat only if ChatDao has none for this user.
     */
    private Boolean initial;
    /**
     * Property context attached to each outgoing message. An empty propId means no property: no
     * card messages are added, and getChatKey builds keys from the user id alone.
     */
    private String propId, propDesc, propType;
    private View menuAnchor;
    /**
     * Set from the "dl" extra. Only screens with this flag clear the static chatEntity and reset
     * AppState.isSearching in onDestroy.
     */
    private boolean fromDeepLink = false;
    /**
     * galleryRequestCode also serves as the storage permission request code, so a permission
     * result carrying it reopens the gallery flow. The camera permission request uses the literal
     * 30 instead.
     */
    private final int galleryRequestCode = 10;
    private final int cameraRequestCode = 100;
    private final int listingRequestCode = 200;
    /**
     * ratingLayout is the rating prompt, and its visibility decides the list's top padding.
     * fragmentContainer holds fragments added through onViewReady, and onBackPressed checks
     * whether it is showing.
     */
    private LinearLayout ratingLayout, fragmentContainer;

    /**
     * Sent as "sourceScreen" in the call-log bundle when the phone menu item is used.
     */
    private String sourceScreen = "chatConversation";
    /**
     * Kept so onDestroy can remove the listener that subscribePresence adds to the shared
     * connection.
     */
    private StanzaListener presenceListener;

    /**
     * Reads the chat from the extras and builds the toolbar and input row. It then loads stored
     * and pending messages into the list, and finally settles the property context and the rating
     * prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets messageEvent receive posts; onDestroy unregisters, so events stop once
        // the screen is destroyed.
        BroexApp.eventBus.register(this);
        // Reset to false by onBackPressed and, for deep-link screens, by onDestroy.
        AppState.isSearching = true;
        setContentView(R.layout.layout_message);

        // The extras must be present and carry "entity". They must also set "source", because that
        // key is read further down without a default.
        Bundle bundle = getIntent().getExtras();
        chatEntity = bundle.getParcelable("entity");
        propId = bundle.getString("prop_id", "");
        propDesc = bundle.getString("prop_desc", "");
        propType = bundle.getString("prop_type", "");
        fromDeepLink = bundle.getBoolean("dl", false);

        //Rating
        ratingLayout = (LinearLayout) findViewById(R.id.rating_button);
        // Opens the rating fragment with no extra info.
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRatingDialog(null);
            }
        });

        // Opening the chat clears its unread count. The "refresh" ChatEvent lets bus listeners
        // redraw the chat summary.
        ChatDao.clearUnread(this, chatEntity.getUserId());
        BroexApp.eventBus.post(new ChatEvent(chatEntity, false, "refresh"));

        initial = bundle.getBoolean("initial", false);

        // Raises a stored counter under "AttachedImage" on every creation; commit writes it
        // synchronously.
        int i = PrefDataHandler.getInstance().getPrefs().getInt("AttachedImage", 0);
        PrefDataHandler.getInstance().getEditor().putInt("AttachedImage", ++i).commit();

        setupToolbar();

        // Keeps the keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);

        // Must follow setupToolbar, because presence and last-activity replies write into
        // statusText, which setupToolbar assigns.
        subscribePresence();

        inputField = (EditText) findViewById(R.id.message_send);
        sendButton = (ImageView) findViewById(R.id.send);

        //Message preloaded through the intent extras
        String preloadedMessage = bundle.getString(getResources().getString(R.string.PreloadMessageKey), "");
        // The text watcher is attached only after this setText, so the send button is turned blue
        // here by hand to match a non-empty field. The cursor is then placed at the end of the
        // text.
        if (!TextUtils.isEmpty(preloadedMessage)) {
            inputField.setText(preloadedMessage);
            sendButton.setBackground(getResources().getDrawable(R.drawable.round_button_blue_385));
            inputField.setSelection(preloadedMessage.length());
        }

        sendButton.setOnClickListener(sendClickListener);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is blue only while the trimmed text is non-empty, so a field holding
                // only whitespace shows the white button.
                if (s.toString().trim().length() > 0) {
                    sendButton.setBackground(getResources().getDrawable(R.drawable.round_button_blue_385));
                } else {
                    sendButton.setBackground(getResources().getDrawable(R.drawable.round_button_white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Offset 0 loads the newest page; loadOlderMessages later passes the current list size as
        // the offset.
        messages = loadMessages(0);
        messageList = (ListView) findViewById(R.id.messages_container);

        // The code treats 20 as the page size. A first page of at least 20 may have older messages
        // behind it, so a tappable header is added to fetch them. A shorter page means everything
        // is already loaded.
        if (messages.size() >= 20) {
            View headerView = getLayoutInflater().inflate(R.layout.layout_header, null);
            messageList.addHeaderView(headerView);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOlderMessages(v);
                }
            });
        }

        messageAdapter = new ChatAdapter(this, chatEntity, messages);
        messageList.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();

        // Pending messages are appended after the stored page. Transcript mode is switched off so
        // the explicit selection holds. With 10 loaded messages the list selects position 8; with
        // 3 or fewer it selects the position just past the loaded ones.
        ArrayList<MessageEntity> pendingMessageEntities = ChatMessageStore.getPendingMessages(this, chatEntity.getUserId());
        if (!pendingMessageEntities.isEmpty()) {

            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

            int scrollTo = messages.size();
            if (messages.size() > 3)
                scrollTo = messages.size() - 2;

            messages.addAll(pendingMessageEntities);
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(scrollTo);
        }

        //Send the preloaded message right away for the dbldealCeleb source
        if (!TextUtils.isEmpty(preloadedMessage) && bundle.getString("source", "").equals("dbldealCeleb")) {
            // For the "dbldealCeleb" source, a preloaded message is sent at once instead of
            // waiting for the send button.
            sendTextMessage(preloadedMessage);
        }

        // When opened from the chat list or a deep link, the property context comes from the
        // newest message in the list, pending ones included, and overrides the extras. An empty
        // list keeps the values from the extras.
        int size = messages.size();
        if (bundle.getString("source").equals("chatList") || "deeplinking".equals(bundle.getString("source"))) {
            if (size > 0) {
                propId = messages.get(size - 1).getPropId();
                propDesc = messages.get(size - 1).getPropDesc();
                propType = messages.get(size - 1).getPropType();
            }
        }

        //set visibility for ratingLayout
        if (messages.size() != 0 && ChatDao.getRate(this, chatEntity.getUserId()) == 0) {
            // The rating prompt shows only when the chat has messages and ChatDao reports no
            // rating (0) for this user.
            ratingLayout.setVisibility(View.VISIBLE);
        } else {
            ratingLayout.setVisibility(View.GONE);
        }
        updateListPadding();
    }

    /**
     * Opens OkuBrokerPage for the contact with source "chat"; nothing opens when the chat has no
     * user id.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
            mFirebaseAnalytics.logEvent("chat_broker_profile_click", null);
            if (chatEntity != null && !TextUtils.isEmpty(chatEntity.getUserId())) {
                KeyboardUtils.hideKeyboard(OkuMessageActivity.this);
                Bundle bundle = new Bundle();
                Intent intent = new Intent(OkuMessageActivity.this, OkuBrokerPage.class);
                bundle.putString("user_id", chatEntity.getUserId());
                bundle.putString("source", "chat");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    /**
     * The analytics event is logged on every tap, even when the trimmed text is empty and
     * sendTextMessage returns without sending.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = inputField.getText().toString().trim();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
            mFirebaseAnalytics.logEvent("chat_message_sent", null);
            // Non-empty text in an unrated chat shows the rating prompt; empty text or a rated
            // chat hides it.
            if (!TextUtils.isEmpty(s) && ChatDao.getRate(OkuMessageActivity.this, chatEntity.getUserId()) == 0) {
                ratingLayout.setVisibility(View.VISIBLE);
            } else {
                ratingLayout.setVisibility(View.GONE);
            }
            updateListPadding();
            sendTextMessage(s);
        }
    };

    /**
     * Padding is set after 300 ms so that ratingLayout has been laid out and getHeight reflects
     * its current visibility. With the prompt visible, the top padding is 6 dp plus its height: at
     * density 2 and a 100 px prompt that is 12 + 100 = 112 px. Otherwise every side is 5 dp, which
     * is 10 px at that density.
     */
    private void updateListPadding() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ratingLayout.getVisibility() == View.VISIBLE) {
                    int padLeft = (int) (5 * getResources().getDisplayMetrics().density);
                    int padTop = (int) (6 * getResources().getDisplayMetrics().density + ratingLayout.getHeight());
                    int padRight = (int) (5 * getResources().getDisplayMetrics().density);
                    int padBottom = (int) (5 * getResources().getDisplayMetrics().density);
                    messageList.setPadding(padLeft, padTop, padRight, padBottom);
                } else {
                    int padLeft = (int) (5 * getResources().getDisplayMetrics().density);
                    int padTop = (int) (5 * getResources().getDisplayMetrics().density);
                    int padRight = (int) (5 * getResources().getDisplayMetrics().density);
                    int padBottom = (int) (5 * getResources().getDisplayMetrics().density);
                    messageList.setPadding(padLeft, padTop, padRight, padBottom);
                }
            }
        }, 300);
    }

    /**
     * Removes the chat notification keys through the shared preference editor; onResume calls this
     * each time the screen comes back.
     */
    private void clearChatPrefs() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PrefDataHandler.getInstance().getEditor().remove("chat_notif");
        PrefDataHandler.getInstance().getEditor().remove("chat_no");
        PrefDataHandler.getInstance().getEditor().remove("chat_id");
        PrefDataHandler.getInstance().getEditor().remove("thread");
    }

    /**
     * Otto delivers events posted on BroexApp.eventBus here, and the action string picks the
     * branch. "card" and "message" append to the list, "status" updates delivery state and "rate"
     * shows the prompt. A null message carries only connectivity changes.
     */
    @Subscribe
    public void messageEvent(MessageEvent event) {
        MessageEntity message = event.getMessageEntity();
        String status = event.getAction();
        if (message != null) {
            if (messageAdapter != null && messageList != null && messages != null) {
                if ("card".equals(status)) {
                    messages.add(message);
                    messageAdapter.notifyDataSetChanged();
                } else if ("message".equals(status)) {
                    // debugEnabled is true only between onResume and onPause, so read receipts go
                    // out only while the screen is in front.
                    if (BroexApp.debugEnabled)
                        sendReadReceipt(message);

                    // Normal transcript mode scrolls to the new message only when the list is
                    // already at the bottom.
                    messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    messages.add(message);

                    int size = messages.size();
                    propId = message.getPropId();
                    propDesc = message.getPropDesc();
                    propType = "";
                    // The property type comes from the chat id. An id containing ':' gives
                    // "inventory", otherwise one containing '#' gives "requirement", otherwise the
                    // type stays empty. For example "a:b#c" gives inventory, because ':' is
                    // checked first.
                    if (message.getChatId().contains(":")) {
                        propType = "inventory";
                    } else if (message.getChatId().contains("#")) {
                        propType = "requirement";
                    }

                    messageAdapter.notifyDataSetChanged();
                    // The first message of an empty chat brings up the rating prompt, and the
                    // padding update makes room for it.
                    if (messages.size() == 1) {
                        ratingLayout.setVisibility(View.VISIBLE);
                        updateListPadding();
                    }

                } else if ("status".equals(status)) {
                    // A status other than READ applies to one message only. The search starts from
                    // the newest because recent messages are the likely target.
                    if (message.getStatus() != MessageEntity.READ) {
                        for (int index = messages.size() - 1; index >= 0; index--) {
                            MessageEntity messageEntity = messages.get(index);
                            if (messageEntity.getMessageId().equalsIgnoreCase(message.getMessageId())) {
                                messageEntity.setStatus(message.getStatus());
                                messageAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        // READ is applied in bulk: every message still at CLIENT_TO_CLIENT is
                        // moved to READ, whatever message id the event carries.
                        for (MessageEntity temp : messages) {
                            if (temp.getStatus() == MessageEntity.CLIENT_TO_CLIENT) {

                                temp.setStatus(MessageEntity.READ);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if ("rate".equals(status)) {
                    ratingLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Going offline blanks the status text; "Internet On" triggers no action.
            if ("Internet Off".equals(status))
                statusText.setText("");
            else if ("Internet On".equals(status)) {

            }
        }

        // Unread is cleared only while the screen is in front, so messages arriving in the
        // background stay unread.
        if (BroexApp.debugEnabled)
            ChatDao.clearUnread(this, chatEntity.getUserId());

        // Posted for every event, including ones that changed nothing here.
        BroexApp.eventBus.post(new ChatEvent(chatEntity, false, "refresh"));

    }

    /**
     * Fills the toolbar with the contact's avatar, name and last-seen status, and makes the
     * profile area open the broker page.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        //LOAD IMAGE
        OkuRoundNetworkImage profile_icon = (OkuRoundNetworkImage) findViewById(R.id.profile_image);
        // The letter avatar built from the user name is both the placeholder and the error image,
        // so a failed download still shows the initials.
        LetterAvatarDrawable tileTextDrawable = LetterAvatarDrawable.ofName(chatEntity.getUserName());
        profile_icon.setDefaultImageResId(tileTextDrawable);
        // The picture URL is the USR_SERVICE string resource followed by the path that AppUtils
        // builds from the user id.
        String dp_url = getResources().getString(R.string.USR_SERVICE) + AppUtils.buildDpImagePath(chatEntity.getUserId());
        profile_icon.loadImage(dp_url, ImageCacheManager.getInstance().getCachedImageLoader(this));
        profile_icon.setErrorImageResId(tileTextDrawable);

        TextView tvUserName = (TextView) findViewById(R.id.tx_user_name);
        String userName = chatEntity.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            tvUserName.setText(userName);
        }

        statusText = (TextView) findViewById(R.id.tx_status);
        statusText.setSelected(true);
        // A stored last-seen of 0 or less leaves the status empty until presence data arrives.
        if (chatEntity.getLastSeen() > 0) {
            lastSeen = chatEntity.getLastSeen();
            String lastSeenFormatted = TimeUtils.formatDateTime(lastSeen);
            statusText.setText("Last seen " + lastSeenFormatted);
        }

        findViewById(R.id.profile_layout).setOnClickListener(brokerClickListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

    }

    /**
     * Prepends the next page while keeping the visible rows steady. The offset is the current list
     * size, so with 40 messages shown, the store is asked for entries from 40 on.
     */
    private void loadOlderMessages(View headerView) {
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        ArrayList<MessageEntity> olderMessages = loadMessages(messages.size());
        // A page shorter than 20 is the last one, so the header that triggers loading is removed.
        if (olderMessages.size() < 20) {
            updateListPadding();
            messageList.removeHeaderView(headerView);
        }
        // Each prepended item shifts the visible rows down by one. With first visible position 3
        // and 20 older messages, the list is reselected at 23. The top of the child just past the
        // header count is reused as the pixel offset, so the rows do not jump.
        int currentPosition = messageList.getFirstVisiblePosition() + olderMessages.size();
        View v = messageList.getChildAt(messageList.getHeaderViewsCount());
        int offset = (v == null) ? 0 : v.getTop();
        messages.addAll(0, olderMessages);

        messageAdapter.notifyDataSetChanged();
        messageList.setSelectionFromTop(currentPosition, offset);
    }

    /**
     * The view for R.id.more exists only after the menu is laid out, so the lookup runs in a
     * posted runnable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                menuAnchor = findViewById(R.id.more);
                boolean toShow = PrefDataHandler.getInstance().getPrefs().getBoolean("notVerifiedBroker", true);
                if (toShow) {
                    // The tooltip is shown only while "si" is below 5; its default of 10 shows
                    // none. Each showing raises the stored value, and at 4 the key is removed so
                    // the next read yields 10. A stored 3 therefore shows it twice more: first
                    // storing 4, then removing the key.
                    int SI = PrefDataHandler.getInstance().getPrefs().getInt("si", 10);
                    if (SI < 5) {
                        if (SI == 4) {
                            PrefDataHandler.getInstance().getEditor().remove("si").commit();
                        } else {
                            PrefDataHandler.getInstance().getEditor().putInt("si", ++SI).commit();
                        }

                        // Waits a further 100 ms before anchoring the 5-second tooltip to the menu
                        // view.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                TooltipBuilder.show(OkuMessageActivity.this, new TooltipBuilder.TutorialOverlayBuilder()
                                        .anchor(menuAnchor, TooltipPosition.BOTTOM)
                                        .duration(5000L)
                                        .text("Share Images and Listings")
                                        .build()).onShow();

                            }
                        }, 100);
                    }
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        } else if (id == R.id.phone) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
            mFirebaseAnalytics.logEvent("chat_call", null);
            Bundle bundle = new Bundle();
            bundle.putString("sourceScreen", sourceScreen);
            bundle.putString("api_name", "/v1/logCall");
            MessageFactory.sendCall(this, chatEntity.getUserId(), "Out Call", bundle, propId, propDesc, propType);
            messageAdapter.notifyDataSetChanged();
            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:+" + chatEntity.getUserId()));
            startActivity(dialIntent);
            return true;
        } else if (id == R.id.more) {

            // Builds a drop-down below the toolbar with gallery, camera and listing options; each
            // handler dismisses it before leaving the screen.
            View layout = getLayoutInflater().inflate(R.layout.layout_chat_menu, null);
            layout.findViewById(R.id.promote).setVisibility(View.VISIBLE);

            final PopupWindow popUp = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            ImageView gal = (ImageView) layout.findViewById(R.id.addImage);
            gal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
                    mFirebaseAnalytics.logEvent("chat_gallery", null);
                    // Without storage permission the request goes out and the popup stays open.
                    // onRequestPermissionsResult then calls openGallery, which either opens the
                    // picker or explains the denial.
                    if (ContextCompat.checkSelfPermission(OkuMessageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(OkuMessageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, galleryRequestCode);
                    } else {
                        popUp.dismiss();
                        // AppState.isResultShowing is set before each result-producing launch and
                        // cleared at the start of onActivityResult.
                        AppState.isResultShowing = true;
                        openGallery();
                    }
                }
            });

            ImageView cam = (ImageView) layout.findViewById(R.id.addCamera);
            cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
                    mFirebaseAnalytics.logEvent("chat_camera", null);
                    // Both camera and storage access are needed. The request uses code 30, which
                    // onRequestPermissionsResult routes to openCamera.
                    if (ContextCompat.checkSelfPermission(OkuMessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(OkuMessageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Camera permission request code
                        ActivityCompat.requestPermissions(OkuMessageActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
                    } else {
                        popUp.dismiss();
                        AppState.isResultShowing = true;
                        openCamera();
                    }
                }
            });
            LinearLayout listingBtn = (LinearLayout) layout.findViewById(R.id.promote);
            listingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OkuMessageActivity.this);
                    mFirebaseAnalytics.logEvent("chat_share_listing", null);
                    popUp.dismiss();
                    AppState.isResultShowing = true;
                    // MyListingsActivity receives the contact's id and name; the chosen listing
                    // comes back through onActivityResult under listingRequestCode.
                    Intent intent = new Intent(BroexApp.getAppContext(), MyListingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", chatEntity.getUserId());
                    bundle.putString("user_name", chatEntity.getUserName());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, listingRequestCode);
                }
            });


            popUp.setTouchable(true);
            popUp.setOutsideTouchable(true);
            popUp.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popUp.setAnimationStyle(R.style.AnimationPopup);
            popUp.showAsDropDown(findViewById(R.id.toolbar));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the system image picker if storage access is granted. Otherwise it shows a dialog
     * whose positive button opens this app's details page in system settings.
     */
    private void openGallery() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, galleryRequestCode);
        } else {

            StringBuilder permissionText = new StringBuilder(getString(R.string.permission_ask_msg));
            permissionText.append(",");
            permissionText.append(getString(R.string.permission_write_sdcard));
            permissionText.toString();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(permissionText);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(getString(R.string.settings), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }
    }

    /**
     * Needs both camera and storage permission. When either is missing, the dialog text names each
     * permission for which the platform advises a rationale, joined with a comma.
     */
    private void openCamera() {

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            StringBuilder permissionText = new StringBuilder(getString(R.string.permission_ask_msg));
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA)) {
                permissionText.append(" ");
                permissionText.append(getString(R.string.permission_camera));
                permissionText.toString();
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!TextUtils.isEmpty(permissionText.toString())) {
                    permissionText.append(", ");
                }
                permissionText.append(getString(R.string.permission_write_sdcard));
                permissionText.toString();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(permissionText);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(getString(R.string.settings), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            builder.show();
        } else {

            // The photo is written to a fixed img.jpg in the external storage root, and
            // onActivityResult reads the same path back.
            File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 24 a plain file URI is passed. From 24 on, the file is shared through
            // FileProvider with the authority "package name + .provider", which must match the
            // provider declared for the app.
            if (Build.VERSION.SDK_INT < 24) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            } else {
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imgFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The capture starts only if some activity can handle it; otherwise nothing happens.
            if (cameraIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(cameraIntent, cameraRequestCode);
            }
        }
    }

    /**
     * Uses galleryRequestCode, so the result leads to openGallery.
     */
    public void requestStoragePermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, galleryRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both branches run whether or not the permission was granted. openGallery and openCamera
        // check again and show the settings dialog on denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == galleryRequestCode) {
            openGallery();
        } else if (requestCode == 30) {
            openCamera();
        }
    }

    /**
     * Routes each returned result by request code; a result other than RESULT_OK in any branch
     * does nothing beyond clearing the flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        AppState.isResultShowing = false;
        Bitmap bitmap;
        switch (requestCode) {
            case galleryRequestCode:
                if (resultCode == RESULT_OK) {
                    try {
                        // Gallery images go to a preview first, and only its upload button sends
                        // them.
                        bitmap = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        showImagePreview(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case cameraRequestCode:
                // Camera shots skip the preview: the saved img.jpg is loaded scaled, framed and
                // sent at once.
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "img.jpg");
                    bitmap = ImageUtils.loadScaledBitmap(file.getAbsolutePath());
                    Bitmap framedBmp = ImageUtils.addWhiteLabelFrame(bitmap);
                    sendImage(framedBmp);
                }
                break;

            case listingRequestCode:
                if (resultCode == RESULT_OK) {
                    // A picked listing replaces the property context and the chat entity before
                    // sending the listing message; the initial flag only when the result carries one.
                    Bundle bundle = data.getExtras();
                    propId = bundle.getString("prop_id", "");
                    propDesc = bundle.getString("prop_desc", "");
                    propType = bundle.getString("prop_type", "");
                    chatEntity = (ChatEntity) bundle.getParcelable("entity");
                    initial = bundle.getBoolean("initial", initial);
                    sendListingMessage("Shared a Listing");
                }
                break;
        }
    }

    /**
     * Chooses the store key for new messages. Without a property the keys come from the user id
     * alone; with one they come from type, id and user id. defaultKey is used when
     * ChatMessageStore already holds messages under it; otherwise chatKey is used.
     */
    private String getChatKey() {

        String chatKey;
        String defaultKey;
        if (propId.equals("")) {
            chatKey = SortListManager.prependUserId(chatEntity.getUserId());
            defaultKey = SortListManager.appendUserId(chatEntity.getUserId());
        } else {
            chatKey = SortListManager.buildKeyWithUserPrefix(propType, propId, chatEntity.getUserId());
            defaultKey = SortListManager.buildKeyWithUserSuffix(propType, propId, chatEntity.getUserId());
        }
        return ChatMessageStore.hasChatMessages(BroexApp.getAppContext(), defaultKey) ? defaultKey : chatKey;
    }

    /**
     * Sends an image in three steps: card, rating prompt, then message. The bitmap is saved to a
     * file, its metadata goes into a JSON body, and the message is stored and appended like a
     * text. A null path from saveBitmapToFile stops the send with a toast.
     */
    private void sendImage(final Bitmap bitmap) {

        String filePath = ImageUtils.saveBitmapToFile(bitmap);
        if (filePath != null) {
            JSONObject imageJSON = new JSONObject();

            //ImageSize
            Bitmap scaledBmp;
            scaledBmp = ImageUtils.loadScaledBitmap(filePath);
            // The size starts as the scaled bitmap's in-memory size and is replaced by the file
            // length. Both are whole KB by integer division, so a 250,000-byte file gives 244 KB.
            long imageSize = scaledBmp.getByteCount() / 1024; //In KB
            try {
                File imageFile = new File(filePath);
                imageSize = imageFile.length() / 1024;
            } catch (Exception e) {
            }
            String imgSize = imageSize + " KB";

            //ImagePreview
            Bitmap bmp = Bitmap.createScaledBitmap(scaledBmp, 5, 5, false);
            // A 5x5 copy, encoded as Base64, goes into the body as a tiny preview next to the path
            // and size.
            String previewData = ImageUtils.encodeBitmapToBase64(bmp);
            try {
                imageJSON.put("path", filePath);
                imageJSON.put("size", imgSize);
                imageJSON.put("preview", previewData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            //1. Save Promote Card
            if (messages.isEmpty() || !propId.equals(messages.get(messages.size() - 1).getPropId())) {

                // Reached when the list is empty or the newest message has a different property
                // id, and a card is added only if a property is set. Last "p1" and current "p2"
                // adds a card; current "" adds none.
                if (!propId.equals("")) {

                    MessageEntity propMessage =
                            new MessageEntity(chatEntity.getUserId(),
                                    UUID.randomUUID().toString(),
                                    "",
                                    "card",
                                    "",
                                    0,
                                    TimeUtils.now(),
                                    7,
                                    "",
                                    propId,
                                    propDesc,
                                    propType,
                                    getChatKey());

                    //Save promote message
                    ChatMessageStore.saveMessage(OkuMessageActivity.this, propMessage);
                    messages.add(propMessage);
                    messageAdapter.notifyDataSetChanged();
                }
            }

            //set visibility for ratingLayout
            int isRated = ChatDao.getRate(this, chatEntity.getUserId());
            // The prompt stays hidden once ChatDao records any non-zero rating.
            if (isRated != 0) {
                ratingLayout.setVisibility(View.GONE);
            } else {
                //Show ratingLayout
                ratingLayout.setVisibility(View.VISIBLE);
            }
            updateListPadding();

            //2. Save Image message
            MessageEntity message = new MessageEntity(chatEntity.getUserId(),
                    UUID.randomUUID().toString(),
                    "Image",
                    "img/jpg",
                    "out",
                    0,
                    TimeUtils.now(),
                    7,
                    imageJSON.toString(),
                    propId,
                    propDesc,
                    propType,
                    getChatKey());

            // The chat summary takes the literal "Image" as its last message text.
            chatEntity.setMessage("Image");
            chatEntity.setChatTimestamp(message.getLocalTs());
            chatEntity.setDir(message.getDir());

            // Adds the property id to the shared selected filters if that list exists and does not
            // yet hold it.
            if (AppState.selectedFilters != null && !AppState.selectedFilters.contains(message.getPropId())) {
                AppState.selectedFilters.add(message.getPropId());
            }
            if (chatView != null) {
                chatView.setSelected(true);
                chatView = null;
            }

            // First send for a new chat: the chat is inserted into ChatDao only if none exists for
            // the user, and a ChatEvent tells listeners about it.
            if (initial) {
                initial = false;
                if (!ChatDao.hasChat(BroexApp.getAppContext(), chatEntity.getUserId())) {
                    ChatDao.insertChat(OkuMessageActivity.this, chatEntity);
                    BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
                }
            }


            // Stores the message and updates the chat summary with the new text, time and
            // direction. It then announces the change on the bus and shows the message.
            ChatMessageStore.saveMessage(OkuMessageActivity.this, message);
            ChatDao.addMessage(this, chatEntity.getUserId(), chatEntity.getChatTimestamp(), chatEntity.getMessage(), chatEntity.getDir());
            BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
            messages.add(message);
            messageAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "Failed to open, please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the XMPP service only when a connection object exists; the text and listing send
     * methods check the same before calling.
     */
    public void onMessageSent(MessageEntity messageEntity) {
        if (OkuXmppService.connection != null) {
            startXmppService();
        }
    }

    /**
     * Starts {@link OkuXmppService} with the send event.
     */
    private void startXmppService() {
        Intent service = new Intent(BroexApp.getAppContext(), OkuXmppService.class);
        service.putExtra("event", 2);
        // On API 26 and later a background app must use startForegroundService, so it is chosen
        // when BroexApp reports no active session.
        if (!BroexApp.isSessionActive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BroexApp.getAppContext().startForegroundService(service);
        } else {
            BroexApp.getAppContext().startService(service);
        }
    }

    /**
     * Sends the "Shared a Listing" message after a listing is picked. It follows the text-message
     * path but adds no card.
     */
    private void sendListingMessage(String message) {
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        MessageEntity messageEntity = new MessageEntity(chatEntity.getUserId(),
                UUID.randomUUID().toString(),
                message,
                "prop",
                "out",
                0,
                TimeUtils.now(),
                -1,
                "",
                propId,
                propDesc,
                propType,
                getChatKey());

        chatEntity.setMessage(message);
        chatEntity.setChatTimestamp(messageEntity.getLocalTs());
        chatEntity.setDir(messageEntity.getDir());
        if (initial) {
            initial = false;
            if (!ChatDao.hasChat(BroexApp.getAppContext(), chatEntity.getUserId())) {
                messageEntity.setMime("prop");
                ChatDao.insertChat(OkuMessageActivity.this, chatEntity);
                BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
            }
        }

        ChatMessageStore.saveMessage(OkuMessageActivity.this, messageEntity);
        ChatDao.addMessage(this, chatEntity.getUserId(), chatEntity.getChatTimestamp(), chatEntity.getMessage(), chatEntity.getDir());
        BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
        messages.add(messageEntity);
        inputField.setText("");
        messageAdapter.notifyDataSetChanged();
        if (OkuXmppService.connection != null) {
            onMessageSent(messageEntity);
        }
    }

    /**
     * Sends a text in the order card, message, delivery. Empty text returns at once; the send
     * button passes trimmed input.
     */
    private void sendTextMessage(String message) {

        if (message.equals("")) {
            return;
        }

        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // Same card rule as in sendImage, except that here the card's body is the message text
        // itself.
        if (messages.isEmpty() || !propId.equals(messages.get(messages.size() - 1).getPropId())) {
            if (!propId.equals("")) {

                MessageEntity propMessage =
                        new MessageEntity(chatEntity.getUserId(),
                                UUID.randomUUID().toString(),
                                message,
                                "card",
                                "",
                                0,
                                TimeUtils.now(),
                                -1,
                                "",
                                propId,
                                propDesc,
                                propType,
                                getChatKey());

                //Save promote message
                ChatMessageStore.saveMessage(OkuMessageActivity.this, propMessage);
                messages.add(propMessage);
                messageAdapter.notifyDataSetChanged();
            }
        }

        MessageEntity messageEntity = new MessageEntity(chatEntity.getUserId(),
                UUID.randomUUID().toString(),
                message,
                "text",
                "out",
                0,
                TimeUtils.now(),
                -1,
                "",
                propId,
                propDesc,
                propType,
                getChatKey());

        chatEntity.setMessage(message);
        chatEntity.setChatTimestamp(messageEntity.getLocalTs());
        chatEntity.setDir(messageEntity.getDir());

        if (AppState.selectedFilters != null && !AppState.selectedFilters.contains(messageEntity.getPropId())) {
            AppState.selectedFilters.add(messageEntity.getPropId());
        }
        if (chatView != null) {
            chatView.setSelected(true);
            chatView = null;
        }

        // When a new chat is inserted, the message's mime is set to "text" again before saving.
        if (initial) {
            initial = false;
            if (!ChatDao.hasChat(BroexApp.getAppContext(), chatEntity.getUserId())) {
                messageEntity.setMime("text");
                ChatDao.insertChat(OkuMessageActivity.this, chatEntity);
                BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
            }
        }

        ChatMessageStore.saveMessage(OkuMessageActivity.this, messageEntity);
        ChatDao.addMessage(this, chatEntity.getUserId(), chatEntity.getChatTimestamp(), chatEntity.getMessage(), chatEntity.getDir());
        BroexApp.eventBus.post(new ChatEvent(chatEntity, initial, ""));
        messages.add(messageEntity);
        inputField.setText("");
        messageAdapter.notifyDataSetChanged();
        // Delivery is handed to OkuXmppService only when a connection object exists; otherwise the
        // message stays in the store.
        if (OkuXmppService.connection != null) {
            onMessageSent(messageEntity);
        }
    }

    /**
     * Presence and last-activity replies are handled on the connection's thread. This task passes
     * a status string through doInBackground unchanged, so onPostExecute can set statusText on the
     * main thread.
     */
    class LastSeenTask extends AsyncTask {

        private LastSeenTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractText((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showStatus((String) o);
        }

        protected String extractText(String... params) {
            return params[0];
        }

        protected void showStatus(String message) {
            statusText.setText(message);
        }
    }

    /**
     * Runs only over a connected XMPP link. It sends a presence subscription to the contact's JID
     * and a "jabber:iq:last" get query with a fresh stanza id. It then registers a listener whose
     * processPacket is empty; the filter handles every reply.
     */
    private void subscribePresence() {

        try {
            if (OkuXmppService.connection != null && OkuXmppService.connection.isConnected()) {

                //Subscribe Presence
                Presence subscribed = new Presence(Presence.Type.subscribe);
                subscribed.setTo(MessageFactory.toJid(chatEntity.getUserId()));
                subscribed.setFrom(PrefDataHandler.getInstance().getPrefs().getString("phone", ""));

                //Last activity query
                String id = UUID.randomUUID().toString();
                LastSeenQuery query = new LastSeenQuery("query", "jabber:iq:last");
                query.setFrom(PrefDataHandler.getInstance().getPrefs().getString("phone", ""));
                query.setTo(MessageFactory.toJid(chatEntity.getUserId()));
                query.setStanzaId(id);
                query.setType(IQ.Type.get);


                //Send both stanza
                OkuXmppService.connection.sendStanza(subscribed);
                OkuXmppService.connection.sendStanza(query);


                OkuXmppService.connection.addSyncStanzaListener(presenceListener = new StanzaListener() {
                    @Override
                    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

                    }
                }, new StanzaFilter() {
                    @Override
                    public boolean accept(Stanza stanza) {
                        // For presence from the contact, available shows "Online" and unavailable
                        // shows "Last seen" with the current time. Both record the time through
                        // ChatDao; other types and other senders are rejected.
                        if (stanza instanceof Presence) {
                            Presence presence = (Presence) stanza;
                            LastSeenTask task = new LastSeenTask();
                            if (presence.getFrom().equalsIgnoreCase(MessageFactory.toJid(chatEntity.getUserId()))) {
                                if (presence.getType() == Presence.Type.available) {
                                    lastSeen = TimeUtils.now();
                                    online = true;
                                    task.execute(new String[]{"Online"});
                                    ChatDao.setLastSeen(OkuMessageActivity.this, chatEntity.getUserId(), lastSeen);
                                    return true;
                                } else if (presence.getType() == Presence.Type.unavailable) {
                                    online = false;
                                    lastSeen = TimeUtils.now();
                                    task.execute(new String[]{"Last seen " + TimeUtils.formatDateTime(lastSeen)});
                                    ChatDao.setLastSeen(OkuMessageActivity.this, chatEntity.getUserId(), lastSeen);
                                    return true;
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else if (stanza instanceof IQ) {
                            IQ iq = (IQ) stanza;
                            // Only the result to this screen's own query, matched by stanza id, is
                            // parsed.
                            if (iq.getStanzaId().equals(id) && iq.getType().equals(IQ.Type.result)) {
                                String name;
                                try {
                                    XmlPullParserFactory factory;
                                    factory = XmlPullParserFactory.newInstance();
                                    factory.setNamespaceAware(true);
                                    XmlPullParser xmlPullParser = factory.newPullParser();
                                    // The reply is parsed again from its XML string form to read
                                    // the "seconds" attribute of the query element.
                                    xmlPullParser.setInput(new StringReader(stanza.toString()));
                                    int eventType = xmlPullParser.getEventType();
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        name = xmlPullParser.getName();
                                        switch (eventType) {

                                            case XmlPullParser.START_TAG:
                                                if (name.equals("query")) {
                                                    String strTimestamp = xmlPullParser.getAttributeValue(null, "seconds");
                                                    if (!TextUtils.isEmpty(strTimestamp)) {
                                                        // The attribute counts seconds since the contact's
                                                        // last activity, so 120 gives a time two minutes
                                                        // before now, in milliseconds. The value is kept
                                                        // only if later than the current lastSeen, and shown
                                                        // only while the contact is not online.
                                                        long timestamp = TimeUtils.now() - Long.parseLong(strTimestamp) * 1000L;
                                                        if (timestamp > lastSeen) {
                                                            lastSeen = timestamp;
                                                            if (!online) {
                                                                LastSeenTask task = new LastSeenTask();
                                                                task.execute(new String[]{"Last seen " + TimeUtils.formatDateTime(lastSeen)});
                                                            }
                                                            ChatDao.setLastSeen(OkuMessageActivity.this, chatEntity.getUserId(), lastSeen);
                                                        }
                                                    }

                                                }
                                                break;
                                        }
                                        eventType = xmlPullParser.next();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }
                        return false;
                    }

                });
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "read" extension naming the received message's id back to the contact, then records
     * the outcome in the store. A successful send stores READ; a missing connection or a
     * not-connected error stores CLIENT_TO_CLIENT. Card messages get no receipt.
     */
    private void sendReadReceipt(final MessageEntity messages) {

        if (messages.getMime().equals("card"))
            return;

        if (OkuXmppService.connection != null) {
            final ChatManager chatManager = ChatManager.getInstanceFor(OkuXmppService.connection);
            String to = MessageFactory.toJid(chatEntity.getUserId());
            final Chat chat = chatManager.createChat(to);
            final Message message = new Message();
            message.setFrom(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")));
            message.setTo(to);
            message.setType(Message.Type.chat);
            message.setStanzaId(UUID.randomUUID().toString());
            MessageExtension extension = new MessageExtension();
            extension.setType("read");
            extension.setId(messages.getMessageId());
            extension.setTimestamp(String.valueOf(TimeUtils.now()));
            message.addExtension(extension);
            // The send runs in a background task, which keeps network work off the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        chat.sendMessage(message);
                        ChatMessageStore.updateMessageStatus(BroexApp.getAppContext(), MessageEntity.READ, messages.getMessageId());
                    } catch (SmackException.NotConnectedException e) {
                        ChatMessageStore.updateMessageStatus(BroexApp.getAppContext(), MessageEntity.CLIENT_TO_CLIENT, messages.getMessageId());
                    }
                    return null;
                }
            }.execute();
        } else {
            ChatMessageStore.updateMessageStatus(BroexApp.getAppContext(), MessageEntity.CLIENT_TO_CLIENT, messages.getMessageId());
        }
    }

    /**
     * Pages stored messages for this user, starting from the given offset.
     */
    private ArrayList<MessageEntity> loadMessages(int offset) {
        return ChatMessageStore.getMessagePage(this, chatEntity.getUserId(), offset);
    }

    public static void setChatView(View chatView) {
        OkuMessageActivity.chatView = chatView;
    }

    /**
     * Back first closes an open fragment container. Only when that is hidden does the screen clear
     * unread, refresh listeners, reset the search flag and finish with the slide animation.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(OkuMessageActivity.this);
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            AnimationHelper.hideViewAnimated(OkuMessageActivity.this, true, fragmentContainer);
        } else {
            if (chatEntity != null) {
                ChatDao.clearUnread(this, chatEntity.getUserId());
                BroexApp.eventBus.post(new ChatEvent(chatEntity, false, "refresh"));
            }
            AppState.isSearching = false;
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
    }

    /**
     * Shows a fragment in the overlay container. It replaces whatever is there under the tag
     * "firstfrag" and is added to the back stack. The container is animated in from the anchor
     * only when it was gone.
     */
    @Override
    public void onViewReady(View anchor, Bundle bundle, BaseFragment fragment) {

        fragmentContainer.bringToFront();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        if (bundle != null)
            fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, fragment, "firstfrag");
        fragmentTransaction.commit();

        if (fragmentContainer.getVisibility() == View.GONE)
            AnimationHelper.showViewAnimated(anchor, OkuMessageActivity.this, fragmentContainer);

    }

    /**
     * Storing the new intent lets onResume read its extras instead of those of the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Clears notification prefs and sends read receipts for stored incoming messages, walking from
     * the last index to the first. It then marks the screen as in front and reloads the chat from
     * the intent.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearChatPrefs();
        ArrayList<MessageEntity> incomingMessages = ChatMessageStore.getIncomingMessages(this, chatEntity.getUserId());
        for (int i = incomingMessages.size() - 1; i >= 0; i--) {
            sendReadReceipt(incomingMessages.get(i));
        }
        // messageEvent checks this flag, and onPause clears it.
        BroexApp.debugEnabled = true;
        Bundle bundle = getIntent().getExtras();
        // The chat entity is read from the intent again on every resume, replacing any value set
        // in the meantime.
        chatEntity = bundle.getParcelable("entity");

        // Only the chat-list source refreshes the property context from the newest message here.
        if (bundle.getString("source", "").equals("chatList")) {
            int size = messages.size() - 1;
            if (size >= 0) {
                propId = messages.get(size).getPropId();
                propDesc = messages.get(size).getPropDesc();
                propType = messages.get(size).getPropType();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromDeepLink) {
            chatEntity = null;
            AppState.isSearching = false;
        }
        // The listener sits on the shared static connection, so it is removed here to stop it
        // serving a destroyed screen.
        if (presenceListener != null && OkuXmppService.connection != null) {
            OkuXmppService.connection.removeSyncStanzaListener(presenceListener);
            presenceListener = null;
        }
        BroexApp.eventBus.unregister(this);
    }

    /**
     * Opens ChatRatingFragment in the overlay container with the contact's name and id, plus the
     * given JSON as "info" when it is not null; a submit calls submitRating.
     */
    public void showRatingDialog(final JSONObject jsonObject) {
        ChatRatingFragment fragment = new ChatRatingFragment();
        fragment.setRatingListener(new ChatRatingFragment.RatingListener() {
            @Override
            public void onSubmit(int rating, String report) {
                submitRating(rating, report);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("username", chatEntity.getUserName());
        bundle.putString("userid", chatEntity.getUserId());
        if (jsonObject != null) bundle.putString("info", jsonObject.toString());
        KeyboardUtils.hideKeyboard(OkuMessageActivity.this);
        onViewReady(null, bundle, fragment);
    }

    /**
     * Records a rating as an outgoing "rated" message whose body holds the star count, label and
     * report. Before that, it inserts the chat when the list is empty and adds a card when the
     * property changed.
     */
    private void submitRating(int rating, String report) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("star", rating);
            jsonObject.put("label", "You rated  ");
            jsonObject.put("report", report);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userName = PrefDataHandler.getInstance().getPrefs().getString("user_name", "");
        String rateInfo = userName + " has rated this interaction !";

        if (messages.size() == 0) {
            ChatDao.insertChat(OkuMessageActivity.this, chatEntity);
        }

        if (messages.isEmpty() || !propId.equals(messages.get(messages.size() - 1).getPropId())) {
            if (!propId.equals("")) {

                MessageEntity propMessage =
                        new MessageEntity(chatEntity.getUserId(),
                                UUID.randomUUID().toString(),
                                rateInfo,
                                "card",
                                "",
                                0,
                                TimeUtils.now(),
                                -1,
                                "",
                                propId,
                                propDesc,
                                propType,
                                getChatKey());

                //Save promote message
                ChatMessageStore.saveMessage(OkuMessageActivity.this, propMessage);
                messages.add(propMessage);
                messageAdapter.notifyDataSetChanged();
            }
        }

        MessageEntity messageEntity = new MessageEntity(chatEntity.getUserId(),
                UUID.randomUUID().toString(),
                rateInfo,
                "rated",
                "out",
                0,
                TimeUtils.now(),
                -1,
                jsonObject.toString(),
                propId,
                propDesc,
                propType,
                getChatKey());

        ChatMessageStore.saveMessage(OkuMessageActivity.this, messageEntity);

        // Marking the chat as rated, both in the entity and through ChatDao.setRate, makes later
        // getRate checks hide the prompt.
        chatEntity.setIsRate(1);
        chatEntity.setMessage(rateInfo);
        chatEntity.setDir("out");
        chatEntity.setChatTimestamp(messageEntity.getLocalTs());

        if (AppState.selectedFilters != null && !AppState.selectedFilters.contains(messageEntity.getPropId())) {
            AppState.selectedFilters.add(messageEntity.getPropId());
        }
        if (chatView != null) {
            chatView.setSelected(true);
            chatView = null;
        }

        //Hide ratingLayout
        if (ratingLayout != null) {
            ratingLayout.setVisibility(View.GONE);
            updateListPadding();
        }

        ChatDao.setRate(OkuMessageActivity.this, chatEntity.getUserId(), 1);
        ChatDao.addMessage(this, chatEntity.getUserId(), chatEntity.getChatTimestamp(), chatEntity.getMessage(), chatEntity.getDir());
        BroexApp.eventBus.post(new ChatEvent(chatEntity, false, ""));
        messages.add(messageEntity);
        messageAdapter.notifyDataSetChanged();

        // The scroll is posted so it runs after the adapter has laid out the new row.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.smoothScrollToPositionFromTop(messages.size(), 0, 10);
            }
        });
        // Called directly, so the service starts only if a connection object exists, as
        // onMessageSent checks.
        onMessageSent(messageEntity);
    }

    @Override
    public void onPause() {
        super.onPause();
        BroexApp.debugEnabled = false;
    }

    /**
     * Shows the picked image framed in a full-screen dialog. Cancel discards it; upload sends the
     * framed bitmap and closes the dialog.
     */
    private void showImagePreview(final Bitmap bitmap) {

        final Dialog previewDialog = new Dialog(OkuMessageActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        previewDialog.setContentView(R.layout.full_screen_image);
        ImageView previewImage = (ImageView) previewDialog.findViewById(R.id.image_view);
        final Bitmap framedBitmap = ImageUtils.addWhiteLabelFrame(bitmap);
        previewImage.setImageBitmap(framedBitmap);

        //Cancel
        previewDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
            }
        });


        //Upload
        previewDialog.findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage(framedBitmap);
                previewDialog.dismiss();
            }
        });

        previewDialog.show();
    }
}
