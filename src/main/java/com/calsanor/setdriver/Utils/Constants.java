/*
 * Static helpers shared across the app: number and date formatting, option lists and labels built
 * from string resources, mapping of category or type codes to resource ids, and text wrapping.
 * Much of the code is an image pipeline that decodes a picture from a Uri, shrinks it to a size
 * bound, turns it upright from its EXIF orientation and encodes it as Base64 JPEG text or returns
 * it for display. Other helpers create the camera photo file, load a banner through the API and
 * Picasso, and open an email chooser for support. Most helpers read the application context
 * through App.APP. createImageFile writes the static mCurrentPhotoPath, which callers read
 * afterwards.
 */
package com.calsanor.setdriver.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BannerResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Response;

public class Constants {
    /**
     * Built once when the class loads, from the external storage root; getUriFileCreate and
     * getUriFile both point at a file inside it.
     */
    public static final String DEFAULT_DIR = Environment.getExternalStorageDirectory() + "/setdriver/cache/";

    public static final String TAG = "ServiceBigBroser";
    public static final float DISTANSE_UPDATE = 1.0f;
    public static final long TIME_UPDATE = 5000L; //5сек
    public static final float DISTANSE_UPDATE_BIG = 5000.0f; //5 км
    /**
     * Works out to 300000 ms; the L suffix makes the product a long.
     */
    public static final long TIME_UPDATE_BIG = 5*60*1000L; //5 мин
    public static final float LINE_WIDTH = 6.0f;
    public static final LatLng DEFAULT = new LatLng(55.75222, 37.61556);
    public static final LatLng DEFAULT_MINSK = new LatLng(53.900000, 27.566590);
    public static final String FRAGMENT = "fragment";
    public static final int FRAGMENT_JOURNAL_BUY = 1;
    public static final int FRAGMENT_JOURNAL_RECEIPT= 2;
    public static final int FRAGMENT_SHOP = 3;
    public static final int FRAGMENT_ANSWERS = 4;
    public static final int FRAGMENT_CHAT_SUPPORT = 5;
    public static final int FRAGMENT_REQUEST_LIST = 6;
    public static final int FRAGMENT_BASKET = 7;

    public static final int ID_GET_PUSH = 31;
    /**
     * Request codes 1 to 4, 7 to 10 and 97 are all different, so a result can be matched to the
     * request that started it.
     */
    public static final int REQUEST_IMAGE_CAMERA = 1;
    public static final int REQUEST_IMAGE_GALLERY = 2;
    public static final int REQUEST_CHOOSE_SOUND = 3;
    public static final int REQUEST_ROUTE = 4;
    public static final int PERMISSION_REQUEST_CODE = 7;
    public static final int REQUEST_SETTINGS = 8;
    public static final int REQUEST_CHOOSE_CITY = 9;
    public static final int REQUEST_CHOOSE_ON_MAP = 10;

    public static final int MAX_REQUEST_IMAGE = 5;
    public static final int MAX_REQUEST_IMAGE_MESSAGE = 1;
    public static final int PER_PAGE = 30;
    public static final int PER_PAGE_NEXT = 15;

    public static final String FORMAT = "json";

    public static final String SHOP_LIST = "shop_list";

    public static final String END_POSITION = "end_position";
    public static final String START_POSITION = "start_position";

    public static final String ORDER = "order";

    public static final String ACTION_FIND = "searchProfile";
    public static final String ACTION_CALL_ME = "addCallMe";

    public static String reg = "[a-z0-9+-/]+";


    /**
     * Not final, so any caller can change the bound that makeManiMagic uses; MAX_SIZE_PREV is the
     * smaller bound for previews in makeManiMagicBitmap.
     */
    public static int MAX_SIZE = 2000;
    protected static int MAX_SIZE_PREV = 200;

    public static final String MOBILE_MAIN = "mobile_main";
    public static final String MOBILE_DIALOG = "mobile_dialog";
    public static final String MOBILE_REQUEST = "mobile_request";

    public static final String DATA = "data";
    public static final String BORDER = "border";
    public static final String BONUS = "bonus";
    public static final String SUB_VALUE = "subvalue";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String RADIUS = "radius";

    public static final String TYPE_CREATE = "type_create";

    public static final String TYPE = "type";
    public static final String PROFILE = "profile";
    public static final String OLD_CAR_PROFILE = "wp";
    public static final String PHOTO = "photo";
    public static final String LOCATION = "location";
    public static final String IMAGES = "images";
    public static final String MAP = "map";

    public static final String ADDRESS_START_POSITION = "start_position_address";
    public static final String ADDRESS_END_POSITION = "end_position_address";

    public static final String GALLERY_POSITION = "gallery_position";
    public static final String PUSH_CONTAINER = "push_container";
    public static final String LENGTH = "length";
    public static final String PHOTO_TYPE = "image/*";
    public static final String VIDEO_TYPE = "video/*";
    public static final String ANSWER = "answer";
    public static final int REQ_CODE_SPEECH_INPUT = 97;

    /**
     * Starts empty and is overwritten by each call to createImageFile, so it only holds the path
     * of the most recent photo file.
     */
    public static String mCurrentPhotoPath = "";

    /**
     * Creates the folder tree if needed, then the fixed file photo.png. createNewFile leaves an
     * existing file alone, so every call points at the same file. An IOException is only printed
     * and the Uri is still returned.
     */
    public static Uri getUriFileCreate(){
        File dir = new File(DEFAULT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = DEFAULT_DIR + "photo.png";
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parsing a plain path gives a Uri with no scheme; the value matches what getUriFile
        // returns.
        return  Uri.parse(file.getPath());
    }

    /**
     * Builds the same Uri as getUriFileCreate but creates nothing, so the file must already exist
     * for readers to succeed.
     */
    public static Uri getUriFile(){
        File file = new File(DEFAULT_DIR + "photo.png");
        return  Uri.parse(file.getPath());
    }

    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                App.APP.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Pads values below 10 with one zero: 5 gives "05" and 12 gives "12"; values of 100 or more
     * keep all their digits.
     */
    public static String get00(long m){
        return (m < 10 ? "0" : "") + m + "";
    }

    /**
     * Splits seconds into minutes and seconds: 125 gives min 2 and sec 5, so "02:05". Minutes are
     * not folded into hours, so 6000 gives "100:00".
     */
    public static String  getTime(int value){
        int min, sec;
        min = value/60;
        sec = value%60;
        return get00(min) + ":" + get00(sec);
    }


    /**
     * The first entry is a title string chosen by type, then any fixed entries for that type, then
     * every value in arr in order. A type with no case adds only arr.
     */
    public static ArrayList<String> getList(int type, String... arr){
        Context c = App.APP;
        ArrayList<String> arrayList = new ArrayList<>();

        switch (type) {
            case 0:
                arrayList.add(c.getString(R.string.title_mark));
                break;
            case 1:
                arrayList.add(c.getString(R.string.title_mdel));
                break;
            case 2:
                arrayList.add(c.getString(R.string.title_year));
                Calendar calendar = Calendar.getInstance();
                // Years run from the current year down to 1961 inclusive, newest first.
                for (int i = calendar.get(Calendar.YEAR); i >1960; --i) {
                    arrayList.add(i + "");
                }
                break;
            case 3:
                arrayList.add(c.getString(R.string.title_modific));
                break;
            case 7:
                arrayList.add(c.getString(R.string.title_ts));
                arrayList.add(c.getString(R.string.ts_1));
                arrayList.add(c.getString(R.string.ts_2));
                arrayList.add(c.getString(R.string.ts_3));
                arrayList.add(c.getString(R.string.ts_4));
                arrayList.add(c.getString(R.string.ts_5));
                break;
            case 10:
                arrayList.add(c.getString(R.string.title_expire));
                arrayList.add(c.getString(R.string.ui_less_one));
                // For type 10 the list holds the title, the less-than-one label, 1 through 9, then
                // the more label: 12 entries before arr.
                for (int i = 1; i < 10; i++) {
                    arrayList.add(i + "");
                }
                arrayList.add(c.getString(R.string.ui_more_expire));
                break;
            case 11:
                arrayList.add(c.getString(R.string.title_category));
                arrayList.add("B");
                arrayList.add("C");
                arrayList.add("D");
                break;
            case 9:
                arrayList.add(c.getString(R.string.title_age));
                // Ages 18 through 98; the loop stops before 99.
                for (int i = 18; i < 99; i++) {
                    arrayList.add(i + "");
                }
                break;
        }

        Collections.addAll(arrayList, arr);
        return arrayList;

    }


    /**
     * Only ids 1 to 3 have labels; any other id returns the choose-category prompt.
     * getAddedInfoHint below returns an empty string instead.
     */
    public static String getAddedInfoLabel(int categoryId) {
        switch (categoryId) {
            case 1:
                return App.APP.getString(R.string.ui_added_label_b);
            case 2:
                return App.APP.getString(R.string.ui_added_label_c);
            case 3:
                return App.APP.getString(R.string.ui_added_label_d);

            default:
                return App.APP.getString(R.string.toast_choose_category);
        }
    }

    public static String getAddedInfoHint(int categoryId) {
        switch (categoryId) {
            case 1:
                return App.APP.getString(R.string.ui_added_hint_b);
            case 2:
                return App.APP.getString(R.string.ui_added_hint_c);
            case 3:
                return App.APP.getString(R.string.ui_added_hint_d);

            default:
                return "";
        }
    }


    private static int RATE_VALUE = 5;

    /**
     * Quality 100 keeps the most detail JPEG allows. NO_WRAP gives one line with no line breaks.
     * JPEG has no alpha channel, so transparency is lost.
     */
    public static String getBase64(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    public static Drawable resize(Drawable image) {
        // A null drawable passes straight through.
        if(image == null){
            return null;
        }
        // A Drawable that is not a BitmapDrawable fails this cast with ClassCastException.
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        Bitmap bitmapResize;
        if(b.getHeight() > b.getWidth()){
            // The longer side becomes 1920 and the other keeps the ratio by integer division: a
            // 3000x4000 bitmap becomes 1440x1920. Smaller images are scaled up to the same bound.
            bitmapResize = Bitmap.createScaledBitmap(b,1920 * b.getWidth()/b.getHeight(), 1920, false);
        } else {
            bitmapResize = Bitmap.createScaledBitmap(b,1920, 1920 * b.getHeight()/b.getWidth(), false);
        }

        return new BitmapDrawable(App.APP.getResources(), bitmapResize );
    }

    /**
     * Builds day.month.year, with day and month padded to two digits and the year unpadded; month
     * is printed as passed, with no offset added.
     */
    public static String getDate(int year, int month, int dayOfMonth){
        return get00(dayOfMonth) + "." + get00(month) + "." + year;
    }

    /**
     * Shrinks only when a side exceeds size, keeping the ratio: 4000x3000 with size 2000 becomes
     * 2000x1500. Otherwise the same bitmap instance comes back.
     */
    public static Bitmap makeNormalSize(Bitmap b, int size){
        if(b.getWidth() > size || b.getHeight() >size){
            if(b.getWidth() > b.getHeight()){
                return getResizedBitmap(b, size, size * b.getHeight()/b.getWidth());
            } else {
                return getResizedBitmap(b, size * b.getWidth()/b.getHeight(), size);
            }
        }
        return b;
    }

    /**
     * Tries up to three decoders in turn and returns Base64 JPEG text of the first bitmap found,
     * bounded by MAX_SIZE, or "" when every attempt fails.
     */
    public static String makeManiMagic(Activity activity, Uri selectedImage) {
        Bitmap bit = null;
        try {
            bit = ConstantsPh.getScaledBitmapFromUri(selectedImage, MAX_SIZE);
            if(bit != null){
                return  getBase64(makeNormalSize(bit, MAX_SIZE));
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                bit = ConstantsPh.getScaledBitmapFromUri(Uri.parse("file://" + selectedImage), MAX_SIZE);
                if(bit != null){
                    return  getBase64(makeNormalSize(bit, MAX_SIZE));
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // Reached when the earlier steps returned null or threw. This decodes the full image
        // through the content resolver, then getFile rotates it from its EXIF data.
        try {
            bit= MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bit != null) {
            bit = getFile(selectedImage, bit);
        }

        return bit != null ? getBase64(makeNormalSize(bit, MAX_SIZE)) : "";
    }

    /**
     * Same decoder order as makeManiMagic but bounded by MAX_SIZE_PREV, and it returns the bitmap
     * itself, or null when nothing decodes.
     */
    public static Bitmap makeManiMagicBitmap(Activity activity, Uri selectedImage) {
        Bitmap bitmap = null;
        Bitmap bit = null;
        try {
            bit = ConstantsPh.getScaledBitmapFromUri(selectedImage, MAX_SIZE_PREV);
            if(bit != null){
                bitmap = makeNormalSize(bit, MAX_SIZE_PREV);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                bit = ConstantsPh.getScaledBitmapFromUri(Uri.parse("file://" + selectedImage), MAX_SIZE_PREV);
                if(bit != null){
                    bitmap = makeNormalSize(bit, MAX_SIZE_PREV);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // The content resolver fallback runs only when neither scaled decode produced a bitmap.
        if(bitmap == null){
            try {
                bit= MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(bit != null) {
                bit = getFile(selectedImage, bit);
            }

            if(bit != null) {
                bitmap = makeNormalSize(bit, MAX_SIZE_PREV);
            }
        }

        return bitmap;
    }

    /**
     * Reads EXIF orientation from the file whose path is the Uri text, and returns a rotated copy,
     * or the input bitmap when the EXIF read throws.
     */
    public static Bitmap getFile(Uri selectedImage, Bitmap bit) {
        File file = new File(String.valueOf(selectedImage));
        Bitmap b2 = null;
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifToDegrees(orientation);
            Matrix matrix = new Matrix();
            // For normal and flipped orientations the angle is 0, so the matrix has no rotation
            // and createBitmap returns an upright copy.
            if (orientation != 0f) {
                matrix.preRotate(rotationAngle);
            }

            b2 = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        } catch (IOException e) {
        }
        return b2 != null ? b2 : bit;
    }

    /**
     * Scales by the ratio of new to old size on each axis; passing false to createBitmap turns off
     * filtering while scaling.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Any exception during decoding is printed and leaves the view unchanged. A null result clears
     * the image.
     */
    public static void loadImageInView(Activity activity, ImageView view, Uri selectedImage){
        try {
            view.setImageBitmap(makeManiMagicBitmap(activity, selectedImage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the three rotate orientations map to an angle; all other values, including flips, give
     * 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
    /**
     * Decodes the file at a reduced sample size so that its longer side lands near 400 pixels,
     * which saves memory on large photos.
     */
    private static Bitmap getScaledImage(String photoPath) {
        int targetSize = 400;
        // Получаем размеры изображения
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        // Определяем коэффициенты масштабирования
        int[] targetSizes = new int[2];
        // The longer side gets the target and the other keeps the ratio: a 1000x2000 photo targets
        // 200x400.
        if(photoWidth > photoHeight){
            targetSizes[0] = targetSize;
            targetSizes[1] = targetSize*photoHeight/photoWidth;
        } else {
            targetSizes[1] = targetSize;
            targetSizes[0] = targetSize*photoWidth/photoHeight;
        }


        // The sample size starts at 1 and doubles with each halving step. For a 3200x2400 photo
        // the target is 400x300; the width is halved to 1600, 800 and 400, and the factor ends at
        // 8. The decoder then divides each side by that factor.
        int scaleFactor = 1;
        while (photoWidth / 2 >= targetSizes[0]) {
            photoWidth /= 2;
            photoHeight /= 2;
            scaleFactor *= 2;
        }

        // Устанавливаем настройки масштабирования и получаем масштабированное изображение
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = scaleFactor;
        options.inScaled = false;
        // RGB_565 stores 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(photoPath, options);
    }

    /**
     * Breaks text into lines of at most 20 characters at spaces. "hello world this is a long
     * sentence" takes its first 21 characters, finds the last space at index 19, emits "hello
     * world this is" and a newline, then appends "a long sentence" because it fits.
     */
    public static String makeManyLinesString(String str){
        if(str.length() <=20){
            return str;
        }
        StringBuilder result = new StringBuilder();
        while(str.length() > 20){
            // The first 21 characters are taken, so a space right after 20 characters can still
            // serve as the break.
            String sub = str.substring(0, 21);

            int end = sub.lastIndexOf(' ');
            // With no space to break at, the whole remainder is appended as it is and the loop
            // ends.
            if(end == -1){
                result.append(str);
                str = "";
            } else {
                result.append(str.substring(0, end)).append("\n");
                str = str.substring(end + 1);
                if(str.length() <=20){
                    result.append(str);
                    str = "";
                }
            }

        }
        return result.toString();
    }

    /**
     * Type 2 and type 3 have their own brand arrays; every other value, including unknown ones,
     * gets the car brand array.
     */
    public static int getIdBrandArray(int typeTrandSport) {

        switch (typeTrandSport){
            case 2:
                return R.array.big_brands;
            case 3:
                return R.array.moto_brands;
        }

        return R.array.car_brands;
    }

    /**
     * Categories 0 to 3 each have a colour; any other value gets the red background.
     */
    public static int getBackground(int category) {
        switch (category) {
            case 0:
                return R.drawable.order_violet;
            case 1:
                return R.drawable.order_green;
            case 2:
                return R.drawable.order_blue;

            case 3:
                return R.drawable.order_yell;

            default:
                return R.drawable.order_red;
        }

    }

    /**
     * Asks the API for the banner of the given section. On a good response it loads the image URL
     * into im and, if a link is present, makes a click open that link.
     */
    public static void loadBanner(final ImageView im, String banner, final Activity a){
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("section", banner);
        API.get().getBanner(obj)
                .enqueue(new SDFCallback<BannerResponse>(null, false) {
                    @Override
                    protected void goodResponse(final Response<BannerResponse> response) {
                        // With an empty URL nothing is loaded and no click listener is set, so the
                        // view keeps what it had.
                        if(!response.body().getUrl().isEmpty()) {
                            // If loading fails, Picasso shows the bundled banner drawable instead.
                            Picasso.get()
                                    .load(response.body().getUrl())
                                    .error(R.drawable.banner)
                                    .into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!response.body().getHref().isEmpty()) {
                                        try {
                                            // Any exception from parsing the link or starting the
                                            // activity, such as no app to open it, is swallowed
                                            // and the click does nothing.
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getHref()));
                                            a.startActivity(webIntent);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Left empty, so a failed request changes nothing in the view.
                    @Override
                    public void preFailure() {

                    }


                });
    }

    /**
     * Opens a chooser for sending a plain-text email, with the support address taken from a string
     * resource and a fixed subject line.
     */
    public static void helpEmail(Activity ac){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String aEmailList[] = {ac.getString(R.string.pref_email_support)};

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Обращение в тех. поддержку");

        ac.startActivity(Intent.createChooser(emailIntent, "Обратиться в тех. поддержку через e-mail"));
    }
}
