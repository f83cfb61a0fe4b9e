/*
 * Runs a fingerprint-based two-factor check for a member before opening NewAeps. On creation it
 * posts the stored Msrno and the tokenVal extra to a status endpoint. Depending on the reply it
 * forwards to NewAeps, closes, or makes ll_main visible so the user can enter an Aadhar number and
 * choose a device. A valid choice calls one device method, which sets a flag, a package and a
 * PidOptions string. captureTask then sends a capture intent to that package, and the PID XML that
 * comes back in onActivityResult is parsed by the matching parser on a background thread and
 * posted by doTwoFactorAuth. The device flags, piddata and the two JSON bodies are fields shared
 * by these steps, so each step relies on the earlier one having set them.
 */
package com.TelvaFen.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.TelvaFen.Adapter.SpinnerAdapter.SpinnerAdeptr;
import com.TelvaFen.Demo;
import com.TelvaFen.R;
import com.TelvaFen.Utills.ApiConstants;
import com.TelvaFen.Utills.CommonUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds all state for one authorization screen in fields, and every step reads the values an
 * earlier step stored. The order of steps that fill them is fixed: the status check in setBodyUI,
 * a device method, captureTask, onActivityResult, onresult, a parser, validationCheck2 and then
 * doTwoFactorAuth.
 */
public class NewAepsAuthorizationActivity extends AppCompatActivity  {
    /**
     * Holds the Aadhar number typed by the user. validationCheck tests only its length, and
     * validationCheck2 reads the text again when the request body is built, so the value sent is
     * whatever the field holds once parsing ends.
     */
    EditText et_Addhar;
    Button btn_chknew;
    Spinner spinnerDevice;
    /**
     * Entries of R.array.device_list shown by the spinner. validationCheck maps positions 1 to 6
     * onto the device methods in a fixed order and treats position 0 as no selection, so the array
     * order must match that mapping.
     */
    private List<String> deviceName;
    /**
     * Token from the tokenVal intent extra. It stays empty when the extra is absent and is sent as
     * TokenCode in the status check.
     */
    private String TokenCode = "";
    LinearLayout mini_statement;
    LinearLayout ll_withdraw_view;
    /**
     * Bound by ButterKnife.bind in onCreate and null until that call. setBodyUI, which installs it
     * as the action bar, must therefore run after the bind.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set to this in setBodyUI and used as the Context for toasts, intents and dialogs. This
     * includes the dialog built in the field initializer of authorizationKYCStatusCheck.
     */
    private Context activity;
    /**
     * Value of Msrno from LoginPrefs, or empty when it is not stored. It is sent as msrno in both
     * the status check and the authentication request.
     */
    private String msr;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * kycCheckJsonObject is the body of the status check and jsonObjectTwoFactor is the body of
     * the authentication request. Both are created once in setBodyUI and then reused. Gson's
     * addProperty replaces a member of the same name, so a later attempt overwrites the same three
     * properties instead of adding more.
     */
    JsonObject kycCheckJsonObject,jsonObjectTwoFactor;
    /**
     * Shown only when the status check answers statusCode 401, and hidden just before the screen
     * finishes on 402.
     */
    LinearLayout ll_main;

    //  <=================================================== Mantra Device Define Layout =========================================>
    String mantra_ci;
    /**
     * The mantra group is filled by parseMantraXml from inside PidData: DeviceInfo attributes, the
     * srno Param value, the Data type and text, the Skey ci and text, the Hmac text and the Resp
     * attributes including errInfo. Each new capture overwrites these values.
     */
    String mantra_rdsVer;
    String mantra_rdsId;
    String mantra_mi;
    String mantra_mc;
    String mantra_dpId;
    /**
     * Captured PID XML with its XML declaration removed, set in onActivityResult. The parsers read
     * it, and validationCheck2 sends it unchanged as BiometricData.
     */
    String piddata;
    String mantra_textSkey;
    Bitmap icon;
    String mantra_textHMAC;
    String mantra_dc;
    String mantra_dataText;
    String mantra_value;
    String mantra_type;
    String mantra_qScore;
    String mantra_pType;
    String mantra_pCount;
    String mantra_nmPoints;
    String mantra_iType;
    String mantra_iCount;
    String mantra_fType;
    String mantra_fCount;
    String mantra_errCode;
    String mantra_errInfo;


    //  <=================================================== Mantra Device Define Layout End =========================================>

    //  <=================================================== Morpho Device Define Layout =========================================>
    String morpho_ci;
    /**
     * Same layout as the mantra group without errInfo. parseMorphoXml fills it after a capture
     * made with isMorpho set.
     */
    String morpho_rdsVer;
    String morpho_rdsId;
    String morpho_mi;
    String morpho_mc;
    String morpho_dpId;
    String morpho_textSkey;
    String morpho_textHMAC;
    String morpho_dc;
    String morpho_dataText;
    String morpho_value;
    String morpho_type;
    String morpho_qScore;
    String morpho_pType;
    String morpho_pCount;
    String morpho_nmPoints;
    String morpho_iType;
    String morpho_iCount;
    String morpho_fType;
    String morpho_fCount;
    String morpho_errCode;
    //  <=================================================== Morpho Device Define Layout End =========================================>

    //  <=================================================== Startek Device Define Layout =========================================>
    String startek_ci;
    /**
     * Same layout as the morpho group. parseStartekXml fills it when isStartek is set.
     */
    String startek_rdsVer;
    String startek_rdsId;
    String startek_mi;
    String startek_mc;
    String startek_dpId;
    String startek_textSkey;
    String startek_textHMAC;
    String startek_dc;
    String startek_dataText;
    String startek_value;
    String startek_type;
    String startek_qScore;
    String startek_pType;
    String startek_pCount;
    String startek_nmPoints;
    String startek_iType;
    String startek_iCount;
    String startek_fType;
    String startek_fCount;
    String startek_errCode;
    //  <=================================================== Startek Device Define Layout End =========================================>

    //  <=================================================== Tatvik Device Define Layout =========================================>
    String tatvik_ci;
    /**
     * Same layout as the morpho group. parseTatvikXml fills it when isTatvik is set.
     */
    String tatvik_rdsVer;
    String tatvik_rdsId;
    String tatvik_mi;
    String tatvik_mc;
    String tatvik_dpId;
    String tatvik_textSkey;
    String tatvik_textHMAC;
    String tatvik_dc;
    String tatvik_dataText;
    String tatvik_value;
    String tatvik_type;
    String tatvik_qScore;
    String tatvik_pType;
    String tatvik_pCount;
    String tatvik_nmPoints;
    String tatvik_iType;
    String tatvik_iCount;
    String tatvik_fType;
    String tatvik_fCount;
    String tatvik_errCode;
    //  <=================================================== Tatvik Device Define Layout End =========================================>

    //  <=================================================== Digital_Persona Device Define Layout =========================================>
    String digital_persona_ci;
    /**
     * Same layout as the morpho group. parseDigital_PersonaXml fills it when isDigital_Parsona is
     * set.
     */
    String digital_persona_rdsVer;
    String digital_persona_rdsId;
    String digital_persona_mi;
    String digital_persona_mc;
    String digital_persona_dpId;
    String digital_persona_textSkey;
    String digital_persona_textHMAC;
    String digital_persona_dc;
    String digital_persona_dataText;
    String digital_persona_value;
    String digital_persona_type;
    String digital_persona_qScore;
    String digital_persona_pType;
    String digital_persona_pCount;
    String digital_persona_nmPoints;
    String digital_persona_iType;
    String digital_persona_iCount;
    String digital_persona_fType;
    String digital_persona_fCount;
    String digital_persona_errCode;
    //  <=================================================== Digital_Persona Device Define Layout End =========================================>


    //  <=================================================== Secugen Device Define Layout =========================================>
    String secugen_ci;
    /**
     * Same layout as the morpho group, filled by parseSecugenXml. secugen_iType and secugen_iCount
     * get fixed values from the parser instead of values read from Resp.
     */
    String secugen_rdsVer;
    String secugen_rdsId;
    String secugen_mi;
    String secugen_mc;
    String secugen_dpId;
    String secugen_textSkey;
    String secugen_textHMAC;
    String secugen_dc;
    String secugen_dataText;
    String secugen_value;
    String secugen_type;
    String secugen_qScore;
    String secugen_pType;
    String secugen_pCount;
    String secugen_nmPoints;
    String secugen_iType;
    String secugen_iCount;
    String secugen_fType;
    String secugen_fCount;
    String secugen_errCode;
    //  <=================================================== Secugen Device Define Layout End =========================================>


    String morphoPID, startekPID,tatvikPID,digital_personaPID,secugen_PID;
    /**
     * Package the capture intent is limited to. startekDevice and digital_personaDevice set the
     * same package, so those two choices open the same capture app and differ only in which parser
     * reads the result.
     */
    private String devicePackageName;
    String mantraPID;
    /**
     * The device methods set exactly one of these to true. validationCheck2, onresult and
     * captureTask test them in a fixed order, so a second true flag would be shadowed by whichever
     * comes first.
     */
    boolean isMorpho,isMantra,isStartek,isTatvik,isDigital_Parsona,is_Secugen;
    /**
     * Created in onCreate as an anonymous subclass whose showDialog only forwards to the
     * superclass.
     */
    Demo demo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition for opening the screen. onBackPressed and onSupportNavigateUp apply
        // the reverse pair when leaving.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_authorization);
        et_Addhar = findViewById(R.id.et_Addhar);
        btn_chknew = findViewById(R.id.btn_chknew);
        spinnerDevice = findViewById(R.id.spinnerDevice);
        ll_main = findViewById(R.id.ll_main);
        // Read once here. The spinner adapter built in setBodyUI shows this list in the same order
        // validationCheck relies on.
        deviceName = Arrays.asList(getResources().getStringArray(R.array.device_list));

        // Must follow setContentView so the toolbar view exists to bind, and must come before
        // setBodyUI, which uses toolbar.
        ButterKnife.bind(this );
        // The preferences must be ready before setBodyUI reads Msrno from them.
        sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Window
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes=window.getAttributes();
            attributes.flags=(attributes.flags&~ WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this ,R.color.colorPrimary));
            }
        }

        demo = new Demo() {
            @Override
            public void showDialog(Context activity) {
                super.showDialog(activity);
            }
        };

        // Starts the status check at its end, so every view, preference and field set above must
        // already be in place.
        setBodyUI();
    }

    private void setBodyUI() {
        // getSupportActionBar returns a bar here only because toolbar was just installed. The
        // three calls below rely on that.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Two Factor Authentication");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        msr = sharedPreferences.getString("Msrno", "");
        // Assigned before authorizationKYCStatusCheck is created at the end of this method,
        // because that task builds its ProgressDialog from activity in a field initializer.
        activity=this;
        kycCheckJsonObject =new JsonObject();
        jsonObjectTwoFactor =new JsonObject();
        Intent i1 = getIntent();
        // When there is no intent extra tokenVal, TokenCode stays empty, and the status check is
        // sent with an empty token.
        if (i1 != null) {
            if (i1.hasExtra("tokenVal")) {
                TokenCode = i1.getStringExtra("tokenVal");
            } else {
                TokenCode = "";
            }
        }
        // The status body is complete before the task starts. It always holds msrno and TokenCode,
        // and either one may be empty.
        kycCheckJsonObject.addProperty("msrno",msr);
        kycCheckJsonObject.addProperty("TokenCode",TokenCode);
        SpinnerAdeptr cAdapter = new SpinnerAdeptr( this, deviceName);
        spinnerDevice.setAdapter(cAdapter);
        // Each click runs the full validation and, if it passes, starts a new capture through one
        // device method.
        btn_chknew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validationCheck();

            }
        });
        // Runs the status check once per creation of the screen. Its reply decides whether this
        // screen stays, forwards to NewAeps, or closes.
        new authorizationKYCStatusCheck().execute();
    }
    /**
     * Checks the Aadhar field and then the device choice, and stops at the first failure with a
     * toast. Only the length is tested, with 12 to 14 characters passing. For example,
     * 123456789012 (12) and 1234 5678 9012 (14, with spaces) both pass, while 11 or 15 characters
     * fail. After a valid number, spinner positions 1 to 6 call the six device methods in list
     * order, and a position above 6 does nothing.
     */
    private void validationCheck() {
        if (TextUtils.isEmpty(et_Addhar.getText().toString())) {
            Toast.makeText(this, "Please enter Aadhar Card number", Toast.LENGTH_SHORT).show();
        } else if (et_Addhar.getText().toString().length()<12){
            Toast.makeText(activity,"Please enter a valid Aadhar Number",Toast.LENGTH_SHORT).show();
        }else if (et_Addhar.getText().toString().length() > 14) {
            Toast.makeText(activity,"Please enter a valid Aadhar Number",Toast.LENGTH_SHORT).show();
        }else if (spinnerDevice.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please Select Device", Toast.LENGTH_SHORT).show();
        }else if (spinnerDevice.getSelectedItemPosition() == 1) {
            mantraDevice();
        }else if (spinnerDevice.getSelectedItemPosition() == 2) {
            morphoDevice();
        }else if (spinnerDevice.getSelectedItemPosition() == 3) {
            startekDevice();
        } else if (spinnerDevice.getSelectedItemPosition() == 4) {
            tatvikDevice();
        } else if (spinnerDevice.getSelectedItemPosition() == 5) {
            digital_personaDevice();
        } else if (spinnerDevice.getSelectedItemPosition() == 6) {
            secugen_Device();
        }
    }



    /**
     * Runs on the onresult background thread once a parser finishes a complete walk. Every branch
     * adds the same three properties: BiometricData from piddata, aadharnumber from the current
     * field text, and msrno. The flags therefore only decide whether a request is made, and with
     * no flag set nothing is sent. doTwoFactorAuth moves its own work onto the main thread and
     * then onto a worker thread.
     */
    private void validationCheck2(ProgressDialog pd) {
        if (isMorpho) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        } else if (isMantra) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        } else if (isStartek) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        } else if (isTatvik) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        } else if (isDigital_Parsona) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        } else if (is_Secugen) {
            jsonObjectTwoFactor.addProperty("BiometricData", piddata);
            jsonObjectTwoFactor.addProperty("aadharnumber", et_Addhar.getText().toString());
            jsonObjectTwoFactor.addProperty("msrno",msr);
            doTwoFactorAuth();
        }
    }

    /**
     * Selects this device: sets its flag alone, sets its RD service package and its PidOptions,
     * then starts capture through captureTask. The other device methods follow the same steps.
     */
    private void mantraDevice() {
        // Clearing the other five flags stops captureTask, onresult and validationCheck2 from
        // taking the branch of a device chosen on an earlier attempt.
        isMantra = true;
        isMorpho = false;
        isStartek = false;
        isTatvik = false;
        isDigital_Parsona = false;
        is_Secugen = false;
        devicePackageName = "com.mantra.rdservice";
        System.out.println("xxxxpkg" + devicePackageName);
        // Asks for one finger capture. The mantra, startek, digital_persona and secugen strings
        // include env="P" and a space before the closing tag, while the morpho and tatvik strings
        // have neither. Apart from that, all six strings are identical.
        mantraPID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/> </PidOptions>";
        // A fresh task is needed for each attempt because an AsyncTask instance can be executed
        // only once.
        new captureTask().execute();
    }

    private void morphoDevice() {
        isMantra = false;
        isMorpho = true;
        isStartek = false;
        isTatvik = false;
        isDigital_Parsona = false;
        is_Secugen = false;
        devicePackageName = "com.scl.rdservice";
        System.out.println("xxxxpkg" + devicePackageName);
        // Same options as the mantra string, without env and without the trailing space.
        morphoPID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/></PidOptions>";
        new captureTask().execute();
    }

    private void startekDevice() {
        isMantra = false;
        isMorpho = false;
        isStartek = true;
        isTatvik = false;
        isDigital_Parsona = false;
        is_Secugen = false;
        devicePackageName = "com.acpl.registersdk";
        System.out.println("xxxxpkg" + devicePackageName);
        startekPID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/> </PidOptions>";
        new captureTask().execute();
    }

    private void tatvikDevice() {
        isMantra = false;
        isMorpho = false;
        isStartek = false;
        isTatvik = true;
        isDigital_Parsona = false;
        is_Secugen = false;
        devicePackageName = "com.tatvik.bio.tmf20";
        System.out.println("xxxxpkg" + devicePackageName);
        tatvikPID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/></PidOptions>";
        new captureTask().execute();
    }

    private void digital_personaDevice() {
        isMantra = false;
        isMorpho = false;
        isStartek = false;
        isTatvik = false;
        isDigital_Parsona = true;
        is_Secugen = false;
        // Same package as startekDevice. Only the flag differs, and that flag later selects
        // parseDigital_PersonaXml instead of parseStartekXml.
        devicePackageName = "com.acpl.registersdk";
        System.out.println("xxxxpkg" + devicePackageName);
        digital_personaPID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/> </PidOptions>";
        new captureTask().execute();
    }

    private void secugen_Device() {
        isMantra = false;
        isMorpho = false;
        isStartek = false;
        isTatvik = false;
        isDigital_Parsona = false;
        is_Secugen = true;
        devicePackageName = "com.secugen.rdservice";
        System.out.println("xxxxpkg" + devicePackageName);
        secugen_PID = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" " +
                "iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/> </PidOptions>";
        new captureTask().execute();
    }
    /**
     * Asks the server whether this member and token have already passed two-factor authentication.
     * The request runs on the calling thread, the handling of its reply is posted to the main
     * thread, and the method always returns null. Status "true" opens NewAeps and closes this
     * screen. Status "false" with statusCode "402" shows a toast and closes the screen. statusCode
     * "401" makes ll_main visible and keeps the user here. Any other reply leaves the screen
     * unchanged.
     */
    public String authorizationCheckAPI() {
        new Runnable() {
            public void run() {
                // A new client with default timeouts is built on every call, unlike
                // doTwoFactorAuth, which sets 15 minute timeouts.
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                MediaType mediaType = MediaType.parse("application/json");
                // Concatenating with an empty string turns the Gson object into its JSON text.
                RequestBody body = RequestBody.create(mediaType, kycCheckJsonObject + "");
                Request request = new Request.Builder()
                        .url(ApiConstants.BaseUrlMain+"EzulixApp/IciciMerchantAuthenticate.aspx/Check2FA")
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID")
                        .build();
                try {
                    // This is a blocking call. authorizationKYCStatusCheck runs this method on its
                    // background thread, which is why every UI change below is posted with
                    // runOnUiThread.
                    Response response = client.newCall(request).execute();
                    try {
                        if (response.code() == 200) {
                            String strResp = response.body().string();
                            JSONObject obj = new JSONObject(strResp);
                            // The reply is a wrapper whose d member holds the real result as a
                            // string of JSON text, so it is parsed twice.
                            String order_status=obj.getString("d");
                            // Strips runs of double quotes at the very start and end only. A d
                            // value of "{...}" becomes {...}, quotes inside stay as they are, and
                            // a value that already starts with { is unchanged.
                            order_status = order_status.replaceAll("^\"+|\"+$", "");
                            // If d is not JSON, or status is missing, an exception is thrown. It
                            // is printed by the catch below and the screen stays as it is.
                            JSONObject jsonObject=new JSONObject(order_status);
                            if (jsonObject.getString("status").equalsIgnoreCase("true")){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // startActivity followed by finish removes this
                                            // screen, so Back from NewAeps does not return here.
                                            activity.startActivity(new Intent(activity, NewAeps.class));
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else  if (jsonObject.getString("status").equalsIgnoreCase("false")){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // statusCode is read inside the runnable. If it is
                                            // missing, the JSONException is caught right here and
                                            // nothing on screen changes.
                                            if (jsonObject.getString("statusCode").equalsIgnoreCase("402")){
                                                Toast.makeText(activity,"Service is not active",Toast.LENGTH_SHORT).show();
                                                ll_main.setVisibility(View.GONE);
                                                finish();
                                            }else if (jsonObject.getString("statusCode").equalsIgnoreCase("401")){
                                                ll_main.setVisibility(View.VISIBLE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.run();

        return null;
    }
    /**
     * Posts jsonObjectTwoFactor to the authentication endpoint, off the main thread, behind a
     * non-cancelable dialog.
     * Connect and read timeouts are 15 minutes each, and the method always returns null.
     */
    public String doTwoFactorAuth() {
        // Posted to the main thread because the caller, validationCheck2, runs on a background
        // thread, and the dialog must be created and shown on a thread with a Looper.
        runOnUiThread(new Runnable() {
            public void run() {
                final ProgressDialog pd = new ProgressDialog( activity);
                pd.setMessage("Wait processing....");
                pd.show();
                // The user cannot dismiss the wait. The dialog is cancelled on every reply and on
                // any exception.
                pd.setCancelable(false);
                // The network call runs on a new plain thread so the main thread stays free. Each
                // outcome is posted back with runOnUiThread.
                new Thread(new Runnable() {
                public void run() {
                OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(15, TimeUnit.MINUTES)
                        .connectTimeout(15, TimeUnit.MINUTES).build();
                MediaType mediaType = MediaType.parse("application/json");
                // jsonObjectTwoFactor is read here, at send time, after validationCheck2 filled
                // it.
                RequestBody body = RequestBody.create(mediaType, jsonObjectTwoFactor +"");
                Request request = new Request.Builder()
                        .url(ApiConstants.BaseUrlMain+"EzulixApp/IciciMerchantAuthenticate.aspx/MerchantAuthenticate")
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cookie", "ASP.NET_SessionId=YOUR_SESSION_ID")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    try {
                        if (response.code() == 200) {
                            // On 200 the dialog is cancelled from this worker thread before the
                            // body is read, so the success and failure branches below do not close
                            // it again.
                            pd.cancel();
                            String strResp = response.body().string();

                           final JSONObject result = new JSONObject(strResp);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Shows the top-level message. If the body has none,
                                        // getString throws inside this runnable, and only this
                                        // toast is skipped.
                                        Toast.makeText(activity, result.getString("message" )+"" , Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Unlike the top-level message, a missing d here throws out of the
                            // worker code into the catch below, which shows the exception text.
                            String order_status=result.getString("d");
                            // Same quote stripping as in authorizationCheckAPI, so a quoted JSON
                            // string becomes parseable text.
                            order_status = order_status.replaceAll("^\"+|\"+$", "");

                            if (order_status!=null) {

                                final JSONObject jsonObject = new JSONObject(order_status);
                                // Status true shows the inner message, opens NewAeps and closes
                                // this screen. Status false only shows the message, so the user
                                // stays and can try again. Any other status shows nothing more.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                Toast.makeText(activity, jsonObject.getString("message" )+"" , Toast.LENGTH_SHORT).show();
                                                activity.startActivity(new Intent(activity, NewAeps.class));
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else if (jsonObject.getString("status").equalsIgnoreCase("false")) {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Toast.makeText(activity, jsonObject.getString("message" )+"" , Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                }
                            }
                        } else if (response.code() == 400) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.cancel();
                                    Toast.makeText(activity, "in400", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (response.code() == 500) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.cancel();
                                    Toast.makeText(activity, "in500", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (response.code() == 404) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.cancel();
                                    Toast.makeText(activity, "in404", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Copied into a final local so the runnable can read it after this
                            // thread moves on.
                            final int code = response.code();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.cancel();
                                    Toast.makeText(activity, "in" + code, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pd.cancel();
                                Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                } catch (final IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            Toast.makeText(activity, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
                }
                }).start();
            }
        });
        return null;
    }
    /**
     * Builds an explicit capture intent for the package chosen by the device method and starts it
     * with request code 1. A null option string, which is what captureTask passes when no matching
     * string was set, sends nothing. Any exception from starting the activity, such as no app in
     * that package handling the capture action, is only logged, so the user sees the captureTask
     * dialog close with no message.
     */
    private void getPid(String pidOPtion) {

        if (pidOPtion != null) {

            try {
                Log.e( "PidOptions", pidOPtion);
                Intent intent = new Intent();
                // Limits resolution to devicePackageName, so only that app receives the capture
                // request even if several apps handle the action.
                intent.setPackage(devicePackageName);
                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                // The options travel in the PID_OPTIONS extra. The reply is read from the PID_DATA
                // extra in onActivityResult.
                intent.putExtra("PID_OPTIONS" , pidOPtion);
                // Called from captureTask's background thread. The capture result arrives in
                // onActivityResult.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e( "Error", e.toString());
            }
        }
    }

    /**
     * Receives the capture result. With RESULT_OK and data, the PID_DATA extra has its XML
     * declaration removed and is stored both in ApiConstants.PidData and in piddata. If the text
     * contains errCode="0", onresult starts. Any other code, for example errCode="1", shows
     * something_went_wrong. A cancelled result or one without data shows not_fingerprint_captured.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("PID_DATA");
            // Removes only this exact declaration string. A declaration with other attributes or
            // single quotes stays in the text, and the parsers read it as a normal declaration.
            ApiConstants.PidData = (result.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" , ""));
            piddata = ApiConstants.PidData;
            // A plain substring test, so the attribute must appear with double quotes exactly like
            // this to pass.
            if (ApiConstants.PidData.contains("errCode=\"0\"")) {
                new onresult().execute();
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.not_fingerprint_captured), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the stored PID XML off the main thread and, through the parser's call to
     * validationCheck2, starts the authentication request. Its dialog closes in onPostExecute once
     * parsing and that hand-off are done. doTwoFactorAuth shows its own dialog for the request.
     */
    class onresult extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed, which happens on the main thread in
         * onActivityResult.
         */
        final ProgressDialog pd = new ProgressDialog(NewAepsAuthorizationActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Please wait loading....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The flag order matches validationCheck2 and captureTask, so the chosen parser and
            // the request branch refer to the same device.
            if (isMantra) {
                parseMantraXml(piddata, pd);
            } else if (isMorpho) {
                parseMorphoXml(piddata, pd);
            } else if (isStartek) {
                parseStartekXml(piddata, pd);
            } else if (isTatvik) {
                parseTatvikXml(piddata, pd);
            } else if (isDigital_Parsona) {
                parseDigital_PersonaXml(piddata, pd);
            }else if (is_Secugen) {
                parseSecugenXml(piddata, pd);
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.cancel();
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Shows a dialog, launches the capture intent for the flagged device from the background
     * thread, and closes the dialog in onPostExecute. The dialog therefore closes right after the
     * capture app starts, not when the fingerprint comes back. The result arrives later in
     * onActivityResult.
     */
    class captureTask extends AsyncTask<Void, Void, Void> {
        final ProgressDialog pd = new ProgressDialog(NewAepsAuthorizationActivity.this);

        @Override
        protected void onPreExecute() {

            pd.setMessage("loading");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Passes the PidOptions string that the matching device method has just stored. With
            // no flag set, no branch runs and nothing is launched.
            if (isMantra) {
                getPid(mantraPID);
            } else if (isMorpho) {
                getPid(morphoPID);
            } else if (isStartek) {
                getPid(startekPID);
            }
            else if (isTatvik) {
                getPid(tatvikPID);
            } else if (isDigital_Parsona) {
                getPid(digital_personaPID);
            }else if (is_Secugen) {
                getPid(secugen_PID);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.cancel();
            super.onPostExecute(aVoid);

        }
    }
    /**
     * Walks the PID XML and copies this device's attributes into its fields. Only elements inside
     * a PidData element are read, and tag names match ignoring case. A repeated element overwrites
     * earlier values. After a complete walk it calls validationCheck2. A parse or I/O error is
     * logged and reported, and nothing is sent.
     */
    public void parseDigital_PersonaXml(String xmlString, ProgressDialog pd) {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            // With namespace awareness, getName returns local names, so prefixed elements still
            // match the names tested below.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            // Each pass reads one event and then advances at the bottom of the loop. The switch
            // reacts only to start and end tags, so text and comments between them are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // A nested or repeated PidData sets the flag again, and the first PidData
                        // end tag clears it.
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            digital_persona_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            digital_persona_rdsId = parser.getAttributeValue(null, "rdsId" );
                            digital_persona_mi = parser.getAttributeValue(null, "mi" );
                            digital_persona_mc = parser.getAttributeValue(null, "mc" );
                            digital_persona_dpId = parser.getAttributeValue(null, "dpId" );
                            digital_persona_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            digital_persona_type = parser.getAttributeValue(null, "type" );
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so the switch never sees that END_TAG. An element with child
                            // elements here makes nextText throw, which ends the walk in the
                            // catch.
                            digital_persona_dataText = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            // Only a Param whose name is srno sets the value field. Other Params
                            // are passed over.
                            if (name1.equalsIgnoreCase("srno")) {
                                digital_persona_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            digital_persona_ci = parser.getAttributeValue(null, "ci" );
                            digital_persona_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            digital_persona_textHMAC = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            digital_persona_qScore = parser.getAttributeValue(null, "qScore" );
                            digital_persona_pType = parser.getAttributeValue(null, "pType" );
                            digital_persona_pCount = parser.getAttributeValue(null, "pCount" );
                            digital_persona_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            digital_persona_iType = parser.getAttributeValue(null, "iType" );
                            digital_persona_iCount = parser.getAttributeValue(null, "iCount" );
                            digital_persona_fType = parser.getAttributeValue(null, "fType" );
                            digital_persona_fCount = parser.getAttributeValue(null, "fCount" );
                            digital_persona_errCode = parser.getAttributeValue(null, "errCode" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Reached only when the walk ends without an exception. validationCheck2 then builds
            // and sends the request from piddata.
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // The error toast is the only feedback on this path. The onresult dialog still closes
            // in onPostExecute.
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }

    /**
     * Same walk and error handling as parseDigital_PersonaXml, filling the secugen fields. It also
     * logs several of them before calling validationCheck2.
     */
    public void parseSecugenXml(String xmlString, ProgressDialog pd) {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            secugen_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            secugen_rdsId = parser.getAttributeValue(null, "rdsId" );
                            secugen_mi = parser.getAttributeValue(null, "mi" );
                            secugen_mc = parser.getAttributeValue(null, "mc" );
                            secugen_dpId = parser.getAttributeValue(null, "dpId" );
                            secugen_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            secugen_type = parser.getAttributeValue(null, "type" );
                            secugen_dataText = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            if (name1.equalsIgnoreCase("srno")) {
                                secugen_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            secugen_ci = parser.getAttributeValue(null, "ci" );
                            secugen_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            secugen_textHMAC = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            secugen_qScore = parser.getAttributeValue(null, "qScore" );
                            secugen_pType = parser.getAttributeValue(null, "pType" );
                            secugen_pCount = parser.getAttributeValue(null, "pCount" );
                            secugen_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            // iris values are fixed for this device
                            secugen_iType="0";
                            secugen_iCount="1";
                            secugen_fType = parser.getAttributeValue(null, "fType" );
                            secugen_fCount = parser.getAttributeValue(null, "fCount" );
                            secugen_errCode = parser.getAttributeValue(null, "errCode" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Logging happens after the walk and before the request, so the logged values come
            // from the last Skey and Resp seen inside PidData.
            Log.d("secugen_ci",secugen_ci);
            Log.d("secugen_iCount",secugen_iCount);
            Log.d("secugen_nmPoints",secugen_nmPoints);
            Log.d("secugen_iType",secugen_iType);
            Log.d("secugen_iCount",secugen_iCount);
            Log.d("secugen_errCode",secugen_errCode);
            Log.d("secugen_fType",secugen_fType);
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }

    /**
     * Same walk and error handling as parseDigital_PersonaXml, filling the startek fields. It is
     * chosen by isStartek after capture.
     */
    public void parseStartekXml(String xmlString, ProgressDialog pd) {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            startek_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            startek_rdsId = parser.getAttributeValue(null, "rdsId" );
                            startek_mi = parser.getAttributeValue(null, "mi" );
                            startek_mc = parser.getAttributeValue(null, "mc" );
                            startek_dpId = parser.getAttributeValue(null, "dpId" );
                            startek_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            startek_type = parser.getAttributeValue(null, "type" );
                            startek_dataText = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            if (name1.equalsIgnoreCase("srno")) {
                                startek_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            startek_ci = parser.getAttributeValue(null, "ci" );
                            startek_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            startek_textHMAC = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            startek_qScore = parser.getAttributeValue(null, "qScore" );
                            startek_pType = parser.getAttributeValue(null, "pType" );
                            startek_pCount = parser.getAttributeValue(null, "pCount" );
                            startek_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            startek_iType = parser.getAttributeValue(null, "iType" );
                            startek_iCount = parser.getAttributeValue(null, "iCount" );
                            startek_fType = parser.getAttributeValue(null, "fType" );
                            startek_fCount = parser.getAttributeValue(null, "fCount" );
                            startek_errCode = parser.getAttributeValue(null, "errCode" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            // As in the other parsers, the request is sent only after a complete walk of the
            // document.
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }

    /**
     * Same walk and error handling as parseDigital_PersonaXml, filling the morpho fields. It is
     * chosen by isMorpho after capture.
     */
    public void parseMorphoXml(String xmlString, ProgressDialog pd) {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            morpho_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            morpho_rdsId = parser.getAttributeValue(null, "rdsId" );
                            morpho_mi = parser.getAttributeValue(null, "mi" );
                            morpho_mc = parser.getAttributeValue(null, "mc" );
                            morpho_dpId = parser.getAttributeValue(null, "dpId" );
                            morpho_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            morpho_type = parser.getAttributeValue(null, "type" );
                            morpho_dataText = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            if (name1.equalsIgnoreCase("srno")) {
                                morpho_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            morpho_ci = parser.getAttributeValue(null, "ci" );
                            morpho_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            morpho_textHMAC = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            morpho_qScore = parser.getAttributeValue(null, "qScore" );
                            morpho_pType = parser.getAttributeValue(null, "pType" );
                            morpho_pCount = parser.getAttributeValue(null, "pCount" );
                            morpho_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            morpho_iType = parser.getAttributeValue(null, "iType" );
                            morpho_iCount = parser.getAttributeValue(null, "iCount" );
                            morpho_fType = parser.getAttributeValue(null, "fType" );
                            morpho_fCount = parser.getAttributeValue(null, "fCount" );
                            morpho_errCode = parser.getAttributeValue(null, "errCode" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }

    /**
     * Same walk and error handling as parseDigital_PersonaXml, filling the tatvik fields. It is
     * chosen by isTatvik after capture.
     */
    public void parseTatvikXml(String xmlString, ProgressDialog pd) {
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            tatvik_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            tatvik_rdsId = parser.getAttributeValue(null, "rdsId" );
                            tatvik_mi = parser.getAttributeValue(null, "mi" );
                            tatvik_mc = parser.getAttributeValue(null, "mc" );
                            tatvik_dpId = parser.getAttributeValue(null, "dpId" );
                            tatvik_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            tatvik_type = parser.getAttributeValue(null, "type" );
                            tatvik_dataText = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            if (name1.equalsIgnoreCase("srno")) {
                                tatvik_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            tatvik_ci = parser.getAttributeValue(null, "ci" );
                            tatvik_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            tatvik_textHMAC = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            tatvik_qScore = parser.getAttributeValue(null, "qScore" );
                            tatvik_pType = parser.getAttributeValue(null, "pType" );
                            tatvik_pCount = parser.getAttributeValue(null, "pCount" );
                            tatvik_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            tatvik_iType = parser.getAttributeValue(null, "iType" );
                            tatvik_iCount = parser.getAttributeValue(null, "iCount" );
                            tatvik_fType = parser.getAttributeValue(null, "fType" );
                            tatvik_fCount = parser.getAttributeValue(null, "fCount" );
                            tatvik_errCode = parser.getAttributeValue(null, "errCode" );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }

    /**
     * Same walk as the other parsers, with two additions. It logs the Data text with tabs and line
     * breaks removed as well as the Hmac text, and it also keeps the Resp errInfo attribute.
     */
    public void parseMantraXml(String xmlString, ProgressDialog pd) { XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlString));
            int eventType = parser.getEventType();

            boolean isPIDData = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData"))
                            isPIDData = true;
                        if (isPIDData && name.equalsIgnoreCase("DeviceInfo")) {
                            mantra_rdsVer = parser.getAttributeValue(null, "rdsVer" );
                            mantra_rdsId = parser.getAttributeValue(null, "rdsId" );
                            mantra_mi = parser.getAttributeValue(null, "mi" );
                            mantra_mc = parser.getAttributeValue(null, "mc" );
                            mantra_dpId = parser.getAttributeValue(null, "dpId" );
                            mantra_dc = parser.getAttributeValue(null, "dc" );
                        }
                        if (isPIDData && name.equalsIgnoreCase("Param")) {
                            String name1 = parser.getAttributeValue(null, "name" );
                            if (name1.equalsIgnoreCase("srno")) {
                                mantra_value = parser.getAttributeValue(null, "value" );
                            }
                        }
                        if (isPIDData && name.equalsIgnoreCase("Data")) {
                            mantra_type = parser.getAttributeValue(null, "type" );
                            mantra_dataText = parser.nextText();
                            // Only the logged copy is stripped. mantra_dataText keeps its tabs and
                            // line breaks.
                            Log.d("regexStringData",mantra_dataText.replaceAll("[\\t\\n\\r]+", "" ));
                        }
                        if (isPIDData && name.equalsIgnoreCase("Skey")) {
                            mantra_ci = parser.getAttributeValue(null, "ci" );
                            mantra_textSkey = parser.nextText();
                        }
                        if (isPIDData && name.equalsIgnoreCase("Hmac")) {
                            mantra_textHMAC = parser.nextText();
                            Log.d("regexString",mantra_textHMAC);
                        }
                        if (isPIDData && name.equalsIgnoreCase("Resp")) {
                            mantra_qScore = parser.getAttributeValue(null, "qScore" );
                            mantra_pType = parser.getAttributeValue(null, "pType" );
                            mantra_pCount = parser.getAttributeValue(null, "pCount" );
                            mantra_nmPoints = parser.getAttributeValue(null, "nmPoints" );
                            mantra_iType = parser.getAttributeValue(null, "iType" );
                            mantra_iCount = parser.getAttributeValue(null, "iCount" );
                            mantra_fType = parser.getAttributeValue(null, "fType" );
                            mantra_fCount = parser.getAttributeValue(null, "fCount" );
                            mantra_errCode = parser.getAttributeValue(null, "errCode" );

                            // errInfo is read only for this device.
                            mantra_errInfo = parser.getAttributeValue(null, "errInfo" );

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PidData") && isPIDData) {
                            isPIDData = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
            validationCheck2(pd);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        } catch (IOException e) {
            e.printStackTrace();
            CommonUtils.showToast(this, getString(R.string.something_went_wrong));
        }
    }


    /**
     * Shows a non-cancelable dialog while authorizationCheckAPI runs on this task's background
     * thread. That method makes its request synchronously on the calling thread, so the dialog
     * stays up until the reply has been handled, and then onPostExecute closes it. The navigation,
     * finish or toast posted by that method may run just before or just after the dialog closes.
     */
    class authorizationKYCStatusCheck extends AsyncTask<Void, Void, Void> {
        /**
         * Uses activity, which setBodyUI assigns before creating this task. The task must
         * therefore be constructed after that assignment.
         */
        final ProgressDialog pd = new ProgressDialog(activity);
        @Override
        protected void onPreExecute() {
            pd.setMessage("Wait processing....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            authorizationCheckAPI();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.cancel();
            super.onPostExecute(aVoid);

        }
    }

    /**
     * The toolbar's up arrow behaves like Back. It returns true to report that the navigation was
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        return true;
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The transition set right after replaces the
        // default exit animation with the reverse of the opening slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
