/*
 * Shows one product read from the launching Intent's "product" extra. onCreate loads the product
 * image with Picasso into a zoomable PhotoView, fills the brand, title and price views, and sends
 * analytics events. The price block picks one of three layouts from the in-stock flag and from
 * comparing the MRP with the effective price. The Buy and Share buttons open other activities with
 * product fields as extras and record click flags in preferences. Recommend downloads the image
 * into a Target held in a field, saves it as a PNG and offers it through a send chooser. On
 * Android M and later it first asks for storage permission, and the permission callback resumes
 * the same share.
 */
package com.lanrolin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Activity_ProductPage extends AppCompatActivity implements iRequestStatus{
	private ImageView imageView;
	private ProgressBar progressBar;
	private static int currentPage = 0;
	private static int NUM_PAGES = 3;

	/**
	 * Deserialized in onCreate and read by every handler below, so the activity has to be started
	 * with a "product" extra.
	 */
	private FeedItem product;
	LogManager logManager;
	PhotoViewAttacher mAttacher;
	preferenceManager pref;

	private Tracker mTracker;
	private Target shareTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features can only be requested before setContentView adds content, so this comes
        // first; it lets the action bar overlay the content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Analytics  Initialising GTracker
		MainApplication application = (MainApplication) getApplication();
		mTracker = application.getDefaultTracker();

		mTracker.setScreenName("Image~ ProductPage");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		setContentView(R.layout.activity_product_page);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		product = (FeedItem) getIntent().getSerializableExtra("product");

		logManager = new LogManager(this);
		pref = new preferenceManager(getApplicationContext());
		imageView = (ImageView) findViewById(R.id.product_images);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);

		// The attacher wraps the ImageView before any image arrives; onSuccess calls update() so
		// zoom and pan are recomputed for the loaded drawable.
		mAttacher = new PhotoViewAttacher(imageView);

		String imageURL = product.getimage();
		Log.d("game:", product.getimage());
		// fit() waits until the view is measured and resizes the image to its bounds, and
		// centerInside keeps the whole image visible without cropping. Both callbacks hide the
		// progress bar.
		Picasso.with(this)
				.load(imageURL)
				.fit()
				.centerInside()
				.into(imageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction("PrductPageImageLoaded")
								.build());
						progressBar.setVisibility(View.GONE);
						mAttacher.update();
					}

					@Override
					public void onError() {
						progressBar.setVisibility(View.GONE);
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Action")
								.setAction("PrductPageImageLoadedError")
								.build());
						Toast.makeText(Activity_ProductPage.this, "Cannot connect to the internet...", Toast.LENGTH_SHORT).show();
					}
				});

		TextView mrp = (TextView) findViewById(R.id.mrp);
		TextView sp = (TextView) findViewById(R.id.sp);
		TextView discount = (TextView) findViewById(R.id.discount);
		TextView brand = (TextView) findViewById(R.id.brand);
		brand.setText(product.getBrand());
		TextView name = (TextView) findViewById(R.id.product);
		name.setText(product.getTitle());
		String mrp_text = product.getMrp();
		String sp_text = product.getEffectivePrice();
		// The stock flag is a string, and parseBoolean is true only for "true" in any letter case,
		// so any other value, null included, takes the out-of-stock branch.
		if (Boolean.parseBoolean(product.getInStock())) {
			// Fall back to zero prices when either price is not a number
			try {
				Float.parseFloat(mrp_text);
				Float.parseFloat(sp_text);
			} catch (Exception e) {
				mrp_text = "0";
				sp_text = "0";
			}
			if (mrp_text.equals("")) {
				mrp_text = "0";
				sp_text = "0";
			}
			// Example: an MRP of "999" and an effective price of "699" show a struck-through
			// "Rs.999 ", then " Rs.699 " and the discount. Equal prices, or the "0"/"0" fallback,
			// take the else branch and show only the effective price.
			if (Float.parseFloat(mrp_text) > Float.parseFloat(sp_text)) {
				mrp.setText("Rs." + mrp_text + " ");
				mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				sp.setText(" Rs." + sp_text + " ");
				discount.setText("(" + product.getDiscount() + "% Off)");
			} else {
				mrp.setText(" Rs." + sp_text + " ");
				// Clears only the strike-through bit and leaves any other paint flags as they are.
				mrp.setPaintFlags(mrp.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				sp.setText("");
				discount.setText("");
			}
		} else {
			// The out-of-stock branch shows the effective price text as given, without the number
			// check above and without strike-through.
			mrp.setText(" Rs." + sp_text + " ");
			sp.setText("");
			discount.setText("Out of Stock!!");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_product_page, menu);
		return true;
	}

	/**
	 * Required by iRequestStatus; nothing here reacts to it.
	 */
	@Override
	public void onComplete(boolean isComplete) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean retVal = true;
		// Home logs a back event and finishes directly; every other item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PrductPageBackPressed").build());
				this.finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	/**
	 * Only the product id and image URL go to Activity_Share, not the whole FeedItem. The
	 * hasClickedShare flag is stored before the activity starts.
	 */
	public void share() {
		Intent shareIntent = new Intent(this, Activity_Share.class);
		shareIntent.putExtra("product", product.getId());
		shareIntent.putExtra("productImage", product.getimage());
		pref.setPreference("hasClickedShare", true);
		startActivity(shareIntent);
	}

	/**
	 * The View parameter matches the signature of a layout onClick handler. The click is logged
	 * locally and to analytics, then Activity_Buy opens with the product's URL.
	 */
	public void onClickBuy(View view) {
		logManager.createLog("BuyNow", "ProductPage");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PrductPageBuyNow").build());
		Intent buyNow = new Intent(this, Activity_Buy.class);
		buyNow.putExtra("URL", product.getURL());
		pref.setPreference("hasClickedBuy", true);
		startActivity(buyNow);
	}

	/**
	 * View-taking overload for the share button: it logs the click, then delegates to share().
	 */
	public void share(View view) {
		logManager.createLog("Share", "ProductPage");
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PrductPageShare").build());
		share();
	}

	public void recommend(View view) {

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PrductPageRecommend").build());
		// Runtime permissions start at Android M; below that the share proceeds at once. Without
		// the grant, the share is picked up again in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				// The request code is matched in onRequestPermissionsResult.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						2909);
			} else {
				shareItem(product.getimage());
			}
		} else {
			shareItem(product.getimage());
		}


	}

	public void shareItem(String url) {
		// Picasso holds the Target weakly, so the field keeps it until loading ends. A failed load does nothing.
		Picasso.with(getApplicationContext()).load(url).into(shareTarget = new Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/*");
				// The bitmap is first written to a file because EXTRA_STREAM carries a URI, not
				// image data.
				i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
				i.putExtra(Intent.EXTRA_TEXT, "I think this would look nice on you. Get on Lanrolin and let me know. https://play.google.com/store/apps/details?id=com.lanrolin");
				startActivity(Intent.createChooser(i, "Recommend Product..."));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		});
	}

	// Saves the bitmap as a PNG file and returns the file's URI
	public Uri getLocalBitmapUri(Bitmap bmp) {
		Uri bmpUri = null;

		try {
			// The millisecond timestamp gives each share a different file name inside the
			// app-specific external pictures directory.
			File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			bmpUri = Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmpUri;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2909: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					shareItem(product.getimage());
				} else {

					Toast.makeText(getApplicationContext(), "Sorry. File access permission required to recommend product.", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
}
