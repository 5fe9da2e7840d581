/*
 * Static helpers used across screens: colour parsing and contrast-based colour choice, rounded
 * view backgrounds, JSON parsing of strings and OkHttp responses, status checks that compare a
 * message against ResponseStatus values, location permission and settings checks, a click lock,
 * RecyclerView refreshes and date conversions. Most methods stand alone, but some share static
 * state: isClickBlocked and clickButtonReleased toggle one process-wide lock, and the accessGPS
 * overloads, showQuestion and resetApiClientKitkat share the cached location client, request and
 * enabled flag. The JSON helpers catch parse errors and return null or false instead of throwing.
 */
package com.ellaren.core.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.control.callback.GpsListener;
import com.ellaren.grupoft.R;
import com.ellaren.model.Whitelabel;
import com.ellaren.auth.ResponseStatus;
import com.ellaren.util.BreadcrumbLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.LenientObjectMapper;
import com.ellaren.util.JsonMapperHolder;
import com.ellaren.ui.activity.BaseActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.mikepenz.iconics.IconicsDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {

	/**
	 * Permissions requested together by showQuestion; accessGPS counts location as granted when
	 * either one of them is granted.
	 */
	public static final String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Request code passed to requestPermissions in showQuestion; the activity receives it back in
	 * its permission result callback.
	 */
	public static final int REQUEST_GPS_LOCATION = 1006;
	/**
	 * Request code passed to startResolutionForResult in showQuestion for the pre-API-23 settings
	 * resolution.
	 */
	public static final int REQUEST_LOCATION = 199;

	/**
	 * One flag for every caller of isClickBlocked, not one per button or screen.
	 */
	private static boolean isClickBlocked;
	/**
	 * Created once by the pre-API-23 branch of accessGPS and kept until resetApiClientKitkat
	 * clears the reference.
	 */
	private static GoogleApiClient googleApiClient;
	/**
	 * Lazily built by locationRequest and returned as the same instance to every caller.
	 */
	private static LocationRequest mLocationRequest;
	/**
	 * Caches a successful pre-API-23 settings check so later accessGPS calls skip the check; it is
	 * public, so other code can also set or clear it.
	 */
	public static boolean gpsKitkatEnable;

	/**
	 * Any string shorter than six characters gives opaque black, so a short form such as "#FFF" is
	 * never parsed; a null string throws at length(). "FF0000" gets a '#' prefix and parses to
	 * red, and a malformed value makes Color.parseColor throw, which this method does not catch.
	 */
	public static int parserColor(String color) {

		if (color.length() < 6) {
			return Color.BLACK;
		}

		/*
		 Caso o WL não tem uma '#', adiciona no color
	     * */
		if (!color.contains("#")) {
			color = "#" + color;
		}

		return Color.parseColor(color);
	}

	public static boolean isDarkColor(int color) {
		// Weighted luma inverted to a 0 to 1 darkness. Pure red: 1 - (0.299 * 255) / 255 = 0.701,
		// so red counts as dark; white gives 0 and is light.
		double darkness = 1 - ((0.299 * Color.red(color)
				+ 0.587 * Color.green(color)
				+ 0.114 * Color.blue(color)) / 255);

		// The 0.5 boundary itself counts as dark.
		return !(darkness < 0.5);
	}

	public static int setColorForLuminance(@NonNull String color) {

		return setColorForLuminance(color, false);
	}

	/**
	 * Returns whichever of white or black contrasts more with the given colour, or, with
	 * forceColor, the colour itself when it is readable enough against white. Any exception from
	 * parsing or from the contrast calculation is logged and black is returned.
	 */
	public static int setColorForLuminance(@NonNull String color, boolean forceColor) {

		int except = Color.BLACK;
		try {

			int currentColor = parserColor(color);

			// Both contrast ratios are computed with currentColor as the background, so each one
			// measures how readable white or black is on top of it.
			double luminanceWhite = androidx.core.graphics.ColorUtils.calculateContrast(parserColor("#FFFFFF"), currentColor);
			double luminanceBlack = androidx.core.graphics.ColorUtils.calculateContrast(parserColor("#000000"), currentColor);

			if (!forceColor) {

				// Somente 2 cores
				except = luminanceWhite > luminanceBlack ? parserColor("#FFFFFF") : parserColor("#000000");
			} else {

				// The colour is kept only when its contrast against white is above 1.2 and the
				// string does not contain "FFFFFF". "#FFFFFF" has a contrast of 1.0 with white, so
				// it falls back to the white-or-black choice and yields black.
				if (color.contains("FFFFFF") || !(luminanceWhite > 1.2)) {

					except = luminanceWhite > luminanceBlack ? parserColor("#FFFFFF") : parserColor("#000000");
				} else {
					except = currentColor;
				}
			}

			/*
			 Caso a cor que tenha sido selecionada foi errada.
			 */
			if (except == 0) {
				except = Color.BLACK;
			}

		} catch (Exception ex) {
			BreadcrumbLogger.logException(ex);
		}

		return except;
	}

	/**
	 * Subtracts 80 from each channel and clamps at zero, so (200, 100, 50) becomes (120, 20, 0).
	 * Color.rgb makes the result opaque, so any alpha in the input is dropped.
	 */
	public static int toneDownColor(int color) {
		try {
			int darkenCoef = 80;

			int redNew = Math.max((Color.red(color) - darkenCoef), 0);
			int greenNew = Math.max((Color.green(color) - darkenCoef), 0);
			int blueNew = Math.max((Color.blue(color) - darkenCoef), 0);

			return Color.rgb(redNew, greenNew, blueNew);
		} catch (Exception ex) {
			BreadcrumbLogger.logException(ex);
		}
		return 0;
	}

	public static void setGradient(@NonNull View view, Whitelabel whitelabel) {

		if (hasWhiteLabelColor(whitelabel)) {

			setGradient(view, "FFFFFF", whitelabel.getMobileColorPrimary());
		}
	}

	public static void setGradient(@NonNull View view, final String startColor, final String endColor) {
	}

	public static void setShape(@NonNull View view, Whitelabel whitelabel) {

		if (hasWhiteLabelColor(whitelabel)) {

			setShape(view, whitelabel.getMobileColorPrimary());
		}
	}

	public static void setShape(@NonNull View view, final String startColor) {
	}

	/**
	 * Replaces the view's whole background. size is the corner radius passed to GradientDrawable,
	 * in pixels, and a strokeWidth of 0 leaves the rectangle without a border.
	 */
	public static void setShapeRounded(@NonNull View view, float size, int strokeColor, int strokeWidth, int fillColor) {

		GradientDrawable gradientDrawable = new GradientDrawable();

		gradientDrawable.setShape(GradientDrawable.RECTANGLE);

		if (strokeWidth != 0) {
			gradientDrawable.setStroke(strokeWidth, strokeColor);
		}

		gradientDrawable.setColor(fillColor);
		gradientDrawable.setCornerRadius(size);

		view.setBackground(gradientDrawable);
	}

	public static void setShapeRoundedButton(@NonNull View view, float size, int fillColor) {
	}

	public static boolean hasWhiteLabelColor(Whitelabel whitelabel) {

		return false;
	}

	public static boolean hasWhiteLabelPicture(Whitelabel whitelabel) {

		return false;
	}

	/**
	 * The leading ".*" can backtrack to the start, so the lookaheads apply to the whole string.
	 * The password needs at least six characters, one digit and one uppercase ASCII letter:
	 * "abc1Z9" passes, "abcdef1" fails. "." does not match line breaks, so a password containing
	 * one fails.
	 */
	public static boolean isValidPassword(String password) {

		StringBuilder pattern = new StringBuilder();
		pattern.append("^.*");
		pattern.append("(?=.{6,})");      // Minimo de 6  caracteres
		pattern.append("(?=.*\\d)");      // Pelo menos um número
		pattern.append("(?=.*[A-Z])");    // Pelo menos uma letra maiúscula
		pattern.append(".*$");

		return Pattern.compile(pattern.toString()).matcher(password).matches();
	}

	public static boolean activityIsActive(Activity activity) {

		return activityIsActive(activity, "");
	}

	/**
	 * A null activity counts as inactive and is logged under the given name. A non-null activity
	 * is logged under its own class name instead, so the argument only matters for null.
	 */
	public static boolean activityIsActive(Activity activity, String nameActivity) {

		boolean activityIsActive = false;

		if (activity != null) {
			activityIsActive = !activity.isFinishing() && !activity.isDestroyed();
			nameActivity = activity.getClass().getSimpleName();
		}

		if (!activityIsActive) {
			BreadcrumbLogger.addBreadcrumb("Activity: " + nameActivity + ", activity is not active");
		}
		return activityIsActive;
	}

	private static LenientObjectMapper getJsonMapperInstance() {
        return JsonMapperHolder.INSTANCE.getJsonMapper();
	}

	public static String getActualRoundHourUTC() {
		return getActualRoundHourUTC(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US));
	}

	/**
	 * Takes the current UTC time, moves it back three minutes, then zeroes seconds and
	 * milliseconds. At 14:02:45 UTC the time part is 135900. Calendar.add carries across hour and
	 * day boundaries, and the caller's format has its time zone changed to UTC. On any exception
	 * the result is an empty string.
	 */
	public static String getActualRoundHourUTC(SimpleDateFormat format) {
		try {
			TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
			Calendar calendarUTC = Calendar.getInstance(timeZoneUTC);
			calendarUTC.add(Calendar.MINUTE, -3);
			calendarUTC.set(Calendar.SECOND, 0);
			calendarUTC.set(Calendar.MILLISECOND, 0);

			format.setTimeZone(timeZoneUTC);
			return format.format(calendarUTC.getTime());
		} catch (Exception ex) {
			BreadcrumbLogger.logException(ex);
		}
		return "";
	}

	public static boolean validateStringEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * JSONTokener.nextValue reads only the first value, so only objects and arrays count. Plain
	 * values such as "42" or "\"x\"" give false, and text after a complete object is not examined.
	 */
	public static boolean isJson(String str) {
		try {
			Object obj = new JSONTokener(str).nextValue();
			return obj instanceof JSONArray || obj instanceof JSONObject;
		} catch (JSONException ex) {
		}
		return false;
	}

	public static boolean isJsonArray(String str) {
		try {
			return new JSONTokener(str).nextValue() instanceof JSONArray;
		} catch (JSONException ex) {
		}
		return false;
	}

	/**
	 * Returns null for null, empty or non-JSON input, and logs a warning when parsing throws.
	 */
	public static JSONObject stringToJsonObject(String response) {
		JSONObject json = null;
		try {
			if (!validateStringEmpty(response) && Utils.isJson(response)) {
				json = new JSONObject(response);
			}
		} catch (Exception e) {
			BreadcrumbLogger.captureWarning("Error utils stringToJson " , e);
		}

		return json;
	}

	/**
	 * isJson also accepts object text, and the JSONArray constructor throws on it; that exception
	 * is logged and null is returned.
	 */
	public static JSONArray stringToJsonArray(String response) {
		JSONArray json = null;
		try {
			if (!validateStringEmpty(response) && Utils.isJson(response)) {
				json = new JSONArray(response);
			}
		} catch (Exception e) {
			BreadcrumbLogger.captureWarning("Error utils stringToJson " , e);
		}

		return json;
	}

	/**
	 * Parses with the shared mapper from JsonMapperHolder into a Jackson tree; the same empty and
	 * non-JSON rules as stringToJsonObject apply.
	 */
	public static JsonNode stringToJsonNode(String response) {
		JsonNode json = null;
		try {
			if (!validateStringEmpty(response) && Utils.isJson(response)) {
				json = getJsonMapperInstance().readTree(response);
			}
		} catch (Exception e) {
			BreadcrumbLogger.captureWarning("Error utils stringToJson " , e);
		}

		return json;
	}

	/**
	 * Only a successful response with a body is read. Any other response leaves the body empty, so
	 * the result is null. Reading consumes the OkHttp body, so the caller cannot read it again.
	 */
	public static JSONObject responseToJsonObject(Response response) {
		JSONObject bodyResponse = null;

		try {
			String body = "";

			if (response != null && response.isSuccessful() && response.body() != null) {
				body = response.body().string();
			}

			bodyResponse = Utils.stringToJsonObject(body);
		} catch (Exception e) {
			BreadcrumbLogger.captureWarning("Error utils dismountResponse ", e);
		}

		return bodyResponse;
	}

	/**
	 * Unlike responseToJsonObject, this also reads error responses. A null response throws inside
	 * the try and gives null after logging, and the body is consumed as well.
	 */
	public static JsonNode responseToJsonNode(Response response) {
		JsonNode json = null;

		try {
			String body = (response.body() != null) ? response.body().string() : "";
			json = Utils.stringToJsonNode(body);
		} catch (Exception e) {
			BreadcrumbLogger.logException(e);
		}

		return json;
	}

	public static boolean isEmailAlreadyRegister(Object object) {

		// Each status check below compares getMessageString's text to the toString of one
		// ResponseStatus value, so a String or an enum can be passed.
		return Utils.getMessageString(object).equals(ResponseStatus.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED.toString());
	}

	public static boolean isEmailAlreadyRegisterOtherWhitelabel(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL.toString());
	}

	public static boolean isPhoneAlreadyRegister(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.RETURN_MESSAGE_PHONE_ALREADY_REGISTERED.toString());
	}

	/**
	 * The digits of text, e.g. "(11) 9 8765-4321" gives "11987654321"; null stays null.
	 */
	public static String getOnlyNumbers(String text) {
		return text == null ? null : text.replaceAll("[^0-9]", "");
	}

	/**
	 * A mobile number with area code: 11 digits, masked or not.
	 */
	public static boolean isValidPhone(String phone) {
		// The null check runs before getOnlyNumbers, so null gives false. A number with a
		// country-code prefix has more than 11 digits and fails.
		return phone != null && getOnlyNumbers(phone).length() == 11;
	}

	public static boolean isServerError(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.INTERNAL_SERVER_ERROR.toString());
	}

	public static boolean isNotHasPermission(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.NO_HAS_PERMISSION.toString());
	}

	public static boolean isUnauthorized(Object object) {

		String status = Utils.getMessageString(object);

		// Two separate ResponseStatus values both count as unauthorized.
		return (status.equals(ResponseStatus.UNAUTHORIZED.toString()) || status.equals(ResponseStatus.UNAUTHORIZED1.toString()));
	}

	public static boolean isInternetError(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.NOTHING_INTERNET.toString());
	}

	public static boolean isUnknown(Object object) {

		return Utils.getMessageString(object).equals(ResponseStatus.UNKNOWN.toString());
	}

	/**
	 * A String is returned as is and an enum as its toString. Null or any other type gives an
	 * empty string, which the status checks above compare like any other text.
	 */
	public static String getMessageString(Object object) {

		if (object == null) {
			return "";
		}

		String retorno = "";
		if (object instanceof String) {
			retorno = (String) object;
		} else if (object instanceof Enum<?>) {
			retorno = object.toString();
		}

		return retorno;
	}

	/**
	 * Interval values are in milliseconds: updates every 10 s, and no faster than every 2 s. The
	 * instance is shared, so a change made by one caller affects all callers.
	 */
	public static LocationRequest locationRequest() {

		if (mLocationRequest == null) {

			mLocationRequest = new LocationRequest();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(10000);
			mLocationRequest.setFastestInterval(2000);

		}
		return mLocationRequest;
	}

	/**
	 * A new builder on each call, wrapping the shared request; accessGPS adds setAlwaysShow before
	 * building it.
	 */
	public static LocationSettingsRequest.Builder mLocationSettingsRequestBuilder() {

		LocationRequest mLocationRequest = locationRequest();
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);

		return builder;
	}

	public static boolean accessGPS(final Activity activity, final GpsListener callback) {

		return accessGPS(activity, true, callback);
	}

	/**
	 * Picks the message resource: BaseActivity subclasses get msg_gps_liberation_another, other
	 * activities get msg_gps_liberation. initializeIt false passes 0, which suppresses every
	 * dialog.
	 */
	public static boolean accessGPS(final Activity activity, boolean initializeIt, final GpsListener callback) {

		return accessGPS(activity, (initializeIt ? ((activity instanceof BaseActivity) ? R.string.msg_gps_liberation_another : R.string.msg_gps_liberation) : 0), callback);
	}

	public static boolean accessGPS(final Activity activity, final int question, final GpsListener callback) {

		// On API 23 and above, runtime permissions are checked. The request returns false when
		// neither fine nor coarse location is granted or the activity is not active, and true as
		// soon as either one is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!activityIsActive(activity)) {
				return false;
			}

			if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				if (question != 0) {
					showQuestion(activity, question, null);
				}

				return false;
			}

			// Starts a last-location lookup and builds the shared request once permission is
			// granted.
			if (activityIsActive(activity)) {

				LocationServices.getFusedLocationProviderClient(activity).getLastLocation();

				locationRequest();
			}

			return true;
		} else {

			// The client is built and connected only once. A suspended connection reconnects from
			// the callback, which reads the static field, so it targets whatever client that field
			// holds at that time.
			if (googleApiClient == null) {

				googleApiClient = new GoogleApiClient.Builder(activity)
						.addApi(LocationServices.API)
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(@Nullable Bundle bundle) {

							}

							@Override
							public void onConnectionSuspended(int i) {

								googleApiClient.connect();
							}
						})
						.build();
				googleApiClient.connect();
			}

			// The settings check is asynchronous, so the return at the end gives the flag as it
			// was before the callback. The first call returns false, and a later call returns true
			// once the callback has succeeded.
			if (!gpsKitkatEnable) {

				LocationSettingsRequest.Builder builder = mLocationSettingsRequestBuilder();
				builder.setAlwaysShow(true);

				PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
				result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
						final Status status = locationSettingsResult.getStatus();
						int StatusCode = status.getStatusCode();
						// Every status code except RESOLUTION_REQUIRED, including failures, sets
						// the flag and calls onGpsEnabled. Only RESOLUTION_REQUIRED offers the
						// dialog with the status.
						if (StatusCode != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
							gpsKitkatEnable = true;

							if (callback != null) {
								callback.onGpsEnabled();
							}
						} else {
							if (question != 0) {
								showQuestion(activity, question, status);
							}
						}
					}
				});
			}

			return gpsKitkatEnable;
		}
	}

	/**
	 * Shows the message with a single OK button. On API 23 and above the button requests the
	 * location permissions. Below that it starts the settings resolution, but only when a status
	 * was passed.
	 */
	private static void showQuestion (final Activity activity, int question, final Status status) {

		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
		builder.setMessage(question);
		builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activityIsActive(activity)) {
					activity.requestPermissions(PERMISSIONS_GPS, REQUEST_GPS_LOCATION);
				} else {
					if (status != null) {
						try {
							status.startResolutionForResult(activity, REQUEST_LOCATION);
						} catch (IntentSender.SendIntentException ex) {
							BreadcrumbLogger.logExceptionWithMessage(ex, "access gps adroid 5-");
						}
					}
				}
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Drops the client reference and the cached result, so the next pre-API-23 accessGPS call
	 * builds a new client and checks the settings again.
	 */
	public static void resetApiClientKitkat() {
		googleApiClient = null;
		gpsKitkatEnable = false;
	}

	/**
	 * The first caller gets false and takes the lock. Every later call returns true until
	 * clickButtonReleased clears it, so each successful call needs a matching release.
	 */
	public static boolean isClickBlocked(String label) {

		if (isClickBlocked) {
			return true;
		} else {
			BreadcrumbLogger.logOnly(label + ": block access multiple clicks");
			isClickBlocked = true;
		}

		return false;
	}

	/**
	 * timeLiberation is a delay in milliseconds. new Handler() binds to the calling thread's
	 * Looper and throws on a thread without one; in that case the lock is cleared at once instead
	 * of after the delay.
	 */
	public static void clickButtonReleased(final int timeLiberation, final String label) {

		try {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BreadcrumbLogger.logOnly(label + ": release access multiple clicks");
					isClickBlocked = false;
				}
			}, (timeLiberation));
		} catch (Exception ex) {
			BreadcrumbLogger.logException(ex);
			BreadcrumbLogger.logOnly(label + ": release access multiple clicks exception");
			isClickBlocked = false;
		}
	}

	/**
	 * Uses Android's built-in email pattern; a null email throws from matcher.
	 */
	public static boolean isEmailValid(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The activity is checked only when posting, not when the runnable runs. Clearing the recycled
	 * view pool makes the adapter create fresh view holders instead of reusing cached ones. The
	 * same pattern repeats in the three item-level variants below.
	 */
	public static void MyNotifyDataSetChanged(final Activity activity, final RecyclerView recyclerView) {

		if (recyclerView != null && recyclerView.getAdapter() != null && activityIsActive(activity)) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (recyclerView.getRecycledViewPool() != null) {
							recyclerView.getRecycledViewPool().clear();
						}
						if (recyclerView.getAdapter() != null) {
							recyclerView.getAdapter().notifyDataSetChanged();
						}
					} catch (Exception ex) {
						BreadcrumbLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataSetChanged: ", ex.getMessage());
					}
				}
			});
		}
	}

	/**
	 * position is captured when posting, so if the adapter's data changes before the runnable
	 * runs, it may point to a different item.
	 */
	public static void MyNotifyDataItemChange(final Activity activity, final RecyclerView recyclerView, final int position) {

		if (recyclerView != null && recyclerView.getAdapter() != null && activityIsActive(activity)) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (recyclerView.getRecycledViewPool() != null) {
							recyclerView.getRecycledViewPool().clear();
						}
						if (recyclerView.getAdapter() != null) {
							recyclerView.getAdapter().notifyItemChanged(position);
						}
					} catch (Exception ex) {
						BreadcrumbLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemChanged: ", ex.getMessage());
					}
				}
			});
		}
	}

	/**
	 * The adapter's data must already have the item removed when the runnable runs, or the
	 * notification will not match its contents.
	 */
	public static void MyNotifyDataItemRemoved(final Activity activity, final RecyclerView recyclerView, final int position) {

		if (recyclerView != null && recyclerView.getAdapter() != null && activityIsActive(activity)) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (recyclerView.getRecycledViewPool() != null) {
							recyclerView.getRecycledViewPool().clear();
						}
						if (recyclerView.getAdapter() != null) {
							recyclerView.getAdapter().notifyItemRemoved(position);
						}
					} catch (Exception ex) {
						BreadcrumbLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemRemoved: ", ex.getMessage());
					}
				}
			});
		}
	}

	/**
	 * The adapter's data must already contain the new item when the runnable runs.
	 */
	public static void MyNotifyDataItemInserted(final Activity activity, final RecyclerView recyclerView, final int position) {

		if (recyclerView != null && recyclerView.getAdapter() != null && activityIsActive(activity)) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					try {

						if (recyclerView.getRecycledViewPool() != null) {
							recyclerView.getRecycledViewPool().clear();
						}
						if (recyclerView.getAdapter() != null) {
							recyclerView.getAdapter().notifyItemInserted(position);
						}

					} catch (Exception ex) {
						BreadcrumbLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemInserted: ", ex.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Day/month/four-digit year with slashes in the device's default locale; a null date throws.
	 */
	public static String getDateFormated(Date dataConverter) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String dataFormatada = sdf.format(dataConverter);

		return dataFormatada;
	}

	/**
	 * Width in pixels of the default display, as reported by getMetrics.
	 */
	public static int getWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * ISO-8601 style text in UTC with milliseconds and a literal 'Z'; a null date gives null.
	 */
	public static String getDateUtcFormat(Date dateD) {
		if (dateD == null)
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String data = formatter.format(dateD);
		return data;
	}

	/**
	 * Accepts a Long, a Double (truncated) or a decimal String, and zeroes the milliseconds, so
	 * 1234567 becomes 1234000. Any other type, including Integer and null, gives 0. An unparseable
	 * String falls back to the current time with its milliseconds kept.
	 */
	public static long removeMilliSeconds(Object time) {

		Calendar c = Calendar.getInstance();
		try {
			long mls = 0;

			if (time instanceof Long) {
				mls = (Long) time;
			} else if (time instanceof Double) {
				mls = ((Double) time).longValue();
			} else if (time instanceof String) {
				mls = Long.parseLong((String) time);
			}

			c.setTimeInMillis(mls);
			c.set(Calendar.MILLISECOND, 0);
		} catch (Exception ex) {
			c.setTime(new Date());
		}

		return c.getTimeInMillis();
	}

	/**
	 * Uses the same conversion as removeMilliSeconds but keeps milliseconds. Null or an
	 * unsupported type gives the epoch, and a bad String gives now.
	 */
	public static Date convertDate(Object time) {

		Calendar c = Calendar.getInstance();
		try {
			long mls = 0;

			if (time instanceof Long) {
				mls = (Long) time;
			} else if (time instanceof Double) {
				mls = ((Double) time).longValue();
			} else if (time instanceof String) {
				mls = Long.parseLong((String) time);
			}

			c.setTimeInMillis(mls);
		} catch (Exception ex) {
			c.setTime(new Date());
		}

		return c.getTime();
	}

	/**
	 * Available from API 25. Removes only the dynamic shortcut with id "myLocation" and does
	 * nothing if the activity is no longer active.
	 */
	public static void removeShortCutRequestHelp(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			try {
				if (!Utils.activityIsActive(activity)) {
					return;
				}

				ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);

				List<String> shortcutIds = new ArrayList<>();
				shortcutIds.add("myLocation");

				if (shortcutManager == null) {
					return;
				}

				shortcutManager.removeDynamicShortcuts(shortcutIds);//removerão as dinamicas e informadas
			} catch (Exception ex) {
				BreadcrumbLogger.logExceptionWithMessage(ex , "removeShortCutRequestHelp");
			}
		}
	}

	/**
	 * A future date is first clamped to now. With applyHourOfTheDay it becomes 00:00:00 or
	 * 23:59:59 of that day, so an end-of-day result for today lies after now. Milliseconds are
	 * kept: 15:30:12.345 at start of day becomes 00:00:00.345. The input Date is not modified, and
	 * null throws.
	 */
	public static Date setHour(Date date, boolean startOfTheDay, boolean applyHourOfTheDay) {

		if (date.after(new Date())) {
			date = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (applyHourOfTheDay) {
			calendar.set(Calendar.HOUR_OF_DAY, ((startOfTheDay) ? 0 : 23));
			calendar.set(Calendar.MINUTE, ((startOfTheDay) ? 0 : 59));
			calendar.set(Calendar.SECOND, ((!startOfTheDay) ? 59 : 0));
		}
		return calendar.getTime();
	}

	public static void setSettingsTextIO(Context context, TextView textView, @ColorInt int color) {

		setSettingsTextIO(context, textView, 0, color);
	}

	/**
	 * icon is a string resource used as the text, and 0 keeps the current text. color is applied
	 * as a colour value, not as a resource id.
	 */
	public static void setSettingsTextIO(Context context, TextView textView, int icon, @ColorInt int color) {

		if (textView != null && context != null) {
			if (icon != 0) {
				textView.setText(context.getResources().getString(icon));
			}
			textView.setTextColor(color);
		}
	}

	public static void setSettingsIconIO(Context context, ImageView imageView, int icon) {

		setSettingsIconIO(context, imageView, icon, R.color.wild_sand, Color.BLACK);
	}

	/**
	 * color is a colour resource id resolved through getResources, while colorBorder is a colour
	 * value used directly. A colorBorder of 0 draws no 2 dp contour, and icon is a string resource
	 * naming the icon.
	 */
	public static void setSettingsIconIO(Context context, ImageView imageView, int icon, int color, int colorBorder) {

		if (imageView != null && context != null) {

			IconicsDrawable builder = new IconicsDrawable(context);
			builder.icon(context.getResources().getString(icon));
			builder.color(context.getResources().getColor(color));
			if (colorBorder != 0) {
				builder.contourColor(colorBorder);
				builder.contourWidthDp(2);
			}
			imageView.setImageBitmap(builder.toBitmap());
		}
	}
}
