package com.ge.monogram.commissioning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ge.commonframework.dataModel.WifiNetworkInfo;
import com.ge.commonframework.https.HttpsAsyncSocket;
import com.ge.commonframework.https.HttpsListener;
import com.ge.commonframework.https.HttpsResponse;
import com.ge.commonframework.systemUtility.DataManager;
import com.ge.commonframework.xmlParsers.NetworkListXmlParserHandler;
import com.ge.commonframework.xmlParsers.SingleDataXmlParserHandler;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.MainThreadHelper;
import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.viewUtility.ActivityHelper;
import com.ge.monogram.viewUtility.MessageDialog;
import com.ge.monogram.viewUtility.ProgressDialog2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CommissioningStepAfterOcr extends ToolbarActivity {

	private ImageView rectImage;
	private EditText passwordInput;
	private Button nextButton;
	private ProgressDialog2 progressDialog;
	private final int maxPasswordLength = 8;
	private final String allowedCharsRegex = "^[BCDFGHJKLMNPQRSTVWXYZ]+$";
	private boolean passwordValid = false;
	private Boolean paused = false;
	private Boolean macReceived = false;
	public ArrayList<WifiNetworkInfo> networkList = null;
	public final String defaultNetworkName = "GEnetwork";
	private Boolean cancelled = false;

    public Thread networkThread;
    public Thread macThread;

    @BindView(R.id.testMode)
    LinearLayout testMode;

    @BindView(R.id.button1)
    Button button1;
    @BindView(R.id.button2)
    Button button2;
    @BindView(R.id.button3)
    Button button3;
    @BindView(R.id.button4)
    Button button4;


	private HttpsListener httpsListener = new HttpsListener() {

		@Override
		public void onReceivedGetCurrentVersion(final HttpsResponse response) {

		}

		@Override
		public void onReceivedNetworkList(final HttpsResponse response) {

			try {
				if (response.getStatusCode().equals("200")) {
					String result = response.getData();
					result = sanitizeXml(result);
					parseNetworkList(result);
					if (networkList.size() > 0) {
						Thread.sleep(1000);
						startMacPolling();
					} else {
						handleConnectionFailure(true);
					}
				} else {
					handleConnectionFailure(true);
				}
			} catch (final Exception e) {
				handleConnectionFailure(true);
			}
		}

		@Override
		public void onReceivedMacAddress(final HttpsResponse response) {

			try {
				if (response.getStatusCode().equals("200")) {
					final SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
					final SingleDataXmlParserHandler parserHandler = new SingleDataXmlParserHandler();
					parserHandler.setTag("macid");
					String data = response.getData();
					saxParser.parse(new InputSource(new StringReader(data)), parserHandler);
					String macId = parserHandler.getResult().toString();

					DataManager.StoreDataToLocal(getApplicationContext(), "macid", macId);

					macReceived = true;

					if (!paused) {
						openNetworkList();
					}
				}
			} catch (final Exception e) {
				handleConnectionFailure(true);
			}
		}

		@Override
		public void onError(final HttpsResponse response) {
			cancelPendingRequests();
			HttpsAsyncSocket.getInstance().removeListener();
			Intent intent = new Intent(CommissioningStepAfterOcr.this, CommissioningStep4of5ErrorActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		setContentView(R.layout.activity_commissioning_ocr_result);
		super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().setSoftInputMode(23);
        }


		rectImage = (ImageView) findViewById(R.id.commissioning_rect_image);
		passwordInput = (EditText) findViewById(R.id.commissioning_ocr_input);
		nextButton = (Button) findViewById(R.id.commissioning_button_next);

		ActivityHelper.applyForwardTransition(this);

		switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
		case Dishwasher:
			passwordInput.setText("");
			DataManager.StoreDataToLocal(this, "ACMPWD", "");
			setToolbarTitleRes(R.string.step3of5);
			((TextView) findViewById(R.id.commissioning_text_content))
					.setText(MonogramApplication.getAppContext().getString(R.string.dishwasher_commissioning3of5_Content));
			rectImage.setImageResource(R.drawable.img_dw_commisionning_img_step3);
			break;
		case PizzaOven:
			passwordInput.setText("");
			DataManager.StoreDataToLocal(getApplicationContext(), "ACMPWD", "");
			setToolbarTitleRes(R.string.commissioning3of5_Title);
			((TextView) findViewById(R.id.commissioning_text_content))
					.setText(MonogramApplication.getAppContext().getString(R.string.commissioning_pizza_oven_step3_content));
			rectImage.setImageResource(R.drawable.img_pizza_commisionning_img_step3);
			break;
		case FridgeLCD:
		case FridgeConnectPlus:
            break;
		case Knob:
		case Touch:
        case Range:
			passwordInput.setText("");
			DataManager.StoreDataToLocal(getApplicationContext(), "ACMPWD", "");
			((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(MonogramApplication.getAppContext().getString(R.string.step4of5));
			((TextView) findViewById(R.id.commissioning_text_content))
					.setText(MonogramApplication.getAppContext().getString(R.string.commissioning_oven_step3_content));
			rectImage.setImageResource(R.drawable.img_commissioning_c4_oven);
			break;
		}

		passwordInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxPasswordLength) });

		nextButton.setText(MonogramApplication.getAppContext().getString(R.string.commissioning1of5b_Button));
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				String pwd = passwordInput.getText().toString();
				DataManager.StoreDataToLocal(getApplicationContext(), "ACMPWD", pwd);

				switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
				case Knob:
				case Touch:
                case Range:

					// Display Progressbar
					progressDialog = new ProgressDialog2(CommissioningStepAfterOcr.this, getString(R.string.popup_please_wait),
							getString(R.string.please_wait_content));
					progressDialog.show();

					// Add network list thread
					networkThread = new Thread(new NetworkListPoller());
					cancelled = false;
					networkThread.start();

					// reset flag
					macReceived = false;
					break;
				case Dishwasher:
				case PizzaOven:

					Intent intent = new Intent(CommissioningStepAfterOcr.this, CommissioningStepGEnetwork.class);
					HttpsAsyncSocket.getInstance().removeListener();
					startActivity(intent);
					break;
                default:
                    break;
				}

			}
		});


		// Validate the password on change
		passwordInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				validatePassword(s.toString());
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				validatePassword(s.toString());
			}
		});

		// Do this on Enter key
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Hide the keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

					// Remove focus
					passwordInput.clearFocus();

					handled = true;
				}

				return handled;
			}
		});

		// If user taps on content/label around the text entry field,
		// set focus to text entry field
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Set focus to text entry field
				passwordInput.requestFocus();

				// Display the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
			}
		};
		
		findViewById(R.id.commissioning_ocr_password_layout).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.commissioning_text_password)).setOnClickListener(onClickListener);

		// Validate the password
		validatePassword(passwordInput.getText().toString());

        setTestMode(MonogramApplication.getInstance().commissioningTestMode);
	}

	@Override
	public void onBackPressed (   )
	{
		HttpsAsyncSocket.getInstance().removeListener();
		super.onBackPressed();
		ActivityHelper.applyBackTransition(this);
	}

	void validatePassword(final String enteredPassword) {

		// Check that password only contains allowed chars
		Pattern pattern = Pattern.compile(allowedCharsRegex);
		Matcher matcher = pattern.matcher(enteredPassword);
		boolean valid = matcher.matches();

		// Check password length
		valid = valid && (enteredPassword.length() == maxPasswordLength);
		passwordValid = valid;

		// Set text colour
		if (valid) {
			passwordInput.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimaryText));
		} else {
			passwordInput.setTextColor(Color.RED);
		}

		// Enable/disable next button
		nextButton.setEnabled(valid);
	}

	@Override
	public void onDestroy() {
		cancelPendingRequests();
		rectImage.setImageBitmap(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		HttpsAsyncSocket.getInstance().addListener(httpsListener);

		// If we received the MAC address while app was in background,
		// open network list
		if (paused && macReceived) {
			MainThreadHelper.postDelayed(new Runnable() {
				@Override
				public void run() {

					openNetworkList();

				}
			}, 200);
		}
		paused = false;
	}

    public void handleConnectionFailure(boolean notifyUser) {
		cancelPendingRequests();
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Knob:
            case Touch:
            case Range:
                if (notifyUser) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MessageDialog(CommissioningStepAfterOcr.this,
                                    R.string.popup_modelNumberOops,
                                    R.string.commissioning4of5_Popup,
                                    R.string.popup_button_OK, null).show();
                        }
                    });
                } else {
                    HttpsAsyncSocket.getInstance().removeListener();
                    CommissioningGlobals.flashFailedSource = "GEnetwork";
                    startActivity(new Intent(CommissioningStepAfterOcr.this, CommissioningFlashFailedActivity.class));
                }
                break;
            case Dishwasher:
            case PizzaOven:
            case FridgeLCD:
            case FridgeConnectPlus:
                HttpsAsyncSocket.getInstance().removeListener();
                startActivity(new Intent(CommissioningStepAfterOcr.this, CommissioningStep4of5ErrorActivity.class));
                break;
            default:
                break;

        }
	}


	/** Parse the network list stored as Xml in the string result. */
	private void parseNetworkList(final String result) {
		try {
			final SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			NetworkListXmlParserHandler parserHandler = new NetworkListXmlParserHandler();
			saxParser.parse(new InputSource(new StringReader(result)), parserHandler);
			networkList = parserHandler.getResult();
		} catch (final Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	/** This function removes characters that result in the Xml read failure */
	private String sanitizeXml(String xml) {
		String illegalXmlCharsRegex = "[^" + "\u0009\r\n" + "\u0020-\uD7FF" + "\uE000-\uFFFD" + "\\x{10000}-\\x{10FFFF}" + "]+";
		Pattern pattern = Pattern.compile(illegalXmlCharsRegex);
		Matcher matcher = pattern.matcher(xml);
		xml = matcher.replaceAll("");
		return xml;
	}

	public void startMacPolling() {

		// Add MAC address thread
		macThread = new Thread(new MacIdPoller());
		macThread.start();
	}

	public void openNetworkList() {

		cancelPendingRequests();

		// reset flag
		macReceived = false;

		// Open Network List
		HttpsAsyncSocket.getInstance().removeListener();
		Intent intent = new Intent(CommissioningStepAfterOcr.this, CommissioningStepHomeNetworkList.class);
		intent.putExtra("", networkList);
		startActivity(intent);
	}

	private void cancelPendingRequests() {

		// Cancel the progress bar
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}


		if (macThread != null) {
            macThread.interrupt();
            macThread = null;
		}

		if (networkThread != null) {
            networkThread.interrupt();
            cancelled = true;// signal the network list poller to stop
			networkThread = null;
		}
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    class NetworkListPoller implements Runnable {
		@Override
		public void run() {
			boolean success = false;
			int retries = 3;
			try {
				while (retries > 0) {

					// If cancel requested, exit thread and reset flag
					if (cancelled) {
						cancelled = false;
						return;
					}

					switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
						case Knob:
						case Touch:
                        case Range:

							// Get the stored ACM password
							String pwd = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");

							if (!success) {
								success = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "networks", pwd, "");
							}
							break;
                        default:
                            break;
					}

					// Break out of loop if success
					if (success) {
						break;
					} else {
						retries--;
					}
					// Sleep before next retry
					Thread.sleep(1000);
				}

				// Report the failure once all retries are used up
				if (!success) {
	                handleConnectionFailure(true);
				}
			} catch (final Exception exception) {
				// Interrupted or failed: stop polling
			}
		}
	}

    class MacIdPoller implements Runnable {
		@Override
		public void run() {
			boolean success = false;
			int retries = 3;
			try {
				while (retries > 0) {

					switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
						case Knob:
						case Touch:
                        case Range:

							// Get the stored ACM password
							String pwd = DataManager.LoadDataFromLocal(getApplicationContext(), "ACMPWD");

							if (!success) {
								success = HttpsAsyncSocket.getInstance().sendHttpsRequest("GET", "macid", pwd, "");
							}
							break;
                        default:
                            break;
					}

					// Break out of loop if success
					if (success) {
						break;
					} else {
						retries--;
					}
					// Sleep before next retry
					Thread.sleep(1000);
				}

				// Report the failure once all retries are used up
				if (!success) {
	                handleConnectionFailure(true);
				}
			} catch (final Exception exception) {
				// Interrupted or failed: stop polling
			}
		}
	}

    private void setTestMode(boolean showTestOptions) {
        testMode.setVisibility(showTestOptions? View.VISIBLE : View.GONE);
        if (showTestOptions) {
            testMode.bringToFront();
            button1.setText("Next");
            button4.setText("Error");
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            passwordInput.setText("TestMode");
        }
    }

    @OnClick(R.id.button1)
    public void onClickButton1() {
        switch (CommissioningSelectApplianceActivity.loadSelectedAppliance(getBaseContext())) {
            case Dishwasher:
            case PizzaOven:
                HttpsAsyncSocket.getInstance().removeListener();
                startActivity(new Intent(this, CommissioningStepGEnetwork.class));
                break;
            case Knob:
            case Touch:
            case Range:
                HttpsAsyncSocket.getInstance().removeListener();

                networkList = new ArrayList<WifiNetworkInfo>();
                Intent intent = new Intent(this, CommissioningStepHomeNetworkList.class);
                intent.putExtra("", networkList);
                startActivity(intent);
                break;
        }
    }

    @OnClick(R.id.button2)
    public void onClickButton2() {

    }

    @OnClick(R.id.button3)
    public void onClickButton3() {


    }

    @OnClick(R.id.button4)
    public void onClickButton4() {

        HttpsAsyncSocket.getInstance().removeListener();

        startActivity(new Intent(this, CommissioningStep4of5ErrorActivity.class));

    }
}
