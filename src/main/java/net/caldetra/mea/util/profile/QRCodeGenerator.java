/*
 * Fetches a QR image that encodes a member id from the Google Chart API, saves it to a file and
 * shows it in an ImageView. generate stores its arguments in fields that the inner AsyncTask
 * reads. The task downloads in doInBackground, then loads the saved file into the view in
 * onPostExecute. A second generate call before the first task finishes therefore changes what that
 * task uses.
 */
package net.caldetra.mea.util.profile;

import android.os.AsyncTask;
import android.widget.ImageView;

import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.util.Log;

public class QRCodeGenerator {

    private ImageView mImage;
    private ImageLoader mImgLoader;
    private String mImgPath;
    private String mMemberId;

    public void generate(ImageView image, ImageLoader imgLoader, String imgPath, String memberId) {
        mImage = image;
        mImgLoader = imgLoader;
        mImgPath = imgPath;
        mMemberId = memberId;

        new generateQRTask().execute();
    }

    private class generateQRTask extends AsyncTask<Void, Void, Void> {

        String mURL;

        String mType;
        String mRecovery;

        public generateQRTask() {
            mURL = "https://chart.googleapis.com/chart?";

            mType = "qr";
            mRecovery = "Q";

        }

        @Override
        protected Void doInBackground(Void... params) {

            // For member id 42, the query carries cht=qr, chs=512x512, chl=42 and chld=Q. That
            // asks for a 512 by 512 pixel QR image with error correction level Q.
            String imageURL =
                    mURL
                            + "&cht=" + mType
                            + "&chs=" + 512 + "x" + 512
                            + "&chl=" + mMemberId
                            + "&chld=" + mRecovery;

            mImgLoader.downloadAndSaveFile(imageURL,
                    mImgPath, null, null);
            Log.d("generateQRTask","QR-Code downloaded and saved");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the download and reads the bitmap back from the saved
            // path.
            mImage.setImageBitmap(mImgLoader.loadBitmap(mImgPath));
        }
    }
}
