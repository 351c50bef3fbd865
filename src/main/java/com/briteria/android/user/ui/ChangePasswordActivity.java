/*
 * Lets a user change their password either by giving the current password or by giving an OTP sent
 * to their mobile number. initView binds the views and installs two click handlers. The change
 * button validates the fields and posts the old password or OTP along with the new password. The
 * forgot-password link switches the first field into OTP mode and posts an OTP request. The link's
 * visible text is the shared mode flag, read both when validating and when building the request
 * body. Timeouts and lost connections go to handleErrors, whose RETRY action rebuilds the failed
 * request, chosen by a string tag.
 */
package com.briteria.android.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.briteria.android.R;
import com.briteria.android.healpers.HelperMethod;
import com.briteria.android.healpers.LocalData;
import com.briteria.android.healpers.VolleySingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-screen activity; every network call is a Volley POST built inline, with the same header
 * set repeated in each request.
 */
public class ChangePasswordActivity extends AppCompatActivity {

	public TextInputLayout currentPasswordInput;
	public EditText editCurrentPassword, editNewPassword, editConfirmNewPassword;
	public Button buttonChangePassword;
	public HelperMethod helperMethod;
	public TextView textForgotPassword;
	/**
	 * Sent as mobile_number in both request kinds; it stays empty until the end of initView fills
	 * it from the intent or local data.
	 */
	public String mobileNumber = "";

	/**
	 * actionView anchors the retry snackbar, while rootView (the form) and noInternetView are
	 * swapped: handleErrors shows noInternetView and hides rootView, and every send path swaps
	 * them back.
	 */
	public CoordinatorLayout actionView;
	public ScrollView rootView;
	public RelativeLayout noInternetView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		try {
			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			// The returned analytics instance is not kept.
			FirebaseAnalytics.getInstance(this);
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for zero-length text; a field holding just spaces counts as filled.
	 */
	private static boolean isEmpty(EditText editText) {
		return editText.getText().toString().isEmpty();
	}

	/**
	 * Binds views, wires the two click handlers, then resolves mobileNumber; the handlers can only
	 * fire after this method returns, so mobileNumber is set before any request is built.
	 */
	public final void initView() {
		helperMethod = new HelperMethod();
		actionView = findViewById(R.id.actionView);
		rootView = findViewById(R.id.rootView);
		noInternetView = findViewById(R.id.noInternetView);
		editCurrentPassword = findViewById(R.id.editCurrentPassword);
		currentPasswordInput = findViewById(R.id.currentPasswordInput);
		editNewPassword = findViewById(R.id.editNewPassword);
		editConfirmNewPassword = findViewById(R.id.editConfirmNewPassword);
		buttonChangePassword = findViewById(R.id.buttonChangePassword);
		textForgotPassword = findViewById(R.id.textForgotPassword);
		buttonChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link text tells whether the first field holds the current password or an OTP
				if (textForgotPassword.getText().toString().equalsIgnoreCase(getResources().getString(R.string.forgot_password_text))) {
					// Password mode needs at least 6 characters; for example "abc12" (5
					// characters) is rejected and focus returns to the field.
					if (isEmpty(editCurrentPassword) || editCurrentPassword.getText().toString().length() < 6) {
						HelperMethod.showToast(getBaseContext(),"Please enter valid current password", true);
						editCurrentPassword.requestFocus();
						return;
					}
				} else {
					// OTP mode needs exactly 6 characters; the LengthFilter set by the link
					// handler caps input at 6, so in practice this rejects shorter entries.
					if (editCurrentPassword.getText().toString().length() != 6) {
						HelperMethod.showToast(getBaseContext(),"Please enter valid 6-digit OTP", true);
						editCurrentPassword.requestFocus();
						return;
					}
				}
				if (isEmpty(editNewPassword) || editNewPassword.getText().toString().length() < 6) {
					HelperMethod.showToast(getBaseContext(),"Please enter minimum 6 characters password", true);
					editNewPassword.requestFocus();
					return;
				}
				if (isEmpty(editConfirmNewPassword) || editConfirmNewPassword.getText().toString().length() < 6) {
					HelperMethod.showToast(getBaseContext(),"Please enter minimum 6 characters password", true);
					editConfirmNewPassword.requestFocus();
					return;
				}

				// Case-sensitive comparison: "Secret1" and "secret1" count as different passwords.
				if (!editNewPassword.getText().toString().equals(editConfirmNewPassword.getText().toString())) {
					HelperMethod.showToast(getBaseContext(),"New password is not matching", true);
					return;
				}

				// Restores the form in case an earlier error swapped in the no-internet view.
				noInternetView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				// When offline, the request is never built; the error is tagged "ChangePassword"
				// so RETRY in handleErrors sends this same request kind.
				if (HelperMethod.isConnected(getBaseContext())) {
					StringRequest request = new StringRequest(Request.Method.POST,
							"https://backend.example//v1/forget/password", new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							// The Listener is raw, so the response arrives as Object; a
							// StringRequest delivers the body as a String.
							String res = (String) response;
							helperMethod.hideProgressDialog();
							try {
								JSONObject result = new JSONObject(res);
								// A true status shows the server message and closes the screen;
								// false shows it as an error and stays. A body that isn't JSON, or
								// lacks status or message, is only printed, and no toast appears.
								if (result.getBoolean("status")) {
									HelperMethod.showToast(getBaseContext(), result.getString("message"), false);
									finish();
								} else {
									HelperMethod.showToast(getBaseContext(), result.getString("message"), true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							helperMethod.hideProgressDialog();
							// Only timeouts and missing connections get the retry snackbar; any
							// other Volley error shows a toast and offers no retry.
							if (error instanceof TimeoutError) {
								handleErrors("Connection timeout", "ChangePassword");
							} else if (error instanceof NoConnectionError) {
								handleErrors("No internet connection", "ChangePassword");
							} else {
								HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
							}
						}
					}) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> params = new HashMap<>();
							// A null token or user id becomes an empty header value, whereas the
							// company id is checked by length, so getCompanyId must return
							// non-null here.
							params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
							params.put("Accept", "application/json");
							params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
							params.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
							params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
							params.put("device_type", "android");
							return params;
						}

						@Override
						public Map<String, String> getParams() throws AuthFailureError {
							HashMap<String, String> map = new HashMap<>();
							// The mode is read when Volley builds the body, using an exact match
							// on the resend text: OTP mode sends the field as otp with an empty
							// old_password, and any other text sends it as old_password with an
							// empty otp.
							if (textForgotPassword.getText().toString().equals(getResources().getString(R.string.resend_otp_text))) {
								map.put("old_password", "");
								map.put("otp", editCurrentPassword.getText().toString());
							} else {
								map.put("old_password", editCurrentPassword.getText().toString());
								map.put("otp", "");
							}
							map.put("mobile_number", mobileNumber);
							// Taken from the confirm field, which validation has already required
							// to equal the new-password field.
							map.put("new_password", editConfirmNewPassword.getText().toString());
							map.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
							map.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
							return map;
						}
					};
					// Hiding before showing keeps a second tap from stacking a new dialog over an
					// old one.
					helperMethod.hideProgressDialog();
					helperMethod.showProgressDialog(ChangePasswordActivity.this, "Please wait...", false);
					request.setShouldCache(false);
					// Cancels with the same tag this request is queued under below, so a repeated
					// tap is meant to replace a still-pending change request.
					VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("change_password");
					// 30000 ms initial timeout with 1 retry; with Volley's default backoff
					// multiplier of 1, the retry's timeout grows to 30000 + 30000 × 1 = 60000 ms.
					request.setRetryPolicy(new DefaultRetryPolicy(30000,
							1,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "change_password");
				} else {
					handleErrors("No internet connection", "ChangePassword");
				}
			}
		});

		// The first tap, while the link still reads the forgot-password text, switches the first
		// field into OTP entry and relabels the link as resend. Later taps skip the switch and
		// only request another OTP.
		textForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textForgotPassword.getText().toString().equalsIgnoreCase(getResources().getString(R.string.forgot_password_text))) {

					currentPasswordInput.setHint(getResources().getString(R.string.enter_otp_text));
					// The visibility toggle is turned off because the OTP field is entered as
					// plain phone-style digits.
					currentPasswordInput.setPasswordVisibilityToggleEnabled(false);
					editCurrentPassword.setHint(getResources().getString(R.string.enter_otp_text));
					// Clears any typed password, so it can't be validated or sent as an OTP.
					editCurrentPassword.setText("");
					textForgotPassword.setText(getResources().getString(R.string.resend_otp_text));
					editCurrentPassword.setInputType(InputType.TYPE_CLASS_PHONE);
					// setFilters replaces any existing input filters with this single 6-character
					// cap.
					editCurrentPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
				}

				noInternetView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				// Offline failures are tagged "SendTop", which handleErrors maps to resending the
				// OTP request.
				if (HelperMethod.isConnected(getBaseContext())) {
					StringRequest request = new StringRequest(Request.Method.POST,
							"https://backend.example/v1/request/otp/verification", new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							String res = (String) response;
							helperMethod.hideProgressDialog();
							try {
								JSONObject result = new JSONObject(res);
								// Success only shows the message and keeps the screen open so the
								// user can type the OTP.
								if (result.getBoolean("status")) {
									HelperMethod.showToast(getBaseContext(), result.getString("message"), false);
								} else {

									HelperMethod.showToast(getBaseContext(), result.getString("message"), true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							helperMethod.hideProgressDialog();
							if (error instanceof TimeoutError) {
								handleErrors("Connection timeout", "SendTop");
							} else if (error instanceof NoConnectionError) {
								handleErrors("No internet connection", "SendTop");
							} else {
								HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
							}
						}
					}) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> params = new HashMap<>();
							params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
							params.put("Accept", "application/json");
							params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
							params.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
							params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
							params.put("device_type", "android");
							return params;
						}

						@Override
						public Map<String, String> getParams() throws AuthFailureError {
							HashMap<String, String> map = new HashMap<>();
							// Tells the server which flow the OTP is for; the number it goes to is
							// mobileNumber.
							map.put("otp_type", "change_password");
							map.put("mobile_number", mobileNumber);
							return map;
						}
					};
					helperMethod.hideProgressDialog();
					helperMethod.showProgressDialog(ChangePasswordActivity.this, "Please wait...", false);
					request.setShouldCache(false);
					VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("send_otp");
					request.setRetryPolicy(new DefaultRetryPolicy(30000,
							1,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "send_otp");
				} else {
					handleErrors("No internet connection", "SendTop");
				}
			}
		});

		// An intent extra takes priority over the stored number; getStringExtra is called twice,
		// once to test and once to read.
		if (getIntent().getStringExtra("mobileNumber") != null) {
			mobileNumber = getIntent().getStringExtra("mobileNumber");
		} else {
			mobileNumber = LocalData.getMobileNumber(getBaseContext());
		}


	}

	/**
	 * Hides the form, shows an indefinite snackbar with snakbarText, and lets RETRY rebuild a
	 * request picked by from. Only "SendTop" and "ChangePassword" (compared case-insensitively)
	 * are handled. Any other tag makes RETRY do nothing, and the no-internet view stays up.
	 */
	public final void handleErrors(String snakbarText, final String from) {
		noInternetView.setVisibility(View.VISIBLE);
		rootView.setVisibility(View.GONE);
		Snackbar snackbar = Snackbar
				.make(actionView, snakbarText, Snackbar.LENGTH_INDEFINITE)
				.setAction("RETRY", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Mirrors the link handler's request but does not re-run the switch to OTP
						// mode, which already happened before the first send.
						if (from.equalsIgnoreCase("SendTop")) {
							noInternetView.setVisibility(View.GONE);
							rootView.setVisibility(View.VISIBLE);
							// A retry that is still offline calls handleErrors again, so the
							// snackbar reappears with the same tag.
							if (HelperMethod.isConnected(getBaseContext())) {
								StringRequest request = new StringRequest(Request.Method.POST,
										"https://backend.example/v1/request/otp/verification", new Response.Listener() {
									@Override
									public void onResponse(Object response) {
										String res = (String) response;
										helperMethod.hideProgressDialog();
										try {
											JSONObject result = new JSONObject(res);
											if (result.getBoolean("status")) {
												HelperMethod.showToast(getBaseContext(), result.getString("message"), false);
											} else {
												HelperMethod.showToast(getBaseContext(), result.getString("message"), true);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										helperMethod.hideProgressDialog();
										if (error instanceof TimeoutError) {
											handleErrors("Connection timeout", "SendTop");
										} else if (error instanceof NoConnectionError) {
											handleErrors("No internet connection", "SendTop");
										} else {
											HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
										}
									}
								}) {
									@Override
									public Map<String, String> getHeaders() throws AuthFailureError {
										Map<String, String> params = new HashMap<>();
										params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
										params.put("Accept", "application/json");
										params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
										params.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
										params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
										params.put("device_type", "android");
										return params;
									}

									@Override
									public Map<String, String> getParams() throws AuthFailureError {
										HashMap<String, String> map = new HashMap<>();
										map.put("otp_type", "change_password");
										map.put("mobile_number", mobileNumber);
										return map;
									}
								};
								helperMethod.hideProgressDialog();
								helperMethod.showProgressDialog(ChangePasswordActivity.this, "Please wait...", false);
								request.setShouldCache(false);
								VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("send_otp");
								request.setRetryPolicy(new DefaultRetryPolicy(30000,
										1,
										DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
								VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "send_otp");
							} else {
								handleErrors("No internet connection", "SendTop");
							}
						}
						// Re-sends with the fields' current contents; the button's validation is
						// not run again on this path.
						if (from.equalsIgnoreCase("ChangePassword")) {
							noInternetView.setVisibility(View.GONE);
							rootView.setVisibility(View.VISIBLE);
							if (HelperMethod.isConnected(getBaseContext())) {
								StringRequest request = new StringRequest(Request.Method.POST,
										"https://backend.example//v1/forget/password", new Response.Listener() {
									@Override
									public void onResponse(Object response) {
										String res = (String) response;
										helperMethod.hideProgressDialog();
										try {
											JSONObject result = new JSONObject(res);
											if (result.getBoolean("status")) {
												HelperMethod.showToast(getBaseContext(), result.getString("message"), false);
												finish();
											} else {
												HelperMethod.showToast(getBaseContext(), result.getString("message"), true);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										helperMethod.hideProgressDialog();
										if (error instanceof TimeoutError) {
											handleErrors("Connection timeout", "ChangePassword");
										} else if (error instanceof NoConnectionError) {
											handleErrors("No internet connection", "ChangePassword");
										} else {
											HelperMethod.showToast(getBaseContext(), "Server unreachable", true);
										}
									}
								}) {
									@Override
									public Map<String, String> getHeaders() throws AuthFailureError {
										Map<String, String> params = new HashMap<>();
										params.put("Authorization", LocalData.getAuthToken(getBaseContext()) != null ? LocalData.getAuthToken(getBaseContext()) : "");
										params.put("Accept", "application/json");
										params.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
										params.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
										params.put("device_unique_id", LocalData.getDeviceUniqueId(getBaseContext()));
										params.put("device_type", "android");
										return params;
									}

									@Override
									public Map<String, String> getParams() throws AuthFailureError {
										HashMap<String, String> map = new HashMap<>();
										// As in the button's request, the OTP-or-password choice
										// is read from the link text at send time, so it reflects
										// the mode when RETRY is pressed.
										if (textForgotPassword.getText().toString().equals(getResources().getString(R.string.resend_otp_text))) {
											map.put("old_password", "");
											map.put("otp", editCurrentPassword.getText().toString());
										} else {
											map.put("old_password", editCurrentPassword.getText().toString());
											map.put("otp", "");
										}
										map.put("mobile_number", mobileNumber);
										map.put("new_password", editConfirmNewPassword.getText().toString());
										map.put("logged_user_id", LocalData.getUserId(getBaseContext()) != null ? LocalData.getUserId(getBaseContext()) : "");
										map.put("companyuid", LocalData.getCompanyId(getBaseContext()).length() != 0 ? LocalData.getCompanyId(getBaseContext()) : "");
										return map;
									}
								};
								helperMethod.hideProgressDialog();
								helperMethod.showProgressDialog(ChangePasswordActivity.this, "Please wait...", false);
								request.setShouldCache(false);
								// Uses the same change_password tag as the button's path, so a
								// retry and a button tap cancel each other's pending request.
								VolleySingleton.getInstance(getApplicationContext()).cancelPendingRequests("change_password");
								request.setRetryPolicy(new DefaultRetryPolicy(30000,
										1,
										DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
								VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "change_password");
							} else {
								handleErrors("No internet connection", "ChangePassword");
							}
						}
					}
				});
		snackbar.setActionTextColor(Color.YELLOW);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(Color.BLACK);
		// snackbar_text is the message view's id inside the Material snackbar layout; it is
		// recolored white to stay readable on the black background.
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}


	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
