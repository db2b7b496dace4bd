/*
 * Lets a user set a profile picture from the camera or from a content picker, keeps it as a JPEG
 * file in the public Pictures directory, saves that file's path in AppPreferenceStore, and shows a
 * downsampled bitmap of it in an ImageView while hiding a placeholder view. It works from either a
 * BaseFragment or an Activity, and activity requests go to the fragment whenever one was given.
 * The camera path creates the target file before launching and hands it to the camera as the
 * output. The picker path takes the returned intent in setPickedImage, creates a new file, copies
 * the picked content into it on the main thread, then decodes and displays it. mCurrentPhotoPath
 * ties these steps together and must be set, by createImageFile or setIfPreviouslySelected, before
 * setProfileImage runs.
 */
package com.quatalor.core.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.ErrorReportHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.nordedex.helper.HelperFunctions;

public class ProfileImageUtility {

    private static final String TAG = "com.quatalor.core.utilities."+ProfileImageUtility.class.getSimpleName();

    /**
     * Prefix for File.createTempFile, which adds random characters before the ".jpg" suffix, so
     * each call makes a new, distinct file.
     */
    private static final String FILE_NAME = "fillr_profile_image_";

    /**
     * Request codes passed to startActivityForResult; the caller matches requestCode against them
     * in onActivityResult to tell a camera result from a picker result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_IMAGE_SELECT = 2;

    /**
     * Null when the Activity constructor is used; whether it is set decides if requests start from
     * the fragment or from the activity.
     */
    private BaseFragment fragment = null;

    private Activity activity = null;

    private ImageView profileImage = null;

    private ImageView profileImagePH = null;

    /**
     * Path of the file that setProfileImage decodes; if it is still null there, new File throws
     * and the catch in setProfileImage reports it.
     */
    private String mCurrentPhotoPath = null;

    private AppPreferenceStore pref = null;

    /**
     * Bound to the main looper, so the work posted by downloadImage runs on the UI thread whatever
     * thread calls it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The activity is read once here and is null if the fragment is not attached yet;
     * setProfileImage, dispatchTakePictureIntent and downloadImage fetch it again from the fragment.
     */
    public ProfileImageUtility(BaseFragment fragment, ImageView img, ImageView imgPh , AppPreferenceStore pref) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.profileImage = img;
        this.profileImagePH = imgPh;
        this.pref = pref;
    }

    /**
     * Leaves fragment null, so every activity request is started from this activity.
     */
    public ProfileImageUtility(Activity activity, ImageView img, ImageView imgPh , AppPreferenceStore pref) {
        this.activity = activity;
        this.profileImage = img;
        this.profileImagePH = imgPh;
        this.pref = pref;
    }

    /**
     * Makes a new empty file and makes it the current image by saving its path in both the field
     * and the preferences, so setIfPreviouslySelected can find it later. If creation throws
     * IOException, neither path is changed.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        File image = File.createTempFile(
                FILE_NAME,  /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        // Remember the file path and persist it in the preferences
        mCurrentPhotoPath = image.getAbsolutePath();
        // The path is saved before any bytes are written, so until the camera or the copy
        // finishes, the stored path names an empty file.
        pref.storeProfileImagePath(mCurrentPhotoPath);

        return image;
    }

    /**
     * Copies until end of stream in 1 KB chunks and returns false if any read, write or close
     * failed. Errors are reported, not thrown. Closing the buffered output flushes its last bytes.
     */
    private boolean copyAndClose(InputStream in, FileOutputStream out) {
        // Becomes true only once the loop reaches end of stream, and a failed close sets it back
        // to false.
        boolean copied = false;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(in);
            bos = new BufferedOutputStream(out);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            copied = true;
        } catch (IOException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        } finally {
            try {
                if( bis != null ) {
                    bis.close();
                }
                if( bos != null ) {
                    bos.close();
                }
            } catch (IOException e) {
                copied = false;
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
        return copied;
    }

    /**
     * Hides the placeholder and shows the bitmap, checking each view for null. It touches views,
     * so setProfileImage runs it through runOnUiThread.
     */
    private void setSelectedImage(Bitmap bmp) {
        if( profileImagePH != null ) {
            profileImagePH.setVisibility(View.GONE);
        }
        if( profileImage != null ) {
            profileImage.setVisibility(View.VISIBLE);
        }
        if( profileImage != null ) {
            profileImage.setImageBitmap(bmp);
        }
    }

    /**
     * Opens the stream twice because the bounds-only pass consumes it, and closes each after its
     * pass. The sample size is a power of two and stops before either side drops below 100 px. For
     * example, 1000x800 halves to 500x400, then 250x200, then 125x100, giving scale 8.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, boundsOptions);
        in.close();

        // Target minimum side in pixels for the halving loop below.
        final int REQUIRED_SIZE = 100;
        int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
        int scale = 1;
        while (true) {
            // If the bounds decode failed, BitmapFactory leaves outWidth and outHeight at -1, so
            // the loop exits at once with scale 1.
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        in = activity.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        in.close();
        return bitmap;
    }

    /**
     * Restores the saved image on screen, or shows the placeholder when nothing is stored; both
     * image views must be non-null on the else path.
     */
    public void setIfPreviouslySelected() {
        if( pref != null && pref.getProfileImagePath() != null ) {
            mCurrentPhotoPath = pref.getProfileImagePath();
            setProfileImage();
        } else {
            profileImage.setVisibility(View.GONE);
            profileImagePH.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if no camera app resolves the intent or if the file cannot be created.
     * Otherwise the file and its stored path exist before the camera opens.
     */
    public void dispatchTakePictureIntent() {
        if( this.activity == null && fragment != null ) {
            this.activity = fragment.getActivity();
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ErrorReportHandler.reportException(ex);
                ex.printStackTrace();
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes its full-size photo to this file URI, not into the result
                // intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                if( fragment != null ) {
                    fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } else {
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    public void dispatchSelectPictureIntent() {

        Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        in.setType("image/*");
        in.setAction(Intent.ACTION_GET_CONTENT);
        if( fragment != null ) {
            fragment.startActivityForResult(in, REQUEST_IMAGE_SELECT);
        } else {
            activity.startActivityForResult(in, REQUEST_IMAGE_SELECT);
        }
    }

    /**
     * Takes the picker result and ignores a null intent or one with no URI. A new file is created,
     * and its path stored, before the copy is posted. If creation fails, nothing is posted and the
     * listener is never called.
     */
    public void setPickedImage(Intent data, ProfileImageDownloadListener listener) {
        if( data != null && data.getData() != null ) {
            try {
                File image = createImageFile();
                downloadImage(data, image, listener);
            } catch (IOException e) {
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The copy and decode run later on the main thread. The listener is called only when the
     * activity, intent and URI are present, both streams opened and the copy succeeded.
     */
    public void downloadImage(final Intent data, final File image, final ProfileImageDownloadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                // The fragment may have had no activity when the constructor ran, so it is read
                // again at run time.
                if( activity == null && fragment != null ) {
                    activity = fragment.getActivity();
                }
                try {
                    if( activity != null && data != null && data.getData() != null ) {
                        inputStream = activity.getContentResolver().openInputStream(data.getData());
                        FileOutputStream out = new FileOutputStream(image);
                        // On a failed copy, the method returns without displaying anything or
                        // calling the listener, and the stored path still names the partly written
                        // file.
                        if( !copyAndClose(inputStream, out) ) {
                            return;
                        }

                        //Refresh the image in memory
                        setProfileImage();

                        // Reached even if setProfileImage failed, because that method reports its
                        // errors and does not throw.
                        if( listener != null ) {
                            listener.onProfileImageDownloadComplete();
                        }
                    }
                } catch (FileNotFoundException e) {
                    ErrorReportHandler.reportException(e);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e1) {
                            ErrorReportHandler.reportException(e);
                            Log.d(TAG, "Failed");
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes the file at mCurrentPhotoPath through decodeUri, which scales it down toward about
     * 100 px sides, and posts the bitmap to the UI thread. Any exception is reported and
     * swallowed, so the views stay as they were.
     */
    public void setProfileImage() {

        try {
            if( this.activity == null && fragment != null ) {
                this.activity = fragment.getActivity();
            }
            float profileImageWidth = HelperFunctions.dp2px(activity.getResources(), 100);
            float profileImageHeight = HelperFunctions.dp2px(activity.getResources(), 100);

            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;

            int photoWidth = bmpFactoryOptions.outWidth;
            int photoHeight = bmpFactoryOptions.outHeight;

            int scaleFactor = (int) Math.min(
                    photoWidth / profileImageWidth,
                    photoHeight / profileImageHeight);
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmpFactoryOptions.inSampleSize = scaleFactor;
            bmpFactoryOptions.inPurgeable = true;
            // Uri.fromFile gives a file URI that the content resolver in decodeUri can open.
            final Bitmap finalBitmap = decodeUri(Uri.fromFile(new File(mCurrentPhotoPath)));
            if( finalBitmap != null ) {
                if( this.activity != null ) {

                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSelectedImage(finalBitmap);
                        }
                    });
                }
            }
        } catch(Exception e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Clears the stored path both by saving null and by removing the key, then switches back to
     * the placeholder. The result of File.delete is not checked.
     */
    public void deleteImage() {
        // The stored path names the image's file, so the file is deleted before the path is cleared.
        String path = pref.getProfileImagePath();
        if( path != null ) {
            new File(path).delete();
        }
        pref.storeProfileImagePath(null);
        pref.removeProfileImagePath();
        profileImage.setVisibility(View.GONE);
        profileImagePH.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the main thread after the copy succeeds and setProfileImage has run. Since
     * runOnUiThread runs at once on the UI thread, the image is already shown when the listener is
     * called.
     */
    public interface ProfileImageDownloadListener {
        void onProfileImageDownloadComplete();
    }
}
