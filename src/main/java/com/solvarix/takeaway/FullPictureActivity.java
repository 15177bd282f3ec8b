package com.solvarix.takeaway;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one product photo full screen with zoom, titled with the product name.
 */
public class FullPictureActivity extends AppCompatActivity {

	public static String KEY_PHOTO_PATH = "keyPhotoPath";
	public static String KEY_PRODUCT_NAME = "keyProductName";

	ImageView mImageView;
	PhotoViewAttacher mAttacher;
	// Picasso holds its Target weakly, so the screen keeps it until the load has finished.
	Target targetPicasso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_picture);

		initUi();
		configureUI();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean returnValue = false;
		//noinspection SimplifiableIfStatement
		switch (id){
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
	private void initUi(){
		mImageView = (ImageView) findViewById(R.id.full_picture);
		// A missing action bar is ignored and the screen still works without Up navigation.
		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {}
	}

	private void configureUI(){

		Bundle bundleParams = getIntent().getExtras();
		// Both extras fall back to empty strings; getExtras() itself returns null if no extras
		// were sent, and then this throws.
		String picturePath = bundleParams.getString(KEY_PHOTO_PATH, "");
		String productName = bundleParams.getString(KEY_PRODUCT_NAME, "");

		setTitle(productName);

		setFotoToImageView(picturePath);
	}

	private void setFotoToImageView(String photoURL){

		targetPicasso = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				mImageView.setImageBitmap(bitmap);
				// The attacher may already wrap the view; it then measures the new image again.
				if (mAttacher != null)
					mAttacher.update();
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				mImageView.setImageDrawable(errorDrawable);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {

			}

			/**
			 * Called before this object's garbage collection. Resource limitations
			 * can cause Picasso to forget about an in-flight {@link com.squareup.picasso.Target} instance.
			 * <p/>
			 * <p></p><b>Important:</b>This may never be called. Best practice is to keep a
			 * reference to the {@link com.squareup.picasso.Target} instance until the network request has
			 * completed.
			 */
			@Override
			protected void finalize() throws Throwable {
				super.finalize();
			}
		};

		// With no URL the placeholder is shown directly and no zoom attacher is created.
		if (TextUtils.isEmpty(photoURL)){
			mImageView.setImageResource(R.drawable.no_photo);
		}else{

			Picasso.with(this)
					.load(photoURL)
					.error(R.drawable.no_photo)
					.placeholder(R.drawable.no_photo)
					.into(targetPicasso);

			// The attacher is usually created before the bitmap arrives; it wraps the ImageView, not
			// the image, and onBitmapLoaded updates it.
			mAttacher = new PhotoViewAttacher(mImageView);
		}
	}
}
