/*
 * Plays a chosen one of eight devotional tracks with play/pause, previous/next that wrap, and a
 * repeat mode, beside an image pager that a timer moves on every ten seconds. The chosen track
 * index and the repeat flag are kept in shared preferences: onCreate reads them, and the track
 * dialog and the repeat button write them. mp_main_sound is the single track player, and each
 * track switch releases it, creates a new one from array_sounds and attaches onTrackEnd again.
 * Bell and conch play on short-lived players, the flower button toggles an animated image, and a
 * side drawer offers track choice, sharing, contact and store links. Banner and interstitial ads
 * load at start and follow the activity's pause, resume and destroy.
 */
package lordenor.ganesha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.navdrawer.SimpleSideDrawer;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {
	ImageView btnplaypause, btnbell, btnflower, btnsettings, btnshell, btnprevious, btnnext, btn_repeat, btn_settings_footer;
	private Handler mHandler;
	SimpleSideDrawer slide_me;
	Typeface face;
	TextView txtheader, txtslockwords;
	/**
	 * Starts true but is replaced in onCreate by the saved value; onTrackEnd reads this field when
	 * a track ends.
	 */
	private boolean isRepeat = true;
	SharedPreferences _mypref;
	InterstitialAd mInterstitialAd;
	private LinearLayout layoutshlock, layoutshareapp, layoutcontactus, layoutmoreapps, layoutaboutus;
	/**
	 * Period in milliseconds (10 * 1000 = 10000) between slideshow steps.
	 */
	public static final int DELAY = 10 * 1000;
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	/**
	 * Called just before the activity is destroyed; the slideshow timer and the track player are
	 * released here.
	 */
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		timer.cancel();
		if (mp_main_sound != null) {
			mp_main_sound.release();
		}
		super.onDestroy();
	}

	private AdView mAdView;
	AdRequest adRequest;

	@Override
	public void onBackPressed() {
		// Back is handled by super.onBackPressed either way; the ad is only shown first when it
		// has finished loading.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			showInterstitial();
		}
		super.onBackPressed();
	}

	private void showInterstitial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd.loadAd(adRequest);
		viewPager = findViewById(R.id.pager);
		// The adapter gets MainActivity.this because instantiateItem casts its context to Activity
		// to reach the layout inflater.
		PagerAdapter adapter = new CustomAdapter(MainActivity.this);
		viewPager.setAdapter(adapter);
		image = findViewById(R.id.image);
		// Each cycle of this animation lasts 3 seconds and repeats without end; the flower button
		// starts it and clears it.
		aarti_anim = new MyAnimation(image, 100);
		aarti_anim.setDuration(3 * 1000);
		aarti_anim.setRepeatCount(Animation.INFINITE);
		/* Restart animation on each repeat */
		aarti_anim.setRepeatMode(Animation.RESTART);
		timer = new Timer();
		// The task runs on the Timer's own thread, so it only posts update to handler, which moves
		// the pager on the main thread. The first run is after 100 ms and then every 10000 ms, so
		// page 0 shows at about 0.1 s and page 1 at about 10.1 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(update);
			}
		}, 100, DELAY);
		// The keys selected_shlock and isRepeat are read here and
		// written by the dialog and the repeat button.
		_mypref = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Defaults to 0, the first track; it indexes both array_sounds and choice, which hold
		// eight entries each (0 to 7).
		selected_shlock = _mypref.getInt("selected_shlock", 0);
		isRepeat = _mypref.getBoolean("isRepeat", true);
		// The player is prepared here but not started; playback waits for the play button.
		mp_main_sound = MediaPlayer.create(this, array_sounds[selected_shlock]);
		slide_me = new SimpleSideDrawer(this);
		slide_me.setRightBehindContentView(R.layout.layout_drawer);
		layoutshlock = findViewById(R.id.layoutshlock);
		layoutshareapp = findViewById(R.id.layoutshareapp);
		layoutshareapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/html");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "श्री वक्रतुण्ड महाकाय सूर्य कोटी समप्रभा \nनिर्विघ्नं कुरु मे देव सर्व-कार्येशु सर्वदा॥");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=lordenor.ganesha");
				startActivity(Intent.createChooser(shareIntent, "Share App"));
			}
		});
		layoutshlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A playing track is paused and rewound before the dialog opens, and the icon goes
				// back to play, because the dialog replaces the player.
				if (mp_main_sound != null) {
					if (mp_main_sound.isPlaying()) {
						try {
							btnplaypause.setImageResource(R.drawable.img_play);
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				select_shlock();
			}
		});
		layoutaboutus = findViewById(R.id.layoutaboutus);
		layoutaboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this, AboutUs.class));
			}
		});
		layoutcontactus = findViewById(R.id.layoutcontactus);
		layoutcontactus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_SENDTO with a mailto URI limits the handlers to apps that send email.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@developer.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ॐ नमः शिवाय");
				emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.contact_us_text));
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
		layoutmoreapps = findViewById(R.id.layoutmoreapps);
		layoutmoreapps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String appPackageName = getPackageName();
				// The market scheme needs a store app to handle it; when none is installed,
				// ActivityNotFoundException sends the user to the web store page for this app's
				// own package instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});
		// One font from assets is shared by the header and the lyrics text.
		face = Typeface.createFromAsset(getAssets(), "roboto_condensed.ttf");
		txtheader = findViewById(R.id.txtheader);
		txtslockwords = findViewById(R.id.txtslockwords);
		txtheader.setTypeface(face);
		txtslockwords.setTypeface(face);
		btnplaypause = findViewById(R.id.btnplaypause);
		btnplaypause.setOnClickListener(this);
		btnbell = findViewById(R.id.btnbell);
		btnbell.setOnClickListener(this);
		btnflower = findViewById(R.id.btnflower);
		btnflower.setOnClickListener(this);
		btnshell = findViewById(R.id.btnshell);
		btnshell.setOnClickListener(this);
		btn_repeat = findViewById(R.id.btn_repeat);
		btn_repeat.setOnClickListener(this);
		// The icon shows the repeat state read from preferences above.
		if (isRepeat) {
			btn_repeat.setImageResource(R.drawable.img_repeat);
		} else {
			btn_repeat.setImageResource(R.drawable.img_no_repeat);
		}
		btn_repeat = findViewById(R.id.btn_repeat);
		btn_repeat.setOnClickListener(this);
		btnsettings = findViewById(R.id.btnsettings);
		btnsettings.setOnClickListener(this);
		btnprevious = findViewById(R.id.btnprevious);
		btnnext = findViewById(R.id.btnnext);
		btn_settings_footer = findViewById(R.id.btn_settings_footer);
		btnprevious.setOnClickListener(this);
		btnnext.setOnClickListener(this);
		btn_settings_footer.setOnClickListener(this);
		// The listener restarts the field mp_main_sound rather than its argument. It is only
		// attached to the player held in that field, and each older player is released when it is
		// replaced, so both name the track that ended.
		onTrackEnd = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e("==isRepeat==>", "==isRepeat==>" + isRepeat);
				if (isRepeat) {
					mp_main_sound.seekTo(0);
					mp_main_sound.start();
				} else {
					// With repeat off the track simply stops at its end, and only the icon is
					// reset.
					btnplaypause.setImageResource(R.drawable.img_play);
				}
			}
		};
		mp_main_sound.setOnCompletionListener(onTrackEnd);
	}

	/** Set on every track player, so repeat and the icon reset work after the track changes. */
	MediaPlayer.OnCompletionListener onTrackEnd;

	Animation aarti_anim;
	private ImageView image;
	/**
	 * True while the aarti image is visible and animating; the flower button flips it.
	 */
	private boolean isAarti = false;
	private void select_shlock() {
		// No item listener is passed, so a tap only moves the check mark; the choice is applied
		// only when Ok is pressed.
		new AlertDialog.Builder(this).setSingleChoiceItems(choice, selected_shlock, null).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				slide_me.closeRightSide();
				// The list starts with the current selection checked, so the position is a valid
				// index unless the list itself is changed.
				int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				selected_shlock = selectedPosition;
				SharedPreferences.Editor _editor = _mypref.edit();
				_editor.putInt("selected_shlock", selected_shlock);
				_editor.commit();
				try {
					if (mp_main_sound != null) {
						// A new player is only created when one already exists; the old one is
						// released and replaced, not reused.
						mp_main_sound.release();
						// The new track is not started, and the lyrics text changes only when play
						// is next pressed.
						mp_main_sound = MediaPlayer.create(MainActivity.this, array_sounds[selected_shlock]);
						mp_main_sound.setOnCompletionListener(onTrackEnd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	int selected_shlock = 0;

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		// Leaving the screen stops and rewinds the track; onResume does not start it again.
		if (mp_main_sound.isPlaying()) {
			mp_main_sound.pause();
			mp_main_sound.seekTo(0);
		}
	}

	/**
	 * Eight tracks; index i plays the track that choice[i] names in the dialog and shows as its
	 * lyrics.
	 */
	int[] array_sounds = { R.raw.song1, R.raw.song2, R.raw.song3, R.raw.song4, R.raw.song5, R.raw.song6, R.raw.song7, R.raw.song8 };
	MediaPlayer mp_main_sound;
	final CharSequence[] choice = { "श्री वक्रतुण्ड महाकाय सूर्य कोटी समप्रभा \nनिर्विघ्नं कुरु मे देव सर्व-कार्येशु सर्वदा॥\n", "Ghar Me Padharo Gajanandji", "Ganadaivataya Ganadakshaya Dhimahi", "Om Gan Ganapataye Namo Namah", "Jai Ganesh Jai Ganesh Deva",
			"Sukhkarta Dukhharta", "Sindur lal chadayo raksha gajmukh ko", "Moriya moriya ganpati bappa morya" };

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnsettings:
				slide_me.toggleRightDrawer();
				break;
			case R.id.btnplaypause:
				if (mp_main_sound != null) {
					// Pause followed by seekTo(0) acts as stop, so the next play starts from the
					// beginning.
					if (mp_main_sound.isPlaying()) {
						try {
							Log.e("111111", "111111");
							btnplaypause.setImageResource(R.drawable.img_play);
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Log.e("22222", "222222");
							btnplaypause.setImageResource(R.drawable.img_pause);
							mp_main_sound.start();
							try {
								// The lyrics are shown only when playback starts; if the lookup
								// throws, a fixed string resource is shown instead.
								txtslockwords.setText(choice[selected_shlock]);
							} catch (Exception e) {
								e.printStackTrace();
								txtslockwords.setText(getResources().getString(R.string.string_track1));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.e("---null--->", "---null--->");
				}
				break;
			case R.id.btnbell:
				vibrateMe();
				// MediaPlayer.create returns null when the sound cannot be prepared, so the catch
				// also covers calls on null. The player is released once the sound has played.
				MediaPlayer mp_bell = MediaPlayer.create(MainActivity.this, R.raw.bell);
				try {
					mp_bell.setOnCompletionListener(releaseWhenDone);
					mp_bell.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnflower:
				// Each tap toggles between showing the animated image and hiding it with its
				// animation cleared.
				if(isAarti)
				{
					isAarti=false;
					image.setVisibility(View.GONE);
					image.clearAnimation();
				}
				else
				{
					image.setVisibility(View.VISIBLE);
					image.startAnimation(aarti_anim);
					isAarti=true;
				}
				break;
			case R.id.btnshell:
				vibrateMe();
				MediaPlayer mp_shell = MediaPlayer.create(MainActivity.this, R.raw.conch);
				try {
					mp_shell.setOnCompletionListener(releaseWhenDone);
					mp_shell.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_repeat:
				// commit writes the preference at once, and the field change takes effect the next
				// time the current track ends.
				if (isRepeat) {
					SharedPreferences.Editor _editor = _mypref.edit();
					_editor.putBoolean("isRepeat", false);
					_editor.commit();
					btn_repeat.setImageResource(R.drawable.img_no_repeat);
					isRepeat = false;
				} else {
					SharedPreferences.Editor _editor = _mypref.edit();
					_editor.putBoolean("isRepeat", true);
					_editor.commit();
					btn_repeat.setImageResource(R.drawable.img_repeat);
					isRepeat = true;
				}
				break;
			case R.id.btnprevious:
				// Example: at index 0, previous goes to 7 (array_sounds.length - 1); at 3 it goes
				// to 2.
				if (selected_shlock <= 0) {
					// Wrap around to the last track
					selected_shlock = array_sounds.length - 1;
					try {
						if (mp_main_sound != null) {
							// The old player is stopped and released, a new one is created for the
							// new index, and the listener is attached again. It is started even if
							// nothing was playing before.
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
							mp_main_sound.release();
							mp_main_sound = MediaPlayer.create(MainActivity.this, array_sounds[selected_shlock]);
							mp_main_sound.setOnCompletionListener(onTrackEnd);
							mp_main_sound.start();
							btnplaypause.setImageResource(R.drawable.img_pause);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The index moves back and the new track is created and started, as in the
					// other branches.
					selected_shlock--;
					try {
						if (mp_main_sound != null) {
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
							mp_main_sound.release();
							mp_main_sound = MediaPlayer.create(MainActivity.this, array_sounds[selected_shlock]);
							mp_main_sound.setOnCompletionListener(onTrackEnd);
							mp_main_sound.start();
							btnplaypause.setImageResource(R.drawable.img_pause);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btnnext:
				// Example: at 3, next goes to 4; at 7, the last index, it wraps to 0.
				if (selected_shlock < array_sounds.length - 1) {
					selected_shlock++;
					try {
						if (mp_main_sound != null) {
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
							mp_main_sound.release();
							mp_main_sound = MediaPlayer.create(MainActivity.this, array_sounds[selected_shlock]);
							mp_main_sound.setOnCompletionListener(onTrackEnd);
							mp_main_sound.start();
							btnplaypause.setImageResource(R.drawable.img_pause);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					selected_shlock = 0;
					try {
						if (mp_main_sound != null) {
							mp_main_sound.pause();
							mp_main_sound.seekTo(0);
							mp_main_sound.release();
							mp_main_sound = MediaPlayer.create(MainActivity.this, array_sounds[selected_shlock]);
							mp_main_sound.setOnCompletionListener(onTrackEnd);
							mp_main_sound.start();
							btnplaypause.setImageResource(R.drawable.img_pause);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * Serves the pager one image view per position from imageId, adding each view to the container
	 * when it is created and removing it when it is destroyed.
	 */
	public class CustomAdapter extends PagerAdapter {
		Context context;
		/**
		 * Fourteen images; getCount returns this length, and the slideshow's NUM_PAGES is set to
		 * the same value.
		 */
		int[] imageId = { R.drawable.one, R.drawable.three, R.drawable.four, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten, R.drawable.eleven, R.drawable.twelve, R.drawable.fourteen,
				R.drawable.sixteen, R.drawable.seventeen, R.drawable.eighteen };

		public CustomAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			// The view is inflated without attaching and then added by hand; the view itself is
			// returned as the page key, which isViewFromObject checks by identity.
			View viewItem = layoutInflater.inflate(R.layout.swipe_fragment, container, false);
			ImageView imageView = viewItem.findViewById(R.id.imageView);
			imageView.setImageResource(imageId[position]);
			container.addView(viewItem);
			return viewItem;
		}

		@Override
		public int getCount() {
			return imageId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned from instantiateItem, so it can be cast back and
			// removed.
			container.removeView((View) object);
		}
	}

	/** Releases a bell or conch player once its sound has played. */
	MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The player is released through the callback argument because no field holds the bell
			// or conch player.
			mp.release();
		}
	};

	/**
	 * Bell and conch both buzz for 500 milliseconds before their sound starts.
	 */
	private void vibrateMe() {
		// Get instance of Vibrator from current Context
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(mRunnable, DELAY);
		}
	};
	private ViewPager viewPager;
	/**
	 * Index of the next page to show; it counts up to NUM_PAGES before update sets it back to 0.
	 */
	int currentPage = 0;
	/**
	 * Created with the activity, so update runs on that thread's looper, the main thread, where
	 * the pager may be changed.
	 */
	Handler handler = new Handler();
	/**
	 * Kept equal to the adapter's 14 images so each slideshow cycle visits every page once.
	 */
	int NUM_PAGES = 14;
	Timer timer;
	/**
	 * Shows currentPage, then advances it. With NUM_PAGES 14 it goes back to 0 once currentPage
	 * reaches 14, so pages 0 through 13 are shown in turn.
	 */
	Runnable update = new Runnable() {
		public void run() {
			if (currentPage == NUM_PAGES) {
				currentPage = 0;
			}
			// The post-increment shows the current page and moves the counter forward; true makes
			// the change scroll smoothly instead of jumping.
			viewPager.setCurrentItem(currentPage++, true);
		}
	};
}
