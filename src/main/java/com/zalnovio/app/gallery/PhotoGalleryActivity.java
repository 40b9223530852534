/*
 * Reads the photo URLs, titles, times and share texts from the intent as parallel string arrays,
 * all read at the pager's current position. PhotosAdapter builds one ImageView per page and loads
 * its URL through ImageLoader. The page-change listener and the first call in onCreate both go
 * through showPhotoInfo, which sets the caption and the arrow visibility. Back and next move the
 * pager by one page. Share builds an ACTION_SEND intent from the same index.
 */
package com.zalnovio.app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovio.app.R;

/**
 * The photos that ConduitFragAct.showGallery hands over, in a pager that starts at the selected
 * one; each photo shows its title and time, and shares its own share title, subject and text.
 */
public class PhotoGalleryActivity extends Activity {
	private ViewPager mPager;
	/**
	 * Sets the page count; the other arrays are read at the same index, so each needs at least
	 * this many entries.
	 */
	private String[] mImageUrls;
	private String[] mTitles;
	private String[] mTimes;
	private String[] mShareTitles;
	private String[] mShareSubjects;
	private String[] mShareTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_act);
		Intent intent = getIntent();
		mImageUrls = intent.getStringArrayExtra("ImageUrls");
		mTitles = intent.getStringArrayExtra("Titles");
		mTimes = intent.getStringArrayExtra("TimesArr");
		mShareTitles = intent.getStringArrayExtra("ShareInfoTitles");
		mShareSubjects = intent.getStringArrayExtra("ShareInfoSubjects");
		mShareTexts = intent.getStringArrayExtra("ShareInfoTexts");

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PhotosAdapter());
		// Registered before the starting page is set, so every later page change refreshes the
		// caption and arrows.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPhotoInfo(position);
			}
		});
		// ViewPager clamps the requested index to the valid range, so an out-of-range extra lands
		// on the first or last photo.
		mPager.setCurrentItem(intent.getIntExtra("SelectedImageIndex", 0));
		// Reads the pager's clamped index back instead of the extra, and calls showPhotoInfo
		// directly, since selecting index 0 is no change and need not reach the listener.
		showPhotoInfo(mPager.getCurrentItem());

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first photo this button is invisible, and the pager would clamp -1 back
				// to 0 anyway.
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			}
		});
		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		});
		findViewById(R.id.photo_gallery_share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share uses the photo that is on screen, so its subject, text and chooser title
				// come from the same index.
				int position = mPager.getCurrentItem();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, mShareSubjects[position]);
				share.putExtra(Intent.EXTRA_TEXT, mShareTexts[position]);
				startActivity(Intent.createChooser(share, mShareTitles[position]));
			}
		});
		findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showPhotoInfo(int position) {
		((TextView) findViewById(R.id.photo_title)).setText(mTitles[position]);
		((TextView) findViewById(R.id.photo_date)).setText(mTimes[position]);
		// INVISIBLE keeps the button's space in the layout; with 3 photos, position 0 hides back
		// and position 2 hides next.
		findViewById(R.id.back_button).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.next_button).setVisibility(position < mImageUrls.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	private class PhotosAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with the container only for layout params; the view is added by hand below,
			// as a PagerAdapter must do.
			ImageView photo = (ImageView) getLayoutInflater().inflate(R.layout.gallery_photo, container, false);
			ImageLoader.getInstance().displayImage(mImageUrls[position], photo);
			container.addView(photo);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the ImageView itself, so identity
			// comparison is enough.
			return view == object;
		}
	}
}
