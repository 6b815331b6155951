/*
 * Wraps a host activity, which must be a ZActivity, and provides helpers for app and URL
 * launching, sharing, vibration, orientation, fullscreen mode and dialogs. Dialogs are built on
 * the UI thread through runOnUiThread. Each button or cancel result is handed to a native method
 * queued with activity.view.queueEvent. showListener and dismissListener keep the dialogs set
 * current, so hideAllPopups can dismiss whatever is showing. Text typed into the input popup is
 * checked per edit: its InputFilter calls shouldChangeText, which blocks on mCondition until the
 * queued native check answers.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zf.utils.ZLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZActivities {
	private static final String FB_MOBILE_NEW_URL = "fb://facewebmodal/f?href=https://www.facebook.com/";
	private static final String FB_MOBILE_OLD_URL = "fb://page/";
	private static final String FB_WEB_URL = "https://www.facebook.com/";
	private static final String TWITTER_MOBILE_URL = "twitter://user?screen_name=";
	private static final String TWITTER_WEB_URL = "https://www.twitter.com/";
	
	private static final String TAG = ZActivities.class.getSimpleName();

	public static final Class<?> VIDEO_ACTIVITY = ZVideoActivity.class;
	
	public static final int POPUP_NORMAL = 0;
	public static final int POPUP_UNCANCELABLE = 1;
	public static final int POPUP_PHONE_INPUT = 2;
	public static final int POPUP_EMAIL_INPUT = 3;
	
	public static final String ASSERTION_TEXT = "ASSERTION_TEXT";
	
	/**
	 * Written by the runnable queued in shouldChangeText and read by the caller once mCondition
	 * opens, so it must be reset before each request.
	 */
	private boolean textAccepted = false;
	/**
	 * Created lazily by the first showTextInputPopup run and reused afterwards. shouldChangeText
	 * relies on it already existing.
	 */
	private ConditionVariable mCondition = null;
	
	/**
	 * Dialogs currently on screen: showListener adds them, dismissListener removes them, and
	 * hideAllPopups empties the set in bulk.
	 */
	private Set<AlertDialog> dialogs = Collections.newSetFromMap(new ConcurrentHashMap<AlertDialog, Boolean>());
	
	public static SharedPreferences getSharedPreferences(Activity activity, String name, int mode) {
		return activity.getSharedPreferences(name, mode);
	}
	
	/**
	 * On JELLY_BEAN and later, ORs the fullscreen flags (plus immersive-sticky and hide-navigation
	 * flags from KITKAT) into the decor view's current flags. It applies them at once and returns
	 * a runnable that reapplies them. Older versions get a no-title, fullscreen window instead and
	 * receive null.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static Runnable makeFullScreen(final Activity activity) {
		
		Runnable reset = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			
			int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
			
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
				flags |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
				flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			}
			
			final int uiFlags = flags;
			
			reset = new Runnable() {
				@Override
				public void run() {
					activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
				}
			};
			
			// Applies the flags now. The same runnable is kept for reapplying them later.
			reset.run();
			
		} else {
			// requestWindowFeature only takes effect before content is set, so on this path the
			// method has to run before setContentView.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Copied to a final local so the listener below can capture it. It is null on the
		// pre-JELLY_BEAN path, which turns the listener into a no-op.
		final Runnable finalImmersiveRunnable = reset;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		        @Override
		        public void onSystemUiVisibilityChange(int visibility) {
		            // A visibility of 0 means the system bars came back, for example after a user
		            // swipe, so the saved flags are pushed again to hide them.
		            if (visibility == 0 && finalImmersiveRunnable != null) {
		            	finalImmersiveRunnable.run();
		            }
		        }
		    });
		}
		
		return reset;
	}
	
	/**
	 * Picks the dark theme by API level: no theme argument below HONEYCOMB, holo dark up to
	 * ICE_CREAM_SANDWICH, and device-default dark from then on.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(context) : 
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 
			new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK) : 
				new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK));
	}
	
	/**
	 * The cast in the constructor fixes this as a ZActivity. Its view field is the queue every
	 * native callback goes through.
	 */
	protected ZActivity activity;

	/**
	 * Any Activity that is not a ZActivity fails here with a ClassCastException.
	 */
	public ZActivities(Activity activity) {
		this.activity = (ZActivity) activity;
	}
	
	public void disableVibrator() {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}
	
	/**
	 * Vibrates for Integer.MAX_VALUE milliseconds, which in practice runs until disableVibrator
	 * cancels it.
	 */
	public void enableVibrator() {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Integer.MAX_VALUE);
	}
	
	public void exit() {
		activity.finish();
	}
	
	/**
	 * Returns the versionCode of the named package, or -1 when it is not installed. setFacebookUrl
	 * relies on that sentinel.
	 */
	public int getPackageVersion(String packageName) {
		int version = -1;
		try {
			version = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return version;
	}
	
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return activity.getSharedPreferences(name, mode);
	}
	
	/**
	 * Dismissing a dialog fires dismissListener, which removes it from the same set. The loop
	 * therefore walks a snapshot taken before the set is cleared.
	 */
	public void hideAllPopups() {
		Set<AlertDialog> dialogsCopy = new HashSet<AlertDialog>();
		dialogsCopy.addAll(dialogs);
		dialogs.clear();
		
		for (DialogInterface dialog: dialogsCopy) {
			dialog.dismiss();
		}
	}
	
	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY. openUrl and the
	 * URL setters use it before starting or to fall back.
	 */
	public boolean isCallable(Intent intent) {
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Scans running processes for an exact name match. Any exception from the lookup yields false.
	 */
	public boolean isRunning(String processName) {
		boolean process = false;
		try {
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).processName.equals(processName)) {
					process = true;
					return process;
				}
			}
		} catch (Exception e) {
			return process;
		}
		return process;
	}
	
	/**
	 * The true result only means a launch intent exists. The start itself happens later on the UI
	 * thread, where an ActivityNotFoundException is just printed.
	 */
	public boolean launchApp(String packageName) {
		final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		} else {
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
	}
	
	/**
	 * Decides whether an edit to the popup's text is allowed. It is called only from the runnable
	 * queued in shouldChangeText.
	 */
	native boolean nativeShouldChangeText(String currentText, String newText, int start, int count);
	
	public void openMailComposer(String mailer, String subject) {
		try {
			String mailto = "mailto"; 
			String with = mailer; 
			String cc = null; 
			// fromParts uses the mailer string as the scheme-specific part and sets no fragment.
			// The chooser below is given a null title.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
					Uri.fromParts(mailto, with, cc));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			activity.startActivity(Intent.createChooser(emailIntent, null));
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.i("OPENURL", "openMailComposer failure: " + mailer + ", " + subject);
		}
	}

	private final String OPENURL_TAG = "OPENURL";

	/**
	 * Matched with find(), so a facebook.com address anywhere inside the string is caught, not
	 * just at the start.
	 */
	private final Pattern facebookPattern =
			Pattern.compile("(?:https?://)?(?:www\\.)?facebook\\.com/(?:(?:\\w)*#!/)?(?:pages/)?(?:[\\w\\-]*/)*([\\w\\-\\.]*)");
	// Lo que va entre parentesis será el nombre del perfil en caso de que este link sea un link a un perfil de facebook
	// Hay que recuperar el grupo nro 1 del matcher para tener el nombre de perfil
	
	private final Pattern youtubePattern =
			Pattern.compile("(?:https?://)?(?:youtu\\.be/|(?:www\\.)?youtube\\.com/watch(?:\\.php)?\\?.*v=)([a-zA-Z0-9\\-_]+)");
	
	/**
	 * Group 1 holds the user name used by setTwitterUrl. Group 2, a trailing path segment, is
	 * ignored.
	 */
	private final Pattern twitterPattern =
			Pattern.compile("(?:https?://)?(?:www\\.)?twitter\\.com/(?:@|#!/)?([\\w\\-_]*)(?:/)?([\\w\\-_]*)?");
	
	private final String intentPrefix = "intent://";
	/**
	 * Returns true only if an activity was started. It returns false when nothing can handle the
	 * intent or anything throws.
	 */
	public boolean openUrl(String str) {
		boolean result = true;
		try {
			Matcher facebookMatcher = facebookPattern.matcher(str);
			Matcher youtubeMatcher = youtubePattern.matcher(str);
			Matcher twitterMatcher = twitterPattern.matcher(str);
			
			Intent intent = null;
			
			ZLog.d(TAG, "Trying to open URL: " + str);
			
			if (facebookMatcher.find()) {
				intent = new Intent(Intent.ACTION_VIEW);
				setFacebookUrl(facebookMatcher.group(1), intent);
				
			} else if (youtubeMatcher.find()) {
				// Se maneja como url normal
				
			} else if (twitterMatcher.find()) {
				intent = new Intent(Intent.ACTION_VIEW);
				setTwitterUrl(twitterMatcher.group(1), intent);
					
			} else if (str.startsWith(intentPrefix)) {
				intent = new Intent();
				
				int idx = str.indexOf('?');
				// A link without a query is all action and carries no extras.
				if (idx < 0) {
					idx = str.length();
				}
				
				intent.setAction(str.substring(intentPrefix.length(), idx));
				
				// With no query, idx equals the length, and min keeps the start at the length, so
				// values is "". Splitting that gives one empty tuple, which adds no extra.
				String values = str.substring(Math.min(idx + 1, str.length()));
				
				String[] tuples = values.split("&");
				
				for (String tuple: tuples) {
					// Only exact pairs are kept. "a=1=2" splits into three parts and "a" into one,
					// and both are skipped.
					String[] oneKv = tuple.split("=");
					
					if (oneKv.length == 2) {
						intent.putExtra(oneKv[0], oneKv[1]);
					}
				}
				
			}
			
			// Every case that set no intent ends up as a generic view of the raw string.
			if (intent == null) {
				
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
				
			}
			
			if (isCallable(intent)) {
				activity.startActivity(intent);
			} else {
				result = false;
				ZLog.i(OPENURL_TAG, "Url " + str + " is not callable");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZLog.i(OPENURL_TAG, "Exception: " + str);
			return false;
		}
		return result;
	}
	
	/**
	 * Chooses a native-app URL when the Facebook app is installed: the modal form at or above the
	 * version threshold, the page form below it, and the web URL when getPackageVersion returned
	 * -1.
	 */
	private void setFacebookUrl(String profileName,  Intent i) {
		String fbCurrentUrl;
		String fbUrl = FB_WEB_URL + profileName;
		int fbVersion = getPackageVersion("com.facebook.katana");
		if (fbVersion < 0) {
			ZLog.d(TAG, "FB App not found");
			fbCurrentUrl = fbUrl;
		} else  if(fbVersion >= 3002850) {
			ZLog.d(TAG, "Found new version of FB App");
			fbCurrentUrl = FB_MOBILE_NEW_URL + profileName; 	// las versiones nuevas soportan "fb://facewebmodal/f?href="
		} else {
			ZLog.d(TAG, "Found old version of FB App");
			fbCurrentUrl = FB_MOBILE_OLD_URL + profileName;
		}
		
		// If nothing handles the app URL, the intent is pointed back at the web URL, so a browser
		// can still open the profile.
		if (i != null) {
			i.setData(Uri.parse(fbCurrentUrl));
			if (!isCallable(i)) {
				i.setData(Uri.parse(fbUrl));
			}
		}
	}
	
	/**
	 * Uses the app scheme only if the Twitter package can be found. Like setFacebookUrl, it falls
	 * back to the web URL when that scheme has no handler.
	 */
	private void setTwitterUrl(String username, Intent i) {
		PackageManager pm = activity.getPackageManager();
		boolean twitterInstalled;
		String twitterWebUrl = TWITTER_WEB_URL + username;
		String twitterUrl = twitterWebUrl;
		try {
			pm.getPackageInfo("com.twitter.android", 0);
			twitterInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			twitterInstalled = false;
		}
		if (twitterInstalled) {
			ZLog.d(TAG, "Found Twitter App");
			twitterUrl = TWITTER_MOBILE_URL + username;
		} else {
			ZLog.d(TAG, "Twitter App not found");
		}
		
		if (i != null) {
			i.setData(Uri.parse(twitterUrl));
			if (!isCallable(i)) {
				i.setData(Uri.parse(twitterWebUrl));
			}
		}
	}
	
	/**
	 * The value is passed unchanged to setRequestedOrientation, so it must be one of the
	 * platform's screen-orientation constants.
	 */
	public void setOrientation(int value) {
		activity.setRequestedOrientation(value);
	}
	
	/**
	 * Sends plain text by default. Subject and text are added only when non-null, and the chooser
	 * is titled with chooserText.
	 */
	public void share(String chooserText, String subject, String text, String imagePath) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Grant read permission to the target app in order to be able to send the image
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sendIntent.setType("text/plain");
		if (subject != null) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (imagePath != null) {
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imagePath));
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.setType("image/jpeg");
		}
		activity.startActivity(Intent.createChooser(sendIntent, chooserText));
	}
	
	/**
	 * Blocks the calling thread until the native check queued on activity.view has answered.
	 * mCondition must already exist, which showTextInputPopup ensures before installing the filter
	 * that calls this.
	 */
	public boolean shouldChangeText(final String currentText, final String newText, final int start, final int count) {
		this.textAccepted = false;
		// Closing before queueing stops the block below from passing on an open left over from an
		// earlier call.
		mCondition.close();
		
		activity.view.queueEvent(new Runnable() {
			public void run() {
				textAccepted = nativeShouldChangeText(currentText, newText, start, count);
				mCondition.open();
			}
		});
		
		// Returns only after the queued runnable has stored its verdict and opened the condition,
		// so textAccepted is current here.
		mCondition.block();
		
		return textAccepted;
	}
	
	/**
	 * Uses the plain builder without the dark theme. The dialog gets no show or dismiss listener,
	 * so it is never tracked in dialogs or closed by hideAllPopups.
	 */
	public void showAssert(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	            new AlertDialog.Builder(activity).setCancelable(true).setTitle("Assertion Failed!")
	            		.setMessage(text).setPositiveButton("Ok", null).create().show();
			}
		});
	}
	
	/**
	 * Reports true for the positive button, and false for the negative button or a back or outside
	 * cancel, through systemOKCancelPopupFinished.
	 */
	public void showOKCancelPopup(final String title, final String description, final String ok, final String cancel) {
		
		Runnable dialogRunnable = new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = newAlertDialogBuilder(activity);
				
				builder.setTitle(title);
				builder.setMessage(description);

		        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each result is queued on activity.view rather than called on the UI
						// thread where the click arrives.
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(true);
							}
						});
					}
				});
		
		        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(false);
							}
						});
					}
				});
		
		        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(false);
							}
						});
					}
				});
				
		        AlertDialog dialog = builder.create();
		        
		        // These listeners register the dialog in dialogs while it is shown and remove it
		        // when dismissed.
		        dialog.setOnShowListener(showListener);
		        dialog.setOnDismissListener(dismissListener);
		        
				dialog.show();
		
			}
		};
		
		activity.runOnUiThread(dialogRunnable);
		
	}
	
	/**
	 * A single OK button reports true. A cancel reports false through the same native callback
	 * used by showOKCancelPopup.
	 */
	public void showPopup(final String title, final String description) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = newAlertDialogBuilder(activity);

				builder.setTitle(title);
				builder.setMessage(description);
				
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(true);
							}
						});
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.view.queueEvent(new Runnable() {
							@Override
							public void run() {
								systemOKCancelPopupFinished(false);
							}
						});
					}
				});
				
		        AlertDialog dialog = builder.create();
		        
		        dialog.setOnShowListener(showListener);
		        dialog.setOnDismissListener(dismissListener);
		        
				dialog.show();
			}
		});
	}
	
	native void systemOKCancelPopupFinished(boolean ok);
	
	/**
	 * Shows a single-line EditText in a dialog. OK sends the text to systemTextPopupFinished, the
	 * optional cancel button calls systemTextPopupCancelled, and back or outside cancel calls
	 * systemPopupCanceled.
	 */
	public void showTextInputPopup(final String title, final String hint, final String description,
			final int type, final String okButtonStr, final String cancelButtonStr) {

		Runnable dialogRunnable = new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = newAlertDialogBuilder(activity);
				
				builder.setTitle(title);
				if (description != null && !description.isEmpty()) {
					builder.setMessage(description);
				}
				
				final EditText input = new EditText(activity);
				if (hint != null) {
					input.setHint(hint);
				}
				
				// POPUP_EMAIL_INPUT and POPUP_PHONE_INPUT pick their own keyboards. Every other
				// type, including POPUP_NORMAL and POPUP_UNCANCELABLE, gets plain text without
				// suggestions.
				switch (type) {
					case POPUP_EMAIL_INPUT:
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						break;
					case POPUP_PHONE_INPUT:
						input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						break;
					default:
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
				
				input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				input.setMaxLines(1);
				builder.setView(input);
		
				// Only POPUP_UNCANCELABLE disables back and outside dismissal. Its input is still
				// ordinary text.
				if (type == POPUP_UNCANCELABLE) {
					builder.setCancelable(false);
				}
				
				// Must be in place before the filter below can run, since every edit goes through
				// shouldChangeText.
				if (mCondition == null) {
					mCondition = new ConditionVariable();
				}
				
				// Returning null accepts the edit. Returning the replaced range of dest keeps the
				// old text. For example, with dest "abc", replacing "b" (dstart 1, dend 2) with
				// "x" and being refused returns "b", so the text stays "abc".
				input.setFilters(new InputFilter[] { new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						
						String newText = source.subSequence(start, end).toString();
						
						// The count passed on is the length of the replaced span, which is 0 for a
						// pure insertion at the cursor.
						boolean valid = shouldChangeText(dest.toString(), newText, dstart, dend - dstart);
						
						if (!valid) {
							return dest.subSequence(dstart, dend);
						} else {
							return null;
						}
					}
				}});
				
				// A null label falls back to "Ok". The text is read on the UI thread and only the
				// string is handed to the queued runnable.
				builder.setPositiveButton(okButtonStr == null ? "Ok" : okButtonStr, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						final String text = input.getText().toString();
						
						ZLog.i("ZActivities", text);
						
						activity.view.queueEvent(new Runnable() {
							@Override
				            public void run() {
								systemTextPopupFinished(text);
				            }
				        });
						
					}
				});
		
				// With a null label no negative button is added, so only back or outside cancel
				// can abort, and only when the dialog is cancelable.
				if (cancelButtonStr != null) {
			        builder.setNegativeButton(cancelButtonStr, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.view.queueEvent(new Runnable() {
								@Override
					            public void run() {
									systemTextPopupCancelled();
					            }
					        });
						}
					});
				}
		
				// Fires only for back or outside cancels. Button clicks dismiss the dialog without
				// cancelling it, so this does not duplicate their callbacks.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						ZLog.i("ZActivities", "OnCancel");
							
						activity.view.queueEvent(new Runnable() {

		                    @Override
		                    public void run() {
			                    systemPopupCanceled();
		                    }
		                });
						
					}
				});
				
		        AlertDialog dialog = builder.create();
		        
		        dialog.setOnShowListener(showListener);
		        dialog.setOnDismissListener(dismissListener);
		        
				dialog.show();
				
				// Posted so the keyboard is requested after the dialog has been shown and the
				// field attached.
				input.post(new Runnable() {
					
					@Override
					public void run() {
						 InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						 inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
					}
				});
		
			}
		};
		
		activity.runOnUiThread(dialogRunnable);
		
	}

	/**
	 * Shared by all tracked dialogs. It removes the dismissed dialog from dialogs and, from KITKAT
	 * on, notifies the activity.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			dialogs.remove(dialog);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		activity.onDialogDismiss();
			}
		}
	};

	/**
	 * Adds the dialog only once it is actually on screen, so hideAllPopups never sees one that was
	 * built but not shown.
	 */
	DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
		
		@Override
		public void onShow(DialogInterface dialog) {
			dialogs.add((AlertDialog) dialog);
		}
	};
	
	/**
	 * Starts the given activity class from the UI thread. Any failure is only printed.
	 */
	public void start(final Class<?> startme) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(new Intent(activity, startme));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The negative button of the text popup reports here. systemPopupCanceled below covers back or
	 * outside cancels.
	 */
	native void systemTextPopupCancelled();

	native void systemPopupCanceled();

	native void systemTextPopupFinished(String text);
}
