/*
 * Runs phone-number sign-in by one-time password. A tap on a request control checks for a
 * 10-character number, arms the SMS retriever and asks the view model for an OTP. On success the
 * ViewFlipper moves one child forward and a 60-second CountDownTimer updates the countdown text
 * and six dots, moving one more child forward when it ends. The code can be typed (Done key or a
 * verify control) or parsed from an incoming SMS, and verifyOtp then waits for two results from
 * the view model before opening the next activity. The flipper's position is the page state:
 * forward steps come one at a time, and both ways back take two.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.xell.login.XellRegistrationActivity;

import org.json.JSONObject;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.DetailedThrowable;
import unnamed.ConfirmDialog;
import unnamed.ErrorReporter;
import unnamed.KeyboardUtils;
import unnamed.KeyboardVisibility;
import unnamed.LandingPage;
import unnamed.LoadingDialog;
import unnamed.PrefDataHandler;
import unnamed.BroExRegistrationViewModel;
import unnamed.ResourceObserver;
import unnamed.SmsRetrieverHelper;

public class RegistrationActivity extends OkuAppCompatActivity implements View.OnClickListener, SmsRetrieverHelper.SmsListener {

    /**
     * Obtained through ViewModelProviders with this activity as owner. It saves the phone, sends
     * the OTP request and verification, and exposes the second result that verifyOtp waits for.
     */
    private BroExRegistrationViewModel loginViewModel;

    /**
     * Six countdown indicators. resetTimerDots leaves only the first full, and the countdown fills
     * dots two to six in turn as 50, 40, 30, 20 and 10 seconds remain.
     */
    private ImageView timerDot1;
    private ImageView timerDot2;
    private ImageView timerDot3;
    private ImageView timerDot4;
    private ImageView timerDot5;
    private ImageView timerDot6;

    /**
     * Shown around each network call and hidden in its callbacks; onDestroy dismisses it.
     */
    LoadingDialog progressDialog;

    /**
     * Set when the countdown ends and cleared when the follow-up result after verification fails.
     */
    boolean otpTimerFinished;

    /**
     * At most one countdown runs. A new one cancels the old, and going back or destroying the
     * activity cancels it, so a stale onFinish cannot move the flipper.
     */
    private CountDownTimer otpTimer;

    private TextView countdownText;

    /**
     * Created and started in onCreate, asked to await an SMS before each OTP request, and stopped
     * in onDestroy; it calls back onSmsReceived or onError.
     */
    private SmsRetrieverHelper smsReceiver;


    private EditText phoneInput;
    private EditText otpInput;
    private TextView phoneErrorText;
    private TextView otpErrorText;
    private Button requestOtpButton;
    private Button verifyOtpButton;
    private ViewFlipper viewFlipper;
    private TextView phoneDisplayText;
    private TextView instructionText;

    private FirebaseAnalytics analytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginViewModel = ViewModelProviders.of(this).get(BroExRegistrationViewModel.class);
        analytics = FirebaseAnalytics.getInstance(this);
        progressDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_registration);
        String gcmToken = PrefDataHandler.getInstance().getPrefs().getString("gcm_token", "");

        TextUtils.isEmpty(gcmToken);
        // Must run right after setContentView and before resetTimerDots or any listener setup,
        // since every view field is null until it does.
        bindViews();
        resetTimerDots();
        // verifyOtp removes spaces from this field's text, so spacing added by the formatter never
        // reaches the verify call.
        AppUtils.addPhoneNumberFormatter(otpInput);
        String phoneNumber = PrefDataHandler.getInstance().getPrefs().
                getString("phone", "");

        phoneInput.setOnClickListener(this);
        // The first two characters of the stored phone are dropped, so a 12-character value
        // becomes the 10 characters the request check accepts. The empty check keeps substring(2)
        // off an empty string.
        if (!phoneNumber.equals(""))
            phoneNumber = phoneNumber.substring(2, phoneNumber.length());

        ((EditText) findViewById(R.id.phone_input)).
                setText((phoneNumber));
        findViewById(R.id.request_otp_layout).setOnClickListener(this);
        requestOtpButton.setOnClickListener(this);
        otpInput.setOnClickListener(this);
        verifyOtpButton.setOnClickListener(this);
        findViewById(R.id.verify_otp_button_small).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // When the "flag" extra is true the flipper moves two children ahead, to the same page the
        // countdown's onFinish leads to, and the stored phone is shown.
        boolean isOTPPage = getIntent().getBooleanExtra("flag", false);

        if (isOTPPage) {
            viewFlipper.showNext();
            viewFlipper.showNext();
            String phone = PrefDataHandler.getInstance().getPrefs().
                    getString("phone", "");
            // A value longer than 10 characters loses its first two and gains "+91-", so a
            // 12-character value shows as "+91-" plus its last 10. A 10-character value is shown
            // as stored.
            if (phone.length() > 10) {
                phone = "+91-" + phone.substring(2);
            }
            phoneDisplayText.setText(phone);
        }

        // The two full-size buttons show only while the keyboard is up. The request layout and the
        // small verify button reach the same onClick branches.
        KeyboardVisibility.registerKeyboardListener(this, new KeyboardVisibility.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    requestOtpButton.setVisibility(View.VISIBLE);
                    verifyOtpButton.setVisibility(View.VISIBLE);
                } else {
                    requestOtpButton.setVisibility(View.GONE);
                    verifyOtpButton.setVisibility(View.GONE);
                }
            }
        });

        // Done triggers the same verification as the verify buttons. Returning false leaves the
        // event unconsumed, so the editor's default Done handling still runs.
        otpInput.setOnEditorActionListener((view, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                verifyOtp(otpInput.getText().toString());
            }
            return false;
        });

        // Listening starts once here and lasts until onDestroy; each received message goes to
        // autoVerifyOtp.
        smsReceiver = new SmsRetrieverHelper(this);
        smsReceiver.startListening(this);
    }


    @Override
    public void onClick(View v) {
        // Either request control leads here. Clicks on back, the phone field and the OTP field are
        // handled by the separate if chain below.
        if (v.getId() == R.id.request_otp_layout || v.getId() == R.id.request_otp_button) {
            KeyboardUtils.hideKeyboard(this);
            String phone = phoneInput.getText().toString();
            // Only an exact length of 10 passes. Empty or longer input, such as a number typed
            // with a country prefix, shows the error and sends nothing.
            if (phone == null || phone.length() != 10) {
                phoneErrorText.setVisibility(View.VISIBLE);
                phoneErrorText.setText("Please enter a valid phone number");
                return;
            }
            // The retriever is armed before the request is sent.
            smsReceiver.requestSms();
            progressDialog.show();
            loginViewModel.savePhone(phone);
            // Observes the LiveData returned for this request, with this activity as lifecycle
            // owner.
            loginViewModel.requestOtp(phoneInput.getText().toString(), "broex").
                    observe(this, new ResourceObserver<>(new ResourceObserver.ResultCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    progressDialog.hide();
                                    loginViewModel.handleOtpResponse(jsonObject);
                                    viewFlipper.showNext();
                                    instructionText.setText(Html.fromHtml("You will receive One Time Password" +
                                           " (<b>OTP</b>) shortly.<br/>This process <b>may</b> take <b>upto</b> 60 sec"));
                                    // 60,000 ms in total with a tick every 1,000 ms gives one tick
                                    // per second.
                                    long time = 60000;
                                    // Cancels a countdown left from an earlier request, so two
                                    // timers never both fire onFinish and advance the flipper
                                    // twice.
                                    if (otpTimer != null) {
                                        otpTimer.cancel();
                                    }
                                    otpTimer = new CountDownTimer(time, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            // l is in milliseconds and integer division drops the
                                            // fraction: 45,870 ms gives 45, and 9,400 ms gives 9.
                                            int progress = (int)l / 1000;
                                            // Pads single digits: 45 shows as "00:45", and 9 as
                                            // "00:09".
                                            if(progress > 9) {
                                                countdownText.setText("00:" + progress);
                                            } else {
                                                countdownText.setText("00:0" + progress);
                                            }

                                            // Only exact multiples of ten change a dot: at 50
                                            // seconds dot two fills, and at 10 dot six fills. 60
                                            // and all values in between leave the dots unchanged.
                                            switch (progress) {
                                                case 10: {
                                                    timerDot6.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
                                                    break;
                                                }
                                                case 20: {
                                                    timerDot5.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
                                                    break;
                                                }
                                                case 30: {
                                                    timerDot4.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
                                                    break;
                                                }
                                                case 40: {
                                                    timerDot3.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
                                                    break;
                                                }
                                                case 50: {
                                                    timerDot2.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
                                                    break;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            phoneDisplayText.setText(PrefDataHandler.getInstance().
                                                    getPrefs().getString("phone", ""));
                                            otpTimerFinished = true;
                                            viewFlipper.showNext();
                                        }
                                    }.start();
                                }

                                @Override
                                public void onError(DetailedThrowable e) {
                                    phoneErrorText.setVisibility(View.VISIBLE);
                                    phoneErrorText.setText(e.getMessage());
                                    progressDialog.hide();
                                }
                            }));
        } else if (v.getId() == R.id.verify_otp_button || v.getId() == R.id.verify_otp_button_small) {
            verifyOtp(otpInput.getText().toString());
        }

        // Separate from the chain above. Request and verify ids never match these, so at most one
        // branch runs per click.
        if (v.getId() == R.id.back_layout) {
            // Cancelling first keeps the countdown's onFinish from advancing the flipper after the
            // user has gone back.
            if (otpTimer != null) {
                otpTimer.cancel();
            }
            resetTimerDots();
            KeyboardUtils.hideKeyboard(this);
            viewFlipper.showPrevious();
            viewFlipper.showPrevious();
        } else if (v.getId() == R.id.phone_input) {
            // Tapping a field hides its error. The phone error collapses with GONE, while the OTP
            // error keeps its space with INVISIBLE.
            phoneErrorText.setVisibility(View.GONE);
        } else if (v.getId() == R.id.otp_input) {
            otpErrorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Strips spaces, then sends the code together with the current text of the phone field, so
     * that field must still hold the number; on the "flag" path it holds the number set in
     * onCreate. Success starts a second wait on getOtpLiveData, and the activity routes on only
     * when that also succeeds. A failure at either stage shows its message under a different
     * field.
     */
    private void verifyOtp(String otpString) {

        // replaceAll removes every space, so "12 34 56" becomes "123456". An empty code from
        // autoVerifyOtp stays empty.
        otpString = otpString.replaceAll(" ", "");

        progressDialog.show();
        loginViewModel.verifyOtp(otpString, phoneInput.getText().toString(), "broex").
                observe(this, new ResourceObserver<>(new ResourceObserver.ResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // handleLoginResponse takes the verification result before the
                                // second LiveData is observed.
                                loginViewModel.handleLoginResponse(jsonObject);
                                progressDialog.hide();
                                progressDialog.show();

                                // Waits for a second result. profileObject is never read, so only
                                // success or error matters here.
                                loginViewModel.getOtpLiveData().observe(RegistrationActivity.this,
                                        new ResourceObserver<>(new ResourceObserver.ResultCallback<JSONObject>() {
                                                    @Override
                                                    public void onSuccess(JSONObject profileObject) {
                                                        // Login and the landing page are stored before
                                                        // either activity is started.
                                                        AppPrefs.setLogin(true);
                                                        AppPrefs.setXellCurrentPage(LandingPage.XELL_CITY_PAGE.name());
                                                        // the login response, not this one, decides the next screen
                                                        if (loginViewModel.isXellUserStatusValid(jsonObject)) {
                                                            // The Xell user is saved, and the landing page name
                                                            // goes in an extra keyed by LandingPage's class
                                                            // name.
                                                            loginViewModel.saveXellUser(jsonObject);
                                                            Intent intent = new Intent(RegistrationActivity.this, XellRegistrationActivity.class);
                                                            intent.putExtra(LandingPage.class.getName(), LandingPage.XELL_CITY_PAGE.name());
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                            progressDialog.hide();
                                                        } else {
                                                            // Any other verification response leads to
                                                            // ProfileActivity.
                                                            Intent intent1 = new Intent(RegistrationActivity.this, ProfileActivity.class);
                                                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent1);
                                                            progressDialog.hide();
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(DetailedThrowable e) {
                                                        // On failure the flipper steps back twice, as the
                                                        // back control does, and the error shows under the
                                                        // phone field rather than the OTP field.
                                                        PrefDataHandler.getInstance().getEditor().putBoolean("isOTPPage", false);
                                                        otpTimerFinished = false;
                                                        resetTimerDots();
                                                        KeyboardUtils.hideKeyboard(RegistrationActivity.this);
                                                        viewFlipper.showPrevious();
                                                        viewFlipper.showPrevious();
                                                        phoneErrorText.setVisibility(View.VISIBLE);
                                                        phoneErrorText.setText(e.getMessage());
                                                        progressDialog.hide();
                                                    }
                                                }));
                            }

                            @Override
                            public void onError(DetailedThrowable e) {
                                // A failed verification stays on the current page, with the error
                                // under the OTP field.
                                progressDialog.hide();
                                otpErrorText.setVisibility(View.VISIBLE);
                                otpErrorText.setText(e.getMessage());
                            }
                        })

                );
    }



    /**
     * Binds every view field; onCreate calls it right after setContentView.
     */
    private void bindViews() {
        phoneInput = (EditText) findViewById(R.id.phone_input);
        requestOtpButton = (Button) findViewById(R.id.request_otp_button);
        phoneErrorText = findViewById(R.id.phone_error_text);
        otpErrorText = findViewById(R.id.otp_error_text);
        otpInput = findViewById(R.id.otp_input);
        viewFlipper = findViewById(R.id.details_view_flipper);
        verifyOtpButton = findViewById(R.id.verify_otp_button);
        phoneDisplayText = findViewById(R.id.otp_phone_display_text);
        instructionText = findViewById(R.id.otp_instruction_text);
        countdownText = findViewById(R.id.countdown_num);
        timerDot1 = findViewById(R.id.timer_dot_1);
        timerDot2 = findViewById(R.id.timer_dot_2);
        timerDot3 = findViewById(R.id.timer_dot_3);
        timerDot4 = findViewById(R.id.timer_dot_4);
        timerDot5 = findViewById(R.id.timer_dot_5);
        timerDot6 = findViewById(R.id.timer_dot_6);
    }

    /**
     * Start state of the countdown dots: dot one full, dots two to six small. Called in onCreate,
     * on back and on a failed follow-up result.
     */
    private void resetTimerDots() {
        timerDot1.setBackground(getResources().getDrawable(R.drawable.ic_blue_dot));
        timerDot2.setBackground(getResources().getDrawable(R.drawable.ic_blue_small_dot));
        timerDot3.setBackground(getResources().getDrawable(R.drawable.ic_blue_small_dot));
        timerDot4.setBackground(getResources().getDrawable(R.drawable.ic_blue_small_dot));
        timerDot5.setBackground(getResources().getDrawable(R.drawable.ic_blue_small_dot));
        timerDot6.setBackground(getResources().getDrawable(R.drawable.ic_blue_small_dot));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and only onConfirm runs the default back handling; the
        // flipper is not stepped back here.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show("Do you really want to Exit?", true, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                RegistrationActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, stops the SMS listener and cancels the timer, so none of them
        // outlives the activity.
        progressDialog.dismiss();
        smsReceiver.stopListening();
        if (otpTimer != null) {
            otpTimer.cancel();
        }
    }


    /**
     * Acts only on messages containing "BroEx". The code is the first space-separated word after
     * the first "> ": "Code> 4821 is your BroEx OTP" splits into "Code" and "4821 is your BroEx
     * OTP", giving "4821". With no "> " the code stays empty, and verifyOtp is still called with
     * it.
     */
    public void autoVerifyOtp(String message) {
        if (message.contains("BroEx")) {
            String otp = "";
            String smsParts[] = message.split("> ");
            if(smsParts.length > 1) {
                otp = smsParts[1].split(" ")[0];
            }
            verifyOtp(otp);
        }
    }

    @Override
    public void onSmsReceived(String message) {
        autoVerifyOtp(message);
    }

    @Override
    public void onError(Exception e) {
        ErrorReporter.report(e);
    }
}
